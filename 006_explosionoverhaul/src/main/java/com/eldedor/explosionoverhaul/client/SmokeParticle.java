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

/**
 * Smoke particle configured entirely from SmokeParticleOptions. It can sink at a fixed speed,
 * slows by friction, drifts toward the current wind direction and fades linearly to zero alpha.
 */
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
        this.friction = 0.96F; // Air friction
        this.gravity = 0.0F;  // No gravity
        this.lifetime = options.getLifetime();
        this.quadSize = options.getScale();
        this.rCol = options.getRed();
        this.gCol = options.getGreen();
        this.bCol = options.getBlue();
        this.alpha = options.getAlpha();
        this.initialAlpha = options.getAlpha();
        this.isHeavy = options.isHeavy();
        this.windSpeed = options.getWindSpeed();
        this.heightPercent = options.getHeightPercent();

        // Áp dụng texture sprite
        this.setSprite(spriteSet.get(this.random)); // Random sprite
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTicks) {
        // Only write to the depth buffer while the smoke is mostly opaque
        RenderSystem.depthMask(this.alpha > 0.5F);

        // call parent render
        super.render(buffer, camera, partialTicks);

        // reset depth mask
        RenderSystem.depthMask(true);
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;

        // Age is post-incremented. With lifetime 40, the tick that moves age from 39 to 40 sets
        // alpha to 0 and the next tick removes the particle. A lifetime of 0 removes it on the
        // first tick.
        if (this.age++ >= this.lifetime) {
            this.remove(); // Chết
        } else {
            // Vật lý: Khói nặng chìm xuống
            if (this.isHeavy) {
                // This is overwritten every tick before moving, so heavy smoke always falls 0.04
                // per tick whatever its spawn speed or the friction.
                this.yd = -0.04; // Constant downward speed
            }

            this.move(this.xd, this.yd, this.zd);

            // Ma sát khí
            this.xd *= this.friction;
            this.yd *= this.friction;
            this.zd *= this.friction;

            // Xử lý Gió
            if (this.windSpeed > 0) {
                Vec3 target = ExplosionWindController.getWindDirection();
                if (target != Vec3.ZERO) {
                    double windX = target.x * this.windSpeed;
                    double windZ = target.z * this.windSpeed;

                    // Lerp tốc độ hiện tại hướng về tốc độ gió (để tạo quán tính)
                    // 0.12 là hệ số ảnh hưởng
                    this.xd += (windX - this.xd) * 0.12;
                    this.zd += (windZ - this.zd) * 0.12;
                }
            }

            // Fade out độ trong suốt
            float fadePercent = (float) this.age / (float) this.lifetime;
            this.alpha = this.initialAlpha * (1.0F - fadePercent);
        }
    }

    @Override
    public boolean shouldCull() {
        return false; // Không cull để khói luôn hiển thị
    }

    @Override
    public ParticleRenderType getRenderType() {
        // Translucent cho hiệu ứng mờ ảo
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /**
     * One factory is shared by every particle of this type, and each particle picks a random
     * sprite from the same set.
     */
    public static class Provider implements ParticleProvider<SmokeParticleOptions> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SmokeParticleOptions options, ClientLevel level,
                                double x, double y, double z,
                                double xSpeed, double ySpeed, double zSpeed) {
            return new SmokeParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, options, this.sprites);
        }
    }
}
