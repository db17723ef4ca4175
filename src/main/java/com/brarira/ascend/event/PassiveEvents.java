/*
 * Applies the effects of players' active mastery passives to Forge damage and death events.
 * onDamage sends each LivingDamageEvent to the defensive branch when the entity hit is a Player,
 * or otherwise to the offensive branch when the source's m_7639_ is a ServerPlayer. The offensive
 * branch then picks ranged, melee or strength handling by projectile or by HeldWeapon mastery.
 * Every passive is gated by active, which reads the player's PROGRESS capability. Battle Focus
 * chains and Adrenaline cooldowns live in static UUID-keyed maps that only onLogout clears, and
 * onKill handles on-kill buffs and salvage.
 */
package com.brarira.ascend.event;

import com.brarira.ascend.capability.AscendCapabilities;
import com.brarira.ascend.mastery.HeldWeapon;
import com.brarira.ascend.mastery.Mastery;
import com.brarira.ascend.mastery.MasteryDefinitions;
import com.brarira.ascend.mastery.MasteryPassive;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Applies the gameplay effects of active mastery passives.
 *
 * <p>All damage dealt here goes through {@link #insidePassive} so we never recurse into ourselves
 * when our own damage shows up in {@link LivingDamageEvent} again.
 */
@Mod.EventBusSubscriber(modid = "ascend", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PassiveEvents {

    // --- Melee: Cleave ----
    private static final double CLEAVE_RANGE = 2.5;
    /**
     * Each cleaved neighbour takes this fraction of the already boosted hit, so an 8-damage hit
     * deals 2 to each.
     */
    private static final float CLEAVE_SHARE = 0.25F;

    // --- Melee: Finisher ----
    private static final float FINISHER_THRESHOLD = 0.3F;
    /**
     * Like every bonus here, this multiplies with the others rather than adding to them.
     */
    private static final float FINISHER_BONUS = 0.1F;

    // --- Melee: Bloodthirst ----
    private static final int BLOODTHIRST_TICKS = 80; // Speed I

    // --- Melee: Battle Focus ----
    private static final int FOCUS_WINDOW = 80;
    /**
     * Battle Focus adds FOCUS_STEP per stack, and stacks are capped at FOCUS_MAX_STACKS, so the
     * largest boost is 1 + 0.02 × 3 = 1.06.
     */
    private static final int FOCUS_MAX_STACKS = 3;
    private static final float FOCUS_STEP = 0.02F;

    // --- Melee: Riposte ----
    private static final float RIPOSTE_SHARE = 0.15F;

    // --- Melee: Resolve ----
    private static final int RESOLVE_TICKS = 80; // Regeneration I

    // --- Melee: Overpower ----
    private static final float OVERPOWER_BONUS = 0.1F;

    // --- Ranged: Steady Aim ----
    private static final float STEADY_AIM_BONUS = 0.1F;
    /**
     * This is a threshold on the m_165925_ value used by standingStill, not a distance.
     */
    private static final double STEADY_AIM_SPEED = 0.01D;

    // --- Ranged: Long Shot ----
    private static final double LONG_SHOT_RANGE = 12.0;
    /**
     * This is compared against m_20280_ after squaring the range (12 × 12 = 144), so no square
     * root is taken.
     */
    private static final float LONG_SHOT_BONUS = 0.08F;

    // --- Ranged: Pinning Shot ----
    private static final int PINNING_TICKS = 40; // Slowness I

    // --- Ranged: Piercing Focus ----
    private static final float PIERCING_BONUS = 0.1F;

    // --- Ranged: Opening Shot ----
    private static final float OPENING_SHOT_BONUS = 0.1F;

    // --- Ranged: Heartseeker ----
    private static final float HEARTSEEKER_THRESHOLD = 0.3F;
    /**
     * Heartseeker and Opening Shot read the same pair of health values, so with a threshold below
     * 1 a single hit gets at most one of them.
     */
    private static final float HEARTSEEKER_BONUS = 0.12F;

    // --- Ranged: Salvage ----
    private static final float SALVAGE_CHANCE = 0.35F;

    // --- Strength: Stagger ----
    private static final float STAGGER_CHANCE = 0.2F;
    /**
     * Stagger needs a roll below 0.2 from the player's m_217043_, so roughly one strength hit in
     * five on a non-player applies it.
     */
    private static final int STAGGER_TICKS = 60; // Weakness I

    // --- Strength: Groundbreaker ----
    private static final double GROUNDBREAKER_KNOCKBACK = 0.35;

    // --- Strength: Last Stand ----
    private static final float LAST_STAND_THRESHOLD = 0.35F;
    /**
     * Last Stand checks the attacker's own m_21223_ against 35% of its m_21233_, not the victim's.
     */
    private static final float LAST_STAND_BONUS = 0.15F;

    // --- Strength: Sturdy ----
    private static final float STURDY_REDUCTION = 0.3F;

    // --- Strength: Ironhide ----
    private static final float IRONHIDE_REDUCTION = 0.07F;

    // --- Strength: Bulwark Stance ----
    private static final float BULWARK_REDUCTION = 0.12F;

    // --- Strength: Adrenaline ----
    private static final float ADRENALINE_THRESHOLD = 0.3F;
    private static final int ADRENALINE_TICKS = 80; // Resistance I + Speed I
    /**
     * This is how many f_19797_ ticks must pass after a trigger before Adrenaline can fire again
     * for the same player.
     */
    private static final int ADRENALINE_COOLDOWN = 1800;

    /**
     * Holds the f_19797_ tick of each player's last Adrenaline trigger, keyed by m_20148_.
     */
    private static final Map<UUID, Integer> ADRENALINE_AT = new HashMap<>();
    /**
     * Together with FOCUS_STACKS, this holds one hit chain per player: the tick of the last Battle
     * Focus hit and the stack count reached.
     */
    private static final Map<UUID, Integer> FOCUS_AT = new HashMap<>();
    private static final Map<UUID, Integer> FOCUS_STACKS = new HashMap<>();

    /**
     * This is set only while cleave or Riposte deal damage, and it is cleared in a finally block
     * so that an exception can't leave all passive handling switched off.
     */
    private static boolean insidePassive;

    private PassiveEvents() {}

    /**
     * A Player who is hit goes only to the defensive branch, so when one player strikes another,
     * the attacker's offensive passives never apply.
     */
    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onDamage(LivingDamageEvent event) {
        if (insidePassive) {
            return;
        }

        if (event.getEntity() instanceof Player player) {
            defensive(event, player);
            return;
        }

        if (event.getSource().m_7639_() instanceof ServerPlayer attacker) {
            offensive(event, attacker);
        }
    }

    // --- Offense: buff outgoing damage / on-hit effects ----

    private static void offensive(LivingDamageEvent event, ServerPlayer player) {
        LivingEntity victim = event.getEntity();
        // A hit counts as ranged when the direct source m_7640_ is a Projectile, whatever the
        // player is holding.
        boolean ranged = event.getSource().m_7640_() instanceof Projectile;
        // projectile hits read the ranged passives, otherwise the held weapon's mastery decides
        String track = ranged ? "ranged" : HeldWeapon.masteryFor(player).id();

        if (ranged) {
            ranged(event, player, victim);
            return;
        }
        if ("melee".equals(track)) {
            melee(event, player, victim);
            return;
        }
        // Any other mastery id gets no offensive passive.
        if ("strength".equals(track)) {
            strength(event, player, victim);
        }
    }

    private static void ranged(LivingDamageEvent event, ServerPlayer player, LivingEntity victim) {
        // Each bonus multiplies in turn: Steady Aim plus Long Shot gives 1.1 × 1.08 = 1.188, so a
        // 10-damage arrow becomes 11.88.
        float multiplier = 1.0F;

        if (active(player, "ranged", "steady_aim") && standingStill(player)) {
            multiplier *= (1.0F + STEADY_AIM_BONUS);
        }
        if (active(player, "ranged", "long_shot") && player.m_20280_(victim) > LONG_SHOT_RANGE * LONG_SHOT_RANGE) {
            multiplier *= (1.0F + LONG_SHOT_BONUS);
        }
        // Piercing Focus applies only when the direct source is an AbstractArrow whose m_36792_ is
        // true.
        if (active(player, "ranged", "piercing_focus")
            && event.getSource().m_7640_() instanceof AbstractArrow arrow && arrow.m_36792_()) {
            multiplier *= (1.0F + PIERCING_BONUS);
        }
        if (active(player, "ranged", "opening_shot") && victim.m_21223_() >= victim.m_21233_()) {
            multiplier *= (1.0F + OPENING_SHOT_BONUS);
        }
        if (active(player, "ranged", "heartseeker") && victim.m_21223_() <= victim.m_21233_() * HEARTSEEKER_THRESHOLD) {
            multiplier *= (1.0F + HEARTSEEKER_BONUS);
        }

        event.setAmount(event.getAmount() * multiplier);

        // Pinning Shot's effect goes on every qualifying non-player hit, independent of the
        // multiplier.
        if (!isPlayer(victim) && active(player, "ranged", "pinning_shot")) {
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, PINNING_TICKS, 0));
        }
    }

    private static void melee(LivingDamageEvent event, ServerPlayer player, LivingEntity victim) {
        float multiplier = 1.0F;

        // Finisher reads the victim's health as it stands when the event fires, before this hit
        // lands.
        if (active(player, "melee", "finisher") && victim.m_21223_() <= victim.m_21233_() * FINISHER_THRESHOLD) {
            multiplier *= (1.0F + FINISHER_BONUS);
        }
        if (active(player, "melee", "overpower") && victim.m_21233_() > player.m_21233_()) {
            multiplier *= (1.0F + OVERPOWER_BONUS);
        }
        // chain runs only while battle_focus is active, so without it the hit chain neither
        // advances nor resets.
        if (active(player, "melee", "battle_focus")) {
            multiplier *= (1.0F + FOCUS_STEP * chain(player));
        }

        event.setAmount(event.getAmount() * multiplier);

        // Cleave receives event.getAmount() after setAmount, so its splash damage includes every
        // bonus above.
        if (active(player, "melee", "cleave")) {
            cleave(player, victim, event.getAmount());
        }
    }

    private static void strength(LivingDamageEvent event, ServerPlayer player, LivingEntity victim) {
        // Last Stand changes only the amount; Stagger and Groundbreaker below are checked on every
        // strength hit regardless.
        if (active(player, "strength", "last_stand") && player.m_21223_() <= player.m_21233_() * LAST_STAND_THRESHOLD) {
            event.setAmount(event.getAmount() * (1.0F + LAST_STAND_BONUS));
        }

        if (!isPlayer(victim) && active(player, "strength", "stagger")
            && player.m_217043_().m_188501_() < STAGGER_CHANCE) {
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19613_, STAGGER_TICKS, 0));
        }
        if (active(player, "strength", "groundbreaker")) {
            // The knockback direction arguments are the player's position minus the victim's on
            // m_20185_ and m_20189_, with a strength of 0.35.
            victim.m_147240_(GROUNDBREAKER_KNOCKBACK, player.m_20185_() - victim.m_20185_(), player.m_20189_() - victim.m_20189_());
        }
    }

    /** Advances the player's hit chain; resets after a pause longer than 4 seconds. */
    private static int chain(ServerPlayer player) {
        UUID id = player.m_20148_();
        Integer last = FOCUS_AT.get(id);
        int stacks = 0;
        // A stack is added only when an earlier hit exists, the tick counter hasn't gone backwards
        // and the gap is at most 80 ticks; otherwise the chain restarts at 0. For example, hits at
        // ticks 100, 150, 200, 250 and 300 give 0, 1, 2, 3 and 3, and a further hit at 400 gives
        // 0.
        if (last != null && player.f_19797_ >= last && player.f_19797_ - last <= FOCUS_WINDOW) {
            stacks = Math.min(FOCUS_MAX_STACKS, FOCUS_STACKS.getOrDefault(id, 0) + 1);
        }
        // Tick and stacks are stored on every call, so a resetting hit opens a fresh window from
        // now.
        FOCUS_AT.put(id, player.f_19797_);
        FOCUS_STACKS.put(id, stacks);
        return stacks;
    }

    // --- Defense: reduce incoming damage / retaliation ----

    private static void defensive(LivingDamageEvent event, Player player) {
        // Player instances that aren't ServerPlayer get no defensive passives.
        if (!(player instanceof ServerPlayer server)) {
            return;
        }

        // Melee here means the direct source m_7640_ is a LivingEntity, so projectile hits don't
        // count for Ironhide.
        boolean melee = event.getSource().m_7640_() instanceof LivingEntity;

        // Reductions multiply in order: Sturdy and Ironhide together leave 0.7 × 0.93 = 0.651 of
        // the hit, so 10 becomes 6.51.
        if (event.getSource().m_269533_(DamageTypeTags.f_268549_) && active(server, "strength", "sturdy")) {
            event.setAmount(event.getAmount() * (1.0F - STURDY_REDUCTION));
        }
        if (melee && active(server, "strength", "ironhide")) {
            event.setAmount(event.getAmount() * (1.0F - IRONHIDE_REDUCTION));
        }
        if (server.m_6047_() && active(server, "strength", "bulwark_stance")) {
            event.setAmount(event.getAmount() * (1.0F - BULWARK_REDUCTION));
        }

        // Adrenaline sees the amount after every reduction, so the reductions can decide whether a
        // hit lands the player inside its window.
        adrenaline(server, event.getAmount());

        // Riposte returns 15% of the reduced amount to a non-player direct attacker.
        if (event.getSource().m_7640_() instanceof LivingEntity attacker && !isPlayer(attacker)
            && active(server, "melee", "riposte")) {
            insidePassive = true;
            try {
                attacker.m_6469_(player.m_269291_().m_269374_(player), event.getAmount() * RIPOSTE_SHARE);
            } finally {
                insidePassive = false;
            }
        }
    }

    private static void adrenaline(ServerPlayer player, float incoming) {
        if (!active(player, "strength", "adrenaline")) {
            return;
        }
        float remaining = player.m_21223_() - incoming;
        // Adrenaline triggers only when the hit leaves the player alive and at or below 30% of
        // m_21233_. With 20 maximum and 10 current, a 5-damage hit leaves 5 ≤ 6 and fires it,
        // while a 10-damage hit leaves 0 and does not.
        if (remaining <= 0.0F || remaining > player.m_21233_() * ADRENALINE_THRESHOLD) {
            return;
        }
        Integer last = ADRENALINE_AT.get(player.m_20148_());
        // A stored tick above the current one skips the cooldown check, so a restarted tick
        // counter can't block Adrenaline for a long time.
        if (last != null && player.f_19797_ >= last && player.f_19797_ - last < ADRENALINE_COOLDOWN) {
            return;
        }
        // The trigger tick is stored before the effects are added, which starts the 1800-tick
        // cooldown.
        ADRENALINE_AT.put(player.m_20148_(), player.f_19797_);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, ADRENALINE_TICKS, 0));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, ADRENALINE_TICKS, 0));
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops all per-player state, so chains and cooldowns don't carry into a later session and
        // the maps don't keep players who have left.
        UUID id = event.getEntity().m_20148_();
        ADRENALINE_AT.remove(id);
        FOCUS_AT.remove(id);
        FOCUS_STACKS.remove(id);
    }

    // --- Kills: on-kill buffs / salvage ----

    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        // Only non-player deaths whose source m_7639_ is a ServerPlayer are handled.
        if (isPlayer(event.getEntity())
            || !(event.getSource().m_7639_() instanceof ServerPlayer player)) {
            return;
        }

        boolean ranged = event.getSource().m_7640_() instanceof Projectile;

        // The melee on-kill buffs need a non-projectile kill and a melee mastery for the weapon
        // held at the moment of the kill.
        if (!ranged && "melee".equals(HeldWeapon.masteryFor(player).id())) {
            if (active(player, "melee", "bloodthirst")) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, BLOODTHIRST_TICKS, 0));
            }
            if (active(player, "melee", "resolve")) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, RESOLVE_TICKS, 0));
            }
        }

        // Salvage needs an AbstractArrow as the direct source and a roll below 0.35; the new
        // ItemStack is handed to m_150109_().m_150079_.
        if (ranged && event.getSource().m_7640_() instanceof AbstractArrow
            && active(player, "ranged", "salvage") && player.m_217043_().m_188501_() < SALVAGE_CHANCE) {
            player.m_150109_().m_150079_(new ItemStack(Items.f_42412_));
        }
    }

    /** Deals a fraction of the main hit to other living things near the target, never players or this player's own pets. */
    private static void cleave(ServerPlayer player, LivingEntity victim, float amount) {
        // The search box is the victim's m_20191_ grown by 2.5 on every side, so the cleave's
        // reach also depends on the victim's size.
        AABB area = victim.m_20191_().m_82400_(CLEAVE_RANGE);
        // Candidates are dropped when they are the victim or the attacker, when their m_6084_ is
        // false, or when isAlly accepts them.
        List<LivingEntity> nearby = player.m_9236_().m_6443_(LivingEntity.class, area,
            candidate -> candidate != victim && candidate != player && candidate.m_6084_()
                && !isAlly(player, candidate));
        if (nearby.isEmpty()) {
            return;
        }
        // The flag is set once around the whole loop, so none of the splash hits re-enters
        // onDamage to trigger more cleaves or other passives.
        insidePassive = true;
        try {
            for (LivingEntity other : nearby) {
                other.m_6469_(player.m_269291_().m_269075_(player), amount * CLEAVE_SHARE);
            }
        } finally {
            insidePassive = false;
        }
    }

    /** Anything that's a player, or a pet/animal directly owned by this player, is off-limits to auto-attack effects. */
    private static boolean isAlly(Player player, Entity other) {
        if (other instanceof Player) {
            return true;
        }
        // A TamableAnimal counts as an ally only when its m_21805_ equals this player's m_20148_,
        // so other players' pets can still be hit.
        return other instanceof net.minecraft.world.entity.TamableAnimal tamed
            && player.m_20148_().equals(tamed.m_21805_());
    }

    private static boolean isPlayer(Entity entity) {
        return entity instanceof Player;
    }

    private static boolean standingStill(Player player) {
        // Any m_165925_ value of m_20184_ below 0.0001 counts as standing still.
        return player.m_20184_().m_165925_() < 0.0001D;
    }

    private static boolean active(ServerPlayer player, String masteryId, String passiveId) {
        // An unknown mastery or passive id returns false instead of failing, and so does a player
        // without the PROGRESS capability.
        Mastery mastery = MasteryDefinitions.byId(masteryId);
        MasteryPassive passive = mastery == null ? null : mastery.passive(passiveId);
        if (passive == null) {
            return false;
        }
        return player.getCapability(AscendCapabilities.PROGRESS)
            .map(p -> p.mastery().isPassiveActive(mastery, passive))
            .orElse(false);
    }
}
