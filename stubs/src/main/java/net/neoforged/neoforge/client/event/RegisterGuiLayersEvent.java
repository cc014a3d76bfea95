// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.event.RegisterGuiLayersEvent: a plain replacement written from this mod's callers.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Collects HUD layers; the list is in drawing order (later entries are drawn on top). */
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final List<Layer> layers = new ArrayList<>();

    public RegisterGuiLayersEvent() {
    }

    /**
     * Only registerAboveAll exists here. NeoForge's event also has registerBelowAll, registerAbove
     * and registerBelow.
     */
    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        checkUnique(id);
        layers.add(new Layer(id, layer));
    }

    public List<Layer> getLayers() {
        return Collections.unmodifiableList(layers);
    }

    private void checkUnique(ResourceLocation id) {
        for (Layer existing : layers) {
            if (existing.id().equals(id)) {
                throw new IllegalArgumentException("GUI layer already registered: " + id);
            }
        }
    }

    public record Layer(ResourceLocation id, LayeredDraw.Layer layer) {
    }
}
