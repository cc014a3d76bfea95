// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.platform.Window: a plain replacement written from this mod's callers.
package com.mojang.blaze3d.platform;

/**
 * The game window: a size and a GUI scale, no real window.
 */
public class Window {
    private int width;
    private int height;
    private double guiScale = 1.0;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public long getWindow() {
        return 0L;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getGuiScaledWidth() {
        int scaled = (int) (this.width / this.guiScale);
        return this.width / this.guiScale > scaled ? scaled + 1 : scaled;
    }

    public int getGuiScaledHeight() {
        int scaled = (int) (this.height / this.guiScale);
        return this.height / this.guiScale > scaled ? scaled + 1 : scaled;
    }
}
