// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.phys;

public class Vec2 {
    public static final Vec2 ZERO = new Vec2(0.0F, 0.0F);
    // Not final-with-constant on purpose: javac must not inline these into callers.
    public final float x;
    public final float y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vec2 scale(float factor) { return new Vec2(x * factor, y * factor); }

    public Vec2 add(Vec2 other) { return new Vec2(x + other.x, y + other.y); }

    public float length() { return (float) Math.sqrt(x * x + y * y); }

    @Override public boolean equals(Object o) { return this == o || (o instanceof Vec2 v && v.x == x && v.y == y); }

    @Override public int hashCode() { return 31 * Float.hashCode(x) + Float.hashCode(y); }

    @Override public String toString() { return "(" + x + ", " + y + ")"; }
}
