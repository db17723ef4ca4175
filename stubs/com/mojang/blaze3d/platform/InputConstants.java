// Stand-in for Mojang blaze3d, Minecraft 1.21.1 (host code, not part of Ascend): no GL, calls do nothing.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_SPACE = 32;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_RETURN = 257;
    public static final int KEY_BACKSPACE = 259;
    public static final int KEY_DELETE = 261;
    public static final int KEY_RIGHT = 262;
    public static final int KEY_LEFT = 263;
    public static final int KEY_HOME = 268;
    public static final int KEY_END = 269;
    public static final int KEY_NUMPADENTER = 335;

    private InputConstants() {}

    public enum Type { KEYSYM, SCANCODE, MOUSE }
}
