/*
 * Checks the six JSON definition files under config/ascend: that they exist holding the built-in
 * defaults, and that a simulated server start reads them back. It also checks how bad input is
 * handled. A start is simulated by posting ServerStartingEvent, and the editor reload command is
 * what the tests use to bring clients up to date. Unreadable files fall back to the defaults and
 * are left as written, while repairable entries such as unknown attributes or orphaned tree nodes
 * are dropped. Each test keeps the files and afterwards starts and reloads again, so the next test
 * sees the defaults.
 */
package com.brarira.ascend.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.ascend.FeatureTestBase;
import com.brarira.ascend.ascension.AscendTreeDefaults;
import com.brarira.ascend.ascension.AscendTreeDefinitions;
import com.brarira.ascend.attribute.AttributeFunctions;
import com.brarira.ascend.attribute.StatCategories;
import com.brarira.ascend.client.ClientCategories;
import com.brarira.ascend.mob.MobAffix;
import com.brarira.ascend.mob.MobAffixDefaults;
import com.brarira.ascend.mob.MobAffixDefinitions;
import com.brarira.ascend.mob.MobAffixes;
import com.brarira.ascend.title.Title;
import com.brarira.ascend.title.TitleDefinitions;
import com.brarira.ascend.track.Track;
import com.brarira.ascend.track.TrackDefinitions;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 14: the definition files under config/ascend, written, loaded at server start and synced. */
class DefinitionFilesTest extends FeatureTestBase {
    /**
     * One list serves both the existence check and the per-test restore.
     */
    private static final List<String> FILES = List.of("titles.json", "masteries.json", "categories.json",
            "attribute-scaling.json", "ascend-tree.json", "affixes.json");

    /** The files are put back first, then loaded again and re-synced as a fresh start would. */
    @BeforeEach
    void reloadAfterwards() {
        afterTest(() -> {
            serverStarts();
            command("/ascend editor reload");
        });
        FILES.forEach(this::keepFile);
    }

    private static void serverStarts() {
        // Posting the event on the NeoForge bus is how these tests trigger loading; it runs
        // whatever listens for server start, reading the files included.
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server()));
    }

    private static Path file(String name) {
        return gameDir.resolve("config").resolve("ascend").resolve(name);
    }

    @Test
    void theFilesHoldTheDefaultsAndAnEditedFileIsLoadedAtStartAndSyncedToClients() {
        FILES.forEach(name -> assertTrue(Files.isRegularFile(file(name)), name));
        serverStarts();                                  // the files as first written read back whole
        // Whole lists are compared, so a definition lost or reordered between writing and reading
        // fails here.
        assertEquals(List.copyOf(TitleDefinitions.builtIn().values()), TitleDefinitions.all());
        assertEquals(List.copyOf(TrackDefinitions.builtIn().values()), TrackDefinitions.all());
        assertEquals(AscendTreeDefaults.build(), AscendTreeDefinitions.get());
        assertEquals(MobAffixDefaults.build(), MobAffixDefinitions.all());
        assertEquals(StatCategories.defaults(), StatCategories.categories());
        assertEquals(AttributeFunctions.defaults(), AttributeFunctions.table());

        // replaceFirst changes only the first "cost": 1 in the tree file, which the next check
        // ties to the node core.
        write(file("ascend-tree.json"), read(file("ascend-tree.json")).replaceFirst("\"cost\": 1", "\"cost\": 4"));
        // The group name "Power Stats!" becomes the key power_stats, and the unknown attribute is
        // dropped both in memory and from the rewritten file.
        write(file("categories.json"), "{\"Power Stats!\": [\"minecraft:generic.attack_damage\", \"ascend:not_an_attribute\"]}");
        serverStarts();
        assertEquals(4, AscendTreeDefinitions.get().node("core").cost());
        ResourceLocation attackDamage = ResourceLocation.withDefaultNamespace("generic.attack_damage");
        assertEquals(Map.of("power_stats", List.of(attackDamage)), StatCategories.categories());
        assertFalse(read(file("categories.json")).contains("not_an_attribute"));    // rewritten clean

        // The reply counts the one stat group and the full attribute function table.
        assertEquals(List.of("Editor files reloaded: 1 stat groups, " + AttributeFunctions.table().size()
                + " attribute functions"), command("/ascend editor reload"));
        // After the reload the client copy holds the edited groups too.
        assertEquals(Map.of("power_stats", List.of(attackDamage)), ClientCategories.get());
    }

    @Test
    void aMalformedFileFallsBackToTheDefaultsAndIsLeftForItsOwnerToFix() {
        // Each holds one good entry before the broken one, so a half-read file would show.
        write(file("titles.json"), "{\"formatVersion\": 3, \"titles\": [{\"id\": \"lone\", \"icon\": \"minecraft:book\"}, {\"name\": \"no id\"}]}");
        write(file("ascend-tree.json"), "{\"nodes\": [{\"id\": \"lone\"}, {\"cost\": 2}]}");
        write(file("affixes.json"), "{\"affixes\": [{\"id\": \"lone\"}, {\"id\": \"broken\", \"modifiers\": [{\"amount\": 1}]}]}");
        write(file("categories.json"), "{\"lone\": [\"minecraft:generic.luck\"], \"melee\": \"not a list\"}");
        write(file("attribute-scaling.json"), "{\"ascend:strength\": 5}");
        write(file("masteries.json"), "{ not json");
        // Each file breaks in its own way: a title with no id, a node with no id, a modifier with
        // no attribute, a group that is not a list, a function given as a bare number, and text
        // that is not JSON. Each falls back to its defaults as a whole rather than keeping its
        // good lone entry.
        serverStarts();

        // Titles, affixes and tracks are compared by id only.
        assertEquals(List.copyOf(TitleDefinitions.builtIn().keySet()), TitleDefinitions.all().stream().map(Title::id).toList());
        assertEquals(AscendTreeDefaults.build(), AscendTreeDefinitions.get());
        assertEquals(MobAffixDefaults.build().stream().map(MobAffix::id).toList(),
                MobAffixDefinitions.all().stream().map(MobAffix::id).toList());
        assertEquals(StatCategories.defaults(), StatCategories.categories());
        assertEquals(AttributeFunctions.defaults(), AttributeFunctions.table());
        assertEquals(List.copyOf(TrackDefinitions.builtIn().keySet()), TrackDefinitions.all().stream().map(Track::id).toList());
        // The broken files are not overwritten, so their text is still there for their owner to
        // fix.
        assertEquals("{ not json", read(file("masteries.json")));
        assertTrue(read(file("categories.json")).contains("not a list"));
    }

    @Test
    void handEditedEntriesAreMadeSafeToRun() {
        // A tree node whose parent is gone goes, and so does the rest of its branch.
        JsonObject masteries = JsonParser.parseString(read(file("masteries.json"))).getAsJsonObject();
        // Gson's asList is a live view of the array, so removeIf edits the parsed object before it
        // is written back.
        masteries.getAsJsonObject("melee").getAsJsonArray("nodes").asList()
                .removeIf(node -> node.getAsJsonObject().get("id").getAsString().equals("onslaught/executioner"));
        write(file("masteries.json"), masteries.toString());
        // An affix id that is no valid resource path still names its modifiers.
        write(file("affixes.json"), "{\"affixes\": [{\"id\": \"Brutal One\", \"modifiers\": "
                + "[{\"attribute\": \"minecraft:generic.attack_damage\", \"amount\": 2}]}]}");
        serverStarts();

        Track melee = TrackDefinitions.byId("melee");
        // Every remaining node is either a root or has a parent that still exists.
        assertTrue(melee.nodes().stream().allMatch(node -> node.isRoot() || melee.node(node.parent()) != null));
        set(AscendConfig.MOB_VARIANCE, 0);
        set(AscendConfig.AFFIXES, true);
        set(AscendConfig.AFFIX_CHANCE, 1.0);
        set(AscendConfig.AFFIX_CHANCE_CAP, 1.0);
        // With no variance, affixes forced on at full chance and the player at the affix minimum
        // level, the spawned zombie gets the file's only affix.
        command("/ascend level set Dev " + AscendConfig.affixMinLevel());
        Zombie elite = spawnNearPlayer(EntityType.ZOMBIE);
        assertEquals(List.of("Brutal One"), MobAffixes.ids(elite));
        // 5.0 is the affix's +2 on top of a zombie's base attack damage of 3, so the modifiers
        // apply even though the id is no valid path.
        assertEquals(5.0, elite.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
    }

    @Test
    void aMissingFileIsWrittenAStaleTitleFileRebuiltAndAnEmptyTreeReplacedInMemoryOnly() throws IOException {
        // Three cases. A deleted file is written again from defaults, and a titles file at
        // formatVersion 2, below 3, is rebuilt from the built-in titles. A tree with no nodes is
        // replaced by the defaults in memory while its file stays as written.
        Files.delete(file("categories.json"));
        write(file("titles.json"), "{\"formatVersion\": 2, \"titles\": [{\"id\": \"old\", \"icon\": \"minecraft:book\"}]}");
        String emptyTree = "{\"formatVersion\": 1, \"nodes\": []}";
        write(file("ascend-tree.json"), emptyTree);
        serverStarts();

        assertEquals(StatCategories.defaults(), StatCategories.categories());
        assertTrue(read(file("categories.json")).contains("\"vigor\""));
        assertNull(TitleDefinitions.byId("old"));
        assertTrue(read(file("titles.json")).contains("\"formatVersion\": 3"));
        assertTrue(read(file("titles.json")).contains("\"ascendant\""));
        assertEquals(AscendTreeDefaults.build(), AscendTreeDefinitions.get());
        assertEquals(emptyTree, read(file("ascend-tree.json")));
    }
}
