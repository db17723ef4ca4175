// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class FloatTag extends NumericTag {
    private final float data;

    private FloatTag(float data) { this.data = data; }

    /**
     * This always builds a new tag, while vanilla returns one shared instance for 0.0F.
     */
    public static FloatTag valueOf(float data) { return new FloatTag(data); }

    @Override public byte getId() { return TAG_FLOAT; }
    @Override public FloatTag copy() { return this; }
    @Override public void write(DataOutput output) throws IOException { output.writeFloat(data); }
    @Override public Number getAsNumber() { return Float.valueOf(data); }
    @Override public String toString() { return data + "f"; }
}
