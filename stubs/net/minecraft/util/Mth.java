// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.util;

/**
 * Holds only part of vanilla's Mth, so code that calls any other Mth helper will not compile
 * against this stub.
 */
public class Mth {
    public static final float PI = (float) Math.PI;
    public static final float EPSILON = 1.0E-5F;
    private static final float[] SIN = new float[65536];

    static {
        for (int i = 0; i < SIN.length; i++) SIN[i] = (float) Math.sin(i * Math.PI * 2.0 / 65536.0);
    }

    public static float sin(float value) { return SIN[(int) (value * 10430.378F) & 65535]; }

    public static float cos(float value) { return SIN[(int) (value * 10430.378F + 16384.0F) & 65535]; }

    public static float sqrt(float value) { return (float) Math.sqrt(value); }

    public static int floor(float value) { int i = (int) value; return value < i ? i - 1 : i; }

    public static int floor(double value) { int i = (int) value; return value < i ? i - 1 : i; }

    public static int ceil(float value) { int i = (int) value; return value > i ? i + 1 : i; }

    public static int ceil(double value) { int i = (int) value; return value > i ? i + 1 : i; }

    public static int clamp(int value, int min, int max) { return Math.min(Math.max(value, min), max); }

    public static long clamp(long value, long min, long max) { return Math.min(Math.max(value, min), max); }

    public static float clamp(float value, float min, float max) { return value < min ? min : Math.min(value, max); }

    public static double clamp(double value, double min, double max) { return value < min ? min : Math.min(value, max); }

    public static float abs(float value) { return Math.abs(value); }

    public static int abs(int value) { return Math.abs(value); }

    public static float lerp(float delta, float start, float end) { return start + delta * (end - start); }

    public static double lerp(double delta, double start, double end) { return start + delta * (end - start); }

    public static double inverseLerp(double value, double start, double end) { return (value - start) / (end - start); }

    public static float inverseLerp(float value, float start, float end) { return (value - start) / (end - start); }

    public static float wrapDegrees(float value) {
        float f = value % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    public static double wrapDegrees(double value) {
        double d = value % 360.0;
        if (d >= 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }

    public static boolean equal(double a, double b) { return Math.abs(b - a) < 1.0E-5F; }

    public static boolean equal(float a, float b) { return Math.abs(b - a) < 1.0E-5F; }

    public static int nextInt(RandomSource random, int minimum, int maximum) {
        return minimum >= maximum ? minimum : random.nextInt(maximum - minimum + 1) + minimum;
    }

    public static float nextFloat(RandomSource random, float minimum, float maximum) {
        return minimum >= maximum ? minimum : random.nextFloat() * (maximum - minimum) + minimum;
    }

    public static double nextDouble(RandomSource random, double minimum, double maximum) {
        return minimum >= maximum ? minimum : random.nextDouble() * (maximum - minimum) + minimum;
    }

    public static int color(float r, float g, float b) {
        return (floor(r * 255.0F) << 16) | (floor(g * 255.0F) << 8) | floor(b * 255.0F);
    }

}
