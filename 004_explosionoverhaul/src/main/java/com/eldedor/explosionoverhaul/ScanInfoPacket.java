package com.eldedor.explosionoverhaul;

import net.minecraft.class_2540;

// Packet carrying whether to show or hide the scan information window.
public class ScanInfoPacket {
    private final boolean show;
    
    public ScanInfoPacket(boolean show) {
        this.show = show;
    }
    
    /**
     * Writes one boolean byte. decode must read exactly this single value, in the same order.
     */
    public void encode(class_2540 buf) {
        buf.writeBoolean(show);
    }
    
    public static ScanInfoPacket decode(class_2540 buf) {
        boolean show = buf.readBoolean();
        return new ScanInfoPacket(show);
    }
    
    public boolean shouldShow() {
        return show;
    }
}
