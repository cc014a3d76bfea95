// Stand-in for Minecraft 1.21.1's net.minecraft.network.FriendlyByteBuf: a plain replacement written from this mod's callers.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.resources.ResourceLocation;

/** Reads and writes the payload fields over a real netty ByteBuf (big-endian numbers, VarInt/VarLong, UTF-8 strings). */
public class FriendlyByteBuf {
    private static final int DEFAULT_MAX_STRING_LENGTH = 32767;

    /**
     * Wraps a ByteBuf rather than being one, unlike Minecraft, whose FriendlyByteBuf extends
     * ByteBuf, so other ByteBuf calls go through unwrap().
     */
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    /** A buffer over a fresh growable heap ByteBuf. */
    public FriendlyByteBuf() {
        this(Unpooled.buffer());
    }

    /** The ByteBuf underneath. */
    public ByteBuf unwrap() {
        return source;
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    public FriendlyByteBuf writeInt(int value) {
        source.writeInt(value);
        return this;
    }

    public int readInt() {
        return source.readInt();
    }

    public FriendlyByteBuf writeFloat(float value) {
        source.writeFloat(value);
        return this;
    }

    public float readFloat() {
        return source.readFloat();
    }

    public FriendlyByteBuf writeDouble(double value) {
        source.writeDouble(value);
        return this;
    }

    public double readDouble() {
        return source.readDouble();
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int readVarInt() {
        int result = 0;
        int shift = 0;
        byte b;
        do {
            if (shift >= 35) {
                throw new IllegalStateException("VarInt too big");
            }
            b = source.readByte();
            result |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return result;
    }

    public FriendlyByteBuf writeVarLong(long value) {
        while ((value & ~0x7FL) != 0L) {
            source.writeByte((int) (value & 0x7FL) | 0x80);
            value >>>= 7;
        }
        source.writeByte((int) value);
        return this;
    }

    public long readVarLong() {
        long result = 0L;
        int shift = 0;
        byte b;
        do {
            if (shift >= 70) {
                throw new IllegalStateException("VarLong too big");
            }
            b = source.readByte();
            result |= (long) (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return result;
    }

    public FriendlyByteBuf writeUtf(String value) {
        return writeUtf(value, DEFAULT_MAX_STRING_LENGTH);
    }

    public FriendlyByteBuf writeUtf(String value, int maxLength) {
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("String too long (" + value.length() + " > " + maxLength + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public String readUtf() {
        return readUtf(DEFAULT_MAX_STRING_LENGTH);
    }

    public String readUtf(int maxLength) {
        int byteLength = readVarInt();
        // Bad lengths throw IllegalStateException here, unlike Minecraft, which throws netty's
        // DecoderException.
        if (byteLength < 0 || byteLength > maxLength * 3) {
            throw new IllegalStateException("Encoded string length " + byteLength + " is out of bounds for max " + maxLength);
        }
        if (byteLength > source.readableBytes()) {
            throw new IllegalStateException("Encoded string length " + byteLength + " exceeds readable bytes " + source.readableBytes());
        }
        String value = source.toString(source.readerIndex(), byteLength, StandardCharsets.UTF_8);
        source.skipBytes(byteLength);
        if (value.length() > maxLength) {
            throw new IllegalStateException("Decoded string too long (" + value.length() + " > " + maxLength + ")");
        }
        return value;
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) {
        return writeUtf(id.toString());
    }

    public ResourceLocation readResourceLocation() {
        String text = readUtf();
        // An empty namespace, as in ":stone", throws here, unlike Minecraft, which parses the text
        // and so gives minecraft:stone.
        int colon = text.indexOf(':');
        return colon < 0
                ? ResourceLocation.fromNamespaceAndPath("minecraft", text)
                : ResourceLocation.fromNamespaceAndPath(text.substring(0, colon), text.substring(colon + 1));
    }
}
