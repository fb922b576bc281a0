// Stand-in for NeoForge's AttachmentType: how one kind of attachment is made, saved, kept on death and synced to clients.
package net.neoforged.neoforge.attachment;

import java.util.function.BiPredicate;
import java.util.function.Supplier;

import com.mojang.serialization.Codec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;

public final class AttachmentType<T> {
    private final Supplier<T> defaultValue;
    private final Codec<T> serializer;
    private final boolean copyOnDeath;
    private final BiPredicate<IAttachmentHolder, ServerPlayer> syncPredicate;
    private final StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

    private AttachmentType(Builder<T> builder) {
        this.defaultValue = builder.defaultValue;
        this.serializer = builder.serializer;
        this.copyOnDeath = builder.copyOnDeath;
        this.syncPredicate = builder.syncPredicate;
        this.streamCodec = builder.streamCodec;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValue) {
        return new Builder<>(defaultValue);
    }

    /** A fresh default value. */
    public T createDefault() {
        return defaultValue.get();
    }

    /** The codec that saves the value, or null if the attachment is not saved. */
    public Codec<T> serializer() {
        return serializer;
    }

    public boolean copyOnDeath() {
        return copyOnDeath;
    }

    /** Which players are sent the value, or null if the attachment is not synced. */
    public BiPredicate<IAttachmentHolder, ServerPlayer> syncPredicate() {
        return syncPredicate;
    }

    /** The codec the value travels with when synced, or null if the attachment is not synced. */
    public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
        return streamCodec;
    }

    public boolean isSynced() {
        return streamCodec != null;
    }

    public static final class Builder<T> {
        private final Supplier<T> defaultValue;
        private Codec<T> serializer;
        private boolean copyOnDeath;
        private BiPredicate<IAttachmentHolder, ServerPlayer> syncPredicate;
        private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        private Builder(Supplier<T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        /** Saves the value with the holder, using the codec. */
        public Builder<T> serialize(Codec<T> codec) {
            this.serializer = codec;
            return this;
        }

        /** Keeps the value when a player is recreated after death (needs a serializer). */
        public Builder<T> copyOnDeath() {
            if (serializer == null) {
                throw new IllegalStateException("copyOnDeath requires a serializer");
            }
            this.copyOnDeath = true;
            return this;
        }

        /** Sends the value to the players the predicate accepts whenever it changes. */
        public Builder<T> sync(BiPredicate<IAttachmentHolder, ServerPlayer> predicate,
                StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
            this.syncPredicate = predicate;
            this.streamCodec = codec;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
