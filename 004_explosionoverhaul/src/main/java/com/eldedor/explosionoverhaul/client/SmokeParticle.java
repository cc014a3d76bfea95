/*
 * A client-side smoke particle that takes its size, colour, alpha, lifetime, wind speed and heavy
 * flag from SmokeParticleOptions. Each tick it moves and applies a 0.96 drag to its velocity.
 * Heavy smoke is forced to sink, and the horizontal motion is pulled toward the wind direction
 * from ExplosionWindController. Alpha then fades linearly toward zero over the lifetime. The
 * nested Provider builds each particle from the registered sprite set.
 */
package com.eldedor.explosionoverhaul.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.eldedor.explosionoverhaul.SmokeParticleOptions;

import net.minecraft.class_243;
import net.minecraft.class_3999;
import net.minecraft.class_4002;
import net.minecraft.class_4003;
import net.minecraft.class_4184;
import net.minecraft.class_4588;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;

public class SmokeParticle extends class_4003 {
    private final float initialAlpha;
    private final boolean isHeavy;
    private final float windSpeed;
    private final float heightPercent;

    protected SmokeParticle(class_638 pLevel, double pX, double pY, double pZ, double pXSpeed, double pYSpeed, double pZSpeed, SmokeParticleOptions options, class_4002 spriteSet) {
        super(pLevel, pX, pY, pZ, pXSpeed, pYSpeed, pZSpeed);
        this.field_28786 = 0.96F;
        this.field_3844 = 0.0f;
        this.field_3847 = options.getLifetime();
        this.field_17867 = options.getScale();
        this.field_3861 = options.getRed();
        this.field_3842 = options.getGreen();
        this.field_3859 = options.getBlue();
        this.field_3841 = options.getAlpha();
        this.initialAlpha = options.getAlpha();
        this.isHeavy = options.isHeavy();
        this.windSpeed = options.getWindSpeed();
        this.heightPercent = options.getHeightPercent();

        this.method_18141(spriteSet.method_18139(this.field_3840)); // randomly picks a sprite from the set
    }

    // Only write depth while the particle is still mostly opaque
    @Override
    public void method_3074(class_4588 pBuffer, class_4184 pRenderInfo, float pPartialTicks) {
        // Depth is written only while alpha is above 0.3, so faded smoke does not hide what lies
        // behind it. The mask is set back to true afterwards so later rendering is unaffected.
        RenderSystem.depthMask(field_3841 > 0.3f); // Prevent early depth writes
        super.method_3074(pBuffer, pRenderInfo, pPartialTicks);
        RenderSystem.depthMask(true);
    }

    @Override
    public void method_3070() {
        this.field_3858 = this.field_3874;
        this.field_3838 = this.field_3854;
        this.field_3856 = this.field_3871;

        // The counter is compared before it is incremented. With a lifetime of 40, counts 0 to 39
        // run the body and the 41st call removes the particle.
        if (this.field_3866++ >= this.field_3847) {
            this.method_3085();
            return;
        }

        // Heavy smoke sinks at a constant rate
        if (this.isHeavy) {
            // This is overwritten before every move, so the drag below never builds up and the
            // sink rate stays at -0.04 per tick.
            this.field_3869 = -0.04D;
        }

        this.method_3069(this.field_3852, this.field_3869, this.field_3850);

        this.field_3852 *= this.field_28786;
        this.field_3869 *= this.field_28786;
        this.field_3850 *= this.field_28786;

        // Steer horizontal motion toward the current wind
        if (this.windSpeed > 0.0F) {
            class_243 direction = ExplosionWindController.getWindDirection();
            // This compares by reference against the zero-vector constant, so only that exact
            // instance skips the wind steering.
            if (direction != class_243.field_1353) {
                double targetX = direction.field_1352 * this.windSpeed;
                double targetZ = direction.field_1350 * this.windSpeed;
                // Each tick closes 12% of the gap to the wind target. With a wind speed of 0.2
                // along X and no horizontal speed, the X velocity becomes 0.024.
                double blendFactor = 0.12D;
                this.field_3852 += (targetX - this.field_3852) * blendFactor;
                this.field_3850 += (targetZ - this.field_3850) * blendFactor;
            }
        }

        // Alpha fade-out over lifetime
        float lifeProgress = (float)this.field_3866 / (float)this.field_3847;
        // On the last moving tick, progress reaches 1, so alpha is already 0 when the particle is
        // removed.
        this.field_3841 = this.initialAlpha * (1.0F - lifeProgress);
    }

    public boolean shouldCull() {
        return false;
    }

    @Override
    public class_3999 method_18122() {
        return class_3999.field_17829;
    }

    public static class Provider implements class_707<SmokeParticleOptions> {
        private final class_4002 sprites;

        public Provider(class_4002 pSprites) {
            this.sprites = pSprites;
        }

        @Override
        public class_703 method_3090(SmokeParticleOptions options, class_638 pLevel, double pX, double pY, double pZ, double pXSpeed, double pYSpeed, double pZSpeed) {
            return new SmokeParticle(pLevel, pX, pY, pZ, pXSpeed, pYSpeed, pZSpeed, options, this.sprites);
        }
    }
}
