// Stand-in for NeoForge's AttachmentHolder: attachments kept in a map, with save/load through the types' codecs and sync copies through their stream codecs.
package net.neoforged.neoforge.attachment;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import io.netty.buffer.Unpooled;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class AttachmentHolder implements IAttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new LinkedHashMap<>();
    private final Set<AttachmentType<?>> changedSynced = Collections.newSetFromMap(new IdentityHashMap<>());

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        T value = (T) attachments.get(type);
        if (value == null) {
            value = type.createDefault();
            attachments.put(type, value);
        }
        return value;
    }

    @Override
    public boolean hasData(AttachmentType<?> type) {
        return attachments.containsKey(type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) {
        if (type.isSynced()) {
            changedSynced.add(type);
        }
        return (T) attachments.put(type, data);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T removeData(AttachmentType<T> type) {
        if (type.isSynced() && attachments.containsKey(type)) {
            changedSynced.add(type);
        }
        return (T) attachments.remove(type);
    }

    /** The synced types set or removed since the last call; the client mirror copies these. */
    public Set<AttachmentType<?>> takeChangedSyncedAttachments() {
        Set<AttachmentType<?>> changed = new LinkedHashSet<>(changedSynced);
        changedSynced.clear();
        return changed;
    }

    /** The synced types this holder has a value for; a new client copy is sent all of them. */
    public Set<AttachmentType<?>> heldSyncedAttachments() {
        Set<AttachmentType<?>> held = new LinkedHashSet<>();
        for (AttachmentType<?> type : attachments.keySet()) {
            if (type.isSynced()) {
                held.add(type);
            }
        }
        return held;
    }

    /**
     * Copies one synced attachment to a client-side holder as the real sync would: the value is
     * encoded with the type's stream codec and decoded on the other side. Does nothing when the
     * type is not synced or its predicate does not send it to {@code recipient}; a removed value
     * is removed on the other side too.
     */
    public <T> void syncAttachmentTo(AttachmentType<T> type, AttachmentHolder target, ServerPlayer recipient,
            RegistryAccess registryAccess) {
        if (!type.isSynced() || !type.syncPredicate().test(this, recipient)) {
            return;
        }
        if (!hasData(type)) {
            target.removeData(type);
            return;
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess);
        type.streamCodec().encode(buf, getData(type));
        target.setData(type, type.streamCodec().decode(buf));
    }

    /**
     * Saves every attachment whose type has a serializer, under the type's registry id; null when
     * there is nothing to save. The registries are not needed by the codecs the mod uses.
     */
    public CompoundTag serializeAttachments(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<AttachmentType<?>, Object> entry : attachments.entrySet()) {
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(entry.getKey());
            Tag saved = save(entry.getKey(), entry.getValue());
            if (id != null && saved != null) {
                tag.put(id.toString(), saved);
            }
        }
        return tag.isEmpty() ? null : tag;
    }

    /** Loads attachments saved by serializeAttachments; unknown ids are skipped. */
    public void deserializeAttachments(HolderLookup.Provider registries, CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(key));
            if (type != null && type.serializer() != null) {
                load(type, tag.get(key));
            }
        }
    }

    /** Copies the copy-on-death attachments to the holder that replaces this one (a respawned player). */
    public void copyAttachmentsOnDeath(AttachmentHolder target) {
        for (Map.Entry<AttachmentType<?>, Object> entry : attachments.entrySet()) {
            if (entry.getKey().copyOnDeath()) {
                target.load(entry.getKey(), save(entry.getKey(), entry.getValue()));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Tag save(AttachmentType<T> type, Object value) {
        if (type.serializer() == null) {
            return null;
        }
        return type.serializer().encodeStart(NbtOps.INSTANCE, (T) value).getOrThrow();
    }

    private <T> void load(AttachmentType<T> type, Tag tag) {
        if (tag != null) {
            setData(type, type.serializer().parse(NbtOps.INSTANCE, tag).getOrThrow());
        }
    }
}
