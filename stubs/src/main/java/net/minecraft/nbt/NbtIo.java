// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.NbtIo: a plain replacement written from this mod's callers.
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Reads and writes the binary NBT format: a root is a type byte, a name (modified UTF-8) and the payload;
 * numbers are big-endian. "Compressed" means gzip.
 */
public class NbtIo {
    private NbtIo() {
    }

    public static CompoundTag read(DataInput input) throws IOException {
        return read(input, NbtAccounter.unlimitedHeap());
    }

    public static CompoundTag read(DataInput input, NbtAccounter accounter) throws IOException {
        Tag tag = readUnnamedTag(input, accounter);
        if (tag instanceof CompoundTag compound) {
            return compound;
        }
        throw new IOException("Root tag must be a named compound tag");
    }

    public static CompoundTag read(Path file) throws IOException {
        if (!Files.exists(file)) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
            return read(in);
        }
    }

    public static CompoundTag readCompressed(InputStream input, NbtAccounter accounter) throws IOException {
        // The wrapping streams are never closed here, so the caller's stream stays open, unlike
        // Minecraft, which reads inside try-with-resources and so closes the decompressing stream
        // and the stream under it.
        DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(input)));
        return read(in, accounter);
    }

    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            return readCompressed(in, accounter);
        }
    }

    public static void write(CompoundTag tag, DataOutput output) throws IOException {
        writeUnnamedTag(tag, output);
    }

    public static void write(CompoundTag tag, Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(file)))) {
            write(tag, out);
        }
    }

    public static void writeCompressed(CompoundTag tag, OutputStream output) throws IOException {
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(output)));
        write(tag, out);
        out.flush();
        out.close();
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (OutputStream out = Files.newOutputStream(file)) {
            writeCompressed(tag, out);
        }
    }

    /** Writes a root: type byte, empty name, payload. */
    public static void writeUnnamedTag(Tag tag, DataOutput output) throws IOException {
        output.writeByte(tag.getId());
        if (tag.getId() != Tag.TAG_END) {
            output.writeUTF("");
            tag.write(output);
        }
    }

    /** Reads a root: type byte, name (ignored), payload. */
    public static Tag readUnnamedTag(DataInput input, NbtAccounter accounter) throws IOException {
        byte type = input.readByte();
        if (type == Tag.TAG_END) {
            return EndTag.INSTANCE;
        }
        input.readUTF();
        return readPayload(type, input, accounter);
    }

    /** Reads the payload of a tag of the given type id. */
    public static Tag readPayload(byte type, DataInput input, NbtAccounter accounter) throws IOException {
        switch (type) {
            case Tag.TAG_END:
                return EndTag.INSTANCE;
            case Tag.TAG_BYTE:
                accounter.accountBytes(9);
                return ByteTag.valueOf(input.readByte());
            case Tag.TAG_SHORT:
                accounter.accountBytes(10);
                return ShortTag.valueOf(input.readShort());
            case Tag.TAG_INT:
                accounter.accountBytes(12);
                return IntTag.valueOf(input.readInt());
            case Tag.TAG_LONG:
                accounter.accountBytes(16);
                return LongTag.valueOf(input.readLong());
            case Tag.TAG_FLOAT:
                accounter.accountBytes(12);
                return FloatTag.valueOf(input.readFloat());
            case Tag.TAG_DOUBLE:
                accounter.accountBytes(16);
                return DoubleTag.valueOf(input.readDouble());
            case Tag.TAG_BYTE_ARRAY: {
                int length = checkLength(input.readInt());
                accounter.accountBytes(24L + length);
                byte[] data = new byte[length];
                input.readFully(data);
                return new ByteArrayTag(data);
            }
            case Tag.TAG_STRING: {
                String s = input.readUTF();
                accounter.accountBytes(36L + 2L * s.length());
                return StringTag.valueOf(s);
            }
            case Tag.TAG_LIST: {
                accounter.pushDepth();
                try {
                    byte elementType = input.readByte();
                    int length = checkLength(input.readInt());
                    if (elementType == Tag.TAG_END && length > 0) {
                        throw new IOException("Missing type on ListTag");
                    }
                    accounter.accountBytes(37L + 4L * length);
                    List<Tag> list = new ArrayList<>(Math.min(length, 1024));
                    for (int i = 0; i < length; i++) {
                        list.add(readPayload(elementType, input, accounter));
                    }
                    return new ListTag(list, length == 0 ? Tag.TAG_END : elementType);
                } finally {
                    accounter.popDepth();
                }
            }
            case Tag.TAG_COMPOUND: {
                accounter.pushDepth();
                try {
                    accounter.accountBytes(48);
                    Map<String, Tag> map = new LinkedHashMap<>();
                    byte childType;
                    while ((childType = input.readByte()) != Tag.TAG_END) {
                        String key = input.readUTF();
                        accounter.accountBytes(36L + 2L * key.length());
                        Tag child = readPayload(childType, input, accounter);
                        if (map.put(key, child) == null) {
                            accounter.accountBytes(36);
                        }
                    }
                    return new CompoundTag(map);
                } finally {
                    accounter.popDepth();
                }
            }
            case Tag.TAG_INT_ARRAY: {
                int length = checkLength(input.readInt());
                accounter.accountBytes(24L + 4L * length);
                int[] data = new int[length];
                for (int i = 0; i < length; i++) {
                    data[i] = input.readInt();
                }
                return new IntArrayTag(data);
            }
            case Tag.TAG_LONG_ARRAY: {
                int length = checkLength(input.readInt());
                accounter.accountBytes(24L + 8L * length);
                long[] data = new long[length];
                for (int i = 0; i < length; i++) {
                    data[i] = input.readLong();
                }
                return new LongArrayTag(data);
            }
            default:
                throw new IOException("Invalid tag id: " + type);
        }
    }

    private static int checkLength(int length) throws IOException {
        if (length < 0) {
            throw new IOException("Negative length in NBT: " + length);
        }
        return length;
    }
}
