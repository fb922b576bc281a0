package com.peldevex.cultivation;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/**
 * A player's aura as synced to clients: whether they meditate, the fill level,
 * the arts involved, the place kind, and their qi and pressure.
 *
 * @param mainArt  the main art, if any
 * @param place    place kind ({@link CultivationRules.Place} ordinal)
 * @param auraArt  the aura art, if any
 * @param qi       the player's qi
 * @param pressure the player's pressure value
 */
public record AuraState(boolean meditating, float fill, Optional<ResourceLocation> mainArt,
                        int place, Optional<ResourceLocation> auraArt,
                        float qi, float pressure) {

    /**
     * All-default state: not meditating, empty fill, no arts, place 0, and zero qi and pressure.
     */
    public static final AuraState NONE =
            new AuraState(false, 0, Optional.empty(), 0, Optional.empty(), 0, 0);

    /**
     * Returns a copy with only meditating changed.
     */
    public AuraState withMeditating(boolean value) {
        return new AuraState(value, fill, mainArt, place, auraArt, qi, pressure);
    }

    /**
     * Returns a copy with only fill changed.
     */
    public AuraState withFill(float value) {
        return new AuraState(meditating, value, mainArt, place, auraArt, qi, pressure);
    }

    /**
     * Only meditating and fill are required. A missing place, qi or pressure reads as 0, and
     * missing arts read as empty.
     */
    public static final Codec<AuraState> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.BOOL.fieldOf("meditating").forGetter(AuraState::meditating),
            Codec.FLOAT.fieldOf("fill").forGetter(AuraState::fill),
            ResourceLocation.CODEC.optionalFieldOf("main_art").forGetter(AuraState::mainArt),
            Codec.INT.optionalFieldOf("place", 0).forGetter(AuraState::place),
            ResourceLocation.CODEC.optionalFieldOf("aura_art").forGetter(AuraState::auraArt),
            Codec.FLOAT.optionalFieldOf("qi", 0f).forGetter(AuraState::qi),
            Codec.FLOAT.optionalFieldOf("pressure", 0f).forGetter(AuraState::pressure)
    ).apply(i, AuraState::new));

    /**
     * decode must read fields in exactly the order encode writes them. Changing one side alone
     * misreads every later field.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AuraState> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public AuraState decode(RegistryFriendlyByteBuf buf) {
            return new AuraState(
                    buf.readBoolean(),
                    buf.readFloat(),
                    ByteBufCodecs.optional(ResourceLocation.STREAM_CODEC).decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.optional(ResourceLocation.STREAM_CODEC).decode(buf),
                    buf.readFloat(),
                    buf.readFloat());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, AuraState state) {
            buf.writeBoolean(state.meditating);
            buf.writeFloat(state.fill);
            ByteBufCodecs.optional(ResourceLocation.STREAM_CODEC).encode(buf, state.mainArt);
            // place is sent as a VarInt, so small ordinals take one byte.
            ByteBufCodecs.VAR_INT.encode(buf, state.place);
            ByteBufCodecs.optional(ResourceLocation.STREAM_CODEC).encode(buf, state.auraArt);
            buf.writeFloat(state.qi);
            buf.writeFloat(state.pressure);
        }
    };

    /** The place this aura stands in, clamped to the known stances. */
    public CultivationRules.Place placeKind() {
        CultivationRules.Place[] all = CultivationRules.Place.values();
        // Out-of-range values clamp to the ends, so a bad ordinal never throws. A negative value
        // gives the first kind, and anything past the end gives the last.
        return all[Math.max(0, Math.min(all.length - 1, place))];
    }
}
