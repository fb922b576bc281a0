/*
 * An immutable value holding a player's knockdown flag and remaining tick count, with a
 * named-field codec for saved data and a compact stream codec for network sync.
 */
package com.peldevex.combat.knockdown;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A player's knockdown state: whether the player is downed and how many ticks remain.
 */
public record KnockdownData(boolean downed, int ticksLeft) {

    /**
     * Not downed, with zero ticks; this is the attachment's default for players with no stored
     * state.
     */
    public static final KnockdownData STANDING = new KnockdownData(false, 0);

    public static final Codec<KnockdownData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.BOOL.fieldOf("downed").forGetter(KnockdownData::downed),
            Codec.INT.fieldOf("ticks_left").forGetter(KnockdownData::ticksLeft)
    ).apply(instance, KnockdownData::new));

    /**
     * VAR_INT keeps small tick counts short on the wire; for example, 100 ticks encodes in one
     * byte.
     */
    public static final StreamCodec<ByteBuf, KnockdownData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, KnockdownData::downed,
            ByteBufCodecs.VAR_INT, KnockdownData::ticksLeft,
            KnockdownData::new
    );

    /**
     * The count is stored as given, with no range check.
     */
    public static KnockdownData downedFor(int ticksLeft) {
        return new KnockdownData(true, ticksLeft);
    }
}
