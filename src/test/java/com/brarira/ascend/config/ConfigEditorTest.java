/*
 * Exercises the config editor from both ends: clicking through the client screens, and sending a
 * raw path-to-text map straight to the server in a save packet. Each test first passes the values
 * it touches to keep. It then checks the live value, the server mirror, the file on disk and the
 * chat reply. Only values that parse and differ from the current one are counted, and a player
 * without operator rights gets neither the screen nor any change.
 */
package com.brarira.ascend.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.ascend.FeatureTestBase;
import com.brarira.ascend.client.screen.ConfigMenuScreen;
import com.brarira.ascend.client.screen.ConfigPageScreen;
import com.brarira.ascend.network.AscendNetwork;
import com.brarira.ascend.network.C2SSaveConfigPacket;
import com.brarira.ascend.progress.CurveType;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

/** Job 16: the in-game config editor, applied by the server and mirrored to clients. */
class ConfigEditorTest extends FeatureTestBase {

    /**
     * Arguments come in path, text pairs. The first messages() call discards earlier chat so the
     * returned list holds only this save's replies, and the tick lets the server act on the
     * packet.
     */
    private static List<String> save(String... pathsAndTexts) {
        CompoundTag tag = new CompoundTag();
        for (int i = 0; i < pathsAndTexts.length; i += 2) tag.putString(pathsAndTexts[i], pathsAndTexts[i + 1]);
        messages();
        AscendNetwork.toServer(new C2SSaveConfigPacket(tag));
        tick(1);
        return messages();
    }

    @Test
    void anEditedValueIsSavedAppliedWrittenToTheFileAndMirroredToClients() {
        keep(AscendConfig.MAX_LEVEL);
        int before = AscendConfig.maxLevel();
        command("/ascend config");
        assertInstanceOf(ConfigMenuScreen.class, client().screen);
        click("Leveling");
        click("Players");
        assertInstanceOf(ConfigPageScreen.class, client().screen);
        click("+");                                     // the level cap's step
        click("Save");

        // One click on + changes only the level cap, hence exactly one value changed.
        assertTrue(messages().contains("Config saved: 1 values changed"));
        int after = AscendConfig.MAX_LEVEL.get();
        assertTrue(after > before);
        assertEquals(after, ServerConfigMirror.get(AscendConfig.MAX_LEVEL));
        assertEquals(after, AscendConfig.maxLevel());
        // The file is read back to show the value reached common.toml and not only memory.
        assertTrue(read(gameDir.resolve("config/ascend/common.toml")).contains("maxLevel = " + after));
    }

    @Test
    void unreadableValuesAreRefusedAndOnlyRealChangesCount() {
        keep(AscendConfig.MAX_LEVEL);
        keep(AscendConfig.CURVE);
        keep(AscendConfig.MOB_BLACKLIST);
        int maxLevel = AscendConfig.maxLevel();

        // Of five pairs only two count. "lots" is not a number and is refused, and " linear " is
        // trimmed and accepted. The blacklist text is split on lines, with blanks dropped and
        // spaces trimmed. curveBase is sent back as its own current text, so it is no change, and
        // the unknown path is ignored.
        assertEquals(List.of("Config saved: 2 values changed"), save(
                "leveling.maxLevel", "lots",
                "leveling.curve", " linear ",
                "mob.blacklist", "minecraft:pig\n\n  minecraft:cow ",
                "leveling.curveBase", ConfigEditor.read(ConfigEditor.entries().stream()
                        .filter(entry -> entry.path().equals("leveling.curveBase")).findFirst().orElseThrow()),
                "no.such.value", "1"));
        assertEquals(maxLevel, AscendConfig.maxLevel());
        assertEquals(CurveType.LINEAR, AscendConfig.CURVE.get());
        assertEquals(CurveType.LINEAR, ServerConfigMirror.get(AscendConfig.CURVE));
        assertEquals(List.of("minecraft:pig", "minecraft:cow"), AscendConfig.mobBlacklist());

        // An unknown curve name is refused, leaving LINEAR in place.
        assertEquals(List.of("Config saved: 0 values changed"), save("leveling.curve", "sideways"));
        assertEquals(CurveType.LINEAR, AscendConfig.CURVE.get());
    }

    @Test
    void aSavedValueOutlivesTheNextReloadOfTheFile() {
        keep(AscendConfig.MAX_LEVEL);
        int raised = AscendConfig.MAX_LEVEL.get() + 5;
        save("leveling.maxLevel", String.valueOf(raised));

        Path common = gameDir.resolve("config/ascend/common.toml");
        write(common, read(common) + "# touched by hand\n");     // the file watcher reloads it
        tick(1);
        // The reload reads the file again, so the raised value is still there only because the
        // save wrote it to common.toml.
        assertEquals(raised, AscendConfig.MAX_LEVEL.get());
    }

    @Test
    void aPlayerWithoutOperatorRightsChangesNothing() {
        keep(AscendConfig.MAX_LEVEL);
        int maxLevel = AscendConfig.maxLevel();
        // afterTest gives operator rights back so later tests keep an operator player.
        server().getPlayerList().deop(player().getGameProfile());
        afterTest(() -> server().getPlayerList().op(player().getGameProfile()));

        command("/ascend config");
        // No screen opens, and the raw save gets no reply at all, not even a zero count.
        assertNull(client().screen);
        assertEquals(List.of(), save("leveling.maxLevel", String.valueOf(maxLevel + 7)));
        assertEquals(maxLevel, AscendConfig.MAX_LEVEL.get());
    }

    @Test
    void openingTheItemWhitelistKeepsItsIds() {
        List<String> ids = List.of("minecraft:diamond_sword", "minecraft:iron_sword");
        set(AscendConfig.ITEM_WHITELIST, ids);
        command("/ascend config");
        tick(1);
        click("Leveling");
        click("Players");
        click("Item Levels");
        client().render();
        client().scroll(200, 120, -100);                // to the Included and Excluded lists
        click("Items that level");
        click("Back");
        click("Save");
        // Opening the whitelist page and leaving it without edits must save the same two ids back,
        // in order.
        assertEquals(ids, AscendConfig.itemWhitelist());
    }

    @Test
    void aPageEnteredAgainAfterASaveShowsAndSavesTheSavedValue() {
        keep(AscendConfig.MAX_LEVEL);
        command("/ascend config");
        tick(1);
        click("Leveling");
        click("Players");
        click("+");                                     // the level cap's step
        click("Save");
        int raised = AscendConfig.MAX_LEVEL.get();
        click("Players");
        // The dump of the re-entered page must show the raised cap, not the value the page held
        // before the save.
        assertTrue(client().render().dump().contains(": " + raised));
        click("Save");
        assertEquals(raised, AscendConfig.MAX_LEVEL.get());
    }

    @Test
    void resetAllPutsEveryListBackItemByItem() {
        // Every editor entry is passed to keep, because Reset All may change any of them.
        ConfigEditor.entries().forEach(entry -> keep(entry.value()));
        command("/ascend config");
        tick(1);
        click("Reset All");
        click("Yes");
        assertEquals(AscendConfig.MOB_BLACKLIST.getDefault(), AscendConfig.mobBlacklist());
        assertEquals(List.of(), AscendConfig.itemWhitelist());
    }
}
