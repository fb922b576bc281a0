/*
 * Holds the return point saved when a body enters the inner world, and is persisted through CODEC.
 * NONE is the inactive default. body is optional, and purpose and strength fall back to VISIT and
 * 1.0 when absent, so stored data without them still decodes.
 */
package com.peldevex.cultivation.inner;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.ResourceLocation;

/**
 * Where to send a player when their inner world ends: the dimension and position
 * the body stood at before entering.
 */
public record InnerSession(boolean active, ResourceLocation dimension,
                           double x, double y, double z, float yaw, float pitch,
                           Optional<UUID> body, int purpose, double strength) {

    /** An ordinary visit. */
    public static final int VISIT = 0;

    /** Entered for a breakthrough. */
    public static final int BREAKTHROUGH = 1;

    /** Nothing to return to: not in seclusion. */
    public static final InnerSession NONE = new InnerSession(false,
            ResourceLocation.withDefaultNamespace("overworld"),
            0, 0, 0, 0, 0, Optional.empty(), VISIT, 1.0);

    /**
     * The field order must match the record constructor, because apply passes the values to
     * InnerSession::new positionally.
     */
    public static final Codec<InnerSession> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.BOOL.fieldOf("active").forGetter(InnerSession::active),
            ResourceLocation.CODEC.fieldOf("dimension").forGetter(InnerSession::dimension),
            Codec.DOUBLE.fieldOf("x").forGetter(InnerSession::x),
            Codec.DOUBLE.fieldOf("y").forGetter(InnerSession::y),
            Codec.DOUBLE.fieldOf("z").forGetter(InnerSession::z),
            Codec.FLOAT.fieldOf("yaw").forGetter(InnerSession::yaw),
            Codec.FLOAT.fieldOf("pitch").forGetter(InnerSession::pitch),
            UUIDUtil.CODEC.optionalFieldOf("body").forGetter(InnerSession::body),
            Codec.INT.optionalFieldOf("purpose", VISIT).forGetter(InnerSession::purpose),
            Codec.DOUBLE.optionalFieldOf("strength", 1.0).forGetter(InnerSession::strength)
    ).apply(i, InnerSession::new));

    /**
     * Any purpose other than 1 is treated as not a breakthrough, including unknown values.
     */
    public boolean breakthrough() {
        return purpose == BREAKTHROUGH;
    }
}
