package com.eldedor.explosionoverhaul;

import net.minecraft.class_2540;

/**
 * Simple packet telling a client whether to show the prompt asking
 * if they want to start chunk scanning.
 */
public class ScanPromptPacket {
    private final boolean showPrompt;

    public ScanPromptPacket(boolean showPrompt) {
        this.showPrompt = showPrompt;
    }

    public static void encode(ScanPromptPacket msg, class_2540 buf) {
        // The payload is one boolean; decode must read exactly what encode writes.
        buf.writeBoolean(msg.showPrompt);
    }

    public static ScanPromptPacket decode(class_2540 buf) {
        return new ScanPromptPacket(buf.readBoolean());
    }

    public boolean shouldShowPrompt() {
        return showPrompt;
    }

}
