// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    private final int data;

    private IntTag(int data) { this.data = data; }

    /**
     * This always builds a new tag, while vanilla reuses cached tags for small values.
     */
    public static IntTag valueOf(int data) { return new IntTag(data); }

    @Override public byte getId() { return TAG_INT; }
    @Override public IntTag copy() { return this; }
    @Override public void write(DataOutput output) throws IOException { output.writeInt(data); }
    @Override public Number getAsNumber() { return Integer.valueOf(data); }
    @Override public String toString() { return data + ""; }
}
