/*
 * Drives the operator editors end to end. It opens the editor menu by command, clicks through its
 * screens by their labels, and sends save packets directly. It then checks the rewritten JSON
 * files, the server's definitions, the client's copies and the test player's live attribute
 * values. Each save packet is followed by tick(1) so the server handles it before anything is
 * asserted. Setup registers an after-test hook and keeps the four editor files, and the rights
 * test re-ops the player afterwards, so later tests find the files, definitions and rights they
 * expect.
 */
package com.brarira.ascend.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.ascend.FeatureTestBase;
import com.brarira.ascend.ascension.AscendNode;
import com.brarira.ascend.ascension.AscendTree;
import com.brarira.ascend.ascension.AscendTreeDefinitions;
import com.brarira.ascend.attribute.AttributeFunctions;
import com.brarira.ascend.client.ClientTitles;
import com.brarira.ascend.client.screen.EditorMenuScreen;
import com.brarira.ascend.network.AscendNetwork;
import com.brarira.ascend.network.C2SSaveAscendTreePacket;
import com.brarira.ascend.network.C2SSaveFunctionsPacket;
import com.brarira.ascend.network.C2SSaveTitlesPacket;
import com.brarira.ascend.network.C2SSpendPointsPacket;
import com.brarira.ascend.network.C2SUnlockAscendNodePacket;
import com.brarira.ascend.registry.AscendAttributes;
import com.brarira.ascend.title.Title;
import com.brarira.ascend.title.TitleDefinitions;
import com.brarira.ascend.track.Track;
import com.brarira.ascend.track.TrackDefinitions;
import com.brarira.ascend.track.TrackNode;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 15: the in-game editors for operators, their saves, files and client re-sync. */
class EditorsTest extends FeatureTestBase {
    /**
     * Path of the kept titles file, read back so its text can be compared before and after a save.
     */
    private Path titles;
    /**
     * Path of the kept ascension tree file, read back the same way.
     */
    private Path tree;

    /** The editor files are put back, then loaded again as a fresh start would. */
    @BeforeEach
    void keepEditorFiles() {
        // Posting ServerStartingEvent re-runs every handler subscribed to it, so definitions load
        // as they do at boot; the editor reload command then runs in the same hook.
        afterTest(() -> {
            NeoForge.EVENT_BUS.post(new ServerStartingEvent(server()));
            command("/ascend editor reload");
        });
        titles = keepFile("titles.json");
        tree = keepFile("ascend-tree.json");
        // These two files are kept too, but they get no field because no test here reads them
        // back.
        keepFile("masteries.json");
        keepFile("attribute-scaling.json");
    }

    /**
     * Serialises the whole roll into a fresh tag and sends it as one save packet; the single tick
     * lets the server handle it before the caller asserts.
     */
    private static void saveTitles(List<Title> roll) {
        AscendNetwork.toServer(new C2SSaveTitlesPacket(TitleDefinitions.write(new CompoundTag(), roll)));
        tick(1);
    }

    @Test
    void theEditorMenuOpensAndATitleSaveRewritesTheFileAndReachesTheClient() {
        // The title is worn first, so renaming it later must change what the client shows for this
        // player.
        command("/ascend title equip Dev newcomer");
        tick(1);
        command("/ascend editor");
        assertInstanceOf(EditorMenuScreen.class, client().screen);
        assertTrue(client().render().dump().contains("Ascend Editor"));

        // Only newcomer is renamed and every other title passes through unchanged, so the save
        // differs from the current roll by one name.
        saveTitles(TitleDefinitions.all().stream()
                .map(title -> title.id().equals("newcomer") ? title.withName("Fresh Face") : title).toList());
        assertTrue(messages().contains("Titles saved"));
        // The quoted form shows the new name was written into the file as a JSON string.
        assertTrue(read(titles).contains("\"Fresh Face\""));
        assertEquals("Fresh Face", ClientTitles.display(player().getUUID()).getString());

        // The menu's Reset All puts the editor files back to their defaults.
        click("Reset All");
        click("Yes");
        // Confirming the reset closes the menu, and the worn title's display falls back to its
        // default name.
        assertNull(client().screen);
        assertFalse(read(titles).contains("Fresh Face"));
        assertEquals("Newcomer", ClientTitles.display(player().getUUID()).getString());
    }

    @Test
    void aWornTitleThatGrantsAPrimaryRaisesWhatThatPrimaryFeedsAtOnce() {
        List<TrackNode.Grant> constitution = List.of(TrackNode.flat(AscendAttributes.CONSTITUTION.getId(), 4.0));
        saveTitles(TitleDefinitions.all().stream()
                .map(title -> title.id().equals("newcomer") ? title.withGrants(constitution) : title).toList());
        // The title is equipped only after the save, so the grant comes from the edited
        // definition.
        command("/ascend title equip Dev newcomer");
        tick(1);
        assertEquals(4.0, attribute(AscendAttributes.CONSTITUTION), 1e-9);
        // Starting from the player's default of 20, the four points give 20 + 4 × 0.5 = 22.
        assertEquals(22.0, player().getMaxHealth(), 1e-9, "+0.5 health per constitution");
    }

    @Test
    void aTreeSaveIsCleanedAndReshapesTheBonusesPlayersAlreadyHold() {
        // One point is enough for core, whose cost is 1, so the unlock below succeeds.
        command("/ascend ascension points add Dev 1");
        AscendNetwork.toServer(new C2SUnlockAscendNodePacket("core"));
        tick(1);
        double regeneration = attribute(AscendAttributes.HEALTH_REGENERATION);     // with core's +0.5
        AscendNode core = AscendTreeDefinitions.get().node("core");
        List<TrackNode.Grant> stronger = List.of(TrackNode.flat(AscendAttributes.HEALTH_REGENERATION.getId(), 2.0));

        // The edited tree holds input the save must clean: core requires itself, branch requires
        // an id that no node has, and a second node reuses the id core with cost 9. Core's grant
        // is also raised from +0.5 to +2.0.
        AscendTree edited = new AscendTree(List.of(
                new AscendNode("core", List.of("core"), 1, core.name(), core.description(), core.icon(), stronger, "", 0, 0F),
                new AscendNode("branch", List.of("missing", "core"), 1, "Branch", "", core.icon(), List.of(), "", 1, 0F),
                new AscendNode("core", List.of(), 9, "Again", "", core.icon(), List.of(), "", 2, 0F)));
        AscendNetwork.toServer(new C2SSaveAscendTreePacket(AscendTreeDefinitions.write(new CompoundTag(), edited)));
        tick(1);

        AscendTree saved = AscendTreeDefinitions.get();
        // The duplicate is dropped and the first core kept, which is why core's cost still reads 1
        // below.
        assertEquals(List.of("core", "branch"), saved.nodes().stream().map(AscendNode::id).toList());
        // Core's self-requirement is removed, and branch keeps only the requirement that names a
        // real node.
        assertEquals(List.of(), saved.node("core").requires());
        assertEquals(List.of("core"), saved.node("branch").requires());
        assertEquals(1, saved.node("core").cost());
        assertTrue(read(tree).contains("\"branch\""));
        assertTrue(messages().contains("Ascension tree saved"));
        // The already unlocked core now grants 2.0 in place of 0.5, so the held bonus rises by 1.5
        // without a new unlock.
        assertEquals(regeneration + 1.5, attribute(AscendAttributes.HEALTH_REGENERATION), 1e-9);
    }

    @Test
    void withoutOperatorRightsTheEditorNeitherOpensNorSaves() {
        // Rights are removed for this test only; the hook gives them back so later tests can still
        // run operator commands.
        server().getPlayerList().deop(player().getGameProfile());
        afterTest(() -> server().getPlayerList().op(player().getGameProfile()));
        // File texts are captured before the attempts, so any rewrite would show up as a changed
        // string.
        String titleFile = read(titles);
        String treeFile = read(tree);

        command("/ascend editor");
        assertNull(client().screen);
        // Each save would be drastic if accepted: a roll of one renamed title here, and an empty
        // tree next.
        saveTitles(List.of(TitleDefinitions.byId("newcomer").withName("Taken Over")));
        AscendNetwork.toServer(new C2SSaveAscendTreePacket(AscendTreeDefinitions.write(new CompoundTag(), new AscendTree(List.of()))));
        tick(1);

        assertEquals(titleFile, read(titles));
        assertEquals(treeFile, read(tree));
        // Besides the files, the in-memory title count and tree must be left as they were.
        assertEquals(TitleDefinitions.builtIn().size(), TitleDefinitions.count());
        assertFalse(AscendTreeDefinitions.get().isEmpty());
    }

    @Test
    void undoTakesBackAnEditMadeInsideAFunctionWindow() {
        command("/ascend editor");
        click("Attributes");
        click("Constitution");
        click("Constitution");                          // a double click opens its functions
        click("add");                                   // Max Health's op
        assertTrue(client().render().dump().contains(": mul"));
        // Undo inside the function window removes the op just added, so the ': mul' line leaves
        // the dump.
        click("Undo");
        assertFalse(client().render().dump().contains(": mul"));
    }

    @Test
    void editsNotYetSavedSurviveAWindowResize() {
        command("/ascend editor");
        click("Attributes");
        click("Constitution");
        click("Constitution");
        click("add");
        // Resizing rebuilds the screen at the new size; the unsaved op must still be listed
        // afterwards.
        client().screen.resize(client(), 400, 230);
        assertTrue(client().render().dump().contains(": mul"));

        // The screen is closed and the editor reopened, so the second check starts from a fresh
        // menu.
        client().setScreen(null);
        command("/ascend editor");
        click("Stat Groups");
        // The click below takes its x from the first 'v' arrow drawn and its y from Melee's row,
        // offset a few pixels so it lands inside that row.
        GuiGraphics.Text melee = shown("Melee");
        client().click(shown("v").x() + 2, melee.y() + 4);      // Melee moves below Ranged
        // Resizing back to 427 by 240 must keep the unsaved new order, with Ranged drawn above
        // Melee.
        client().screen.resize(client(), 427, 240);
        assertTrue(shown("Ranged").y() < shown("Melee").y());
    }

    @Test
    void aWebNodeEditedInTheInspectorKeepsItsPlaceOnTheWeb() {
        command("/ascend editor");
        click("Masteries");
        click("Melee");
        click("Tree");
        // Switching to the web layout asks for confirmation, which is answered with Yes.
        click("Switch Layout");
        click("Yes");
        // Bulwark's node is found by its shield icon among the rendered items; orElseThrow fails
        // the test if none is drawn.
        GuiGraphics.Item shield = client().render().items().stream()
                .filter(item -> item.stack().is(Items.SHIELD)).findFirst().orElseThrow();
        client().click(shield.x() + 8, shield.y() + 8);                  // Bulwark's node
        // Every position where a Bulwark label is drawn is recorded as an x,y string, so the later
        // comparison catches a move of any of them.
        List<String> placed = client().render().texts().stream().filter(t -> t.text().equals("Bulwark"))
                .map(t -> t.x() + "," + t.y()).toList();
        GuiGraphics.Text level = shown("Level");
        // The click offset from the Level label aims at its input field. Backspace deletes one
        // character, 7 is typed, and Enter commits the edit.
        client().click(level.x() + 40, level.y() + 14);
        client().pressKey(GLFW.GLFW_KEY_BACKSPACE);
        client().typeText("7");
        client().pressKey(GLFW.GLFW_KEY_ENTER);
        assertEquals(placed, client().render().texts().stream().filter(t -> t.text().equals("Bulwark"))
                .map(t -> t.x() + "," + t.y()).toList());
        // The inspector shows the committed value as ': 7' on a line of its own.
        assertTrue(client().render().dump().contains(": 7\n"));
    }

    /**
     * Returns the first rendered text equal to the label; a missing label throws, so the test
     * fails at the lookup.
     */
    private static GuiGraphics.Text shown(String text) {
        return client().render().texts().stream().filter(t -> t.text().equals(text)).findFirst().orElseThrow();
    }

    @Test
    void togglingABonusPercentKeepsItsCap() {
        command("/ascend editor");
        click("Skills");
        click("Farming");
        click("Details");
        click("Percent");                               // Crop Yield's, capped at 0.16
        click("Save");
        // Crop Yield is the first bonus of the farming track; reading it after Save checks the
        // saved definition rather than the screen.
        Track.Bonus cropYield = TrackDefinitions.byId("farming").bonuses().get(0);
        assertTrue(cropYield.percent());
        // Turning percent on must neither reset nor drop the 0.16 cap.
        assertEquals(0.16, cropYield.cap(), 1e-9);
    }

    @Test
    void aFunctionRemovedFromAPrimaryLeavesNoBonusOnPlayers() {
        // Baseline taken before any Constitution is spent.
        double before = attribute(AscendAttributes.POISON_RESISTANCE);
        command("/ascend points set Dev 4");
        // All four points go into Constitution, whose default functions include one that feeds
        // poison resistance.
        AscendNetwork.toServer(new C2SSpendPointsPacket(Map.of(AscendAttributes.CONSTITUTION.getId(), 4)));
        tick(1);
        assertTrue(attribute(AscendAttributes.POISON_RESISTANCE) > before);

        // Starts from the default functions, drops only Constitution's link to poison resistance,
        // and saves the whole map.
        Map<ResourceLocation, List<AttributeFunctions.Function>> functions = AttributeFunctions.defaults();
        functions.get(AscendAttributes.CONSTITUTION.getId())
                .removeIf(function -> function.childId().equals(AscendAttributes.POISON_RESISTANCE.getId()));
        AscendNetwork.toServer(new C2SSaveFunctionsPacket(AttributeFunctions.write(new CompoundTag(), functions)));
        tick(1);
        // The value returns exactly to the baseline, so the save removes a bonus players already
        // hold, not only future ones.
        assertEquals(before, attribute(AscendAttributes.POISON_RESISTANCE), 1e-9);
    }
}
