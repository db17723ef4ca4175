// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");

    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() { return mainCamera; }

    public static ShaderInstance getPositionColorShader() { return POSITION_COLOR; }
}
