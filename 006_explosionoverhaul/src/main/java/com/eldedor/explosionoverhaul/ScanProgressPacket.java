/*
 * Carries a snapshot of scan progress to ScanProgressHUD: the chunk total, the scanned count,
 * completion and the three block counters. handle passes these unchanged to updateProgress inside
 * enqueued work. The buffer constructor reads the fields in exactly the order encode writes them,
 * five ints and one boolean, so adding or reordering a field means changing both.
 */
package com.eldedor.explosionoverhaul;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet for updating scan progress on the HUD
 */
public class ScanProgressPacket {
    private final int totalChunks;
    private final int scannedChunks;
    private final boolean isComplete;
    private final int lampsFound;
    private final int dripstonesFound;
    private final int glassBlocksFound;
    
    public ScanProgressPacket(int totalChunks, int scannedChunks, boolean isComplete,
                             int lampsFound, int dripstonesFound, int glassBlocksFound) {
        this.totalChunks = totalChunks;
        this.scannedChunks = scannedChunks;
        this.isComplete = isComplete;
        this.lampsFound = lampsFound;
        this.dripstonesFound = dripstonesFound;
        this.glassBlocksFound = glassBlocksFound;
    }

    /**
     * The read order is int, int, boolean, int, int, int; the boolean sits third, between the
     * chunk counts and the block counts.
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
        buffer.writeInt(totalChunks);
        buffer.writeInt(scannedChunks);
        buffer.writeBoolean(isComplete);
        buffer.writeInt(lampsFound);
        buffer.writeInt(dripstonesFound);
        buffer.writeInt(glassBlocksFound);
    }
    
    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // updateProgress resets the HUD when block indexing is disabled in Config or when
            // totalChunks is 0. When a packet flips isComplete to true with totalChunks above 0,
            // it starts the 4000 ms hide delay.
            ScanProgressHUD.updateProgress(totalChunks, scannedChunks, isComplete, lampsFound, dripstonesFound, glassBlocksFound);
        });
        context.setPacketHandled(true);
    }
    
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
