/*
 * Holds an unchangeable snapshot of scan progress: chunk totals, a completion flag and three
 * block-discovery counts. The buffer constructor reads the fields in exactly the order encode
 * writes them: total, scanned, complete, lamps, dripstones, glass. Changing the order on one side
 * without the other would put values into the wrong fields.
 */
package com.eldedor.explosionoverhaul;

import net.minecraft.class_2540;

// Packet carrying scan progress for the HUD display.
// Contains totalChunks, scannedChunks, completion status, and block discovery counts.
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
     * Nothing is range-checked, so a negative count or scanned greater than total passes through
     * unchanged.
     */
    public ScanProgressPacket(class_2540 buffer) {
        this.totalChunks = buffer.readInt();
        this.scannedChunks = buffer.readInt();
        this.isComplete = buffer.readBoolean();
        this.lampsFound = buffer.readInt();
        this.dripstonesFound = buffer.readInt();
        this.glassBlocksFound = buffer.readInt();
    }
    
    /**
     * Writes five 4-byte ints and one 1-byte boolean, 21 bytes in total, which must match the read
     * order in the buffer constructor.
     */
    public void encode(class_2540 buffer) {
        buffer.writeInt(totalChunks);
        buffer.writeInt(scannedChunks);
        buffer.writeBoolean(isComplete);
        buffer.writeInt(lampsFound);
        buffer.writeInt(dripstonesFound);
        buffer.writeInt(glassBlocksFound);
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
