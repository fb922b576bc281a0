package com.peldevex.cultivation;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** The cultivation methods a player knows and the one they practise (server-authoritative, saved). */
public record MethodData(String current, List<String> known, long discordUntil) {
    /**
     * A new player knows and practises only the ordinary breath, with no discord.
     */
    public static final MethodData INITIAL =
            new MethodData(CultivationMethod.ORDINARY_BREATH.id(),
                    List.of(CultivationMethod.ORDINARY_BREATH.id()), 0L);

    /**
     * discord_until is optional, so saved data without the field loads with 0 and no discord.
     */
    public static final Codec<MethodData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("current").forGetter(MethodData::current),
            Codec.STRING.listOf().fieldOf("known").forGetter(MethodData::known),
            // Optional; defaults to 0 = no discord.
            Codec.LONG.optionalFieldOf("discord_until", 0L).forGetter(MethodData::discordUntil)
    ).apply(i, MethodData::new));

    public static final StreamCodec<ByteBuf, MethodData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, MethodData::current,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list(32)), MethodData::known,
            ByteBufCodecs.VAR_LONG, MethodData::discordUntil,
            MethodData::new);

    /** The practised method (falls back to the ordinary breath on an unknown id). */
    public CultivationMethod method() {
        // An unknown stored id is kept in current. Only the returned method falls back.
        return CultivationMethod.byId(current).orElse(CultivationMethod.ORDINARY_BREATH);
    }

    public boolean knows(CultivationMethod method) {
        // The ordinary breath counts as known even if absent from the list.
        return method == CultivationMethod.ORDINARY_BREATH || known.contains(method.id());
    }

    public MethodData learn(CultivationMethod method) {
        // An already known method returns this instance, so the list never gets duplicates.
        if (knows(method)) return this;
        var grown = new ArrayList<>(known);
        grown.add(method.id());
        return new MethodData(current, List.copyOf(grown), discordUntil);
    }

    /** Switch the active method, starting the discord window ({@code discordUntil} = the game-time deadline). */
    public MethodData practise(CultivationMethod method, long discordUntil) {
        // known is not checked here. MethodService.practise() checks it first.
        return new MethodData(method.id(), known, discordUntil);
    }

    /** Whether the swap's discord is still running at game-time {@code gameTime}. */
    public boolean discordAt(long gameTime) {
        // The comparison is strict: at exactly discordUntil the discord has ended. With 0, no
        // non-negative game time is in discord.
        return gameTime < discordUntil;
    }
}
