// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.Gui: a plain replacement written from this mod's callers.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * The in-game HUD; here it keeps the action-bar (overlay) message and the chat lines.
 */
public class Gui {
    private final Minecraft minecraft;
    private Component overlayMessageString;
    private int overlayMessageTime;
    private boolean animateOverlayMessageColor;
    private final List<Component> chat = new ArrayList<>();

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setOverlayMessage(Component message, boolean animateColor) {
        this.overlayMessageString = message;
        this.overlayMessageTime = 60;
        this.animateOverlayMessageColor = animateColor;
    }

    public Component getOverlayMessage() {
        return this.overlayMessageTime > 0 ? this.overlayMessageString : null;
    }

    /**
     * The game keeps chat in its ChatComponent, not in Gui.
     */
    public void addChatMessage(Component message) {
        this.chat.add(message);
    }

    public List<Component> getChatMessages() {
        return this.chat;
    }

    public void tick() {
        if (this.overlayMessageTime > 0) {
            this.overlayMessageTime--;
        }
    }
}
