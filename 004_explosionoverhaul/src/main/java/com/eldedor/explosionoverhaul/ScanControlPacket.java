/*
 * Carries one boolean, written and read by encode and decode, that handleServer uses to start or
 * cancel BlockIndexManager's manual scan.
 */
package com.eldedor.explosionoverhaul;

import net.minecraft.class_2540;
import net.minecraft.class_3222;

public class ScanControlPacket {
    private final boolean startScan;

    public ScanControlPacket(boolean startScan) {
        this.startScan = startScan;
    }

    public static void encode(ScanControlPacket msg, class_2540 buf) {
        buf.writeBoolean(msg.startScan);
    }

    public static ScanControlPacket decode(class_2540 buf) {
        return new ScanControlPacket(buf.readBoolean());
    }

    /**
     * Drops the request without a reply when BlockIndexManager does not authorize the player.
     * Otherwise true starts a manual scan and false cancels it.
     */
    public static void handleServer(ScanControlPacket msg, class_3222 player) {
        if (!BlockIndexManager.isPlayerAuthorized(player)) {
            return;
        }
        if (msg.startScan) {
            BlockIndexManager.startManualScan();
        } else {
            BlockIndexManager.cancelManualScan();
        }
    }

    public boolean shouldStartScan() {
        return startScan;
    }
}
