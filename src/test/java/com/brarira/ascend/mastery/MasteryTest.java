/*
 * Covers combat masteries: which track a hit trains, how much mastery EXP damage and kills pay,
 * node unlocks sent through the unlock packet, and passives reached by spending stat points. Small
 * helpers wrap the melee track, the player's track data and the unlock packet. Mob scaling is
 * switched off before each test so spawned mobs keep vanilla health and armor, which the worked
 * numbers rely on. Commands set mastery levels and points directly, so each test builds its state
 * without earning it.
 */
package com.brarira.ascend.mastery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.ascend.CoreGameTest;
import com.brarira.ascend.capability.TrackData;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.network.C2SSpendPointsPacket;
import com.brarira.ascend.network.C2STogglePassivePacket;
import com.brarira.ascend.network.C2SUnlockNodePacket;
import com.brarira.ascend.progress.MobExpValue;
import com.brarira.ascend.registry.AscendAttributes;
import com.brarira.ascend.track.Track;
import com.brarira.ascend.track.TrackDefinitions;
import com.brarira.ascend.track.TrackNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Job 7: masteries earned by fighting, their trees, passives and node commands. */
class MasteryTest extends CoreGameTest {

    private static Track melee() {
        return TrackDefinitions.melee();
    }

    private static TrackData tracks() {
        return progress().mastery();
    }

    private static void unlock(String nodeId) {
        send(new C2SUnlockNodePacket("melee", nodeId));
    }

    private static boolean unlocked(String nodeId) {
        return tracks().isUnlocked(melee(), melee().node(nodeId));
    }

    @BeforeEach
    void vanillaMobs() {
        set(AscendConfig.MOB_SCALING, false);
    }

    @Test
    void job7_fightingLevelsTheWeaponsMasteryAndUnlocksItsTree() {
        set(AscendConfig.MASTERY_EXP_BASE, 1.0);
        hold(Items.IRON_SWORD);
        // A MASTERY_EXP_BASE of 1 keeps the thresholds low enough for one zombie kill to lift
        // melee to level 5 or more.
        finish(spawn(EntityType.ZOMBIE));
        assertTrue(tracks().level(melee()) >= 5, "level " + tracks().level(melee()));
        assertTrue(messages().stream().anyMatch(m -> m.startsWith("Melee mastery reached level")));

        // The tick before reading attack damage puts the level bonus in place, so the later
        // difference is the node's alone.
        tick(1);
        double damage = player().getAttributeValue(Attributes.ATTACK_DAMAGE);
        unlock("onslaught");
        tick(1);
        assertTrue(unlocked("onslaught"));
        // Onslaught adds 5% of the sword's 6 attack damage, summed with the level bonus.
        assertEquals(damage + 6 * 0.05, player().getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
    }

    @Test
    void damageAndKillsPayMasteryExp() {
        hold(Items.IRON_SWORD);
        Zombie zombie = spawn(EntityType.ZOMBIE);
        zombie.hurt(player().damageSources().playerAttack(player()), 4);
        // A zombie's 2 armor cuts 4 damage by 0.4/25, leaving 3.936, and the EXP follows the
        // damage that landed.
        assertEquals(4 * (1 - 0.4 / 25), tracks().exp(melee()), 1e-4, "one EXP per damage dealt");
        double before = tracks().exp(melee());
        double value = MobExpValue.of(zombie);
        finish(zombie);
        // A kill pays a flat 0.1 plus a quarter of the mob's MobExpValue on top of the killing
        // blow's own damage EXP.
        assertEquals(before + 0.1 + 0.25 * value, tracks().exp(melee()), 1e-4, "overkill is clamped to the health left");
    }

    @ParameterizedTest(name = "{0} trains {1}")
    @CsvSource({"iron_axe, melee", "bow, ranged", "stick, strength", "air, strength"})
    void heldItemPicksTheTrack(String item, String track) {
        hold(BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(item)));
        spawn(EntityType.ZOMBIE).hurt(player().damageSources().playerAttack(player()), 4);
        assertTrue(tracks().exp(TrackDefinitions.byId(track)) > 0);
    }

    @Test
    void projectileHitsTrainRangedWhateverIsHeld() {
        hold(Items.IRON_SWORD);
        Arrow arrow = new Arrow(player().level(), player());
        // An arrow damage source counts as ranged even with a sword in hand, and melee gets
        // nothing.
        spawn(EntityType.ZOMBIE).hurt(player().damageSources().arrow(arrow, player()), 4);
        assertTrue(tracks().exp(TrackDefinitions.ranged()) > 0);
        assertEquals(0.0, tracks().exp(melee()));
    }

    @Test
    void noMasteryExpBelowTheUnlockLevel() {
        set(AscendConfig.MASTERY_UNLOCK_LEVEL, 5);
        hold(Items.IRON_SWORD);
        // With the unlock level at 5 and the player's level still below it, the hit pays no
        // mastery EXP.
        spawn(EntityType.ZOMBIE).hurt(player().damageSources().playerAttack(player()), 4);
        assertEquals(0.0, tracks().exp(melee()));
    }

    @ParameterizedTest(name = "{0}")
    @CsvSource({
            "below the node's level,      4,  2, onslaught",
            "no points to spend,          5, -2, onslaught",
            "parent not unlocked,        10,  0, onslaught/executioner",
            "unknown node,               10,  0, nowhere"})
    void unlockIsRefused(String name, int level, int extraPoints, String node) {
        // A positive extra adds points on top of those the level gives, a negative one sets the
        // points to 0, and 0 leaves them. Onslaught needs level 5, and executioner needs onslaught
        // first.
        command("/ascend level set Dev " + level + " melee");
        if (extraPoints > 0) command("/ascend points add Dev " + extraPoints + " melee");
        if (extraPoints < 0) command("/ascend points set Dev 0 melee");
        unlock(node);
        // Nothing spent means the unlock was refused.
        assertEquals(0, tracks().spentPoints(melee()));
    }

    @Test
    void branchLockBarsTheSiblingUnlessSwitchedOff() {
        command("/ascend level set Dev 10 melee");
        // Level 10 plus 4 extra points pays for all three. Executioner and bloodletter share
        // onslaught as parent, so the branch lock lets only the first one taken through.
        command("/ascend points add Dev 4 melee");
        unlock("onslaught");
        unlock("onslaught/executioner");
        unlock("onslaught/bloodletter");
        assertTrue(unlocked("onslaught/executioner"));
        assertFalse(unlocked("onslaught/bloodletter"));
        set(AscendConfig.BRANCH_LOCK, false);
        unlock("onslaught/bloodletter");
        assertTrue(unlocked("onslaught/bloodletter"));
    }

    @Test
    void unlockRunsTheNodesCommandSilently() {
        Track original = melee();
        List<TrackNode> nodes = new ArrayList<>();
        for (TrackNode node : original.nodes()) {
            // Only onslaught is swapped for a copy carrying a command; the finally block restores
            // the original track for the tests that follow.
            nodes.add(node.id().equals("onslaught") ? node.withCommand("/ascend points add Dev 3") : node);
        }
        TrackDefinitions.replace(original.with(original.icon(), nodes, original.passives()));
        try {
            command("/ascend level set Dev 5 melee");
            messages();
            unlock("onslaught");
            // The node's command added 3 player skill points, and it left no chat output.
            assertEquals(3, progress().skillPoints());
            assertTrue(messages().isEmpty(), "command output is suppressed");
        } finally {
            TrackDefinitions.replace(original);
        }
    }

    @Test
    void passiveNeedsLevelAndStatsCanBeToggledAndActsInCombat() {
        command("/ascend level set Dev 5 melee");
        hold(Items.IRON_SWORD);
        send(new C2STogglePassivePacket("melee", "finisher"));
        // Enabled and active are separate: finisher stays enabled after the refused toggle but
        // becomes active only after the spend below.
        assertTrue(tracks().isPassiveEnabled(melee(), melee().passive("finisher")), "not reached yet: toggle refused");

        command("/ascend points set Dev 3");
        messages();
        // Spending 3 strength meets finisher's requirement, and the spend is what announces it.
        send(new C2SSpendPointsPacket(Map.of(AscendAttributes.STRENGTH.getId(), 3)));
        assertTrue(tracks().isPassiveActive(melee(), melee().passive("finisher")));
        assertTrue(messages().contains("Passive unlocked: Finisher (Melee)"), "announced by the spend");
        // Finisher: +10% against a target at or under 30% health.
        assertEquals(1.1 * 4 * (1 - 0.4 / 25), hitAtLowHealth(), 1e-4);

        // Toggling it off now makes it inactive, and the hit falls back to the plain 3.936.
        send(new C2STogglePassivePacket("melee", "finisher"));
        assertFalse(tracks().isPassiveActive(melee(), melee().passive("finisher")));
        assertEquals(4 * (1 - 0.4 / 25), hitAtLowHealth(), 1e-4);
    }

    @Test
    void rallyHealsOnceTheHitThatBroughtThePlayerLowHasLanded() {
        command("/ascend level set Dev 30 melee");
        hold(Items.IRON_SWORD);
        command("/ascend points set Dev 18");
        // 18 points split as 12 constitution and 6 focus, at melee level 30, meet Rally's
        // requirements.
        send(new C2SSpendPointsPacket(Map.of(AscendAttributes.CONSTITUTION.getId(), 12, AscendAttributes.FOCUS.getId(), 6)));
        tick(1);
        // The tick comes first so the max health read here includes the constitution spend.
        float full = player().getMaxHealth();
        player().setHealth(full);
        player().hurt(player().damageSources().generic(), full * 0.8F);
        // Left near 20% (the stats take a little off the hit), under Rally's 30%, then healed 15%
        // of max health.
        assertEquals(full * 0.35F, player().getHealth(), 0.1);
    }

    /**
     * 6 health is 30% of a zombie's 20, so finisher applies. The damage is returned as the health
     * lost.
     */
    private float hitAtLowHealth() {
        Zombie zombie = spawn(EntityType.ZOMBIE);
        zombie.setHealth(6);
        zombie.hurt(player().damageSources().playerAttack(player()), 4);
        return 6 - zombie.getHealth();
    }
}
