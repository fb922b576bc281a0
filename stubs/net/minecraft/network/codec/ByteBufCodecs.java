// Stand-in for Minecraft's ByteBufCodecs: stream codecs for plain values, collections and codec-backed values.
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((b, v) -> b.writeByte(v), ByteBuf::readByte);
    StreamCodec<ByteBuf, Short> SHORT = StreamCodec.of((b, v) -> b.writeShort(v), ByteBuf::readShort);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(FriendlyByteBuf::writeVarLong, FriendlyByteBuf::readVarLong);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    StreamCodec<ByteBuf, byte[]> BYTE_ARRAY = StreamCodec.of((b, v) -> {
        FriendlyByteBuf.writeVarInt(b, v.length);
        b.writeBytes(v);
    }, b -> {
        byte[] bytes = new byte[FriendlyByteBuf.readVarInt(b)];
        b.readBytes(bytes);
        return bytes;
    });
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);
    StreamCodec<ByteBuf, Tag> TAG = StreamCodec.of(FriendlyByteBuf::writeNbt, FriendlyByteBuf::readNbt);
    /**
     * A tag that is not a compound decodes here as an empty CompoundTag, where the game's codec
     * throws a DecoderException.
     */
    StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = TAG.map(t -> t instanceof CompoundTag c ? c : new CompoundTag(), c -> c);
    StreamCodec<ByteBuf, Vector3f> VECTOR3F = StreamCodec.of((b, v) -> {
        b.writeFloat(v.x());
        b.writeFloat(v.y());
        b.writeFloat(v.z());
    }, b -> new Vector3f(b.readFloat(), b.readFloat(), b.readFloat()));
    StreamCodec<ByteBuf, Quaternionf> QUATERNIONF = StreamCodec.of((b, q) -> {
        b.writeFloat(q.x());
        b.writeFloat(q.y());
        b.writeFloat(q.z());
        b.writeFloat(q.w());
    }, b -> new Quaternionf(b.readFloat(), b.readFloat(), b.readFloat(), b.readFloat()));

    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((b, s) -> FriendlyByteBuf.writeUtf(b, s, maxLength), b -> FriendlyByteBuf.readUtf(b, maxLength));
    }

    static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return StreamCodec.of((b, v) -> {
            b.writeBoolean(v.isPresent());
            v.ifPresent(x -> codec.encode(b, x));
        }, b -> b.readBoolean() ? Optional.of(codec.decode(b)) : Optional.empty());
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(
            IntFunction<C> factory, StreamCodec<? super B, V> element, int maxSize) {
        return StreamCodec.of((b, c) -> {
            if (c.size() > maxSize) throw new IllegalStateException("Collection too big: " + c.size() + " > " + maxSize);
            FriendlyByteBuf.writeVarInt(b, c.size());
            for (V v : c) element.encode(b, v);
        }, b -> {
            int size = FriendlyByteBuf.readVarInt(b);
            if (size > maxSize) throw new IllegalStateException("Collection too big: " + size + " > " + maxSize);
            // The new collection gets the full size read from the buffer as its initial capacity,
            // while the game caps that capacity at 65536, as the map codec below does.
            C c = factory.apply(size);
            for (int i = 0; i < size; i++) c.add(element.decode(b));
            return c;
        });
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(
            IntFunction<C> factory, StreamCodec<? super B, V> element) {
        return collection(factory, element, Integer.MAX_VALUE);
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec.CodecOperation<B, V, C> collection(IntFunction<C> factory) {
        return codec -> collection(factory, codec);
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> collection(ArrayList::new, codec);
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return codec -> collection(ArrayList::new, codec, maxSize);
    }

    static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(
            IntFunction<? extends M> factory, StreamCodec<? super B, K> keys, StreamCodec<? super B, V> values) {
        return map(factory, keys, values, Integer.MAX_VALUE);
    }

    static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(
            IntFunction<? extends M> factory, StreamCodec<? super B, K> keys, StreamCodec<? super B, V> values, int maxSize) {
        return StreamCodec.of((b, m) -> {
            if (m.size() > maxSize) throw new IllegalStateException("Map too big: " + m.size() + " > " + maxSize);
            FriendlyByteBuf.writeVarInt(b, m.size());
            m.forEach((k, v) -> {
                keys.encode(b, k);
                values.encode(b, v);
            });
        }, b -> {
            int size = FriendlyByteBuf.readVarInt(b);
            if (size > maxSize) throw new IllegalStateException("Map too big: " + size + " > " + maxSize);
            M m = factory.apply(Math.min(size, 65536));
            for (int i = 0; i < size; i++) {
                K k = keys.decode(b);
                V v = values.decode(b);
                m.put(k, v);
            }
            return m;
        });
    }

    static <T> StreamCodec<ByteBuf, T> idMapper(IntFunction<T> byId, ToIntFunction<T> toId) {
        return StreamCodec.of((b, v) -> FriendlyByteBuf.writeVarInt(b, toId.applyAsInt(v)),
                b -> byId.apply(FriendlyByteBuf.readVarInt(b)));
    }

    /** A value carried as NBT, through the codec. */
    static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) {
        return StreamCodec.of((b, v) -> FriendlyByteBuf.writeNbt(b, codec.encodeStart(NbtOps.INSTANCE, v).getOrThrow()),
                b -> codec.parse(NbtOps.INSTANCE, FriendlyByteBuf.readNbt(b)).getOrThrow());
    }

    static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        // The buffer's registries go unused: values are read and written through plain NbtOps,
        // while the game builds RegistryOps from the buffer's registry access.
        StreamCodec<ByteBuf, T> plain = fromCodec(codec);
        return StreamCodec.of(plain::encode, plain::decode);
    }
}
