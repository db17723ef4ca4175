/*
 * Tests how attribute points are spent and refunded through client-to-server packets, checking the
 * player "Dev"'s point balance, spent counts and the vanilla attributes those points feed. Each
 * test seeds a balance with the points command and sends a spend or refund map. It then reads the
 * result back through progress() and player(). Refused requests must leave both the balance and
 * the spent counts untouched. A refused entry inside a packet must not block the valid entries
 * beside it.
 */
package com.brarira.ascend.attribute;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brarira.ascend.CoreGameTest;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.network.C2SRefundPointsPacket;
import com.brarira.ascend.network.C2SSpendPointsPacket;
import com.brarira.ascend.registry.AscendAttributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Job 5: spending and refunding attribute points, turned into attribute modifiers by StatEngine. */
class SpendRefundTest extends CoreGameTest {

    /**
     * Registry ids of Constitution and Strength, used as keys both in packet maps and in
     * progress().spent lookups.
     */
    private static final ResourceLocation CON = AscendAttributes.CONSTITUTION.getId();
    private static final ResourceLocation STR = AscendAttributes.STRENGTH.getId();

    /**
     * Sends a single-entry spend packet and lets one tick pass, so the assertions after it see the
     * allocation already turned into modifiers.
     */
    private static void spend(ResourceLocation id, int points) {
        send(new C2SSpendPointsPacket(Map.of(id, points)));
        tick(1);
    }

    @Test
    void job5_spentPointsBecomeAttributesAndRefundTakesThemBack() {
        set(AscendConfig.ALLOW_REFUND, true);
        // Ten points go in and six are spent below (4 Constitution + 2 Strength), which leaves the
        // 4 asserted next.
        command("/ascend points set Dev 10");
        // A LinkedHashMap fixes the entry order of the two-attribute allocation, which Map.of
        // would not.
        Map<ResourceLocation, Integer> allocation = new LinkedHashMap<>();
        allocation.put(CON, 4);
        allocation.put(STR, 2);
        send(new C2SSpendPointsPacket(allocation));
        tick(1);

        assertEquals(4, progress().skillPoints());
        assertEquals(4.0, player().getAttributeValue(AscendAttributes.CONSTITUTION), 1e-9);
        // Player base max health 20 plus 4 points × 0.5 gives 22.
        assertEquals(22.0, player().getAttributeValue(Attributes.MAX_HEALTH), 1e-9, "+0.5 health per point");
        assertEquals(1.0, player().getAttributeValue(Attributes.ARMOR), 1e-9, "+0.25 armour per point");
        // Base attack damage 1.0 × (1 + 2 points × 0.02) gives 1.04, so Strength scales damage
        // rather than adding to it.
        assertEquals(1.04, player().getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9, "x(1 + 0.02 per point)");

        send(new C2SRefundPointsPacket(Map.of(CON, 4)));
        tick(1);
        // The 4 refunded Constitution points return to the balance: 4 + 4 = 8. The 2 Strength
        // points stay invested, and they are the refundable count.
        assertEquals(8, progress().skillPoints());
        assertEquals(2, progress().refundablePoints());
        assertEquals(0.0, player().getAttributeValue(AscendAttributes.CONSTITUTION), 1e-9);
        assertEquals(20.0, player().getAttributeValue(Attributes.MAX_HEALTH), 1e-9);
        assertEquals(0.0, player().getAttributeValue(Attributes.ARMOR), 1e-9);

        // With 2 Constitution points max health is 21, so health can be set to 21. One more point
        // raises the cap to 21.5, and the health must stay at 21 rather than being reset or
        // clamped.
        spend(CON, 2);
        player().setHealth(21.0F);
        spend(CON, 1);
        assertEquals(21.0F, player().getHealth(), "replacing the max-health modifier keeps the health it allowed");
    }

    /**
     * Row columns: case name, attribute id, amount to spend, Strength points spent beforehand.
     */
    @ParameterizedTest(name = "{0}")
    @CsvSource({
            "more than the points held, ascend:strength, 11, 0",
            "past the 100 point cap,    ascend:strength, 3, 98",
            "unknown attribute,         ascend:nothing, 5, 0"})
    void spendIsRefused(String name, String attribute, int amount, int already) {
        // For the cap row, 98 Strength points are spent first, so the extra 3 would reach 101,
        // over the cap of 100.
        if (already > 0) {
            command("/ascend points set Dev " + already);
            spend(STR, already);
        }
        // Every row starts from a balance of 10, so a refused spend must leave exactly 10 and the
        // Strength count at its earlier value.
        command("/ascend points set Dev 10");
        spend(ResourceLocation.parse(attribute), amount);
        assertEquals(10, progress().skillPoints());
        assertEquals(already, progress().spent(STR));
    }

    @Test
    void refusedEntryDoesNotStopTheRestOfThePacket() {
        // Three entries: an unknown id, 50 Strength (more than the 10 held) and 3 Constitution;
        // only the last is valid.
        command("/ascend points set Dev 10");
        Map<ResourceLocation, Integer> allocation = new LinkedHashMap<>();
        allocation.put(ResourceLocation.parse("ascend:nothing"), 2);
        allocation.put(STR, 50);
        allocation.put(CON, 3);
        send(new C2SSpendPointsPacket(allocation));
        assertEquals(3, progress().spent(CON));
        assertEquals(0, progress().spent(STR));
        // Only the Constitution spend is taken: 10 − 3 = 7. The assertions here follow the send
        // with no tick.
        assertEquals(7, progress().skillPoints());
    }

    @Test
    void raisingTheConfiguredCapWidensTheAttribute() {
        set(AscendConfig.ATTRIBUTE_MAX.get(STR), 150);
        // 120 is over the default cap of 100 tested above, and is accepted only because the cap
        // was raised to 150.
        command("/ascend points set Dev 120");
        spend(STR, 120);
        assertEquals(120, progress().spent(STR));
        assertEquals(120.0, player().getAttributeValue(AscendAttributes.STRENGTH), 1e-9);
    }

    /**
     * Refunds switched off refuse even 2 points; refunds on still refuse 5 points when only 4 are
     * invested.
     */
    @ParameterizedTest(name = "{0}")
    @CsvSource({"refunds switched off, false, 2", "more than invested, true, 5"})
    void refundIsRefused(String name, boolean allowed, int amount) {
        set(AscendConfig.ALLOW_REFUND, allowed);
        command("/ascend points set Dev 4");
        spend(STR, 4);
        send(new C2SRefundPointsPacket(Map.of(STR, amount)));
        assertEquals(4, progress().spent(STR));
        // All 4 points were spent, so a refused refund leaves a balance of 0 and 4 spent.
        assertEquals(0, progress().skillPoints());
    }

    @Test
    void levelAttributeFollowsTheAscendLevel() {
        // After one tick the LEVEL attribute carries the Ascend level as its value: level 12 gives
        // 12.0.
        command("/ascend level set Dev 12");
        tick(1);
        assertEquals(12.0, player().getAttributeValue(AscendAttributes.LEVEL), 1e-9);
    }
}
