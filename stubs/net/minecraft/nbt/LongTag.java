// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class LongTag extends NumericTag {
    private final long data;

    private LongTag(long data) { this.data = data; }

    /**
     * This always builds a new tag, while vanilla reuses cached tags for small values.
     */
    public static LongTag valueOf(long data) { return new LongTag(data); }

    @Override public byte getId() { return TAG_LONG; }
    @Override public LongTag copy() { return this; }
    @Override public void write(DataOutput output) throws IOException { output.writeLong(data); }
    @Override public Number getAsNumber() { return Long.valueOf(data); }
    @Override public String toString() { return data + "L"; }
}
