// Stand-in for Minecraft's NbtIo: the binary NBT format, plain and gzip-compressed.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {
    }

    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        try (DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)))) {
            return read(data, accounter);
        }
    }

    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (InputStream in = Files.newInputStream(path)) {
            return readCompressed(in, accounter);
        }
    }

    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        try (DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)))) {
            write(tag, data);
        }
    }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (OutputStream out = Files.newOutputStream(path)) {
            writeCompressed(tag, out);
        }
    }

    public static CompoundTag read(DataInput in) throws IOException {
        return read(in, NbtAccounter.unlimitedHeap());
    }

    public static CompoundTag read(DataInput in, NbtAccounter accounter) throws IOException {
        if (readUnnamed(in, accounter) instanceof CompoundTag c) return c;
        throw new IOException("Root tag must be a named compound tag");
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        writeUnnamedTag(tag, out);
    }

    /** A root tag with its id and an (empty or ignored) name. */
    public static Tag readUnnamed(DataInput in, NbtAccounter accounter) throws IOException {
        byte id = in.readByte();
        if (id == Tag.TAG_END) return EndTag.INSTANCE;
        in.readUTF();
        return readPayload(in, id, accounter, 0);
    }

    public static void writeUnnamedTag(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        if (tag.getId() != Tag.TAG_END) {
            out.writeUTF("");
            tag.write(out);
        }
    }

    /** A tag with its id and no name (the network form). */
    public static Tag readAnyTag(DataInput in) throws IOException {
        byte id = in.readByte();
        if (id == Tag.TAG_END) return EndTag.INSTANCE;
        return readPayload(in, id, NbtAccounter.unlimitedHeap(), 0);
    }

    public static void writeAnyTag(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        if (tag.getId() != Tag.TAG_END) tag.write(out);
    }

    /**
     * Only raw payload sizes are charged here, such as 1 for a byte and 4 per int. Minecraft also
     * charges a fixed overhead for each tag, so a given quota admits more data in this stub.
     */
    static Tag readPayload(DataInput in, byte id, NbtAccounter accounter, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        switch (id) {
            case Tag.TAG_END:
                return EndTag.INSTANCE;
            case Tag.TAG_BYTE:
                accounter.accountBytes(1);
                return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT:
                accounter.accountBytes(2);
                return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT:
                accounter.accountBytes(4);
                return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG:
                accounter.accountBytes(8);
                return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT:
                accounter.accountBytes(4);
                return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE:
                accounter.accountBytes(8);
                return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_BYTE_ARRAY: {
                int n = in.readInt();
                accounter.accountBytes(n);
                byte[] a = new byte[n];
                in.readFully(a);
                return new ByteArrayTag(a);
            }
            case Tag.TAG_STRING: {
                String s = in.readUTF();
                accounter.accountBytes(2L * s.length());
                return StringTag.valueOf(s);
            }
            // Minecraft rejects a non-empty list whose element type is END ("Missing type on
            // ListTag") and charges for the list before reading it. This stub does neither, so
            // such input yields n EndTags.
            case Tag.TAG_LIST: {
                byte type = in.readByte();
                int n = in.readInt();
                List<Tag> list = new ArrayList<>();
                for (int i = 0; i < n; i++) list.add(readPayload(in, type, accounter, depth + 1));
                return new ListTag(list, n == 0 ? Tag.TAG_END : type);
            }
            case Tag.TAG_COMPOUND: {
                Map<String, Tag> map = new HashMap<>();
                byte type;
                while ((type = in.readByte()) != Tag.TAG_END) {
                    String key = in.readUTF();
                    map.put(key, readPayload(in, type, accounter, depth + 1));
                }
                return new CompoundTag(map);
            }
            case Tag.TAG_INT_ARRAY: {
                int n = in.readInt();
                accounter.accountBytes(4L * n);
                int[] a = new int[n];
                for (int i = 0; i < n; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LONG_ARRAY: {
                int n = in.readInt();
                accounter.accountBytes(8L * n);
                long[] a = new long[n];
                for (int i = 0; i < n; i++) a[i] = in.readLong();
                return new LongArrayTag(a);
            }
            default:
                throw new IOException("Invalid tag id: " + id);
        }
    }
}
