// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Block implements ItemLike {
    public static final int UPDATE_ALL = 3;
    // Block tags the host itself consults (same keys as vanilla BlockTags).
    public static final TagKey<Block> CLIMBABLE = tag("climbable");
    public static final TagKey<Block> MINEABLE_WITH_AXE = tag("mineable/axe");
    public static final TagKey<Block> MINEABLE_WITH_HOE = tag("mineable/hoe");
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = tag("mineable/pickaxe");
    public static final TagKey<Block> MINEABLE_WITH_SHOVEL = tag("mineable/shovel");
    public static final TagKey<Block> SWORD_EFFICIENT = tag("sword_efficient");

    private static TagKey<Block> tag(String name) { return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name)); }

    protected final Properties properties;
    private final BlockState defaultState;
    private String descriptionId;

    public Block(Properties properties) {
        this.properties = properties;
        this.defaultState = new BlockState(this, 0);
    }

    public BlockState defaultBlockState() { return defaultState; }
    public boolean hasAge() { return false; }
    public boolean isAir() { return properties.air; }
    public float getDestroyTime() { return properties.destroyTime; }
    public boolean requiresCorrectToolForDrops() { return properties.requiresCorrectTool; }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
            descriptionId = id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    public MutableComponent getName() { return Component.translatable(getDescriptionId()); }

    @Override
    public Item asItem() {
        Item item = Item.byBlock(this);
        return item == null ? Items.AIR : item;
    }

    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) { return new ItemStack(this); }

    /** What the block drops when broken with the tool (silk touch keeps the block itself). */
    public List<ItemStack> getDrops(BlockState state, RandomSource random, ItemStack tool) {
        List<ItemStack> drops = new ArrayList<>();
        boolean silk = hasSilkTouch(tool);
        // Drops come from the drops function set on Properties, not from a loot table as in
        // vanilla, and only silk touch is checked, so fortune changes nothing here; a block with
        // no drops function drops its own item.
        if (properties.drops != null && !silk) {
            drops.addAll(properties.drops.apply(random));
        } else {
            Item item = asItem();
            if (item != Items.AIR) drops.add(new ItemStack(item));
        }
        return drops;
    }

    public int getExpDrop(BlockState state, LevelReader level, BlockPos pos, BlockEntity blockEntity, Entity breaker, ItemStack tool) {
        if (properties.maxXp <= 0) return 0;
        if (hasSilkTouch(tool)) return 0;
        RandomSource random = level instanceof Level l ? l.getRandom() : RandomSource.create();
        return properties.minXp + random.nextInt(properties.maxXp - properties.minXp + 1);
    }

    private static boolean hasSilkTouch(ItemStack tool) {
        if (tool == null || tool.isEmpty()) return false;
        return BuiltInRegistries.ENCHANTMENT.getHolder(Enchantments.SILK_TOUCH).map(h -> tool.getEnchantmentLevel(h) > 0).orElse(false);
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity, Entity entity, ItemStack tool) {
        return state.getBlock().getDrops(state, level.getRandom(), tool);
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity, Entity entity, ItemStack tool) {
        if (level instanceof ServerLevel serverLevel) {
            for (ItemStack stack : getDrops(state, serverLevel, pos, blockEntity, entity, tool)) popResource(level, pos, stack);
        }
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // Vanilla also skips dropping when the doTileDrops game rule is off; this stub has no such
        // check.
        if (level.isClientSide() || stack.isEmpty()) return;
        RandomSource r = level.getRandom();
        ItemEntity entity = new ItemEntity(level, pos.getX() + 0.5 + (r.nextDouble() - 0.5) * 0.5,
                pos.getY() + 0.5 + (r.nextDouble() - 0.5) * 0.5, pos.getZ() + 0.5 + (r.nextDouble() - 0.5) * 0.5, stack);
        entity.setDefaultPickUpDelay();
        level.addFreshEntity(entity);
    }

    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity, ItemStack tool) {
        // Vanilla playerDestroy also awards the block-mined statistic; this stub only adds the
        // exhaustion and drops.
        player.causeFoodExhaustion(0.005F);
        dropResources(state, level, pos, blockEntity, player, tool);
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        // Vanilla returns the id wrapped as Block{id}; here only the id is returned, and
        // BlockState.toString adds the wrapper.
        return id == null ? "Block{unregistered}" : id.toString();
    }

    public static class Properties {
        float destroyTime;
        float explosionResistance;
        boolean requiresCorrectTool;
        boolean air;
        Function<RandomSource, List<ItemStack>> drops;
        int minXp;
        int maxXp;

        public static Properties of() { return new Properties(); }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }

        public Properties strength(float strength) { return strength(strength, strength); }
        public Properties instabreak() { return strength(0.0F); }
        public Properties requiresCorrectToolForDrops() { this.requiresCorrectTool = true; return this; }
        public Properties air() { this.air = true; return this; }
        public Properties noLootTable() { this.drops = r -> List.of(); return this; }
        /** Stand-in loot: what breaking the block drops (when not silk touched). */
        public Properties drops(Function<RandomSource, List<ItemStack>> drops) { this.drops = drops; return this; }
        public Properties xp(int min, int max) { this.minXp = min; this.maxXp = max; return this; }
    }
}
