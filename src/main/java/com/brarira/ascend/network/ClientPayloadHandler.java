/*
 * Routes data received from the server to client-side stores and screens, one static method per
 * payload kind. Each method forwards its arguments in a single call. Track and title payloads are
 * read and replace the definitions through the same read and replaceAll calls the server's save
 * handlers use. The other payloads go to the matching client store or screen.
 */
package com.brarira.ascend.network;

import com.brarira.ascend.ascension.AscendTreeDefinitions;
import com.brarira.ascend.client.ClientCategories;
import com.brarira.ascend.client.ClientFunctions;
import com.brarira.ascend.client.ClientMobLevels;
import com.brarira.ascend.client.ClientProgress;
import com.brarira.ascend.client.ClientTitles;
import com.brarira.ascend.client.screen.CategoryEditorScreen;
import com.brarira.ascend.client.screen.ConfigMenuScreen;
import com.brarira.ascend.client.screen.EditorMenuScreen;
import com.brarira.ascend.config.ServerConfigMirror;
import com.brarira.ascend.mob.MobAffixDefinitions;
import com.brarira.ascend.title.TitleDefinitions;
import com.brarira.ascend.track.TrackDefinitions;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/** Client-side handling of payloads received from the server. */
public final class ClientPayloadHandler {

    /**
     * The private constructor keeps the class from being instantiated; it only holds static
     * methods.
     */
    private ClientPayloadHandler() {}

    public static void progress(CompoundTag data) {
        ClientProgress.apply(data);
    }

    public static void affixes(CompoundTag data) {
        MobAffixDefinitions.apply(data);
    }

    public static void ascendTree(CompoundTag data) {
        AscendTreeDefinitions.apply(data);
    }

    public static void categories(CompoundTag data) {
        ClientCategories.apply(data);
    }

    public static void config(CompoundTag data) {
        ServerConfigMirror.apply(data);
    }

    public static void functions(CompoundTag data) {
        ClientFunctions.apply(data);
    }

    public static void masteries(CompoundTag data) {
        // Uses the same read and replaceAll pair as the server's save handler, so both sides parse
        // one compound format.
        TrackDefinitions.replaceAll(TrackDefinitions.read(data));
    }

    public static void titles(CompoundTag data) {
        // Same pattern as masteries: the compound is read whole and then replaces the title
        // definitions.
        TitleDefinitions.replaceAll(TitleDefinitions.read(data));
    }

    public static void openConfigEditor(CompoundTag data) {
        // The received compound is handed to the screen unchanged.
        ConfigMenuScreen.open(data);
    }

    public static void openCategoryEditor() {
        CategoryEditorScreen.open();
    }

    public static void openEditorMenu() {
        EditorMenuScreen.open();
    }

    public static void mobLevel(int entityId, int level, String affixes) {
        // The affixes arrive as one string and are passed along with the entity id and level.
        ClientMobLevels.apply(entityId, level, affixes);
    }

    public static void playerTitle(UUID player, String titleId, int effect, int tint) {
        // Passes the player's UUID together with the title id, effect and tint values to
        // ClientTitles.
        ClientTitles.put(player, titleId, effect, tint);
    }
}
