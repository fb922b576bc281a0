/*
 * Registers the per-player qi attachment and defines the record it holds. CODEC saves the record
 * with the player and STREAM_CODEC syncs it to the owning player only; both carry the same three
 * fields. register must receive the mod event bus before PLAYER_QI can be resolved.
 */
package com.peldevex.qi;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Attachment types for a player's qi. */
public final class QiAttachments {

    /** A player's qi, its cap, and the foe types whose first defeat has already paid out. */
    public record Qi(double qi, double qiMax, List<String> defeated) {
        /**
         * Default for a player without saved qi: empty, capped at 100, no foes defeated yet.
         */
        public static final Qi INITIAL = new Qi(0.0, 100.0, List.of());

        /**
         * qi and qi_max are required; defeated is optional, so data saved without it loads with an
         * empty list.
         */
        public static final Codec<Qi> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.DOUBLE.fieldOf("qi").forGetter(Qi::qi),
                Codec.DOUBLE.fieldOf("qi_max").forGetter(Qi::qiMax),
                Codec.STRING.listOf().optionalFieldOf("defeated", List.of()).forGetter(Qi::defeated)
        ).apply(i, Qi::new));

        /**
         * list(32) limits the synced defeated list to 32 entries.
         */
        public static final StreamCodec<ByteBuf, Qi> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.DOUBLE, Qi::qi,
                ByteBufCodecs.DOUBLE, Qi::qiMax,
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list(32)), Qi::defeated,
                Qi::new);

        public Qi {
            // List.copyOf makes the list immutable and rejects null lists or elements, so callers
            // must copy it before adding an entry.
            defeated = List.copyOf(defeated);
        }
    }

    private static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "peldevex");

    /** Saved with the player, kept through death (the death loss is taken first), synced to the owner. */
    static final Supplier<AttachmentType<Qi>> PLAYER_QI = ATTACHMENT_TYPES.register("player_qi",
            () -> AttachmentType.builder(() -> Qi.INITIAL)
                    .serialize(Qi.CODEC)
                    .copyOnDeath()
                    .sync((holder, recipient) -> holder == recipient, Qi.STREAM_CODEC)
                    .build());

    private QiAttachments() {
    }

    public static void register(IEventBus modEventBus) {
        ATTACHMENT_TYPES.register(modEventBus);
    }
}
