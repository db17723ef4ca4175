/*
 * Immutable level and experience pair kept as an item data component, with a codec for saved data
 * and a stream codec for network sync.
 */
package com.brarira.ascend.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record ItemLevelData(int level, double exp) {

    public static final ItemLevelData EMPTY = new ItemLevelData(0, 0.0D);

    /**
     * Missing fields decode as 0, so a bare component loads like EMPTY.
     */
    public static final Codec<ItemLevelData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.optionalFieldOf("level", 0).forGetter(ItemLevelData::level),
            Codec.DOUBLE.optionalFieldOf("exp", 0.0D).forGetter(ItemLevelData::exp)
    ).apply(instance, ItemLevelData::new));

    public static final StreamCodec<ByteBuf, ItemLevelData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ItemLevelData::level,
            ByteBufCodecs.DOUBLE, ItemLevelData::exp,
            ItemLevelData::new
    );

    /**
     * Negative values from either codec or from callers are clamped to 0.
     */
    public ItemLevelData {
        level = Math.max(0, level);
        exp = Math.max(0.0D, exp);
    }
}
