package com.eldedor.explosionoverhaul.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.eldedor.explosionoverhaul.SmokeParticleOptions;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.world.phys.Vec3;

public class SmokeParticle extends TextureSheetParticle {

    private final float initialAlpha;
    private final boolean isHeavy;
    private final float windSpeed;
    private final float heightPercent;

    protected SmokeParticle(ClientLevel level, double x, double y, double z,
                            double xSpeed, double ySpeed, double zSpeed,
                            SmokeParticleOptions options, SpriteSet spriteSet) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);

        // Áp dụng các tham số từ Options
        this.f_172258_ = 0.96F; // Air friction
        this.f_107226_ = 0.0F;  // No gravity
        this.f_107225_ = options.getLifetime();
        this.f_107663_ = options.getScale();
        this.f_107227_ = options.getRed();
        this.f_107228_ = options.getGreen();
        this.f_107229_ = options.getBlue();
        this.f_107230_ = options.getAlpha();
        this.initialAlpha = options.getAlpha();
        this.isHeavy = options.isHeavy();
        this.windSpeed = options.getWindSpeed();
        this.heightPercent = options.getHeightPercent();

        // Áp dụng texture sprite
        this.m_108337_(spriteSet.m_213979_(this.f_107223_)); // Random sprite
    }

    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTicks) {
        // Only write to the depth buffer while the smoke is mostly opaque
        RenderSystem.depthMask(this.f_107230_ > 0.5F);

        // call parent render
        super.m_5744_(buffer, camera, partialTicks);

        // reset depth mask
        RenderSystem.depthMask(true);
    }

    @Override
    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_(); // Chết
        } else {
            // Vật lý: Khói nặng chìm xuống
            if (this.isHeavy) {
                this.f_107216_ = -0.04; // Constant downward speed
            }

            this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);

            // Ma sát khí
            this.f_107215_ *= this.f_172258_;
            this.f_107216_ *= this.f_172258_;
            this.f_107217_ *= this.f_172258_;

            // Xử lý Gió
            if (this.windSpeed > 0) {
                Vec3 target = ExplosionWindController.getWindDirection();
                if (target != Vec3.f_82478_) {
                    double windX = target.f_82479_ * this.windSpeed;
                    double windZ = target.f_82481_ * this.windSpeed;

                    // Lerp tốc độ hiện tại hướng về tốc độ gió (để tạo quán tính)
                    // 0.12 là hệ số ảnh hưởng
                    this.f_107215_ += (windX - this.f_107215_) * 0.12;
                    this.f_107217_ += (windZ - this.f_107217_) * 0.12;
                }
            }

            // Fade out độ trong suốt
            float fadePercent = (float) this.f_107224_ / (float) this.f_107225_;
            this.f_107230_ = this.initialAlpha * (1.0F - fadePercent);
        }
    }

    @Override
    public boolean shouldCull() {
        return false; // Không cull để khói luôn hiển thị
    }

    @Override
    public ParticleRenderType m_7556_() {
        // Translucent cho hiệu ứng mờ ảo
        return ParticleRenderType.f_107431_;
    }

    public static class Provider implements ParticleProvider<SmokeParticleOptions> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SmokeParticleOptions options, ClientLevel level,
                                double x, double y, double z,
                                double xSpeed, double ySpeed, double zSpeed) {
            return new SmokeParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, options, this.sprites);
        }
    }
}
