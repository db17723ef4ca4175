/*
 * Tests player titles by driving the server through commands, config settings and client-to-server
 * packets. The results are then checked in four places: the server's title data, the client's
 * title cache, the tab list and chat. reachLevel sets Dev's level with a command and runs 20 ticks
 * so the periodic title check can grant the ascendant title. After each view or equip packet, or
 * each unequip or reset command, the tests run at least one tick before asserting. Settings
 * changed with set() switch titles, announcements, broadcasts and effects on or off.
 */
package com.brarira.ascend.title;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.ascend.FeatureTestBase;
import com.brarira.ascend.capability.TitleData;
import com.brarira.ascend.client.ClientTitles;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.network.AscendNetwork;
import com.brarira.ascend.network.C2SEquipTitlePacket;
import com.brarira.ascend.network.C2SViewTitlePacket;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Job 10: titles earned from their requirements, announced, viewed, equipped and shown. */
class TitlesTest extends FeatureTestBase {
    /**
     * The server-wide announcement expected when Dev reaches level 100 and earns ascendant; the
     * second test checks that it is absent once TITLE_BROADCAST is false.
     */
    private static final String BROADCAST = "Level 100 Dev has earned the Celestial title Ascendant";

    private static UUID dev() {
        return player().getUUID();
    }

    private static TitleData titles() {
        return progress().titles();
    }

    /** Sets the level and lets the once-a-second title check run. */
    private static List<String> reachLevel(int level) {
        command("/ascend level set Dev " + level);
        // Its result is dropped, so the list returned is a separate call made only after the 20
        // ticks.
        messages();
        tick(20);
        return messages();
    }

    @Test
    void aTitleIsEarnedAnnouncedEquippedAndShownInChatTabListAndOverThePlayer() {
        assertTrue(reachLevel(100).contains(BROADCAST));
        // A freshly earned title counts as new; the view packet below is what clears that flag.
        assertTrue(titles().isNew("ascendant"));

        AscendNetwork.toServer(new C2SViewTitlePacket("ascendant"));
        tick(1);
        assertFalse(titles().isNew("ascendant"));
        // ORBIT is accepted here, as the assertions below show, while WINGS is refused in the
        // third test.
        AscendNetwork.toServer(new C2SEquipTitlePacket("ascendant", TitleEffect.ORBIT, TitleTint.DARK));
        tick(1);

        assertEquals("ascendant", titles().equippedId());
        assertEquals("ascendant", ClientTitles.of(dev()).id());
        assertEquals(TitleEffect.ORBIT, ClientTitles.effect(dev()));
        assertEquals(TitleTint.DARK, ClientTitles.tint(dev()));
        // The tab list puts the title name before the player name, and chat uses a bracketed
        // prefix in place of the default <Dev> form checked after unequipping.
        assertEquals("Ascendant Dev", client().getPlayerInfo(dev()).getTabListDisplayName().getString());
        player().chat("hello");
        assertTrue(messages().contains("[Ascendant] Dev: hello"));

        command("/ascend title unequip Dev");
        tick(1);
        // Once the title is unequipped, the client cache holds no entry for Dev and chat falls
        // back to the default format.
        assertNull(ClientTitles.of(dev()));
        player().chat("hello");
        assertTrue(messages().contains("<Dev> hello"));
    }

    @Test
    void requirementsGateTheTitleAndRarityAndSettingsDecideTheNotice() {
        // Level 99 is one short of the requirement, so the check grants nothing.
        reachLevel(99);
        assertFalse(titles().has("ascendant"));

        set(AscendConfig.TITLE_BROADCAST, false);
        List<String> seen = reachLevel(100);
        // With broadcasts off, the player still gets a private notice naming the title and its
        // rarity; seen::toString puts the messages into the failure report.
        assertTrue(seen.contains("Title earned: Ascendant (Celestial)"), seen::toString);
        assertFalse(seen.contains(BROADCAST));

        // Dev stays at level 100, so after the reset the next check earns ascendant again; this
        // shows that turning announcements off only silences the notice and does not block
        // earning.
        command("/ascend reset Dev titles");
        set(AscendConfig.TITLE_ANNOUNCE, false);
        tick(20);
        assertTrue(titles().has("ascendant"));
        assertTrue(messages().isEmpty());

        command("/ascend reset Dev titles");
        set(AscendConfig.TITLES, false);
        tick(20);
        assertFalse(titles().has("ascendant"));
    }

    @Test
    void onlyAnEarnedKnownTitleIsWornAndOnlyWithAnEffectItsRarityAllows() {
        // At this point ascendant is not yet earned and no_such_title is unknown, so neither
        // packet equips anything and the id stays empty.
        AscendNetwork.toServer(new C2SEquipTitlePacket("ascendant", TitleEffect.NONE, TitleTint.LIGHT));
        AscendNetwork.toServer(new C2SEquipTitlePacket("no_such_title", TitleEffect.NONE, TitleTint.LIGHT));
        tick(1);
        assertEquals("", titles().equippedId());

        reachLevel(100);
        // Celestial titles reach effect tier 3; WINGS needs tier 4.
        AscendNetwork.toServer(new C2SEquipTitlePacket("ascendant", TitleEffect.WINGS, TitleTint.LIGHT));
        tick(1);
        // The title is still equipped; only the effect falls back to NONE, both on the server and
        // on the client.
        assertEquals("ascendant", titles().equippedId());
        assertEquals(TitleEffect.NONE, titles().equippedEffect());
        assertEquals(TitleEffect.NONE, ClientTitles.effect(dev()));

        set(AscendConfig.TITLE_EFFECTS, false);
        AscendNetwork.toServer(new C2SEquipTitlePacket("ascendant", TitleEffect.HALO, TitleTint.LIGHT));
        tick(1);
        assertEquals(TitleEffect.NONE, titles().equippedEffect());

        // An empty id in the equip packet unequips the current title.
        AscendNetwork.toServer(new C2SEquipTitlePacket("", TitleEffect.NONE, TitleTint.LIGHT));
        tick(1);
        assertEquals("", titles().equippedId());
    }
}
