// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    public boolean hideGui;
    private CameraType cameraType = CameraType.FIRST_PERSON;
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, 69, "key.categories.inventory");
    public final KeyMapping keyTogglePerspective = new KeyMapping("key.togglePerspective", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, 294, "key.categories.misc");
    public final KeyMapping keyPlayerList = new KeyMapping("key.playerlist", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, 258, "key.categories.multiplayer");
    /**
     * Holds only these three plus added mappings; the game's Options defines all vanilla keys and
     * exposes them as a public array.
     */
    private final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyInventory, keyTogglePerspective, keyPlayerList));

    public CameraType getCameraType() { return cameraType; }

    public void setCameraType(CameraType cameraType) { this.cameraType = cameraType; }

    public void addKeyMapping(KeyMapping key) {
        if (!keyMappings.contains(key)) keyMappings.add(key);
    }

    public List<KeyMapping> keyMappings() { return Collections.unmodifiableList(keyMappings); }
}
