/*
 * Drives one expanding ring of dust particles around an explosion point in the client world. The
 * constructor fixes the effect's size from the explosion power and the client config: particles
 * per tick, lifetime in ticks, maximum ring radius and base particle size. The owner then calls
 * tick once per game tick. Each call advances age, grows the radius along an ease-out curve, now
 * and then samples the ground's colour, and spawns a full ring of smoke particles placed on the
 * ground by downward ray casts. Once age passes maxAge the effect marks itself finished, and
 * isFinished tells the owner it can be dropped.
 */
package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.Config;
import com.eldedor.explosionoverhaul.SmokeParticleOptions;

import java.awt.Color;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Показывает кольцо пыли, расходящееся по земле после взрыва
 *
 */
public class GroundDustEffect {

    /**
     * Client world read through Minecraft in the constructor; tick does nothing while it is null.
     */
    private final ClientLevel level;
    private final Vec3 initialPosition;
    private final float power;
    private final Random random = new Random();

    /**
     * Counts tick calls; particles spawn on ticks 1 to maxAge, and the next call sets finished.
     */
    private int age = 0;
    private final int maxAge;

    private final float maxRadius;
    private final float particleBaseSize;
    private final int particlesPerTick;
    /**
     * Tint for the outer band of the ring; starts mid grey and changes only when a sampled block
     * yields a non-null colour.
     */
    private Color currentDustColor = new Color(128, 128, 128);

    private boolean finished = false;

    /**
     * Used as a modulo divisor in tick, so it must be at least 1; the config screen's slider for
     * this option spans 1 to 20.
     */
    private final int raycastFrequency;

    public GroundDustEffect(Vec3 position, float power) {
        this.level = Minecraft.m_91087_().f_91073_;
        this.initialPosition = position;
        this.power = power;

        //Расчет для эффекта
        final double qualityMultiplier = Config.CLIENT.groundDustQuality.get();
        this.raycastFrequency = Config.CLIENT.groundDustRaycastFrequency.get();
        
        final float powerFraction = Mth.m_14036_(power / 100.0f, 0.0f, 1.0f);
        int calculatedParticles = (int)(Mth.m_14179_(powerFraction, 40, 200) * qualityMultiplier);
        int calculatedMaxAge = (int)(Mth.m_14179_(powerFraction, 30, 70) * qualityMultiplier);
        
        // With a positive quality, a count or lifetime truncated to 0 is raised to 1, so the
        // effect spawns something and progress never divides by zero. With quality 0 both stay 0,
        // and the first tick sees age 1 > 0 and finishes without spawning.
        if (qualityMultiplier > 0) {
            if (calculatedParticles == 0) calculatedParticles = 1;
            if (calculatedMaxAge == 0) calculatedMaxAge = 1;
        }
        
        this.particlesPerTick = calculatedParticles;
        this.maxAge = calculatedMaxAge;
        
        // Radius is power times a piecewise multiplier, e.g. power 3 gives 3 * 2 = 6 blocks and
        // power 150 gives 150 * 7 = 1050.
        this.maxRadius = power * calculateRadiusMultiplier(power);
        this.particleBaseSize = Mth.m_14179_(powerFraction, 1.0f, 12.0f);
    }

    /**
     * Fixed at 2 up to power 5 and at 7 above 100; in between, each band passes its own 0..1
     * fraction of the power range to Mth together with that band's pair of multipliers (2 and 4, 4
     * and 5, 5 and 7).
     */
    private float calculateRadiusMultiplier(float power) {
        if (power <= 5.0f) return 2.0f;
        if (power <= 40.0f) return Mth.m_14179_((power - 5.0f) / 35.0f, 2.0f, 4.0f);
        if (power <= 80.0f) return Mth.m_14179_((power - 40.0f) / 40.0f, 4.0f, 5.0f);
        if (power <= 100.0f) return Mth.m_14179_((power - 80.0f) / 20.0f, 5.0f, 7.0f);
        return 7.0f;
    }

    /**
     * Returns null for blocks with the checked tag or the checked map colour, so the caller keeps
     * its previous tint; two special cases use the map colour of another block's default state,
     * and any other block gives its own map colour as RGB.
     */
    private Color getDustColorForState(BlockState state) {
        if (state.m_204336_(BlockTags.f_13035_) || state.m_284242_(level, BlockPos.f_121853_) == MapColor.f_283808_) return null;
        if (state.m_60713_(Blocks.f_50440_)) return new Color(Blocks.f_50493_.m_49966_().m_284242_(level, BlockPos.f_121853_).f_283871_);
        if (state.m_60713_(Blocks.f_50125_) || state.m_60713_(Blocks.f_50127_)) return new Color(Blocks.f_50127_.m_49966_().m_284242_(level, BlockPos.f_121853_).f_283871_);
        return new Color(state.m_284242_(level, BlockPos.f_121853_).f_283871_);
    }

    public void tick() {
        if (this.finished || level == null) return;

        age++;
        if (age > maxAge) {
            this.finished = true;
            return;
        }
        
        // Cubic ease-out: with maxAge 40 and age 20, progress is 0.5, eased is 1 - 0.125 = 0.875,
        // so the ring already spans 87.5% of maxRadius halfway through.
        final float progress = (float)age / maxAge;
        final float easedProgress = 1.0f - (float)Math.pow(1.0f - progress, 3);
        final float currentRadius = maxRadius * easedProgress;

        // Периодически берём цвет пыли из блока под случайной точкой кольца
        if(age % 10 == 0) {
            double checkAngle = random.nextDouble() * 2 * Math.PI;
            double checkX = initialPosition.f_82479_ + Math.cos(checkAngle) * currentRadius;
            double checkZ = initialPosition.f_82481_ + Math.sin(checkAngle) * currentRadius;
            BlockHitResult hitResult = level.m_45547_(new ClipContext(new Vec3(checkX, initialPosition.f_82480_ + 15, checkZ), new Vec3(checkX, initialPosition.f_82480_ - 15, checkZ), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
            if (hitResult.m_6662_() == HitResult.Type.BLOCK) {
                BlockPos blockPos = hitResult.m_82425_();
                BlockState blockState = level.m_8055_(blockPos);
                Color newColor = getDustColorForState(blockState);
                if (newColor != null) currentDustColor = newColor;
            }
        }

        // Height reused by particles that skip the ray cast; starts at the explosion height and
        // follows the latest hit.
        double cachedY = initialPosition.f_82480_;

        for (int i = 0; i < particlesPerTick; i++) {
            // Index spreads particles evenly around the full circle, plus up to 0.05 rad of jitter
            // either way, so the ring has no gaps at any count.
            double angle = ((double) i / particlesPerTick) * 2 * Math.PI + (random.nextDouble() - 0.5) * 0.1;
            double radiusFrac = random.nextDouble();
            // Particles lie in the outer 40% of the current radius (0.6 to 1.0 of it).
            double spawnRadius = currentRadius * (0.6 + radiusFrac * 0.4);
            double spawnX = initialPosition.f_82479_ + Math.cos(angle) * spawnRadius;
            double spawnZ = initialPosition.f_82481_ + Math.sin(angle) * spawnRadius;

            double spawnY;
            if (i % raycastFrequency == 0) {
                BlockHitResult hitResult = level.m_45547_(new ClipContext( new Vec3(spawnX, initialPosition.f_82480_ + 15.0, spawnZ),new Vec3(spawnX, initialPosition.f_82480_ - 15.0, spawnZ),ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
                // A cast ray that hits nothing drops this particle only; the cached height stays
                // as it was.
                if (hitResult.m_6662_() != HitResult.Type.BLOCK) continue;
                spawnY = hitResult.m_82450_().f_82480_;
                cachedY = spawnY;
            } else {
                spawnY = cachedY;
            }

            Vec3 direction = new Vec3(spawnX - initialPosition.f_82479_, 0, spawnZ - initialPosition.f_82481_).m_82541_();
            double motionStrength = Mth.m_14179_(1.0F - progress, 0.05F, 0.45F);
            double motionX = direction.f_82479_ * motionStrength + (random.nextDouble() - 0.5) * 0.05;
            double motionZ = direction.f_82481_ * motionStrength + (random.nextDouble() - 0.5) * 0.05;
            double motionY = (random.nextDouble() - 0.5) * 0.02;
            int lifetime = 100 + random.nextInt(60);

            float r, g, b, a;
            float scale;

            // Bands by radiusFrac: the inner 20% is dark and dense, the next 45% mid grey, and the
            // outer 35% takes the ground tint, with particles larger and fainter toward the edge.
            if (radiusFrac <= 0.2) {
                r = g = b = 0.2f; a = 0.9f; scale = particleBaseSize * 0.5f;
            } else if (radiusFrac <= 0.65) {
                r = g = b = 0.4f; a = 0.6f; scale = particleBaseSize * 0.75f;
            } else {
                r = currentDustColor.getRed() / 255.0F; g = currentDustColor.getGreen() / 255.0F; b = currentDustColor.getBlue() / 255.0F;
                a = 0.35f; scale = particleBaseSize;
            }
            // Size varies 0.8 to 1.2 times the band scale, lifetime is 100 to 159 ticks, and each
            // particle starts 0.2 above the found ground height.
            SmokeParticleOptions options = new SmokeParticleOptions(scale * (0.8f + random.nextFloat() * 0.4f), lifetime, r, g, b, a, false, null);
            level.m_6493_(options, true, spawnX, spawnY + 0.2, spawnZ, motionX, motionY, motionZ);
        }
    }

    public boolean isFinished() {
        return finished;
    }
}
