/*
 * Defines a bus event carrying the GuiGraphics to draw with and an overlay id wrapped in an
 * Overlay record. The base class is abstract with a protected constructor, so Post is the only
 * event this code can create.
 */
package com.eldedor.explosionoverhaul.client.compat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public abstract class RenderGuiOverlayEvent extends Event {

    private final GuiGraphics guiGraphics;
    private final Overlay overlay;

    protected RenderGuiOverlayEvent(GuiGraphics guiGraphics, ResourceLocation overlayId) {
        this.guiGraphics = guiGraphics;
        // The id is wrapped once here, so getOverlay returns the same Overlay instance on every
        // call.
        this.overlay = new Overlay(overlayId);
    }

    public GuiGraphics getGuiGraphics() {
        return guiGraphics;
    }

    public Overlay getOverlay() {
        return overlay;
    }

    public static final class Post extends RenderGuiOverlayEvent {
        public Post(GuiGraphics guiGraphics, ResourceLocation overlayId) {
            super(guiGraphics, overlayId);
        }
    }

    public record Overlay(ResourceLocation id) {}
}
