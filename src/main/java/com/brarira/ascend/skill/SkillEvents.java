package com.brarira.ascend.skill;

import com.brarira.ascend.capability.AscendAttachments;
import com.brarira.ascend.capability.PlayerProgress;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.registry.AscendAttributes;
import com.brarira.ascend.track.Passives;
import com.brarira.ascend.track.Track;
import com.brarira.ascend.track.TrackDefinitions;
import com.brarira.ascend.track.TrackNotices;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.brewing.PlayerBrewedPotionEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.AnvilRepairEvent;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.TradeWithVillagerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Earns skill XP and pays passive perks. Each skill listens for the vanilla event that defines
 * its action.
 *
 * <p>All XP flows through {@link #award}, which multiplies in the player's Skill Experience and
 * only starts counting once {@link AscendConfig#skillUnlockLevel() the unlock level} is reached.
 * The passive perks read live out of the attribute.
 */
@EventBusSubscriber(modid = "ascend", bus = EventBusSubscriber.Bus.GAME)
public final class SkillEvents {

    /** Distance each player has moved since the last agility payout. */
    private static final Map<UUID, Double> TRAVELED = new HashMap<>();

    private SkillEvents() {}

    // ---- mining, farming, woodcutting -----------------------------------------------------

    /** A block a player breaks feeds whichever skill it belongs to. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Running at LOW priority lets earlier listeners cancel the break first, so a cancelled
        // break earns nothing.
        if (!(event.getPlayer() instanceof ServerPlayer player) || event.isCanceled()) {
            return;
        }
        BlockState block = event.getState();
        if (block.getBlock() instanceof CropBlock crop) {
            // Only a fully grown crop counts.
            if (crop.isMaxAge(block)) {
                award(player, "farming", AscendConfig.skillFarming());
            }
            // Any crop returns here, grown or not, so an unripe crop can never fall through and
            // count as mining.
            return;
        }
        if (block.is(BlockTags.LOGS)) {
            award(player, "woodcutting", AscendConfig.skillWoodcutting());
            return;
        }
        // A destroy speed of 0 or less, as for unbreakable blocks, earns no mining XP. An ore
        // multiplies the base amount, for example 2 x 1.5 = 3 XP.
        if (block.is(BlockTags.MINEABLE_WITH_PICKAXE) && block.getDestroySpeed(event.getLevel(), event.getPos()) > 0f) {
            double bonus = block.is(Tags.Blocks.ORES) ? AscendConfig.skillOreBonus() : 1.0;
            award(player, "mining", AscendConfig.skillMining() * bonus);
        }
    }

    // ---- fishing --------------------------------------------------------------------------

    @SubscribeEvent
    public static void onFished(ItemFishedEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            award(player, "fishing", AscendConfig.skillFishing());
        }
    }

    // ---- cooking and alchemy --------------------------------------------------------------

    @SubscribeEvent
    public static void onSmelted(PlayerEvent.ItemSmeltedEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // At least one unit counts even if the reported stack is empty, so a count of 0 still
            // pays the base amount.
            award(player, "cooking", AscendConfig.skillCooking() * Math.max(1, event.getSmelting().getCount()));
        }
    }

    @SubscribeEvent
    public static void onBrewed(PlayerBrewedPotionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            award(player, "alchemy", AscendConfig.skillAlchemy());
        }
    }

    // ---- bartering and smithing -----------------------------------------------------------

    @SubscribeEvent
    public static void onTrade(TradeWithVillagerEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            award(player, "bartering", AscendConfig.skillBartering());
        }
    }

    /** Any anvil repair trains smithing. */
    @SubscribeEvent
    public static void onRepair(AnvilRepairEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            award(player, "smithing", AscendConfig.skillSmithing());
        }
    }

    // ---- agility: sprinting, swimming, climbing -------------------------------------------

    /**
     * Banks distance moved while sprinting, swimming or climbing and pays agility for it once the
     * bank reaches the configured threshold.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.isPassenger()) {
            return;
        }
        boolean moving = player.isSprinting() || player.isSwimming() || player.onClimbable();
        if (!moving) {
            return;
        }
        Vec3 velocity = player.getDeltaMovement();
        // Full 3D speed per tick, counting vertical movement so climbing and swimming up and down
        // both bank distance.
        double distance = Math.sqrt(velocity.horizontalDistanceSqr() + velocity.y * velocity.y);
        if (distance <= 0.0) {
            return;
        }
        // The whole bank is paid out, not just the threshold: with a payout of 10 and a bank of
        // 10.4, 10.4 x skillAgility is awarded and the bank resets to 0.
        double banked = TRAVELED.merge(player.getUUID(), distance, Double::sum);
        double payout = AscendConfig.skillTravelPayout();
        if (banked >= payout) {
            TRAVELED.put(player.getUUID(), 0.0);
            award(player, "agility", AscendConfig.skillAgility() * banked);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Dropping the entry keeps the map from growing with each player who has left; any unpaid
        // distance is lost.
        TRAVELED.remove(event.getEntity().getUUID());
    }

    // ---- passive perks --------------------------------------------------------------------

    /**
     * Gather Fortune: a ripe crop, log, or ore drops extra copies of its normal drops, as many
     * as {@link #extras} rolls from the player's fortune.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onGather(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player) || event.isCanceled()
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        BlockState block = event.getState();
        boolean gatherable = (block.getBlock() instanceof CropBlock crop && crop.isMaxAge(block))
                || block.is(BlockTags.LOGS) || block.is(Tags.Blocks.ORES);
        if (!gatherable) {
            return;
        }
        // The lookup returns null when silk touch is missing from the registry, and the check then
        // lets extras go ahead.
        Holder<Enchantment> silkTouch = level.registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                .getHolder(Enchantments.SILK_TOUCH).orElse(null);
        if (silkTouch != null && player.getMainHandItem().getEnchantmentLevel(silkTouch) > 0) {
            // No extra drops with a silk touch tool.
            return;
        }
        double fortune = Passives.value(player, AscendAttributes.GATHER_FORTUNE);
        if (fortune <= 0.0) {
            return;
        }
        // This runs beside onBreak, so one break can both award XP and drop extras.
        duplicate(level, event.getPos(), block, player, extras(player, fortune));
    }

    /**
     * Saturation: adds saturation on top of what the eaten food grants, scaled by the player's
     * saturation perk.
     */
    @SubscribeEvent
    public static void onFinishEating(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        FoodProperties food = event.getItem().getFoodProperties(player);
        double factor = Passives.value(player, AscendAttributes.SATURATION);
        if (food == null || factor <= 0.0) {
            return;
        }
        // Only saturation, scaled by the perk: a food giving 2 saturation with factor 1.5 adds
        // another 3.
        saturate(player, (float) (food.saturation() * factor));
    }

    /** Adds saturation alone, capped at the food level as eating caps it. */
    public static void saturate(ServerPlayer player, float amount) {
        FoodData food = player.getFoodData();
        food.setSaturation(Math.min(food.getFoodLevel(), food.getSaturationLevel() + amount));
    }

    /**
     * Fall Cushion: shaves fall damage by the player's share, capped at 90% so it softens
     * falls rather than removing them.
     */
    @SubscribeEvent
    public static void onFall(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof Player player) || !event.getSource().is(DamageTypes.FALL)) {
            return;
        }
        // Capped at 0.9 even though the attribute allows 1.0, so at least 10% of fall damage
        // always gets through.
        double cushion = Math.min(0.9, Passives.value(player, AscendAttributes.FALL_CUSHION));
        if (cushion > 0.0) {
            event.setNewDamage((float) (event.getNewDamage() * (1.0 - cushion)));
        }
    }

    // ---- the one place XP is granted ------------------------------------------------------

    /**
     * Grants {@code amount}, scaled by the Skill Experience perk, to {@code trackId}, once the
     * player has reached the unlock level.
     */
    public static void award(ServerPlayer player, String trackId, double amount) {
        if (!AscendConfig.skillsEnabled() || amount <= 0.0) {
            return;
        }
        Track track = TrackDefinitions.byId(trackId);
        if (track == null) {
            return;
        }
        // The multiplier is applied before the unlock check, and a negative value is floored at 0,
        // which turns the award into zero.
        amount *= Math.max(0.0, Passives.value(player, AscendAttributes.SKILL_EXPERIENCE));
        PlayerProgress progress = AscendAttachments.progress(player);
        // Below the unlock level XP is thrown away, not banked for later.
        if (progress.level() < AscendConfig.skillUnlockLevel()) {
            return;
        }
        int gained = progress.mastery().addExp(track, amount);
        progress.markDirty();
        if (gained > 0) {
            int newLevel = progress.mastery().level(track);
            // addExp returns how many levels were gained, so the old level is newLevel - gained;
            // one notice covers a jump of several levels.
            TrackNotices.levelUp(player, track, newLevel - gained, newLevel);
        }
    }

    /** Whole extras plus a chance at one more, so 1.5 gives one extra, and two half the time. */
    public static int extras(ServerPlayer player, double chance) {
        // Truncates toward zero: with chance 2.3 this gives 2 copies for sure, plus a 30% chance
        // of a third.
        int whole = (int) chance;
        return player.getRandom().nextDouble() < chance - whole ? whole + 1 : whole;
    }

    /**
     * Drops {@code times} extra copies of what {@code block} would have dropped for this player;
     * none where the held tool does not harvest it, as the block itself then drops nothing.
     */
    public static void duplicate(ServerLevel level, BlockPos pos, BlockState block, ServerPlayer player, int times) {
        if (times <= 0 || !player.hasCorrectToolForDrops(block)) {
            return;
        }
        for (int i = 0; i < times; i++) {
            // The drops are rolled again on each pass with the player's held tool, so random loot
            // can differ between copies.
            List<ItemStack> drops = Block.getDrops(block, level, pos, level.getBlockEntity(pos), player, player.getMainHandItem());
            for (ItemStack drop : drops) {
                Block.popResource(level, pos, drop.copy());
            }
        }
    }

    /** True with probability {@code chance}; never for a chance of zero or less. */
    public static boolean roll(ServerPlayer player, double chance) {
        if (chance <= 0.0) {
            return false;
        }
        return player.getRandom().nextDouble() < chance;
    }
}
