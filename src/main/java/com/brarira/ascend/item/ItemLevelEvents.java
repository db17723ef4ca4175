/*
 * Listens on the game event bus to grow item levels and turn them into stat bonuses. Damage to
 * non-player mobs and breaking blocks with a destroy speed above 0 feed experience into the
 * main-hand item through award, which announces level-ups. onModifiers scales the item's positive
 * flat modifiers by level, and modifierId and isItemLevelModifier tag those bonuses so they are
 * never scaled again.
 */
package com.brarira.ascend.item;

import com.brarira.ascend.config.AscendConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AnvilRepairEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

@EventBusSubscriber(modid = "ascend", bus = EventBusSubscriber.Bus.GAME)
public final class ItemLevelEvents {

    private static final Map<String, ResourceLocation> IDS = new HashMap<>();
    private static final String PREFIX = "item_level/";

    private ItemLevelEvents() {
    }

    @SubscribeEvent
    public static void onModifiers(ItemAttributeModifierEvent event) {
        ItemStack stack = event.getItemStack();
        int level = ItemLevel.of(stack);
        if (level <= 0 || !AscendConfig.itemLeveling()) {
            return;
        }

        // The bonus is a fraction of each base value: with 0.02 per level at level 5 the fraction
        // is 0.1, so a +6 attack damage modifier gains a +0.6 companion.
        double fraction = AscendConfig.itemBonusPerLevel() * level;
        if (fraction <= 0) {
            return;
        }

        // Iterates a snapshot because addModifier adds to the list being read, and the new bonus
        // entries must not be visited in this pass.
        List<ItemAttributeModifiers.Entry> entries = List.copyOf(event.getModifiers());
        for (ItemAttributeModifiers.Entry entry : entries) {
            AttributeModifier modifier = entry.modifier();
            if (modifier.operation() != AttributeModifier.Operation.ADD_VALUE || modifier.amount() <= 0) {
                continue;
            }
            if (isItemLevelModifier(modifier)) {
                continue;
            }
            double amount = modifier.amount() * fraction;
            if (amount == 0) {
                continue;
            }
            event.addModifier(
                    entry.attribute(),
                    new AttributeModifier(
                            modifierId(entry.slot(), entry.attribute()),
                            amount,
                            AttributeModifier.Operation.ADD_VALUE
                    ),
                    entry.slot()
            );
        }
    }

    /**
     * Runs at LOWEST priority so it reads the damage after other listeners have changed it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent.Pre event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker)) {
            return;
        }
        LivingEntity victim = event.getEntity();
        if (victim instanceof Player) {
            return;
        }
        // Overkill earns nothing: 10 damage against 4 remaining health counts as 4, and negative
        // health counts as 0.
        double dealt = Math.min(event.getNewDamage(), Math.max(0.0F, victim.getHealth()));
        // The main-hand item is credited whatever the hit came from, since only the attacking
        // entity is checked.
        award(attacker, attacker.getMainHandItem(), dealt * AscendConfig.itemXpPerDamage());
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        BlockState state = event.getState();
        // Destroy speed 0 marks instantly broken blocks and -1 unbreakable ones; neither earns
        // experience.
        if (state.getDestroySpeed(event.getLevel(), event.getPos()) <= 0) {
            return;
        }
        award(player, player.getMainHandItem(), AscendConfig.itemXpPerBlock());
    }

    private static void award(ServerPlayer player, ItemStack stack, double amount) {
        if (amount <= 0 || !ItemLevel.eligible(stack)) {
            return;
        }
        // addExp returns the number of levels crossed, so announce runs only on a real level-up
        // and reads the already updated level.
        int gained = ItemLevel.addExp(stack, amount);
        if (gained > 0) {
            announce(player, stack);
        }
    }

    private static void announce(ServerPlayer player, ItemStack stack) {
        player.displayClientMessage(
                Component.translatable("ascend.msg.item_level_up", stack.getHoverName(), ItemLevel.of(stack))
                        .withStyle(ChatFormatting.AQUA),
                true
        );
        // A null player argument plays the bell to everyone nearby, the leveling player included.
        player.level().playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.PLAYERS, 0.5F, 1.4F);
    }

    // keep the highest level when anvil-combining leveled items, so it never regresses.
    @SubscribeEvent
    public static void onAnvilRepair(AnvilRepairEvent event) {
        if (!AscendConfig.itemLeveling()) {
            return;
        }
        ItemStack output = event.getOutput();
        ItemStack sacrifice = event.getRight();
        if (output.isEmpty() || sacrifice.isEmpty() || !ItemLevel.eligible(output)) {
            return;
        }
        // Only the right-hand sacrifice is compared with the output; its experience moves along
        // with its level, and a tie leaves the output unchanged.
        int theirs = ItemLevel.of(sacrifice);
        if (theirs > ItemLevel.of(output)) {
            ItemLevel.set(output, theirs, ItemLevel.exp(sacrifice));
        }
    }

    /**
     * Returns one cached id per slot and attribute, shaped
     * ascend:item_level/<slot>/<namespace>/<path>; synchronized guards the shared HashMap. Every
     * scaled modifier for the same slot and attribute gets the same id, and attributes without a
     * registry key all map to unknown.
     */
    public static synchronized ResourceLocation modifierId(EquipmentSlotGroup slot, Holder<Attribute> attribute) {
        String attributePath = attribute.unwrapKey()
                .map(key -> key.location().getNamespace() + "/" + key.location().getPath())
                .orElse("unknown");
        String key = slot.getSerializedName() + "|" + attributePath;
        return IDS.computeIfAbsent(
                key,
                seed -> ResourceLocation.fromNamespaceAndPath("ascend", PREFIX + slot.getSerializedName() + "/" + attributePath)
        );
    }

    /**
     * Matches the namespace and path prefix that modifierId produces.
     */
    public static boolean isItemLevelModifier(AttributeModifier modifier) {
        ResourceLocation id = modifier.id();
        return id.getNamespace().equals("ascend") && id.getPath().startsWith(PREFIX);
    }
}
