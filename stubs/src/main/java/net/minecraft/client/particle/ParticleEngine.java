// Stand-in for Minecraft 1.21.1's net.minecraft.client.particle.ParticleEngine: a plain replacement written from this mod's callers.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.util.RandomSource;

/**
 * Holds the particle providers (and the sprite set of each type), makes particles for
 * particle options and ticks the live ones, dropping the dead.
 */
public class ParticleEngine {
    private static final int MAX_PARTICLES = 16384;

    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final Map<ParticleType<?>, MutableSpriteSet> spriteSets = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final List<Particle> particlesToAdd = new ArrayList<>();
    private ClientLevel level;

    public void setLevel(ClientLevel level) {
        this.level = level;
        this.particles.clear();
        this.particlesToAdd.clear();
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        this.providers.put(type, provider);
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        MutableSpriteSet sprites = this.spriteSets.computeIfAbsent(type, t -> new MutableSpriteSet());
        this.providers.put(type, registration.create(sprites));
    }

    public MutableSpriteSet getSpriteSet(ParticleType<?> type) {
        return this.spriteSets.get(type);
    }

    public boolean hasProvider(ParticleType<?> type) {
        return this.providers.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) this.providers.get(options.getType());
        if (provider == null) {
            return null;
        }
        ClientLevel target = this.level;
        if (target == null && Minecraft.getInstance() != null) {
            target = Minecraft.getInstance().level;
        }
        Particle particle = provider.createParticle(options, target, x, y, z, xSpeed, ySpeed, zSpeed);
        if (particle != null) {
            this.add(particle);
        }
        return particle;
    }

    public void add(Particle particle) {
        this.particlesToAdd.add(particle);
    }

    public void tick() {
        Iterator<Particle> it = this.particles.iterator();
        while (it.hasNext()) {
            Particle particle = it.next();
            particle.tick();
            if (!particle.isAlive()) {
                it.remove();
            }
        }
        this.particles.addAll(this.particlesToAdd);
        this.particlesToAdd.clear();
        while (this.particles.size() > MAX_PARTICLES) {
            this.particles.remove(0);
        }
    }

    /** The live particles, oldest first (new ones join at the next tick). */
    public List<Particle> getParticles() {
        return this.particles;
    }

    public String countParticles() {
        return String.valueOf(this.particles.size() + this.particlesToAdd.size());
    }

    public void clearParticles() {
        this.particles.clear();
        this.particlesToAdd.clear();
    }

    /** Makes a type's provider from its sprite set. */
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    /** A sprite set whose sprites are filled in once the particle textures are loaded. */
    public static class MutableSpriteSet implements SpriteSet {
        private List<TextureAtlasSprite> sprites = new ArrayList<>();

        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            if (this.sprites.isEmpty()) {
                return null;
            }
            int index = age * (this.sprites.size() - 1) / Math.max(1, lifetime);
            return this.sprites.get(Math.max(0, Math.min(index, this.sprites.size() - 1)));
        }

        @Override
        public TextureAtlasSprite get(RandomSource random) {
            if (this.sprites.isEmpty()) {
                return null;
            }
            return this.sprites.get(random.nextInt(this.sprites.size()));
        }

        public void rebind(List<TextureAtlasSprite> sprites) {
            this.sprites = List.copyOf(sprites);
        }

        public List<TextureAtlasSprite> sprites() {
            return this.sprites;
        }
    }
}
