// Stand-in for Mojang DataFixerUpper (host code, not part of Ascend): plain working replacement.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/** Simplified DFU map codec: reads and writes its fields in a CompoundTag. */
public abstract class MapCodec<A> {
    public abstract void encode(A value, CompoundTag target);

    public abstract A decode(CompoundTag source);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return Codec.of(value -> {
            CompoundTag tag = new CompoundTag();
            self.encode(value, tag);
            return tag;
        }, (Tag tag) -> {
            if (!(tag instanceof CompoundTag c)) throw new IllegalArgumentException("Not a map: " + tag);
            return self.decode(c);
        });
    }
}
