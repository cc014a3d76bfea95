/*
 * Carries a chunk-scan progress snapshot (chunk totals, a completion flag and three block counts)
 * to the client, where handle passes it unchanged to ScanProgressHUD.updateProgress. STREAM_CODEC
 * serializes through encode and deserializes through the buffer constructor, so those two must
 * list the six fields in the same order.
 */
package com.eldedor.explosionoverhaul;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public class ScanProgressPacket implements CustomPacketPayload {

    public static final Type<ScanProgressPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "scan_progress"));
    /**
     * The encoder calls the instance method encode and the decoder calls the FriendlyByteBuf
     * constructor. The wire form is five 4-byte ints plus one boolean byte, 21 bytes in all.
     */
    public static final StreamCodec<FriendlyByteBuf, ScanProgressPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            buf -> new ScanProgressPacket(buf)
    );

    private final int totalChunks;
    private final int scannedChunks;
    private final boolean isComplete;
    private final int lampsFound;
    private final int dripstonesFound;
    private final int glassBlocksFound;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public ScanProgressPacket(int totalChunks, int scannedChunks, boolean isComplete, int lampsFound, int dripstonesFound, int glassBlocksFound) {
        this.totalChunks = totalChunks;
        this.scannedChunks = scannedChunks;
        this.isComplete = isComplete;
        this.lampsFound = lampsFound;
        this.dripstonesFound = dripstonesFound;
        this.glassBlocksFound = glassBlocksFound;
    }

    /**
     * Reads the fields in exactly the order encode writes them: int, int, boolean, int, int, int.
     * Swapping any pair would shift every value read after it.
     */
    public ScanProgressPacket(FriendlyByteBuf buffer) {
        this.totalChunks = buffer.readInt();
        this.scannedChunks = buffer.readInt();
        this.isComplete = buffer.readBoolean();
        this.lampsFound = buffer.readInt();
        this.dripstonesFound = buffer.readInt();
        this.glassBlocksFound = buffer.readInt();
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeInt(this.totalChunks);
        buffer.writeInt(this.scannedChunks);
        buffer.writeBoolean(this.isComplete);
        buffer.writeInt(this.lampsFound);
        buffer.writeInt(this.dripstonesFound);
        buffer.writeInt(this.glassBlocksFound);
    }

    /**
     * Defers the HUD update through enqueueWork and marks the packet handled straight away. On the
     * client, a total of 0 makes updateProgress reset the HUD, and the first complete=true after
     * an incomplete one starts its four-second completion display.
     */
    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // Client-side handling
            ScanProgressHUD.updateProgress(totalChunks, scannedChunks, isComplete, lampsFound, dripstonesFound, glassBlocksFound);
        });
        context.setPacketHandled(true);
    }

    // Getters
    public int getTotalChunks() {
        return totalChunks;
    }

    public int getScannedChunks() {
        return scannedChunks;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public int getLampsFound() {
        return lampsFound;
    }

    public int getDripstonesFound() {
        return dripstonesFound;
    }

    public int getGlassBlocksFound() {
        return glassBlocksFound;
    }
}
