/*
 * Registers one attachment type in the "peldevex" namespace that holds each player's
 * KnockdownData. It starts at the standing state, is saved with the record's codec and is synced
 * through its stream codec. The deferred entry is created only once register has been called with
 * the mod event bus.
 */
package com.peldevex.combat.knockdown;

import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Attachment types for the knockdown mechanic.
 */
public final class KnockdownAttachments {

    private static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES = DeferredRegister
            .create(NeoForgeRegistries.ATTACHMENT_TYPES, "peldevex");

    /** Persisted and synced to every client. */
    static final Supplier<AttachmentType<KnockdownData>> PLAYER_KNOCKDOWN = ATTACHMENT_TYPES
            .register("player_knockdown", () -> AttachmentType.builder(() -> KnockdownData.STANDING)
                    .serialize(KnockdownData.CODEC)
                    .sync((holder, recipient) -> true, KnockdownData.STREAM_CODEC)
                    .build());

    private KnockdownAttachments() {
    }

    /**
     * This must be called with the mod event bus during startup, or PLAYER_KNOCKDOWN never
     * resolves to a registered type.
     */
    public static void register(IEventBus modEventBus) {
        ATTACHMENT_TYPES.register(modEventBus);
    }
}
