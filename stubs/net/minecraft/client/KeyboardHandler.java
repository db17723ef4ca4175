// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.client;

/** Holds the clipboard text in memory. */
public class KeyboardHandler {
    private String clipboard = "";

    /**
     * Returns held text that nothing here sets; vanilla reads the system clipboard.
     */
    public String getClipboard() { return clipboard; }

}
