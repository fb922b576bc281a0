/*
 * Holds a cultivator's realm and stage as one immutable pair and encodes it two ways: by name for
 * saved data, so renamed or dropped constants fall back instead of failing, and by ordinal for
 * syncing to the owning client. The attachment builder calls initial() for a player who has no
 * saved value yet.
 */
package com.peldevex.cultivation;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** Where a cultivator stands: a realm and the stage inside it. */
public record CultivationData(CultivationRealm realm, CultivationStage stage) {

    /** Names that no longer match a constant load as the first realm or stage. */
    public static final Codec<CultivationData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.xmap(n -> CultivationRealm.byName(n).orElse(CultivationRealm.QI_SENSING),
                    CultivationRealm::serializedName).fieldOf("realm").forGetter(CultivationData::realm),
            Codec.STRING.xmap(n -> CultivationStage.byName(n).orElse(CultivationStage.EARLY),
                    CultivationStage::serializedName).fieldOf("stage").forGetter(CultivationData::stage)
    ).apply(i, CultivationData::new));

    /**
     * Each enum travels as its ordinal, so client and server must share the same constant order;
     * unlike CODEC there is no fallback, and an index outside values() throws while decoding.
     */
    public static final StreamCodec<ByteBuf, CultivationData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.idMapper(i -> CultivationRealm.values()[i], CultivationRealm::ordinal),
            CultivationData::realm,
            ByteBufCodecs.idMapper(i -> CultivationStage.values()[i], CultivationStage::ordinal),
            CultivationData::stage,
            CultivationData::new);

    /** Where every cultivator starts. */
    public static CultivationData initial() {
        // QI_SENSING and EARLY are ordinal 0 of their enums, the bottom rung that getNext climbs
        // from.
        return new CultivationData(CultivationRealm.QI_SENSING, CultivationStage.EARLY);
    }
}
