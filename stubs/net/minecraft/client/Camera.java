// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

/** Placed at the viewer's eyes each frame by Minecraft.render(). */
public class Camera {
    private boolean initialized;
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();

    public void setup(Vec3 position, float xRot, float yRot) {
        this.position = position;
        this.xRot = xRot;
        this.yRot = yRot;
        rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180f), -xRot * ((float) Math.PI / 180f), 0f);
        initialized = true;
    }

    public void reset() { initialized = false; }

    public boolean isInitialized() { return initialized; }

    public Vec3 getPosition() { return position; }

    public Quaternionf rotation() { return rotation; }

    public float getXRot() { return xRot; }

    public float getYRot() { return yRot; }
}
