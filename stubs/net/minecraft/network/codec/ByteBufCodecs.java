// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.util.Map;
import java.util.function.IntFunction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.Utf8String;
import net.minecraft.network.VarInt;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((buf, v) -> buf.writeByte(v), ByteBuf::readByte);
    StreamCodec<ByteBuf, Short> SHORT = StreamCodec.of((buf, v) -> buf.writeShort(v), ByteBuf::readShort);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(VarInt::writeLong, VarInt::readLong);
    StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(FriendlyByteBuf.MAX_STRING_LENGTH);
    StreamCodec<ByteBuf, CompoundTag> TRUSTED_COMPOUND_TAG = StreamCodec.of(FriendlyByteBuf::writeNbt, buf -> {
        CompoundTag tag = FriendlyByteBuf.readNbt(buf);
        if (tag == null) throw new IllegalStateException("Expected non-null compound tag");
        return tag;
    });
    /**
     * Here COMPOUND_TAG is the very same codec as TRUSTED_COMPOUND_TAG; in Minecraft, COMPOUND_TAG
     * reads under a size-limited NBT accounter, while the trusted one reads without that limit.
     */
    StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = TRUSTED_COMPOUND_TAG;
    StreamCodec<ByteBuf, Tag> TAG = StreamCodec.of(FriendlyByteBuf::writeNbt, FriendlyByteBuf::readNbt);

    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buf, value) -> Utf8String.write(buf, value, maxLength), buf -> Utf8String.read(buf, maxLength));
    }

    static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(IntFunction<? extends M> factory,
            StreamCodec<? super B, K> keyCodec, StreamCodec<? super B, V> valueCodec) {
        return map(factory, keyCodec, valueCodec, Integer.MAX_VALUE);
    }

    static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(IntFunction<? extends M> factory,
            StreamCodec<? super B, K> keyCodec, StreamCodec<? super B, V> valueCodec, int maxSize) {
        return StreamCodec.of((buf, map) -> {
            // Too many entries raises IllegalStateException in this stub on both write and read;
            // Minecraft throws EncoderException when writing and DecoderException when reading.
            if (map.size() > maxSize) throw new IllegalStateException(map.size() + " elements exceeded max size of: " + maxSize);
            VarInt.write(buf, map.size());
            map.forEach((k, v) -> {
                keyCodec.encode(buf, k);
                valueCodec.encode(buf, v);
            });
        }, buf -> {
            int n = VarInt.read(buf);
            if (n > maxSize) throw new IllegalStateException(n + " elements exceeded max size of: " + maxSize);
            M map = factory.apply(Math.min(n, 65536));
            for (int i = 0; i < n; i++) {
                K k = keyCodec.decode(buf);
                V v = valueCodec.decode(buf);
                map.put(k, v);
            }
            return map;
        });
    }

    static <B extends ByteBuf, V, C extends java.util.Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory,
            StreamCodec<? super B, V> elementCodec) {
        return StreamCodec.of((buf, c) -> {
            VarInt.write(buf, c.size());
            for (V v : c) elementCodec.encode(buf, v);
        }, buf -> {
            int n = VarInt.read(buf);
            C c = factory.apply(Math.min(n, 65536));
            for (int i = 0; i < n; i++) c.add(elementCodec.decode(buf));
            return c;
        });
    }

    static <B extends ByteBuf, V> StreamCodec<B, java.util.List<V>> list(StreamCodec<? super B, V> elementCodec) {
        return collection(java.util.ArrayList::new, elementCodec);
    }
}
