/*
 * Applies the trade skill passives by listening to game events, mostly on the server side, and
 * turning each active passive into extra drops, replanting, speed changes, effect-duration
 * scaling, trade refunds, fall-damage cuts or anvil bonuses. Each handler checks Passives.active
 * for a skill and passive pair, adds up the matching chances from PassiveTuning, and rolls them
 * through SkillEvents.roll before it changes drops, the event or the player. Two static
 * sprint-speed modifiers are built once, and the player tick handler adds or removes them on every
 * tick. The ADJUSTING set stops the effect handler from rescaling an effect that it is itself
 * reapplying.
 */
package com.brarira.ascend.skill;

import com.brarira.ascend.track.PassiveTuning;
import com.brarira.ascend.track.Passives;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.brewing.PlayerBrewedPotionEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.AnvilRepairEvent;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.TradeWithVillagerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Game event hooks that apply the trade passives. Every effect reads its
 * tunable values from PassiveTuning.
 */
@EventBusSubscriber(modid = "ascend", bus = EventBusSubscriber.Bus.GAME)
public final class SkillPassiveEvents {
    // Shorthand lookups into PassiveTuning by key.
    private static double tune(String key) { return PassiveTuning.get(key); }
    private static float tuneF(String key) { return PassiveTuning.getFloat(key); }
    private static int tuneI(String key) { return PassiveTuning.getInt(key); }

    /**
     * Key that toggle uses to find and remove the Nimble modifier, so the modifier exists at most
     * once on a player.
     */
    private static final ResourceLocation NIMBLE_ID =
            ResourceLocation.fromNamespaceAndPath("ascend", "passive/nimble");
    /**
     * The amount is read from PassiveTuning once, when the class loads, so later changes to
     * nimble.speed do not reach this modifier. ADD_MULTIPLIED_TOTAL multiplies the final movement
     * speed by one plus that amount.
     */
    private static final AttributeModifier NIMBLE = new AttributeModifier(
            NIMBLE_ID, tune("nimble.speed"), AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

    /**
     * Separate key, so Swift Recovery can be toggled on its own and can stack with Nimble.
     */
    private static final ResourceLocation SWIFT_ID =
            ResourceLocation.fromNamespaceAndPath("ascend", "passive/swift_recovery");
    /**
     * Built at class load in the same way as NIMBLE, so swift_recovery.speed is read only once.
     */
    private static final AttributeModifier SWIFT = new AttributeModifier(
            SWIFT_ID, tune("swift_recovery.speed"), AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

    /** Players whose effect duration is currently being rewritten (re-entrancy guard). */
    private static final Set<UUID> ADJUSTING = new HashSet<>();

    private SkillPassiveEvents() {}

    // === FARMING & MINING & WOODCUTTING =====================================

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onHarvest(BlockEvent.BreakEvent event) {
        // Runs at LOWEST priority and skips breaks that are already canceled, so no bonus is paid
        // for a block that will not actually break.
        if (event.isCanceled()
                || !(event.getPlayer() instanceof ServerPlayer player)
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        BlockState state = event.getState();
        // Only fully grown crops count; breaking a young crop gets nothing here.
        if (!(state.getBlock() instanceof CropBlock crop) || !crop.isMaxAge(state)) {
            return;
        }
        BlockPos pos = event.getPos();

        // Bountiful Harvest / Rich Soil: a chance to duplicate the crop's drops.
        double chance = Passives.active(player, "farming", "bountiful_harvest")
                ? tune("bountiful_harvest.chance") : 0.0;
        // The two chances add together, so with 0.1 and 0.05 tuned the single roll uses 0.15.
        if (Passives.active(player, "farming", "rich_soil")) {
            chance += tune("rich_soil.chance");
        }
        if (SkillEvents.roll(player, chance)) {
            SkillEvents.duplicate(level, pos, state, player, 1);
        }

        // Replanter: one seed from the drops is used to replant the crop and the
        // rest of the harvest pops normally.
        if (!Passives.active(player, "farming", "replanter")) {
            return;
        }
        // The crop's pick-block item serves as the seed, and the drops are matched against it.
        ItemStack seed = crop.getCloneItemStack(level, pos, state);
        // Drops are computed here with the player's held tool because the break is canceled below,
        // so the game will not drop them; this loop pops them itself.
        List<ItemStack> drops = Block.getDrops(state, level, pos,
                level.getBlockEntity(pos), player, player.getMainHandItem());
        // With no seed item among the drops, nothing is replanted and the break goes on normally
        // with its usual drops.
        if (seed.isEmpty() || drops.stream().noneMatch(s -> s.is(seed.getItem()))) {
            return;
        }
        // Tracks whether the single seed for replanting has already been taken.
        boolean planted = false;
        for (ItemStack stack : drops) {
            // Only the first matching stack gives up one item, so at most one seed is used to replant.
            if (!planted && stack.is(seed.getItem())) {
                // Shrinking a one-item stack leaves it empty, so the isEmpty check below keeps it
                // from being popped.
                stack.shrink(1);
                planted = true;
            }
            if (!stack.isEmpty()) {
                Block.popResource(level, pos, stack);
            }
        }
        // Harvest Moon: the seed also comes back out.
        if (Passives.active(player, "farming", "harvest_moon")
                && SkillEvents.roll(player, tune("harvest_moon.chance"))) {
            // Only reached on the replanter path, so Harvest Moon needs Replanter to have any
            // effect.
            Block.popResource(level, pos, new ItemStack(seed.getItem()));
        }
        // Canceling keeps the game from removing the block and dropping its loot again; the drops
        // were already popped above, and the block is replaced below.
        event.setCanceled(true);
        // Crop Rotation: the replanted crop starts one growth stage ahead.
        int age = Passives.active(player, "farming", "crop_rotation")
                ? Math.min(1, crop.getMaxAge())
                : 0;
        // The crop is reset in place; min(1, maxAge) keeps a crop whose max age is 0 from being
        // given an age it does not have.
        level.setBlock(pos, crop.getStateForAge(age), Block.UPDATE_ALL);
    }

    /** Extra drops that depend on the block itself, not just the harvest. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onGatherPassives(BlockEvent.BreakEvent event) {
        // Same guard as onHarvest: LOWEST priority, server side only, and canceled breaks are
        // ignored.
        if (event.isCanceled()
                || !(event.getPlayer() instanceof ServerPlayer player)
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        BlockState state = event.getState();
        BlockPos pos = event.getPos();

        // Prospector / Ore Sense: a chance to duplicate ore drops.
        if (state.is(Tags.Blocks.ORES)) {
            // Prospector and Ore Sense chances add together into one duplication roll.
            double chance = Passives.active(player, "mining", "prospector")
                    ? tune("prospector.chance") : 0.0;
            if (Passives.active(player, "mining", "ore_sense")) {
                chance += tune("ore_sense.chance");
            }
            if (SkillEvents.roll(player, chance)) {
                SkillEvents.duplicate(level, pos, state, player, 1);
            }
            // Motherlode: occasionally the ore yields several extra copies.
            if (Passives.active(player, "mining", "motherlode")
                    && SkillEvents.roll(player, tune("motherlode.chance"))) {
                // Motherlode is rolled on its own, so in one break it can fire as well as the
                // Prospector duplication.
                SkillEvents.duplicate(level, pos, state, player, tuneI("motherlode.extra"));
            }
        }
        // Timberjack / Lumber Stack: a chance to duplicate log drops.
        if (state.is(BlockTags.LOGS)) {
            // Log duplication works like the ore case: the two passive chances are summed into one
            // roll.
            double chance = Passives.active(player, "woodcutting", "timberjack")
                    ? tune("timberjack.chance") : 0.0;
            if (Passives.active(player, "woodcutting", "lumber_stack")) {
                chance += tune("lumber_stack.chance");
            }
            if (SkillEvents.roll(player, chance)) {
                SkillEvents.duplicate(level, pos, state, player, 1);
            }
            // Sap Tapper / Bark Stripper: a chance for a bonus stick.
            double sticks = Passives.active(player, "woodcutting", "sap_tapper")
                    ? tune("sap_tapper.chance") : 0.0;
            if (Passives.active(player, "woodcutting", "bark_stripper")) {
                sticks += tune("bark_stripper.chance");
            }
            if (SkillEvents.roll(player, sticks)) {
                Block.popResource(level, pos, new ItemStack(Items.STICK));
            }
            // Evergreen: a chance for an oak sapling whenever a log is felled.
            if (Passives.active(player, "woodcutting", "evergreen")
                    && SkillEvents.roll(player, tune("evergreen.chance"))) {
                // The sapling is always oak, whatever kind of log was broken.
                Block.popResource(level, pos, new ItemStack(Items.OAK_SAPLING));
            }
        }

        // Sturdy Tools: occasional pickaxe wear-saving on mining.
        if (Passives.active(player, "mining", "sturdy_tools")
                && SkillEvents.roll(player, tune("sturdy_tools.chance"))) {
            // Not limited to ores: any block broken with a damaged pickaxe in the main hand can
            // restore one durability point.
            ItemStack tool = player.getMainHandItem();
            if (tool.getItem() instanceof PickaxeItem && tool.isDamaged()) {
                // isDamaged guarantees a damage value of at least 1, so the result never goes
                // below 0.
                tool.setDamageValue(tool.getDamageValue() - 1);
            }
        }
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        // Both sides, as the client times the mining.
        Player player = event.getEntity();
        // Only applies strictly below the tuned Y level. The two multipliers compound, so with 1.2
        // and 1.25 the break speed becomes 1.5 times the base.
        if (player.getY() < tuneI("deep_delver.depth")) {
            if (Passives.active(player, "mining", "deep_delver")) {
                event.setNewSpeed(event.getNewSpeed() * tuneF("deep_delver.speed"));
            }
            if (Passives.active(player, "mining", "tunnel_rat")) {
                event.setNewSpeed(event.getNewSpeed() * tuneF("tunnel_rat.speed"));
            }
        }
        // Keen Axe needs both a log and an axe in the main hand; it multiplies on top of any depth
        // bonus above.
        if (event.getState().is(BlockTags.LOGS)
                && player.getMainHandItem().getItem() instanceof AxeItem
                && Passives.active(player, "woodcutting", "keen_axe")) {
            event.setNewSpeed(event.getNewSpeed() * tuneF("keen_axe.speed"));
        }
    }

    // === FISHING ============================================================

    @SubscribeEvent
    public static void onFished(ItemFishedEvent event) {
        // Fishing bonuses only run for server players.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Big Haul: a catch sometimes brings up a second copy of the first drop.
        double haul = Passives.active(player, "fishing", "deep_caster")
                ? tune("deep_caster.chance") : 0.0;
        if (Passives.active(player, "fishing", "big_haul")) {
            haul += tune("big_haul.chance");
        }
        // Gives a copy of the first drop only, straight to the inventory, and only when the catch
        // has at least one drop.
        if (SkillEvents.roll(player, haul) && !event.getDrops().isEmpty()) {
            give(player, event.getDrops().get(0).copy());
        }
        // Patient Angler: the occasional catch costs the rod no durability.
        double spare = Passives.active(player, "fishing", "patient_angler")
                ? tune("patient_angler.chance") : 0.0;
        if (Passives.active(player, "fishing", "sea_legs")) {
            spare += tune("sea_legs.chance");
        }
        if (SkillEvents.roll(player, spare)) {
            // A damage of zero means this catch costs the rod no durability.
            event.damageRodBy(0);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs every tick for each server player; the Luck part only runs once every 20 ticks.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Lure Master: holding a rod grants Luck, reapplied once a second.
        if (player.tickCount % 20 == 0) {
            // A rod in either hand counts.
            boolean holding = player.getMainHandItem().getItem() instanceof FishingRodItem
                    || player.getOffhandItem().getItem() instanceof FishingRodItem;
            if (holding && Passives.active(player, "fishing", "lure_master")) {
                // Deep Sea raises the buff to Luck II.
                int amplifier = Passives.active(player, "fishing", "deep_sea")
                        ? 1 : 0;
                // The effect is ambient with no particles or icon. It is refreshed every 20 ticks,
                // so Luck lasts without a gap only if lure_master.ticks is over 20.
                player.addEffect(new MobEffectInstance(MobEffects.LUCK,
                        tuneI("lure_master.ticks"), amplifier, true, false, false));
            }
        }
        // Nimble / Swift Recovery: sprint-gated speed.
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        // Without a movement speed attribute there is nothing to toggle.
        if (speed == null) {
            return;
        }
        boolean sprinting = player.isSprinting();
        // Checked every tick, so a modifier is removed on the first tick the player stops
        // sprinting or loses the passive.
        toggle(speed, NIMBLE, NIMBLE_ID, sprinting
                && Passives.active(player, "agility", "nimble"));
        toggle(speed, SWIFT, SWIFT_ID, sprinting
                && Passives.active(player, "agility", "swift_recovery"));
    }

    // === COOKING ============================================================

    @SubscribeEvent
    public static void onSmelted(PlayerEvent.ItemSmeltedEvent event) {
        // One roll per smelting event, giving one extra of the result item however many items were
        // taken out.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        double chance = Passives.active(player, "cooking", "seasoned_cook")
                ? tune("seasoned_cook.chance") : 0.0;
        if (Passives.active(player, "cooking", "batch_cook")) {
            chance += tune("batch_cook.chance");
        }
        if (SkillEvents.roll(player, chance)) {
            give(player, new ItemStack(event.getSmelting().getItem()));
        }
    }

    @SubscribeEvent
    public static void onFinishEating(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Items that are not food return null and get no eating bonus.
        FoodProperties food = event.getItem().getFoodProperties(player);
        if (food == null) {
            return;
        }
        if (Passives.active(player, "farming", "nourishing")) {
            // Only saturation, on top of what the food itself gives.
            SkillEvents.saturate(player, tuneF("nourishing.saturation"));
        }
        // The saturation bonuses from Nourishing and Preserved Rations each apply on their own and
        // add together.
        if (Passives.active(player, "cooking", "preserved_rations")) {
            SkillEvents.saturate(player, tuneF("preserved_rations.saturation"));
        }
        if (Passives.active(player, "cooking", "hearty_meal")) {
            // Heals directly, separate from the food's hunger and saturation.
            player.heal(tuneF("hearty_meal.heal"));
        }
        if (Passives.active(player, "cooking", "feast")) {
            // Banquet Host raises Regeneration to level II, but only when Feast is active.
            int amplifier = Passives.active(player, "cooking", "banquet_host") ? 1 : 0;
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION,
                    tuneI("feast.ticks"), amplifier, true, true, true));
        }
    }

    // === ALCHEMY ============================================================

    @SubscribeEvent
    public static void onBrewed(PlayerBrewedPotionEvent event) {
        // One roll per brew event; a success returns one glass bottle.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        double chance = Passives.active(player, "alchemy", "efficient_brew")
                ? tune("efficient_brew.chance") : 0.0;
        if (Passives.active(player, "alchemy", "bottler")) {
            chance += tune("bottler.chance");
        }
        if (SkillEvents.roll(player, chance)) {
            give(player, new ItemStack(Items.GLASS_BOTTLE));
        }
    }

    @SubscribeEvent
    public static void onEffectApplicable(MobEffectEvent.Applicable event) {
        // Only players' incoming effects are rescaled.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        MobEffectInstance instance = event.getEffectInstance();
        Holder<MobEffect> effect = instance.getEffect();
        int duration = instance.getDuration();
        // Leave instant and effectively endless effects alone.
        if (duration <= 0 || duration >= 1_000_000) {
            return;
        }
        // Concentrated or Cleansing Draught replaces the base 1.0, while Potent Mix and Purifier
        // adjust the result. For example, concentrated 1.5 plus potent_mix 0.25 gives 1.75, and
        // potent_mix alone gives 1.25.
        double factor = 1.0;
        // Only beneficial effects are lengthened; harmful and neutral effects fall into the
        // shortening branch.
        if (effect.value().isBeneficial()) {
            if (Passives.active(player, "alchemy", "concentrated")) {
                factor = tune("concentrated.factor");
            }
            if (Passives.active(player, "alchemy", "potent_mix")) {
                factor += tune("potent_mix.factor");
            }
        } else {
            if (Passives.active(player, "alchemy", "cleansing_draught")) {
                factor = tune("cleansing_draught.factor");
            }
            if (Passives.active(player, "alchemy", "purifier")) {
                factor -= tune("purifier.factor");
            }
        }
        // A factor of 1.0 means nothing to change. A failed add means this event comes from the
        // addEffect call below, so the rescaled instance is let through unchanged and is not
        // scaled a second time.
        if (factor == 1.0 || !ADJUSTING.add(player.getUUID())) {
            return;
        }
        try {
            // The new duration never drops below one tick, even when a large cleansing factor
            // would make it zero or negative. For example, a 200-tick effect with factor 0.5 is
            // added at 100 ticks in place of the original, which is denied; it stacks with an
            // effect already there as usual.
            player.addEffect(new MobEffectInstance(effect,
                    (int) Math.max(1.0, duration * factor),
                    instance.getAmplifier(), instance.isAmbient(),
                    instance.isVisible(), instance.showIcon()),
                    null);
            // Blocking the original after the rescaled copy is added keeps the player from getting
            // both versions.
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        } finally {
            // Removing in finally keeps a player from staying in ADJUSTING if addEffect
            // throws, which would stop all later effects for that player from being adjusted.
            ADJUSTING.remove(player.getUUID());
        }
    }

    // === BARTERING ==========================================================

    @SubscribeEvent
    public static void onTrade(TradeWithVillagerEvent event) {
        // Trade bonuses only run for server players.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        MerchantOffer offer = event.getMerchantOffer();

        // Haggler / Bulk Deal: on trades that cost emeralds, a chance one comes back.
        double haggle = Passives.active(player, "bartering", "haggler")
                ? tune("haggler.chance") : 0.0;
        if (Passives.active(player, "bartering", "bulk_deal")) {
            haggle += tune("bulk_deal.chance");
        }
        // The emerald refund needs an emerald in either cost slot; the chance is rolled first,
        // whatever the offer.
        if (SkillEvents.roll(player, haggle)
                && (offer.getCostA().is(Items.EMERALD) || offer.getCostB().is(Items.EMERALD))) {
            give(player, new ItemStack(Items.EMERALD));
        }

        // Tycoon / Market Eye: on trades that pay emeralds, a chance for one more.
        double profit = Passives.active(player, "bartering", "tycoon")
                ? tune("tycoon.chance") : 0.0;
        if (Passives.active(player, "bartering", "market_eye")) {
            profit += tune("market_eye.chance");
        }
        // A bonus emerald is only given when the offer's result is emeralds.
        if (SkillEvents.roll(player, profit) && offer.getResult().is(Items.EMERALD)) {
            give(player, new ItemStack(Items.EMERALD));
        }

        // Restocker / Guild Ties: a chance the offer's uses are reset.
        double restock = Passives.active(player, "bartering", "restocker")
                ? tune("restocker.chance") : 0.0;
        if (Passives.active(player, "bartering", "guild_ties")) {
            restock += tune("guild_ties.chance");
        }
        if (SkillEvents.roll(player, restock)) {
            // Resetting the use count makes the offer available again.
            offer.resetUses();
        }
    }

    // === AGILITY & SMITHING =================================================

    @SubscribeEvent
    public static void onFallDamage(LivingDamageEvent.Pre event) {
        // Only fall damage to server players is changed.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !event.getSource().is(DamageTypes.FALL)) {
            return;
        }
        if (Passives.active(player, "agility", "windrunner")) {
            // Skyrunner only swaps in a larger safe height when Windrunner is active; alone it
            // does nothing here.
            float height = Passives.active(player, "agility", "skyrunner")
                    ? tuneF("skyrunner.height") : tuneF("windrunner.height");
            // A fall shorter than the safe height does no damage, and the reductions below are
            // skipped.
            if (player.fallDistance < height) {
                event.setNewDamage(0f);
                return;
            }
        }
        // The two reductions stack.
        float reduction = Passives.active(player, "agility", "light_step")
                ? tuneF("light_step.reduction") : 0f;
        if (Passives.active(player, "agility", "feather_fall")) {
            reduction += tuneF("feather_fall.reduction");
        }
        // The two reductions add together, so 0.2 and 0.3 give 0.5, which halves the damage.
        if (reduction > 0f) {
            event.setNewDamage(event.getNewDamage() * (1f - reduction));
        }
    }

    @SubscribeEvent
    public static void onRepair(AnvilRepairEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (Passives.active(player, "smithing", "tempered_anvil")) {
            // A break chance of zero means this repair never damages the anvil.
            event.setBreakChance(0f);
        }
        // Reforger / Anvil Master: a chance to get an experience level back.
        double reforge = Passives.active(player, "smithing", "reforger")
                ? tune("reforger.chance") : 0.0;
        if (Passives.active(player, "smithing", "anvil_master")) {
            reforge += tune("anvil_master.chance");
        }
        if (SkillEvents.roll(player, reforge)) {
            // Reforger and Anvil Master share one roll.
            player.giveExperienceLevels(1);
        }
        if (Passives.active(player, "smithing", "smiths_luck")
                && SkillEvents.roll(player, tune("smiths_luck.chance"))) {
            // Smith's Luck rolls on its own, so one repair can return up to two levels.
            player.giveExperienceLevels(1);
        }

        ItemStack output = event.getOutput();
        // Masterwork Repair and Hardened Gear fractions add together into one extra-repair amount.
        double repairFraction = Passives.active(player, "smithing", "masterwork_repair")
                ? tune("masterwork_repair.amount") : 0.0;
        if (Passives.active(player, "smithing", "hardened_gear")) {
            repairFraction += tune("hardened_gear.repair");
        }
        if (repairFraction > 0 && output.isDamageableItem() && output.isDamaged()) {
            // The amount rounds up, from the item's full durability. For example, a max of 250
            // with a fraction of 0.1 gives 25 points, and Math.max stops the damage going below 0.
            int extra = (int) Math.ceil(output.getMaxDamage() * repairFraction);
            output.setDamageValue(Math.max(0, output.getDamageValue() - extra));
        }
    }

    // === helpers ============================================================

    private static void toggle(AttributeInstance instance, AttributeModifier modifier,
                               ResourceLocation id, boolean wanted) {
        // Looking the modifier up by id means it is never added twice or removed when it is not
        // there.
        boolean present = instance.getModifier(id) != null;
        if (wanted && !present) {
            // A transient modifier is not saved with the player, so it only lasts while toggle
            // keeps it on.
            instance.addTransientModifier(modifier);
        } else if (!wanted && present) {
            instance.removeModifier(id);
        }
    }

    private static void give(ServerPlayer player, ItemStack stack) {
        // Inventory.add shrinks the stack by what fits and returns false when not all of it fit.
        if (!player.getInventory().add(stack)) {
            // Whatever is left of the stack is dropped at the player's position.
            player.drop(stack, false);
        }
    }
}
