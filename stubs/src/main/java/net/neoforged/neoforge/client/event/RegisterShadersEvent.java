// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.event.RegisterShadersEvent: a plain replacement written from this mod's callers.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Collects mod core shaders, each with the callback that receives it once loaded. */
public class RegisterShadersEvent extends Event implements IModBusEvent {
    private final ResourceProvider resourceProvider;
    private final List<Registration> shaders = new ArrayList<>();

    public RegisterShadersEvent(ResourceProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    public ResourceProvider getResourceProvider() {
        return resourceProvider;
    }

    public void registerShader(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) {
        shaders.add(new Registration(shader, onLoaded));
    }

    public List<Registration> getShaders() {
        return Collections.unmodifiableList(shaders);
    }

    public record Registration(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) {
    }
}
