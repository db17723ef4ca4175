// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

/** A named binding; each press of its key while its context is active queues one click for consumeClick(). */
public class KeyMapping {
    private final String name;
    private final IKeyConflictContext keyConflictContext;
    private final InputConstants.Type type;
    private int keyCode;
    private final String category;
    private int clickCount;
    private boolean isDown;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, IKeyConflictContext keyConflictContext, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.keyConflictContext = keyConflictContext;
        this.type = type;
        this.keyCode = keyCode;
        this.category = category;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() { return isDown && keyConflictContext.isActive(); }

    public void setDown(boolean down) { isDown = down; }

    /** A press of the key: counted when the binding's context is active. */
    public void click() {
        if (keyConflictContext.isActive()) clickCount++;
    }

    public boolean matches(int keyCode) { return type == InputConstants.Type.KEYSYM && this.keyCode == keyCode; }

    public String getName() { return name; }

    public String getCategory() { return category; }

}
