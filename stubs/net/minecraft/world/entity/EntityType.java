// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagTable;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand", Builder.of(ArmorStand::new, MobCategory.MISC).sized(0.5F, 1.975F));
    /**
     * With no factory, create gives null for arrows in this stub; Minecraft builds arrow types
     * with a factory, so they can be created.
     */
    public static final EntityType<Arrow> ARROW = register("arrow", Builder.<Arrow>createNothing(MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<Bat> BAT = register("bat", Builder.of(Bat::new, MobCategory.AMBIENT).sized(0.5F, 0.9F));
    public static final EntityType<Chicken> CHICKEN = register("chicken", Builder.of(Chicken::new, MobCategory.CREATURE).sized(0.4F, 0.7F)
            .loot(() -> Items.FEATHER, 0, 2).loot(() -> Items.CHICKEN, 1, 1));
    public static final EntityType<Cow> COW = register("cow", Builder.of(Cow::new, MobCategory.CREATURE).sized(0.9F, 1.4F)
            .loot(() -> Items.LEATHER, 0, 2).loot(() -> Items.BEEF, 1, 3));
    public static final EntityType<Creeper> CREEPER = register("creeper", Builder.of(Creeper::new, MobCategory.MONSTER).sized(0.6F, 1.7F)
            .loot(() -> Items.GUNPOWDER, 0, 2));
    public static final EntityType<EnderDragon> ENDER_DRAGON = register("ender_dragon", Builder.of(EnderDragon::new, MobCategory.MONSTER).sized(16.0F, 8.0F));
    public static final EntityType<EnderMan> ENDERMAN = register("enderman", Builder.of(EnderMan::new, MobCategory.MONSTER).sized(0.6F, 2.9F)
            .loot(() -> Items.ENDER_PEARL, 0, 1));
    public static final EntityType<FishingHook> FISHING_BOBBER = register("fishing_bobber", Builder.<FishingHook>createNothing(MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<IronGolem> IRON_GOLEM = register("iron_golem", Builder.of(IronGolem::new, MobCategory.MISC).sized(1.4F, 2.7F)
            .loot(() -> Items.POPPY, 0, 2).loot(() -> Items.IRON_INGOT, 3, 5));
    /**
     * Item entities get no factory here either, so create returns null, while Minecraft builds
     * them with one.
     */
    public static final EntityType<ItemEntity> ITEM = register("item", Builder.<ItemEntity>createNothing(MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<Pig> PIG = register("pig", Builder.of(Pig::new, MobCategory.CREATURE).sized(0.9F, 0.9F)
            .loot(() -> Items.PORKCHOP, 1, 3));
    public static final EntityType<Sheep> SHEEP = register("sheep", Builder.of(Sheep::new, MobCategory.CREATURE).sized(0.9F, 1.3F)
            .loot(() -> Items.WHITE_WOOL, 1, 1).loot(() -> Items.MUTTON, 1, 2));
    public static final EntityType<Skeleton> SKELETON = register("skeleton", Builder.of(Skeleton::new, MobCategory.MONSTER).sized(0.6F, 1.99F)
            .loot(() -> Items.BONE, 0, 2).loot(() -> Items.ARROW, 0, 2));
    public static final EntityType<SnowGolem> SNOW_GOLEM = register("snow_golem", Builder.of(SnowGolem::new, MobCategory.MISC).sized(0.7F, 1.9F)
            .loot(() -> Items.SNOWBALL, 0, 15));
    public static final EntityType<Spider> SPIDER = register("spider", Builder.of(Spider::new, MobCategory.MONSTER).sized(1.4F, 0.9F)
            .loot(() -> Items.STRING, 0, 2));
    public static final EntityType<Villager> VILLAGER = register("villager", Builder.of(Villager::new, MobCategory.MISC).sized(0.6F, 1.95F));
    public static final EntityType<WanderingTrader> WANDERING_TRADER = register("wandering_trader", Builder.of(WanderingTrader::new, MobCategory.CREATURE).sized(0.6F, 1.95F));
    public static final EntityType<WitherBoss> WITHER = register("wither", Builder.of(WitherBoss::new, MobCategory.MONSTER).sized(0.9F, 3.5F)
            .loot(() -> Items.NETHER_STAR, 1, 1));
    public static final EntityType<Wolf> WOLF = register("wolf", Builder.of(Wolf::new, MobCategory.CREATURE).sized(0.6F, 0.85F));
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Builder.of(Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F)
            .loot(() -> Items.ROTTEN_FLESH, 0, 2));
    public static final EntityType<Player> PLAYER = register("player", Builder.<Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final List<Loot> loot;
    private String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, List<Loot> loot) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.loot = loot;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name), builder.build());
    }

    public static ResourceLocation getKey(EntityType<?> type) { return BuiltInRegistries.ENTITY_TYPE.getKey(type); }

    /** A new entity of this type in the level (not yet added to it), or null for types that cannot be summoned. */
    public T create(Level level) { return factory == null ? null : factory.create(this, level); }

    public MobCategory getCategory() { return category; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public boolean is(TagKey<EntityType<?>> tag) { return TagTable.contains(tag, this); }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = getKey(this);
            descriptionId = id == null ? "entity.unregistered" : "entity." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    public Component getDescription() { return Component.translatable(getDescriptionId()); }

    /** The type's loot table, rolled once (each entry a uniform count). */
    public List<ItemStack> rollLoot(RandomSource random) {
        // Each entry is one flat uniform roll, for example COW's beef gives 1 + nextInt(3), so 1
        // to 3; Minecraft's loot tables also apply looting, cooked drops for mobs killed while
        // burning, killed-by-player conditions, and per-colour or sheared rules for sheep wool.
        List<ItemStack> drops = new ArrayList<>();
        for (Loot l : loot) {
            int n = l.min() + random.nextInt(l.max() - l.min() + 1);
            if (n > 0) drops.add(new ItemStack(l.item().get(), n));
        }
        return drops;
    }

    @Override
    public String toString() { return String.valueOf(getKey(this)); }

    public record Loot(Supplier<Item> item, int min, int max) {}

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;
        private final List<Loot> loot = new ArrayList<>();

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public static <T extends Entity> Builder<T> createNothing(MobCategory category) { return new Builder<>(null, category); }

        public Builder<T> sized(float width, float height) { this.width = width; this.height = height; return this; }
        public Builder<T> loot(Supplier<Item> item, int min, int max) { loot.add(new Loot(item, min, max)); return this; }

        public EntityType<T> build() { return new EntityType<>(factory, category, width, height, List.copyOf(loot)); }
    }
}
