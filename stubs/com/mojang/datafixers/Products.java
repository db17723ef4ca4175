// Stand-in for Mojang DataFixerUpper (host code, not part of Ascend): plain working replacement.
package com.mojang.datafixers;

import com.mojang.datafixers.util.Function3;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.BiFunction;
import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;

/** Field groups of a record codec; apply() builds the record's map codec. */
public final class Products {
    private Products() {}

    @SuppressWarnings("unchecked")
    private static <O, R, T> T field(RecordCodecBuilder<O, T> f, R value) {
        return f.getter().apply((O) value);
    }

    public static final class P1<O, T1> {
        private final RecordCodecBuilder<O, T1> t1;

        public P1(RecordCodecBuilder<O, T1> t1) { this.t1 = t1; }

        /**
         * The instance argument is ignored, unlike DataFixerUpper, where apply maps the function
         * through the instance's applicative; here the record's map codec is wired directly,
         * encoding every field into one CompoundTag and decoding the fields in order, with the
         * first failing field throwing instead of errors being gathered into a DataResult.
         */
        public <R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function<T1, R> function) {
            return RecordCodecBuilder.of(null, new MapCodec<R>() {
                @Override public void encode(R value, CompoundTag target) {
                    t1.fieldCodec().encode(field(t1, value), target);
                }
                @Override public R decode(CompoundTag source) {
                    return function.apply(t1.fieldCodec().decode(source));
                }
            });
        }
    }

    public static final class P2<O, T1, T2> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;

        public P2(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
            this.t1 = t1;
            this.t2 = t2;
        }

        public <R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, BiFunction<T1, T2, R> function) {
            return RecordCodecBuilder.of(null, new MapCodec<R>() {
                @Override public void encode(R value, CompoundTag target) {
                    t1.fieldCodec().encode(field(t1, value), target);
                    t2.fieldCodec().encode(field(t2, value), target);
                }
                @Override public R decode(CompoundTag source) {
                    return function.apply(t1.fieldCodec().decode(source), t2.fieldCodec().decode(source));
                }
            });
        }
    }

    public static final class P3<O, T1, T2, T3> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;
        private final RecordCodecBuilder<O, T3> t3;

        public P3(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) {
            this.t1 = t1;
            this.t2 = t2;
            this.t3 = t3;
        }

        public <R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function3<T1, T2, T3, R> function) {
            return RecordCodecBuilder.of(null, new MapCodec<R>() {
                @Override public void encode(R value, CompoundTag target) {
                    t1.fieldCodec().encode(field(t1, value), target);
                    t2.fieldCodec().encode(field(t2, value), target);
                    t3.fieldCodec().encode(field(t3, value), target);
                }
                @Override public R decode(CompoundTag source) {
                    return function.apply(t1.fieldCodec().decode(source), t2.fieldCodec().decode(source), t3.fieldCodec().decode(source));
                }
            });
        }
    }
}
