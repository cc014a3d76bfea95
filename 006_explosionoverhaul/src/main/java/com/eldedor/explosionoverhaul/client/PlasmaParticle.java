/*
 * Defines a glowing plasma spark particle and its provider. The constructor fixes velocity, drag,
 * gravity, size and lifetime from the spawn options. tick() fades and flickers the spark and may
 * leave a smoke trail, and render() draws a camera-facing quad with depth testing switched off
 * around the vertex writes. Provider hands the shared sprite set and the spawn options to each new
 * particle.
 */
package com.eldedor.explosionoverhaul.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.eldedor.explosionoverhaul.Config;
import com.eldedor.explosionoverhaul.PlasmaParticleOptions;
import com.eldedor.explosionoverhaul.SmokeParticleOptions;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class PlasmaParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    // Size computed from power in the constructor; flicker is applied relative to it
    private final float initialQuadSize;

    protected PlasmaParticle(ClientLevel pLevel, double pX, double pY, double pZ, double pXSpeed, double pYSpeed, double pZSpeed, PlasmaParticleOptions options, SpriteSet pSpriteSet) {
        super(pLevel, pX, pY, pZ, pXSpeed, pYSpeed, pZSpeed);

        this.sprites = pSpriteSet;
        // Each tick the velocity is multiplied by 0.96 and gravity pulls it down, so sparks arc
        // downward while slowing.
        this.friction = 0.96F;
        this.gravity = 0.2F;

        // These assignments replace whatever velocity the superclass constructor set, so the spark
        // keeps exactly the speed it was spawned with.
        this.xd = pXSpeed;
        this.yd = pYSpeed;
        this.zd = pZSpeed;

        float power = options.getPower();
        float powerFraction = Mth.clamp(power / 100.0f, 0.0f, 1.0f);

        // Base quad size range
        float minSize = 0.4f;
        float maxSize = 2.5f;

        // Calculate initial size based on power fraction
        this.initialQuadSize = Mth.lerp(powerFraction, minSize, maxSize);

        this.quadSize = this.initialQuadSize; // Start with the calculated size

        int minLifetime = 200;
        int maxLifetime = 240;

        // The lifetime is 200, plus a random 0 to 39, minus 20, so 180 to 219 ticks.
        this.lifetime = (minLifetime + this.random.nextInt((maxLifetime - minLifetime)) - (maxLifetime - minLifetime) / 2);

        this.rCol = 0.8F;
        this.gCol = 0.8F;
        this.bCol = 0.8F;

        this.pickSprite(pSpriteSet);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public int getLightColor(float pPartialTick) {
        // A constant light value keeps the spark at the same brightness regardless of the light
        // level where it is.
        return 240;
    }

    /**
     * Depth testing is global render state, so the disable at the start must be paired with the
     * enable at the end, or every later draw would also ignore depth.
     */
    @Override
    public void render(VertexConsumer pBuffer, Camera pRenderInfo, float pPartialTicks) {
        // Disable depth testing so the particle draws through blocks
        RenderSystem.disableDepthTest();

        Vec3 cameraPos = pRenderInfo.getPosition();
        // Interpolating between the last and current position by the partial tick smooths motion
        // between ticks, and subtracting the camera position gives the camera-relative coordinates
        // the buffer takes.
        float px = (float)(Mth.lerp(pPartialTicks, this.xo, this.x) - cameraPos.x());
        float py = (float)(Mth.lerp(pPartialTicks, this.yo, this.y) - cameraPos.y());
        float pz = (float)(Mth.lerp(pPartialTicks, this.zo, this.z) - cameraPos.z());

        // Starting from the camera rotation makes the quad face the viewer; working on a new
        // quaternion keeps the roll out of the camera's own rotation.
        Quaternionf quaternion = new Quaternionf(pRenderInfo.rotation());

        // Apply roll (spin)
        if (this.roll != 0.0F) {
            float rollAngle = Mth.lerp(pPartialTicks, this.oRoll, this.roll);
            quaternion.rotateZ(rollAngle);
        }

        // This is a 2 by 2 square centred on the origin, so after scaling the quad spans twice
        // quadSize along each side.
        Vector3f[] corners = new Vector3f[]{
                new Vector3f(-1.0F, -1.0F, 0.0F),
                new Vector3f(-1.0F, 1.0F, 0.0F),
                new Vector3f(1.0F, 1.0F, 0.0F),
                new Vector3f(1.0F, -1.0F, 0.0F)
        };

        float quadSize = this.getQuadSize(pPartialTicks); // Gets the *interpolated* size

        // Transform corners to camera-relative space
        for(int i = 0; i < 4; ++i) {
            Vector3f corner = corners[i];
            corner.rotate(quaternion);
            corner.mul(quadSize);
            corner.add(px, py, pz);
        }

        // Get texture coordinates
        float maxU = this.getU0();
        float minU = this.getU1();
        float maxV = this.getV0();
        float minV = this.getV1();
        int light = this.getLightColor(pPartialTicks);

        // Add vertices with the particle color
        pBuffer.addVertex(corners[0].x(), corners[0].y(), corners[0].z()).setUv(minU, minV).setColor(this.rCol, this.gCol, this.bCol, this.alpha).setLight(light);
        pBuffer.addVertex(corners[1].x(), corners[1].y(), corners[1].z()).setUv(minU, maxV).setColor(this.rCol, this.gCol, this.bCol, this.alpha).setLight(light);
        pBuffer.addVertex(corners[2].x(), corners[2].y(), corners[2].z()).setUv(maxU, maxV).setColor(this.rCol, this.gCol, this.bCol, this.alpha).setLight(light);
        pBuffer.addVertex(corners[3].x(), corners[3].y(), corners[3].z()).setUv(maxU, minV).setColor(this.rCol, this.gCol, this.bCol, this.alpha).setLight(light);

        // Re-enable depth testing
        RenderSystem.enableDepthTest();
    }


    @Override
    public void tick() {
        // super.tick() ages and moves the particle and can remove it, which is why the fade and
        // smoke below only run while it is not removed.
        super.tick();
        // The sprite frame is chosen from age against lifetime, so the texture animates over the
        // whole lifespan.
        this.setSpriteFromAge(this.sprites);

        if (!this.removed) {
            float lifeRatio = (float)this.age / this.lifetime;
            float flickerEffect = (1.0F - this.random.nextFloat() * 0.3F);
            // Alpha falls with the square of the fraction of life used: at half life it is 0.75
            // times a flicker of 0.7 to 1.0, giving 0.525 to 0.75, and it approaches 0 near the
            // end.
            this.alpha = Mth.clamp(flickerEffect * (1.0F - lifeRatio * lifeRatio), 0.0F, 1.0F);
            this.quadSize = this.initialQuadSize * (0.9F + this.random.nextFloat() * 0.2F); // Flicker relative to initial size

            // Smoke starts after the second tick and is rolled each tick against
            // plasmaSmokeFrequency; on success, plasmaSmokeCount puffs spawn at the spark with a
            // random drift of at most 0.015 per axis.
            if (Config.CLIENT.enablePlasmaSmokeTrail.get() && this.age > 2 && this.random.nextFloat() < Config.CLIENT.plasmaSmokeFrequency.get()) {
                int smokeCount = Config.CLIENT.plasmaSmokeCount.get();
                for (int i = 0; i < smokeCount; i++) {
                    this.level.addParticle(
                            new SmokeParticleOptions(0.5F, 200, 0.6F, 0.6F, 0.6F, 0.4F, false, 0.0f, 0.0f, null),
                            this.x,
                            this.y,
                            this.z,
                            (this.random.nextDouble() - 0.5) * 0.03,
                            (this.random.nextDouble() - 0.5) * 0.03,
                            (this.random.nextDouble() - 0.5) * 0.03
                    );
                }
            }
        }
    }

    /**
     * Builds one PlasmaParticle per spawn request, shares one sprite set across all of them, and
     * passes on the request's options so the power can set the size.
     */
    public static class Provider implements ParticleProvider<PlasmaParticleOptions> {
        private final SpriteSet sprites;

        public Provider(SpriteSet pSprites) {
            this.sprites = pSprites;
        }

        @Override
        public Particle createParticle(PlasmaParticleOptions pType, ClientLevel pLevel, double pX, double pY, double pZ, double pXSpeed, double pYSpeed, double pZSpeed) {
            return new PlasmaParticle(pLevel, pX, pY, pZ, pXSpeed, pYSpeed, pZSpeed, pType, this.sprites);
        }
    }
}
