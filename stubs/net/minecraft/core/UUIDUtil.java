// Stand-in for Minecraft's UUIDUtil: UUID codecs (as four ints) and stream codec.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.StreamCodec;

import java.util.List;
import java.util.UUID;

public final class UUIDUtil {
    /**
     * Encodes a plain list of four ints; the real codec uses an int stream, which formats such as
     * NBT store as an int array, not as a list.
     */
    public static final Codec<UUID> CODEC = Codec.INT.listOf().comapFlatMap(
            l -> l.size() == 4 ? DataResult.success(uuidFromIntArray(new int[]{l.get(0), l.get(1), l.get(2), l.get(3)}))
                    : DataResult.error(() -> "Expected 4 ints for a UUID, got " + l),
            id -> {
                int[] a = uuidToIntArray(id);
                return List.of(a[0], a[1], a[2], a[3]);
            });
    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of(
            (buf, id) -> {
                buf.writeLong(id.getMostSignificantBits());
                buf.writeLong(id.getLeastSignificantBits());
            },
            buf -> new UUID(buf.readLong(), buf.readLong()));

    private UUIDUtil() {
    }

    public static UUID uuidFromIntArray(int[] a) {
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public static int[] uuidToIntArray(UUID id) {
        long most = id.getMostSignificantBits();
        long least = id.getLeastSignificantBits();
        return new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least};
    }
}
