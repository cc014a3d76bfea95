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
        this.f_172258_ = 0.96F;
        this.f_107226_ = 0.2F;

        this.f_107215_ = pXSpeed;
        this.f_107216_ = pYSpeed;
        this.f_107217_ = pZSpeed;

        float power = options.getPower();
        float powerFraction = Mth.m_14036_(power / 100.0f, 0.0f, 1.0f);

        // Base quad size range
        float minSize = 0.4f;
        float maxSize = 2.5f;

        // Calculate initial size based on power fraction
        this.initialQuadSize = Mth.m_14179_(powerFraction, minSize, maxSize);

        this.f_107663_ = this.initialQuadSize; // Start with the calculated size

        int minLifetime = 200;
        int maxLifetime = 240;

        this.f_107225_ = (minLifetime + this.f_107223_.m_188503_((maxLifetime - minLifetime)) - (maxLifetime - minLifetime) / 2);

        this.f_107227_ = 0.8F;
        this.f_107228_ = 0.8F;
        this.f_107229_ = 0.8F;

        this.m_108335_(pSpriteSet);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public int m_6355_(float pPartialTick) {
        return 240;
    }

    @Override
    public void m_5744_(VertexConsumer pBuffer, Camera pRenderInfo, float pPartialTicks) {
        // Disable depth testing so the particle draws through blocks
        RenderSystem.disableDepthTest();

        Vec3 cameraPos = pRenderInfo.m_90583_();
        float px = (float)(Mth.m_14139_(pPartialTicks, this.f_107209_, this.f_107212_) - cameraPos.m_7096_());
        float py = (float)(Mth.m_14139_(pPartialTicks, this.f_107210_, this.f_107213_) - cameraPos.m_7098_());
        float pz = (float)(Mth.m_14139_(pPartialTicks, this.f_107211_, this.f_107214_) - cameraPos.m_7094_());

        Quaternionf quaternion = new Quaternionf(pRenderInfo.m_253121_());

        // Apply roll (spin)
        if (this.f_107231_ != 0.0F) {
            float rollAngle = Mth.m_14179_(pPartialTicks, this.f_107204_, this.f_107231_);
            quaternion.rotateZ(rollAngle);
        }

        Vector3f[] corners = new Vector3f[]{
                new Vector3f(-1.0F, -1.0F, 0.0F),
                new Vector3f(-1.0F, 1.0F, 0.0F),
                new Vector3f(1.0F, 1.0F, 0.0F),
                new Vector3f(1.0F, -1.0F, 0.0F)
        };

        float quadSize = this.m_5902_(pPartialTicks); // Gets the *interpolated* size

        // Transform corners to camera-relative space
        for(int i = 0; i < 4; ++i) {
            Vector3f corner = corners[i];
            corner.rotate(quaternion);
            corner.mul(quadSize);
            corner.add(px, py, pz);
        }

        // Get texture coordinates
        float maxU = this.m_5970_();
        float minU = this.m_5952_();
        float maxV = this.m_5951_();
        float minV = this.m_5950_();
        int light = this.m_6355_(pPartialTicks);

        // Add vertices with the particle color
        pBuffer.m_5483_(corners[0].x(), corners[0].y(), corners[0].z()).m_7421_(minU, minV).m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_(light).m_5752_();
        pBuffer.m_5483_(corners[1].x(), corners[1].y(), corners[1].z()).m_7421_(minU, maxV).m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_(light).m_5752_();
        pBuffer.m_5483_(corners[2].x(), corners[2].y(), corners[2].z()).m_7421_(maxU, maxV).m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_(light).m_5752_();
        pBuffer.m_5483_(corners[3].x(), corners[3].y(), corners[3].z()).m_7421_(maxU, minV).m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_(light).m_5752_();

        // Re-enable depth testing
        RenderSystem.enableDepthTest();
    }


    @Override
    public void m_5989_() {
        super.m_5989_();
        this.m_108339_(this.sprites);

        if (!this.f_107220_) {
            float lifeRatio = (float)this.f_107224_ / this.f_107225_;
            float flickerEffect = (1.0F - this.f_107223_.m_188501_() * 0.3F);
            this.f_107230_ = Mth.m_14036_(flickerEffect * (1.0F - lifeRatio * lifeRatio), 0.0F, 1.0F);
            this.f_107663_ = this.initialQuadSize * (0.9F + this.f_107223_.m_188501_() * 0.2F); // Flicker relative to initial size

            if (Config.CLIENT.enablePlasmaSmokeTrail.get() && this.f_107224_ > 2 && this.f_107223_.m_188501_() < Config.CLIENT.plasmaSmokeFrequency.get()) {
                int smokeCount = Config.CLIENT.plasmaSmokeCount.get();
                for (int i = 0; i < smokeCount; i++) {
                    this.f_107208_.m_7106_(
                            new SmokeParticleOptions(0.5F, 200, 0.6F, 0.6F, 0.6F, 0.4F, false, 0.0f, 0.0f, null),
                            this.f_107212_,
                            this.f_107213_,
                            this.f_107214_,
                            (this.f_107223_.m_188500_() - 0.5) * 0.03,
                            (this.f_107223_.m_188500_() - 0.5) * 0.03,
                            (this.f_107223_.m_188500_() - 0.5) * 0.03
                    );
                }
            }
        }
    }

    public static class Provider implements ParticleProvider<PlasmaParticleOptions> {
        private final SpriteSet sprites;

        public Provider(SpriteSet pSprites) {
            this.sprites = pSprites;
        }

        @Override
        public Particle m_6966_(PlasmaParticleOptions pType, ClientLevel pLevel, double pX, double pY, double pZ, double pXSpeed, double pYSpeed, double pZSpeed) {
            return new PlasmaParticle(pLevel, pX, pY, pZ, pXSpeed, pYSpeed, pZSpeed, pType, this.sprites);
        }
    }
}
