// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Tools and swords of a tier; the digging tools (mineable != null) also carry vanilla DiggerItem's behaviour. */
public class TieredItem extends Item {
    private static final TagKey<Block> NEEDS_STONE_TOOL = needs("needs_stone_tool");
    private static final TagKey<Block> NEEDS_IRON_TOOL = needs("needs_iron_tool");
    private static final TagKey<Block> NEEDS_DIAMOND_TOOL = needs("needs_diamond_tool");

    private static TagKey<Block> needs(String name) { return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name)); }

    private final Tier tier;
    private final TagKey<Block> mineable;

    public TieredItem(Tier tier, Properties properties) { this(tier, null, properties); }

    protected TieredItem(Tier tier, TagKey<Block> mineable, Properties properties) {
        super(properties.durability(tier.getUses()));
        this.tier = tier;
        this.mineable = mineable;
    }

    @Override public int getEnchantmentValue() { return tier.getEnchantmentValue(); }

    protected static ItemAttributeModifiers createAttributes(Tier tier, float attackDamage, float attackSpeed) {
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID, attackDamage + tier.getAttackDamageBonus(),
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_ID, attackSpeed,
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build();
    }

    private boolean tierAllows(BlockState state) {
        int level = tier.getLevel();
        if (state.is(NEEDS_DIAMOND_TOOL)) return level >= 3;
        if (state.is(NEEDS_IRON_TOOL)) return level >= 2;
        if (state.is(NEEDS_STONE_TOOL)) return level >= 1;
        return true;
    }

    @Override
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        // For swords (mineable null) this stub gives 1.5 on SWORD_EFFICIENT blocks, and
        // isCorrectToolForDrops below counts those blocks as correct for drops. Vanilla's sword
        // mines cobweb at 15 and treats only cobweb as correct for drops.
        if (mineable == null) return state.is(Block.SWORD_EFFICIENT) ? 1.5F : 1.0F;
        return state.is(mineable) ? tier.getSpeed() : 1.0F;
    }

    @Override
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        if (mineable == null) return state.is(Block.SWORD_EFFICIENT);
        return state.is(mineable) && tierAllows(state);
    }

    @Override
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        if (!level.isClientSide() && state.getDestroySpeed(level, pos) != 0.0F) hurtTool(stack, mineable == null ? 2 : 1, miner);
        return true;
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) { return true; }

    @Override
    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        hurtTool(stack, mineable == null ? 1 : 2, attacker);
    }
}
