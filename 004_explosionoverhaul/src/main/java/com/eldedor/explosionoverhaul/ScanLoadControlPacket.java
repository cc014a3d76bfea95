/*
 * Carries one boolean from client to server that chooses between loading existing block-index data
 * (true) and starting a fresh scan (false). Encode and decode each handle exactly one boolean and
 * must stay in step.
 */
package com.eldedor.explosionoverhaul;

import net.minecraft.class_2540;
import net.minecraft.class_3222;

public class ScanLoadControlPacket {
    private final boolean loadExisting;
    
    public ScanLoadControlPacket(boolean loadExisting) {
        this.loadExisting = loadExisting;
    }
    
    public static void encode(ScanLoadControlPacket msg, class_2540 buf) {
        buf.writeBoolean(msg.loadExisting);
    }
    
    public static ScanLoadControlPacket decode(class_2540 buf) {
        return new ScanLoadControlPacket(buf.readBoolean());
    }
    
    /**
     * Senders who are not authorized are dropped silently, with no reply and no change to scan
     * state.
     */
    public static void handleServer(ScanLoadControlPacket msg, class_3222 player) {
        // Verify permissions - only authorized players may control scanning
        if (!BlockIndexManager.isPlayerAuthorized(player)) return;
        
        if (msg.loadExisting) {
            BlockIndexManager.loadExistingData();
        } else {
            BlockIndexManager.startNewScan();
        }
    }
    
    public boolean shouldLoadExisting() {
        return loadExisting;
    }
}
