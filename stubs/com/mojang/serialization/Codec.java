// Stand-in for Mojang DataFixerUpper (host code, not part of Ascend): plain working replacement.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/** Simplified DFU codec: encodes a value to an NBT Tag and decodes it back (no DynamicOps). */
public interface Codec<A> {
    Codec<Integer> INT = of(IntTag::valueOf, t -> numeric(t).getAsInt());
    Codec<Long> LONG = of(LongTag::valueOf, t -> numeric(t).getAsLong());
    Codec<Float> FLOAT = of(FloatTag::valueOf, t -> numeric(t).getAsFloat());
    Codec<Double> DOUBLE = of(DoubleTag::valueOf, t -> numeric(t).getAsDouble());
    Codec<Boolean> BOOL = of(ByteTag::valueOf, t -> numeric(t).getAsByte() != 0);
    Codec<String> STRING = of(StringTag::valueOf, t -> {
        if (!(t instanceof StringTag)) throw new IllegalArgumentException("Not a string: " + t);
        return t.getAsString();
    });

    /** Encodes the value; throws IllegalArgumentException when it cannot. */
    Tag encode(A value);

    /** Decodes the value; throws IllegalArgumentException when the tag does not fit. */
    A decode(Tag tag);

    /**
     * Failures surface as IllegalArgumentException here, where DataFixerUpper codecs return a
     * DataResult carrying the error message.
     */
    static <A> Codec<A> of(Function<? super A, ? extends Tag> encoder, Function<Tag, ? extends A> decoder) {
        return new Codec<>() {
            @Override public Tag encode(A value) { return encoder.apply(value); }
            @Override public A decode(Tag tag) {
                if (tag == null) throw new IllegalArgumentException("No value");
                return decoder.apply(tag);
            }
        };
    }

    private static NumericTag numeric(Tag tag) {
        if (tag instanceof NumericTag n) return n;
        throw new IllegalArgumentException("Not a number: " + tag);
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return of(value -> self.encode(from.apply(value)), tag -> to.apply(self.decode(tag)));
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return of(list -> {
            ListTag out = new ListTag();
            for (A a : list) out.add(self.encode(a));
            return out;
        }, tag -> {
            if (!(tag instanceof ListTag l)) throw new IllegalArgumentException("Not a list: " + tag);
            List<A> out = new ArrayList<>();
            for (Tag t : l) out.add(self.decode(t));
            return out;
        });
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override public void encode(A value, CompoundTag target) { target.put(name, self.encode(value)); }
            @Override public A decode(CompoundTag source) {
                if (!source.contains(name)) throw new IllegalArgumentException("No key " + name + " in " + source);
                return self.decode(source.get(name));
            }
        };
    }

    /**
     * A present value that fails to decode falls back to the default here, as with
     * DataFixerUpper's lenientOptionalFieldOf; DataFixerUpper's optionalFieldOf reports such a
     * value as an error.
     */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override public void encode(A value, CompoundTag target) {
                if (value != null && !value.equals(defaultValue)) target.put(name, self.encode(value));
            }
            @Override public A decode(CompoundTag source) {
                if (!source.contains(name)) return defaultValue;
                try {
                    return self.decode(source.get(name));
                } catch (IllegalArgumentException e) {
                    return defaultValue;
                }
            }
        };
    }
}
