// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagTable;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.neoforged.neoforge.common.Tags;

/** Fills the built-in registries and the vanilla tag memberships, once. BuiltInRegistries calls it at the end of its init. */
public final class Bootstrap {
    private static volatile boolean isBootstrapped;

    private Bootstrap() {}

    public static synchronized void bootStrap() {
        if (isBootstrapped) return;
        isBootstrapped = true;
        init(BuiltInRegistries.class);
        init(Attributes.class);
        init(MobEffects.class);
        init(SoundEvents.class);
        init(Blocks.class);
        init(Items.class);
        init(EntityType.class);
        init(DataComponents.class);
        // Damage types, enchantments and structures are data-driven registries in Minecraft,
        // filled for each world from data packs. Here they go into built-in registries once at
        // bootstrap, and each structure is an empty Structure.Simple with nothing to generate.
        DamageTypes.bootstrap(BuiltInRegistries.DAMAGE_TYPE);
        Enchantments.bootstrap(BuiltInRegistries.ENCHANTMENT);
        for (String name : new String[] {"ancient_city", "fortress", "bastion_remnant", "end_city", "stronghold", "mineshaft",
                "monument", "mansion", "desert_pyramid", "jungle_pyramid", "pillager_outpost", "village_plains", "trial_chambers"}) {
            Registry.register(BuiltInRegistries.STRUCTURE, ResourceLocation.withDefaultNamespace(name), new Structure.Simple());
        }
        bindVanillaTags();
        loadDataPackTags();
    }

    public static boolean isBootstrapped() { return isBootstrapped; }

    private static void init(Class<?> type) {
        try {
            Class.forName(type.getName(), true, type.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SafeVarargs
    private static <T> void bind(TagKey<T> tag, T... values) {
        for (T v : values) TagTable.bind(tag, v);
    }

    private static TagKey<Block> blockTag(String ns, String path) { return TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath(ns, path)); }
    private static TagKey<Item> itemTag(String ns, String path) { return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath(ns, path)); }

    /**
     * Minecraft binds no tags in its bootstrap and loads all of them from data packs when server
     * resources reload. These lists are written in code, and several are shorter than the vanilla
     * tags; LOGS, for example, gets six blocks here.
     */
    private static void bindVanillaTags() {
        Block[] logs = {Blocks.OAK_LOG, Blocks.SPRUCE_LOG, Blocks.BIRCH_LOG, Blocks.DARK_OAK_LOG, Blocks.OAK_WOOD, Blocks.STRIPPED_OAK_LOG};
        Block[] ores = {Blocks.COAL_ORE, Blocks.DEEPSLATE_COAL_ORE, Blocks.IRON_ORE, Blocks.DEEPSLATE_IRON_ORE, Blocks.COPPER_ORE,
                Blocks.GOLD_ORE, Blocks.DEEPSLATE_GOLD_ORE, Blocks.REDSTONE_ORE, Blocks.LAPIS_ORE, Blocks.DIAMOND_ORE,
                Blocks.DEEPSLATE_DIAMOND_ORE, Blocks.EMERALD_ORE, Blocks.DEEPSLATE_EMERALD_ORE, Blocks.NETHER_QUARTZ_ORE, Blocks.ANCIENT_DEBRIS};
        bind(BlockTags.LOGS, logs);
        bind(Block.MINEABLE_WITH_AXE, logs);
        bind(Block.MINEABLE_WITH_AXE, Blocks.OAK_PLANKS, Blocks.LADDER, Blocks.BOOKSHELF, Blocks.CRAFTING_TABLE, Blocks.CHEST, Blocks.BARREL,
                Blocks.SMITHING_TABLE, Blocks.LECTERN, Blocks.CAMPFIRE, Blocks.SOUL_CAMPFIRE, Blocks.MELON, Blocks.PUMPKIN, Blocks.VINE);
        bind(Block.MINEABLE_WITH_PICKAXE, ores);
        bind(Block.MINEABLE_WITH_PICKAXE, Blocks.STONE, Blocks.COBBLESTONE, Blocks.DEEPSLATE, Blocks.COBBLED_DEEPSLATE, Blocks.DEEPSLATE_BRICKS,
                Blocks.OBSIDIAN, Blocks.IRON_BLOCK, Blocks.GOLD_BLOCK, Blocks.DIAMOND_BLOCK, Blocks.EMERALD_BLOCK, Blocks.NETHERITE_BLOCK,
                Blocks.REDSTONE_BLOCK, Blocks.FURNACE, Blocks.BLAST_FURNACE, Blocks.SMOKER, Blocks.ANVIL, Blocks.GRINDSTONE,
                Blocks.ENCHANTING_TABLE, Blocks.BREWING_STAND, Blocks.BELL, Blocks.CONDUIT, Blocks.LANTERN, Blocks.CHAIN, Blocks.PISTON,
                Blocks.AMETHYST_CLUSTER);
        bind(Block.MINEABLE_WITH_SHOVEL, Blocks.DIRT, Blocks.GRASS_BLOCK, Blocks.DIRT_PATH, Blocks.FARMLAND, Blocks.SAND, Blocks.GRAVEL);
        bind(Block.MINEABLE_WITH_HOE, Blocks.HAY_BLOCK, Blocks.TARGET, Blocks.OAK_LEAVES);
        bind(Block.SWORD_EFFICIENT, Blocks.COBWEB, Blocks.VINE, Blocks.OAK_LEAVES, Blocks.MELON, Blocks.PUMPKIN);
        bind(Block.CLIMBABLE, Blocks.LADDER, Blocks.VINE, Blocks.SCAFFOLDING);
        bind(BlockTags.CROPS, Blocks.WHEAT, Blocks.CARROTS, Blocks.POTATOES);
        bind(blockTag("minecraft", "needs_stone_tool"), Blocks.IRON_ORE, Blocks.DEEPSLATE_IRON_ORE, Blocks.COPPER_ORE, Blocks.LAPIS_ORE, Blocks.IRON_BLOCK);
        bind(blockTag("minecraft", "needs_iron_tool"), Blocks.DIAMOND_ORE, Blocks.DEEPSLATE_DIAMOND_ORE, Blocks.EMERALD_ORE,
                Blocks.DEEPSLATE_EMERALD_ORE, Blocks.GOLD_ORE, Blocks.DEEPSLATE_GOLD_ORE, Blocks.REDSTONE_ORE, Blocks.DIAMOND_BLOCK,
                Blocks.EMERALD_BLOCK, Blocks.GOLD_BLOCK);
        bind(blockTag("minecraft", "needs_diamond_tool"), Blocks.OBSIDIAN, Blocks.ANCIENT_DEBRIS, Blocks.NETHERITE_BLOCK);
        bind(Tags.Blocks.ORES, ores);
        bind(Tags.Blocks.STONES, Blocks.STONE, Blocks.DEEPSLATE);
        for (Block ore : ores) {
            Item item = ore.asItem();
            if (item != Items.AIR) TagTable.bind(Tags.Items.ORES, item);
        }

        for (Item item : BuiltInRegistries.ITEM) {
            String kind = item instanceof SwordItem ? "swords" : item instanceof AxeItem ? "axes" : item instanceof PickaxeItem ? "pickaxes"
                    : item instanceof ShovelItem ? "shovels" : item instanceof HoeItem ? "hoes" : null;
            if (kind == null) continue;
            TagTable.bind(itemTag("minecraft", kind), item);
            TagTable.bind(itemTag("c", "tools/" + kind.replace("swords", "melee_weapon")), item);
            TagTable.bind(Tags.Items.TOOLS, item);
        }
        bind(itemTag("minecraft", "logs"), Items.OAK_LOG, Items.SPRUCE_LOG, Items.BIRCH_LOG, Items.DARK_OAK_LOG, Items.OAK_WOOD, Items.STRIPPED_OAK_LOG);
        bind(itemTag("minecraft", "fishes"), Items.COD, Items.SALMON, Items.TROPICAL_FISH, Items.PUFFERFISH);
        bind(itemTag("minecraft", "arrows"), Items.ARROW, Items.SPECTRAL_ARROW, Items.TIPPED_ARROW);

        bind(Tags.EntityTypes.BOSSES, EntityType.WITHER, EntityType.ENDER_DRAGON);

        bindDamage(DamageTypeTags.IS_FIRE, DamageTypes.IN_FIRE, DamageTypes.CAMPFIRE, DamageTypes.ON_FIRE, DamageTypes.LAVA,
                DamageTypes.HOT_FLOOR, DamageTypes.UNATTRIBUTED_FIREBALL, DamageTypes.FIREBALL);
        bindDamage(DamageTypeTags.IS_PROJECTILE, DamageTypes.ARROW, DamageTypes.TRIDENT, DamageTypes.MOB_PROJECTILE, DamageTypes.UNATTRIBUTED_FIREBALL,
                DamageTypes.FIREBALL, DamageTypes.WITHER_SKULL, DamageTypes.THROWN, DamageTypes.WIND_CHARGE, DamageTypes.SPIT);
        bindDamage(DamageTypeTags.IS_FALL, DamageTypes.FALL, DamageTypes.STALAGMITE);
        bindDamage(DamageTypeTags.IS_FREEZING, DamageTypes.FREEZE);
        bindDamage(DamageTypeTags.BYPASSES_INVULNERABILITY, DamageTypes.FELL_OUT_OF_WORLD, DamageTypes.GENERIC_KILL);
        bindDamage(DamageSource.BYPASSES_ARMOR, DamageTypes.ON_FIRE, DamageTypes.IN_WALL, DamageTypes.CRAMMING, DamageTypes.DROWN,
                DamageTypes.FLY_INTO_WALL, DamageTypes.GENERIC, DamageTypes.WITHER, DamageTypes.DRAGON_BREATH, DamageTypes.STARVE,
                DamageTypes.FALL, DamageTypes.STALAGMITE, DamageTypes.FREEZE, DamageTypes.MAGIC, DamageTypes.INDIRECT_MAGIC,
                DamageTypes.FELL_OUT_OF_WORLD, DamageTypes.GENERIC_KILL, DamageTypes.SONIC_BOOM, DamageTypes.OUTSIDE_BORDER);
        bindDamage(DamageSource.BYPASSES_EFFECTS, DamageTypes.STARVE);
        bindDamage(DamageSource.BYPASSES_RESISTANCE, DamageTypes.FELL_OUT_OF_WORLD, DamageTypes.GENERIC_KILL);
        bindDamage(DamageSource.BYPASSES_ENCHANTMENTS, DamageTypes.SONIC_BOOM);
        bindDamage(DamageSource.NO_ANGER, DamageTypes.MOB_ATTACK_NO_AGGRO);
        bindDamage(DamageSource.NO_KNOCKBACK, DamageTypes.IN_FIRE, DamageTypes.CAMPFIRE, DamageTypes.LIGHTNING_BOLT, DamageTypes.ON_FIRE,
                DamageTypes.LAVA, DamageTypes.HOT_FLOOR, DamageTypes.IN_WALL, DamageTypes.CRAMMING, DamageTypes.DROWN, DamageTypes.STARVE,
                DamageTypes.CACTUS, DamageTypes.FALL, DamageTypes.STALAGMITE, DamageTypes.FLY_INTO_WALL, DamageTypes.FELL_OUT_OF_WORLD,
                DamageTypes.GENERIC, DamageTypes.MAGIC, DamageTypes.WITHER, DamageTypes.DRAGON_BREATH, DamageTypes.DRY_OUT,
                DamageTypes.SWEET_BERRY_BUSH, DamageTypes.FREEZE, DamageTypes.BAD_RESPAWN_POINT, DamageTypes.GENERIC_KILL, DamageTypes.OUTSIDE_BORDER);
        bindDamage(TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace("is_lightning")), DamageTypes.LIGHTNING_BOLT);
        bindDamage(TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace("is_drowning")), DamageTypes.DROWN);
        bindDamage(TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace("is_explosion")), DamageTypes.FIREWORKS,
                DamageTypes.EXPLOSION, DamageTypes.PLAYER_EXPLOSION, DamageTypes.BAD_RESPAWN_POINT);
        bindDamage(TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace("is_player_attack")), DamageTypes.PLAYER_ATTACK);
        bindDamage(TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace("witch_resistant_to")), DamageTypes.MAGIC,
                DamageTypes.INDIRECT_MAGIC, DamageTypes.SONIC_BOOM, DamageTypes.THORNS);
    }

    @SafeVarargs
    private static void bindDamage(TagKey<DamageType> tag, ResourceKey<DamageType>... keys) {
        for (ResourceKey<DamageType> key : keys) {
            DamageType type = BuiltInRegistries.DAMAGE_TYPE.get(key.location());
            if (type != null) TagTable.bind(tag, type);
        }
    }

    /** Tags shipped as data (data/<ns>/tags/<registry>/<path>.json) on the class path, "#tag" references included. */
    private static void loadDataPackTags() {
        loadTags("block", Registries.BLOCK, BuiltInRegistries.BLOCK);
        loadTags("item", Registries.ITEM, BuiltInRegistries.ITEM);
        loadTags("entity_type", Registries.ENTITY_TYPE, BuiltInRegistries.ENTITY_TYPE);
        loadTags("damage_type", Registries.DAMAGE_TYPE, BuiltInRegistries.DAMAGE_TYPE);
    }

    private static <T> void loadTags(String folder, ResourceKey<? extends Registry<T>> registryKey, Registry<T> registry) {
        Map<String, String> files = ClassPathResources.list("tags/" + folder);
        for (String id : files.keySet()) resolveTag(id, files, registryKey, registry, new HashSet<>());
    }

    private static <T> List<T> resolveTag(String id, Map<String, String> files, ResourceKey<? extends Registry<T>> registryKey,
                                          Registry<T> registry, Set<String> visiting) {
        TagKey<T> tag = TagKey.create(registryKey, ResourceLocation.parse(id));
        List<T> values = new ArrayList<>(TagTable.values(tag));
        String text = files.get(id);
        // An id already in visiting returns the memberships found so far. Minecraft instead
        // rejects tags that reference each other in a cycle.
        if (text == null || !visiting.add(id)) return values;
        JsonObject json = JsonParser.parseString(text).getAsJsonObject();
        // "replace": true also drops memberships bound in code by bindVanillaTags, not only
        // entries from earlier packs as in Minecraft.
        if (json.has("replace") && json.get("replace").getAsBoolean()) {
            for (T v : values) TagTable.unbind(tag, v);
            values.clear();
        }
        if (json.has("values")) {
            for (JsonElement e : json.getAsJsonArray("values")) {
                // The "required" flag of object entries is ignored, and unknown or invalid ids are
                // skipped without error. Minecraft fails to load a tag whose required entry is
                // missing.
                String entry = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                List<T> add = new ArrayList<>();
                if (entry.startsWith("#")) {
                    add.addAll(resolveTag(ResourceLocation.parse(entry.substring(1)).toString(), files, registryKey, registry, visiting));
                } else {
                    ResourceLocation rid = ResourceLocation.tryParse(entry);
                    T value = rid == null || !registry.containsKey(rid) ? null : registry.get(rid);
                    if (value != null) add.add(value);
                }
                for (T v : add) {
                    TagTable.bind(tag, v);
                    values.add(v);
                }
            }
        }
        return values;
    }
}
