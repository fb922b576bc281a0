/*
 * Holds a deferred register for attachment types; STATE is queued on it when the class loads and
 * resolves only after register attaches it to the mod event bus.
 */
package com.peldevex.martial;

import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Registers the blood-crystal state as an attachment that is synced to clients. */
public final class BloodCrystalAttachments {
    private static final DeferredRegister<AttachmentType<?>> TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "peldevex");

    /**
     * The sync predicate returns true for every holder and recipient, so updates go to all
     * recipients; a holder with nothing stored reads EMPTY.
     */
    public static final Supplier<AttachmentType<BloodCrystalState>> STATE = TYPES.register(
            "blood_crystal_state",
            () -> AttachmentType.builder(() -> BloodCrystalState.EMPTY)
                    .sync((holder, recipient) -> true, BloodCrystalState.STREAM_CODEC)
                    .build()
    );

    private BloodCrystalAttachments() {}

    public static void register(IEventBus modBus) {
        TYPES.register(modBus);
    }
}
