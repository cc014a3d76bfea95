/*
 * Wraps one boolean saying whether the load-data/new-scan prompt should be shown. Encode writes it
 * as a single boolean and decode reads it back, so both must stay in step.
 */
package com.eldedor.explosionoverhaul;

import net.minecraft.class_2540;

// Packet carrying whether to show the load data/new scan prompt.
public class ScanLoadPromptPacket {
    private final boolean showPrompt;
    
    public ScanLoadPromptPacket(boolean showPrompt) {
        this.showPrompt = showPrompt;
    }
    
    public static void encode(ScanLoadPromptPacket msg, class_2540 buf) {
        buf.writeBoolean(msg.showPrompt);
    }
    
    public static ScanLoadPromptPacket decode(class_2540 buf) {
        return new ScanLoadPromptPacket(buf.readBoolean());
    }
    
    public boolean shouldShowPrompt() {
        return showPrompt;
    }
}
