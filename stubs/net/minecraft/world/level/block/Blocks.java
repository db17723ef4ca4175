// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class Blocks {
    public static final Block AIR = register("air", new Block(P().air().noLootTable()));
    public static final Block STONE = register("stone", new Block(P().requiresCorrectToolForDrops().strength(1.5F, 6.0F).drops(one(() -> Items.COBBLESTONE))));
    public static final Block COBBLESTONE = register("cobblestone", new Block(P().requiresCorrectToolForDrops().strength(2.0F, 6.0F)));
    public static final Block DEEPSLATE = register("deepslate", new Block(P().requiresCorrectToolForDrops().strength(3.0F, 6.0F).drops(one(() -> Items.COBBLED_DEEPSLATE))));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block(P().requiresCorrectToolForDrops().strength(3.5F, 6.0F)));
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", new Block(P().requiresCorrectToolForDrops().strength(3.5F, 6.0F)));
    public static final Block DIRT = register("dirt", new Block(P().strength(0.5F)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(P().strength(0.6F).drops(one(() -> Items.DIRT))));
    public static final Block DIRT_PATH = register("dirt_path", new Block(P().strength(0.65F).drops(one(() -> Items.DIRT))));
    public static final Block FARMLAND = register("farmland", new Block(P().strength(0.6F).drops(one(() -> Items.DIRT))));
    public static final Block SAND = register("sand", new Block(P().strength(0.5F)));
    /**
     * Vanilla gravel sometimes drops flint instead; here it always drops gravel.
     */
    public static final Block GRAVEL = register("gravel", new Block(P().strength(0.6F)));
    /**
     * Vanilla logs carry an axis state; in this stub they have the single age-0 state of any plain
     * Block.
     */
    public static final Block OAK_LOG = register("oak_log", new Block(P().strength(2.0F)));
    public static final Block SPRUCE_LOG = register("spruce_log", new Block(P().strength(2.0F)));
    public static final Block BIRCH_LOG = register("birch_log", new Block(P().strength(2.0F)));
    public static final Block DARK_OAK_LOG = register("dark_oak_log", new Block(P().strength(2.0F)));
    public static final Block OAK_WOOD = register("oak_wood", new Block(P().strength(2.0F)));
    public static final Block STRIPPED_OAK_LOG = register("stripped_oak_log", new Block(P().strength(2.0F)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(P().strength(2.0F, 3.0F)));
    /**
     * Only a fixed 5% sapling roll is modelled: vanilla oak leaves can also drop sticks and
     * apples, raise the sapling chance with fortune, and drop themselves when sheared, while here
     * only silk touch keeps the leaves.
     */
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(P().strength(0.2F).drops(r -> r.nextFloat() < 0.05F ? List.of(new ItemStack(Items.OAK_SAPLING)) : List.of())));
    public static final Block OAK_SAPLING = register("oak_sapling", new Block(P().instabreak()));
    public static final Block SPRUCE_SAPLING = register("spruce_sapling", new Block(P().instabreak()));
    public static final Block AZALEA = register("azalea", new Block(P().instabreak()));
    public static final Block COAL_ORE = register("coal_ore", new Block(P().requiresCorrectToolForDrops().strength(3.0F).xp(0, 2).drops(one(() -> Items.COAL))));
    public static final Block DEEPSLATE_COAL_ORE = register("deepslate_coal_ore", new Block(P().requiresCorrectToolForDrops().strength(4.5F, 3.0F).xp(0, 2).drops(one(() -> Items.COAL))));
    public static final Block IRON_ORE = register("iron_ore", new Block(P().requiresCorrectToolForDrops().strength(3.0F).drops(one(() -> Items.RAW_IRON))));
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", new Block(P().requiresCorrectToolForDrops().strength(4.5F, 3.0F).drops(one(() -> Items.RAW_IRON))));
    public static final Block COPPER_ORE = register("copper_ore", new Block(P().requiresCorrectToolForDrops().strength(3.0F).drops(range(() -> Items.RAW_COPPER, 2, 5))));
    public static final Block GOLD_ORE = register("gold_ore", new Block(P().requiresCorrectToolForDrops().strength(3.0F).drops(one(() -> Items.RAW_GOLD))));
    public static final Block DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", new Block(P().requiresCorrectToolForDrops().strength(4.5F, 3.0F).drops(one(() -> Items.RAW_GOLD))));
    public static final Block REDSTONE_ORE = register("redstone_ore", new Block(P().requiresCorrectToolForDrops().strength(3.0F).xp(1, 5).drops(range(() -> Items.REDSTONE, 4, 5))));
    public static final Block LAPIS_ORE = register("lapis_ore", new Block(P().requiresCorrectToolForDrops().strength(3.0F).xp(2, 5).drops(range(() -> Items.LAPIS_LAZULI, 4, 9))));
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block(P().requiresCorrectToolForDrops().strength(3.0F).xp(3, 7).drops(one(() -> Items.DIAMOND))));
    public static final Block DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", new Block(P().requiresCorrectToolForDrops().strength(4.5F, 3.0F).xp(3, 7).drops(one(() -> Items.DIAMOND))));
    public static final Block EMERALD_ORE = register("emerald_ore", new Block(P().requiresCorrectToolForDrops().strength(3.0F).xp(3, 7).drops(one(() -> Items.EMERALD))));
    public static final Block DEEPSLATE_EMERALD_ORE = register("deepslate_emerald_ore", new Block(P().requiresCorrectToolForDrops().strength(4.5F, 3.0F).xp(3, 7).drops(one(() -> Items.EMERALD))));
    public static final Block NETHER_QUARTZ_ORE = register("nether_quartz_ore", new Block(P().requiresCorrectToolForDrops().strength(3.0F).xp(2, 5).drops(one(() -> Items.QUARTZ))));
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", new Block(P().requiresCorrectToolForDrops().strength(30.0F, 1200.0F)));
    public static final Block OBSIDIAN = register("obsidian", new Block(P().requiresCorrectToolForDrops().strength(50.0F, 1200.0F)));
    public static final Block BEDROCK = register("bedrock", new Block(P().strength(-1.0F, 3600000.0F).noLootTable()));
    public static final Block WATER = register("water", new Block(P().strength(100.0F).noLootTable()));
    public static final Block LAVA = register("lava", new Block(P().strength(100.0F).noLootTable()));
    public static final Block LADDER = register("ladder", new Block(P().strength(0.4F)));
    public static final Block VINE = register("vine", new Block(P().strength(0.2F).noLootTable()));
    public static final Block SCAFFOLDING = register("scaffolding", new Block(P().instabreak()));
    /**
     * Vanilla cobwebs drop themselves when broken with shears too; here only silk touch keeps the
     * cobweb, and any other tool gives string.
     */
    public static final Block COBWEB = register("cobweb", new Block(P().requiresCorrectToolForDrops().strength(4.0F).drops(one(() -> Items.STRING))));
    public static final Block IRON_BLOCK = register("iron_block", new Block(P().requiresCorrectToolForDrops().strength(5.0F, 6.0F)));
    public static final Block GOLD_BLOCK = register("gold_block", new Block(P().requiresCorrectToolForDrops().strength(3.0F, 6.0F)));
    public static final Block DIAMOND_BLOCK = register("diamond_block", new Block(P().requiresCorrectToolForDrops().strength(5.0F, 6.0F)));
    public static final Block EMERALD_BLOCK = register("emerald_block", new Block(P().requiresCorrectToolForDrops().strength(5.0F, 6.0F)));
    public static final Block NETHERITE_BLOCK = register("netherite_block", new Block(P().requiresCorrectToolForDrops().strength(50.0F, 1200.0F)));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(P().requiresCorrectToolForDrops().strength(5.0F, 6.0F)));
    public static final Block HAY_BLOCK = register("hay_block", new Block(P().strength(0.5F)));
    public static final Block WHITE_WOOL = register("white_wool", new Block(P().strength(0.8F)));
    public static final Block BOOKSHELF = register("bookshelf", new Block(P().strength(1.5F).drops(r -> List.of(new ItemStack(Items.BOOK, 3)))));
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block(P().strength(2.5F)));
    public static final Block FURNACE = register("furnace", new Block(P().requiresCorrectToolForDrops().strength(3.5F)));
    public static final Block BLAST_FURNACE = register("blast_furnace", new Block(P().requiresCorrectToolForDrops().strength(3.5F)));
    public static final Block SMOKER = register("smoker", new Block(P().requiresCorrectToolForDrops().strength(3.5F)));
    /**
     * A plain Block here with no block entity, so breaking it drops nothing stored in it, unlike
     * the vanilla container blocks.
     */
    public static final Block CHEST = register("chest", new Block(P().strength(2.5F)));
    public static final Block BARREL = register("barrel", new Block(P().strength(2.5F)));
    public static final Block ANVIL = register("anvil", new Block(P().requiresCorrectToolForDrops().strength(5.0F, 1200.0F)));
    public static final Block GRINDSTONE = register("grindstone", new Block(P().requiresCorrectToolForDrops().strength(2.0F, 6.0F)));
    public static final Block SMITHING_TABLE = register("smithing_table", new Block(P().strength(2.5F)));
    public static final Block ENCHANTING_TABLE = register("enchanting_table", new Block(P().requiresCorrectToolForDrops().strength(5.0F, 1200.0F)));
    public static final Block BREWING_STAND = register("brewing_stand", new Block(P().requiresCorrectToolForDrops().strength(0.5F)));
    public static final Block LECTERN = register("lectern", new Block(P().strength(2.5F)));
    public static final Block BELL = register("bell", new Block(P().requiresCorrectToolForDrops().strength(5.0F)));
    public static final Block BEACON = register("beacon", new Block(P().strength(3.0F)));
    public static final Block CONDUIT = register("conduit", new Block(P().strength(3.0F)));
    public static final Block TORCH = register("torch", new Block(P().instabreak()));
    public static final Block LANTERN = register("lantern", new Block(P().requiresCorrectToolForDrops().strength(3.5F)));
    public static final Block CAMPFIRE = register("campfire", new Block(P().strength(2.0F).drops(range(() -> Items.CHARCOAL, 2, 2))));
    /**
     * Vanilla soul campfires drop soul soil without silk touch; with no drops function here, this
     * one drops itself.
     */
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", new Block(P().strength(2.0F)));
    public static final Block CHAIN = register("chain", new Block(P().requiresCorrectToolForDrops().strength(5.0F, 6.0F)));
    public static final Block FLOWER_POT = register("flower_pot", new Block(P().instabreak()));
    public static final Block CAKE = register("cake", new Block(P().strength(0.5F).noLootTable()));
    public static final Block TNT = register("tnt", new Block(P().instabreak()));
    public static final Block PISTON = register("piston", new Block(P().strength(1.5F)));
    public static final Block TARGET = register("target", new Block(P().strength(0.5F)));
    public static final Block DRAGON_EGG = register("dragon_egg", new Block(P().strength(3.0F, 9.0F)));
    public static final Block LILY_PAD = register("lily_pad", new Block(P().instabreak()));
    public static final Block AMETHYST_CLUSTER = register("amethyst_cluster", new Block(P().requiresCorrectToolForDrops().strength(1.5F).drops(range(() -> Items.AMETHYST_SHARD, 4, 4))));
    public static final Block END_ROD = register("end_rod", new Block(P().instabreak()));
    public static final Block STRUCTURE_VOID = register("structure_void", new Block(P().instabreak().noLootTable()));
    public static final Block BARRIER = register("barrier", new Block(P().strength(-1.0F, 3600000.8F).noLootTable()));
    public static final Block DRAGON_HEAD = register("dragon_head", new Block(P().strength(1.0F)));
    public static final Block ZOMBIE_HEAD = register("zombie_head", new Block(P().strength(1.0F)));
    public static final Block WITHER_SKELETON_SKULL = register("wither_skeleton_skull", new Block(P().strength(1.0F)));
    public static final Block MELON = register("melon", new Block(P().strength(1.0F).drops(range(() -> Items.MELON_SLICE, 3, 7))));
    public static final Block PUMPKIN = register("pumpkin", new Block(P().strength(1.0F)));
    public static final Block WHEAT = register("wheat", new CropBlock(P().instabreak(), () -> Items.WHEAT_SEEDS, () -> Items.WHEAT));
    public static final Block CARROTS = register("carrots", new CropBlock(P().instabreak(), () -> Items.CARROT, () -> Items.CARROT));
    public static final Block POTATOES = register("potatoes", new CropBlock(P().instabreak(), () -> Items.POTATO, () -> Items.POTATO));

    private static Block.Properties P() { return Block.Properties.of(); }

    /**
     * Always a single item; vanilla ore loot adds a fortune bonus on top, which drops built with
     * this helper or range never get.
     */
    private static Function<RandomSource, List<ItemStack>> one(Supplier<Item> item) {
        return r -> List.of(new ItemStack(item.get()));
    }

    private static Function<RandomSource, List<ItemStack>> range(Supplier<Item> item, int min, int max) {
        return r -> List.of(new ItemStack(item.get(), min + r.nextInt(max - min + 1)));
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
