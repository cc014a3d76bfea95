// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.LayeredDraw: a plain replacement written from this mod's callers.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;

/**
 * An ordered list of HUD layers, drawn bottom to top.
 */
public class LayeredDraw {
    private final List<Layer> layers = new ArrayList<>();

    public LayeredDraw add(Layer layer) {
        this.layers.add(layer);
        return this;
    }

    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        for (Layer layer : this.layers) {
            layer.render(guiGraphics, deltaTracker);
        }
    }

    public interface Layer {
        void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker);
    }
}
