// Stand-in for Minecraft 1.21.1's net.minecraft.client.particle.ParticleEngine: a plain replacement written from this mod's callers.
package net.minecraft.client.particle;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;

/**
 * Holds the particle providers (and the sprite set of each type), makes particles for
 * particle options and ticks the live ones, dropping the dead. {@link #reload} fills the sprite sets
 * from the particle definitions ({@code particles/<name>.json}) and their textures; {@link #render}
 * hands each live particle the camera and a vertex consumer that draws nothing.
 */
public class ParticleEngine {
    private static final int MAX_PARTICLES = 16384;
    public static final ResourceLocation PARTICLE_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");
    /** Takes vertices and draws nothing (there is no GPU). */
    private static final VertexConsumer NO_OP_CONSUMER = new VertexConsumer() {
        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }
    };

    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final Map<ParticleType<?>, MutableSpriteSet> spriteSets = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final List<Particle> particlesToAdd = new ArrayList<>();
    private ClientLevel level;

    /** The game's own particles for the vanilla types this mod sends. */
    public ParticleEngine() {
        // Only these four vanilla types get a provider in this stub, so createParticle answers
        // null for any other vanilla type until it is registered, unlike the game, which registers
        // providers for all vanilla types.
        this.register(ParticleTypes.EXPLOSION, new HugeExplosionParticle.Provider());
        this.register(ParticleTypes.EXPLOSION_EMITTER, new HugeExplosionSeedParticle.Provider());
        this.register(ParticleTypes.FALLING_DUST, new FallingDustParticle.Provider());
        this.register(ParticleTypes.BLOCK, new TerrainParticle.Provider());
    }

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

    @SuppressWarnings("unchecked")
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) this.providers.get(options.getType());
        if (provider == null) {
            return null;
        }
        ClientLevel target = this.level;
        // With no level set, this stub falls back to the client's current level, unlike the game,
        // which always passes the engine's own level to the provider.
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
        // The cap here covers all particles together and drops the oldest first, unlike the game,
        // which keeps a separate evicting queue of this size for each render type.
        while (this.particles.size() > MAX_PARTICLES) {
            this.particles.remove(0);
        }
    }

    /** Draws every live particle from the camera, into a vertex consumer that keeps nothing. */
    public void render(Camera camera, float partialTicks) {
        for (Particle particle : this.particles) {
            particle.render(NO_OP_CONSUMER, camera, partialTicks);
        }
    }

    /**
     * Reads the particle definition {@code <ns>:particles/<path>.json} of every type registered with a sprite set,
     * lays the textures it lists ({@code <ns>:textures/particle/<name>.png}) side by side on the particle atlas
     * (registered with the texture manager, real pixels) and fills each sprite set with its sprites.
     * Answers the problems found (a missing definition or texture), empty when none.
     */
    public List<String> reload(ResourceManager resources) {
        List<String> problems = new ArrayList<>();
        Map<ParticleType<?>, List<ResourceLocation>> textureLists = new LinkedHashMap<>();
        Map<ResourceLocation, NativeImage> images = new LinkedHashMap<>();
        for (ParticleType<?> type : this.spriteSets.keySet()) {
            ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
            ResourceLocation file = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "particles/" + id.getPath() + ".json");
            Optional<Resource> definition = resources.getResource(file);
            if (definition.isEmpty()) {
                problems.add("missing particle definition " + file);
                continue;
            }
            List<ResourceLocation> textures = new ArrayList<>();
            try (Reader reader = definition.get().openAsReader()) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                for (JsonElement name : json.getAsJsonArray("textures")) {
                    ResourceLocation texture = ResourceLocation.parse(name.getAsString());
                    textures.add(texture);
                    ResourceLocation png = ResourceLocation.fromNamespaceAndPath(texture.getNamespace(), "textures/particle/" + texture.getPath() + ".png");
                    if (images.containsKey(texture)) continue;
                    Optional<Resource> resource = resources.getResource(png);
                    if (resource.isEmpty()) {
                        problems.add("missing particle texture " + png);
                        continue;
                    }
                    try (InputStream in = resource.get().open()) {
                        images.put(texture, NativeImage.read(in));
                    }
                }
            } catch (IOException | RuntimeException e) {
                problems.add("bad particle definition " + file + ": " + e.getMessage());
            }
            textureLists.put(type, textures);
        }
        int width = 0;
        int height = 1;
        for (NativeImage image : images.values()) {
            width += image.getWidth();
            height = Math.max(height, image.getHeight());
        }
        NativeImage atlas = new NativeImage(Math.max(1, width), height, true);
        Map<ResourceLocation, TextureAtlasSprite> sprites = new HashMap<>();
        int x = 0;
        for (Map.Entry<ResourceLocation, NativeImage> entry : images.entrySet()) {
            NativeImage image = entry.getValue();
            for (int py = 0; py < image.getHeight(); py++) {
                for (int px = 0; px < image.getWidth(); px++) {
                    atlas.setPixelRGBA(x + px, py, image.getPixelRGBA(px, py));
                }
            }
            sprites.put(entry.getKey(), new TextureAtlasSprite(PARTICLE_ATLAS, entry.getKey(), x, 0, image.getWidth(), image.getHeight(),
                    atlas.getWidth(), atlas.getHeight()));
            x += image.getWidth();
            image.close();
        }
        if (Minecraft.getInstance() != null) {
            Minecraft.getInstance().getTextureManager().register(PARTICLE_ATLAS, new DynamicTexture(atlas));
        }
        textureLists.forEach((type, textures) -> {
            List<TextureAtlasSprite> list = new ArrayList<>();
            for (ResourceLocation texture : textures) {
                // A texture that failed to load is left out of the set here, so a type whose
                // textures are all missing gets an empty set and its sprite lookups give null,
                // unlike the game, which puts its missing-texture sprite in their place.
                if (sprites.containsKey(texture)) list.add(sprites.get(texture));
            }
            this.spriteSets.get(type).rebind(list);
        });
        return problems;
    }

    /** The number of sprites on the particle atlas after {@link #reload}. */
    public int spriteCount() {
        return (int) this.spriteSets.values().stream().flatMap(set -> set.sprites().stream()).distinct().count();
    }

    /** The live particles, oldest first (new ones join at the next tick). */
    public List<Particle> getParticles() {
        return this.particles;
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
            // This stub answers null for an empty set and clamps the index, unlike the game, whose
            // lookup throws on an empty set or when age passes lifetime. For example, 3 sprites at
            // age 5 of 10 give 5 * 2 / 10 = index 1, and at age 15 they give index 3, clamped to
            // 2.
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
