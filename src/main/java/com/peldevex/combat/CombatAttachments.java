package com.peldevex.combat;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Attachment types for combat mode. */
public final class CombatAttachments {

    private static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "peldevex");

    /** Off for a new player; synced to the owner, whose client shows the combat bar by it. */
    static final Supplier<AttachmentType<Boolean>> COMBAT_MODE = ATTACHMENT_TYPES.register("combat_mode",
            () -> AttachmentType.builder(() -> false)
                    .serialize(Codec.BOOL)
                    .sync((holder, recipient) -> holder == recipient, ByteBufCodecs.BOOL)
                    .build());

    private CombatAttachments() {
    }

    public static void register(IEventBus modEventBus) {
        ATTACHMENT_TYPES.register(modEventBus);
    }
}
