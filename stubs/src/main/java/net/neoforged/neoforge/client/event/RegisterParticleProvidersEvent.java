// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent: a plain replacement written from this mod's callers.
package net.neoforged.neoforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Collects particle providers: sprite-set ones (built once the particle's sprites are loaded) and
 * special ones (no sprites), each keyed by particle type.
 */
public class RegisterParticleProvidersEvent extends Event implements IModBusEvent {
    private final Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> spriteSets = new LinkedHashMap<>();
    private final Map<ParticleType<?>, ParticleProvider<?>> specials = new LinkedHashMap<>();

    public RegisterParticleProvidersEvent() {
    }

    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, ParticleEngine.SpriteParticleRegistration<T> registration) {
        spriteSets.put(type, registration);
        specials.remove(type);
    }

    public <T extends ParticleOptions> void registerSpecial(ParticleType<T> type, ParticleProvider<T> provider) {
        specials.put(type, provider);
        spriteSets.remove(type);
    }

    public Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> getSpriteSets() {
        return Collections.unmodifiableMap(spriteSets);
    }

    public Map<ParticleType<?>, ParticleProvider<?>> getSpecials() {
        return Collections.unmodifiableMap(specials);
    }
}
