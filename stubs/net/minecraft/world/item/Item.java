// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class Item implements ItemLike {
    public static final ResourceLocation BASE_ATTACK_DAMAGE_ID = ResourceLocation.withDefaultNamespace("base_attack_damage");
    public static final ResourceLocation BASE_ATTACK_SPEED_ID = ResourceLocation.withDefaultNamespace("base_attack_speed");
    public static final int DEFAULT_MAX_STACK_SIZE = 64;
    private static Map<Block, Item> byBlock;

    private final int maxStackSize;
    private final int maxDamage;
    private final FoodProperties food;
    private final Supplier<ItemAttributeModifiers> attributeModifiers;
    private ItemAttributeModifiers cachedModifiers;
    private String descriptionId;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.food = properties.food;
        this.attributeModifiers = properties.attributeModifiers;
    }

    /**
     * A block with no item gives null here, unlike vanilla, which returns air. The map is built
     * once on first call, so items registered later are never found.
     */
    public static synchronized Item byBlock(Block block) {
        if (byBlock == null) {
            Map<Block, Item> map = new HashMap<>();
            for (Item item : BuiltInRegistries.ITEM) {
                if (item instanceof BlockItem bi) map.putIfAbsent(bi.getBlock(), item);
            }
            byBlock = map;
        }
        return byBlock.get(block);
    }

    @Override public Item asItem() { return this; }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
            descriptionId = id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    public String getDescriptionId(ItemStack stack) { return getDescriptionId(); }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }
    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId(stack)); }

    public int getMaxStackSize(ItemStack stack) { return maxStackSize; }
    public int getMaxDamage(ItemStack stack) { return maxDamage; }
    public int getEnchantmentValue() { return 0; }

    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        if (cachedModifiers == null) cachedModifiers = attributeModifiers == null ? ItemAttributeModifiers.EMPTY : attributeModifiers.get();
        return cachedModifiers;
    }

    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) { return getDefaultAttributeModifiers(); }

    /**
     * Food comes only from the item's properties, and a food component set on the stack is
     * ignored; vanilla and NeoForge read it from the stack.
     */
    public FoodProperties getFoodProperties(ItemStack stack, LivingEntity entity) { return food; }

    public int getUseDuration(ItemStack stack, LivingEntity entity) { return food != null ? food.eatDurationTicks() : 0; }

    /**
     * The stack shrinks even for creative players, and no effects or sounds are applied, unlike
     * vanilla eating, which consumes through the infinite-materials check.
     */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        FoodProperties props = getFoodProperties(stack, entity);
        if (props != null) {
            if (entity instanceof Player player) player.getFoodData().eat(props);
            stack.shrink(1);
        }
        return stack;
    }

    public float getDestroySpeed(ItemStack stack, BlockState state) { return 1.0F; }
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) { return false; }

    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) { return false; }

    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) { return false; }

    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {}

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag flag) {}

    protected static void hurtTool(ItemStack stack, int amount, LivingEntity entity) {
        stack.hurtAndBreak(amount, entity, EquipmentSlot.MAINHAND);
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? super.toString() : id.getPath();
    }

    public interface TooltipContext {
        TooltipContext EMPTY = () -> RegistryAccess.BUILTIN;

        HolderLookup.Provider registries();

        default float tickRate() { return 20.0F; }

        /**
         * tickRate stays at 20 for any level, while vanilla reads the level's tick rate.
         */
        static TooltipContext of(Level level) {
            return level == null ? EMPTY : level::registryAccess;
        }

        static TooltipContext of(HolderLookup.Provider registries) { return () -> registries; }
    }

    public static class Properties {
        int maxStackSize = DEFAULT_MAX_STACK_SIZE;
        int maxDamage;
        FoodProperties food;
        Supplier<ItemAttributeModifiers> attributeModifiers;

        public Properties stacksTo(int size) { this.maxStackSize = size; return this; }
        public Properties durability(int maxDamage) { this.maxDamage = maxDamage; this.maxStackSize = 1; return this; }
        public Properties food(FoodProperties food) { this.food = food; return this; }
        public Properties attributes(ItemAttributeModifiers modifiers) { this.attributeModifiers = () -> modifiers; return this; }
        /** Built on first use, so the item classes need not wait for Attributes during class initialisation. */
        public Properties attributes(Supplier<ItemAttributeModifiers> modifiers) { this.attributeModifiers = modifiers; return this; }
    }
}
