// Stand-in for Mojang blaze3d, Minecraft 1.21.1 (host code, not part of Ascend): no GL, calls do nothing.
package com.mojang.blaze3d.platform;

/** The game window, sized in GUI-scaled pixels (427 x 240 by default). */
public final class Window {
    private int guiScaledWidth;
    private int guiScaledHeight;

    /**
     * Size stays fixed, unlike Minecraft's.
     */
    public Window(int guiScaledWidth, int guiScaledHeight) {
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
    }

    public int getGuiScaledWidth() { return guiScaledWidth; }

    public int getGuiScaledHeight() { return guiScaledHeight; }

}
