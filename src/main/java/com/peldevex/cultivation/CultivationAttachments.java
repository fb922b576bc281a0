package com.peldevex.cultivation;

import com.peldevex.cultivation.inner.InnerSession;

import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Attachment types for cultivation. */
public final class CultivationAttachments {

    private static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "peldevex");

    /** Realm and stage: saved, kept through death, synced to the owner. */
    static final Supplier<AttachmentType<CultivationData>> PLAYER_CULTIVATION = ATTACHMENT_TYPES.register(
            "player_cultivation", () -> AttachmentType.builder(CultivationData::initial)
                    .serialize(CultivationData.CODEC)
                    .copyOnDeath()
                    .sync((holder, recipient) -> holder == recipient, CultivationData.STREAM_CODEC)
                    .build());

    /** Toxicity, daily condensation, failures and missions: saved, kept through death, synced to the owner. */
    static final Supplier<AttachmentType<CultivationJournal>> PLAYER_JOURNAL = ATTACHMENT_TYPES.register(
            "player_journal", () -> AttachmentType.builder(() -> CultivationJournal.EMPTY)
                    .serialize(CultivationJournal.CODEC)
                    .copyOnDeath()
                    .sync((holder, recipient) -> holder == recipient, CultivationJournal.STREAM_CODEC)
                    .build());

    /** The visible aura, refreshed by the server and synced to every client (others' auras are drawn). */
    public static final Supplier<AttachmentType<AuraState>> PLAYER_AURA = ATTACHMENT_TYPES.register(
            "player_aura", () -> AttachmentType.builder(() -> AuraState.NONE)
                    .sync((holder, recipient) -> true, AuraState.STREAM_CODEC)
                    .build());

    /** Known and practised methods: saved, kept through death, synced to the owner. */
    public static final Supplier<AttachmentType<MethodData>> PLAYER_METHOD = ATTACHMENT_TYPES.register(
            "player_method", () -> AttachmentType.builder(() -> MethodData.INITIAL)
                    .serialize(MethodData.CODEC)
                    .copyOnDeath()
                    .sync((holder, recipient) -> holder == recipient, MethodData.STREAM_CODEC)
                    .build());

    /** The inner-world visit under way, saved so a logout inside can be resolved on login. */
    public static final Supplier<AttachmentType<InnerSession>> PLAYER_INNER_SESSION = ATTACHMENT_TYPES.register(
            "player_inner_session", () -> AttachmentType.builder(() -> InnerSession.NONE)
                    .serialize(InnerSession.CODEC)
                    .build());

    /** Whether the aura's pressure is released; off again after a relog. */
    public static final Supplier<AttachmentType<Boolean>> PLAYER_PRESSURE_RELEASED = ATTACHMENT_TYPES.register(
            "player_pressure_released", () -> AttachmentType.builder(() -> false).build());

    private CultivationAttachments() {
    }

    public static void register(IEventBus modEventBus) {
        ATTACHMENT_TYPES.register(modEventBus);
    }
}
