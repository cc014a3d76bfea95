/*
 * Drives one expanding ring of ground dust around an explosion point; its owner ticks it until
 * isFinished() is true. The constructor turns explosion power and configured quality into
 * particles per tick, lifetime, final radius and particle size. Each tick grows the ring along an
 * ease-out curve and now and then samples the ground colour at the ring. It then spawns smoke
 * particles around the ring at the ground height found by downward ray tests, pushed outward and
 * nudged by the wind controller.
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
import net.minecraft.world.phys.shapes.CollisionContext;

public class GroundDustEffect {

    private final ClientLevel level;
    private final Vec3 initialPosition;
    private final float power;
    private final Random random = new Random();

    private int age = 0;
    private final int maxAge;
    private final float maxRadius;
    private final float particleBaseSize;
    private final int particlesPerTick;

    private Color currentDustColor = new Color(128, 128, 128);
    private boolean finished = false;

    // 从配置中读取
    private final int raycastFrequency;

    public GroundDustEffect(Vec3 position, float power) {
        this.level = Minecraft.getInstance().level;
        this.initialPosition = position;
        this.power = power;

        // 使用配置
        double qualityMultiplier = Config.CLIENT.groundDustQuality.get();
        this.raycastFrequency = Config.CLIENT.groundDustRaycastFrequency.get();

        // Power is normalized against 100; e.g. power 50 at quality 1.0 gives 120 particles per
        // tick, 50 ticks of life and a base size of 6.5.
        float powerFraction = Mth.clamp(power / 100.0f, 0.0f, 1.0f);

        int calculatedParticles = (int) (Mth.lerp(powerFraction, 40.0f, 200.0f) * qualityMultiplier);
        int calculatedMaxAge = (int) (Mth.lerp(powerFraction, 30.0f, 70.0f) * qualityMultiplier);

        // 防止因为粒子为0导致特效消失
        if (qualityMultiplier > 0) {
            if (calculatedParticles == 0) calculatedParticles = 1;
            if (calculatedMaxAge == 0) calculatedMaxAge = 1;
        }

        this.particlesPerTick = calculatedParticles;
        this.maxAge = calculatedMaxAge;

        // e.g. power 50 gets a multiplier of lerp(0.25, 4, 5) = 4.25, so the ring ends at a radius
        // of 212.5.
        this.maxRadius = power * calculateRadiusMultiplier(power);
        this.particleBaseSize = Mth.lerp(powerFraction, 1.0f, 12.0f);
    }

    private float calculateRadiusMultiplier(float power) {
        // Piecewise linear in power: 2 up to 5, rising to 4 at 40, 5 at 80 and 7 at 100, then flat
        // at 7.
        if (power <= 5.0f) return 2.0f;
        if (power <= 40.0f) return Mth.lerp((power - 5.0f) / 35.0f, 2.0f, 4.0f);
        if (power <= 80.0f) return Mth.lerp((power - 40.0f) / 40.0f, 4.0f, 5.0f);
        if (power <= 100.0f) return Mth.lerp((power - 80.0f) / 20.0f, 5.0f, 7.0f);
        return 7.0f;
    }

    private Color getDustColorForState(BlockState state) {
        // Returning null tells the caller to keep the previous colour, so leaves and blocks with
        // no map colour never tint the dust.
        if (state.is(BlockTags.LEAVES)) return null;
        if (state.getMapColor(level, BlockPos.ZERO) == MapColor.NONE) return null;

        if (state.is(Blocks.GRASS_BLOCK)) {
            return new Color(Blocks.DIRT.defaultBlockState().getMapColor(level, BlockPos.ZERO).col);
        }
        if (state.is(Blocks.SNOW) || state.is(Blocks.SNOW_BLOCK)) {
            return new Color(Blocks.SNOW_BLOCK.defaultBlockState().getMapColor(level, BlockPos.ZERO).col);
        }

        return new Color(state.getMapColor(level, BlockPos.ZERO).col);
    }

    public void tick() {
        if (finished || level == null) return;

        age++;
        // age is incremented first, so particles are emitted at ages 1 to maxAge and the effect
        // finishes on the following tick.
        if (age > maxAge) {
            finished = true;
            return;
        }

        float progress = (float) age / maxAge;
        // Cubic ease-out: at half progress the ring already spans 87.5% of maxRadius.
        float easedProgress = 1.0f - (float) Math.pow(1.0f - progress, 3.0);
        float currentRadius = maxRadius * easedProgress;

        // 颜色检查 (每10 tick)
        if (age % 10 == 0) {
            // One random point on the current ring is probed with a vertical ray from 15 above to
            // 15 below the origin; a miss leaves the colour unchanged.
            double checkAngle = random.nextDouble() * 2 * Math.PI;
            double checkX = initialPosition.x + Math.cos(checkAngle) * currentRadius;
            double checkZ = initialPosition.z + Math.sin(checkAngle) * currentRadius;
            BlockHitResult hitResult = level.clip(new ClipContext(new Vec3(checkX, initialPosition.y + 15, checkZ), new Vec3(checkX, initialPosition.y - 15, checkZ), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
            if (hitResult.getType() == HitResult.Type.BLOCK) {
                BlockPos blockPos = hitResult.getBlockPos();
                BlockState blockState = level.getBlockState(blockPos);
                Color newColor = getDustColorForState(blockState);
                if (newColor != null) currentDustColor = newColor;
            }
        }

        // 使用配置的 raycastFrequency
        int spawnInterval = this.raycastFrequency;
        double cachedY = initialPosition.y;

        for (int i = 0; i < particlesPerTick; i++) {
            double angle = ((double) i / particlesPerTick) * 2.0 * Math.PI;
            angle += (random.nextDouble() - 0.5) * 0.1;

            double radiusFrac = random.nextDouble();
            // Particles spawn between 60% and 100% of the current radius. radiusFrac also picks
            // the colour band below, so the dark, smaller particles sit on the inner edge.
            double spawnRadius = currentRadius * (0.6 + radiusFrac * 0.4);
            double spawnX = initialPosition.x + Math.cos(angle) * spawnRadius;
            double spawnZ = initialPosition.z + Math.sin(angle) * spawnRadius;

            if (i % spawnInterval == 0) {
                BlockHitResult hitResult = level.clip(new ClipContext(new Vec3(spawnX, initialPosition.y + 15, spawnZ), new Vec3(spawnX, initialPosition.y - 15, spawnZ), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
                // A particle whose ray finds no block is skipped and cachedY keeps its value,
                // which starts at the explosion's own y.
                if (hitResult.getType() != HitResult.Type.BLOCK) continue;
                cachedY = hitResult.getLocation().y;
            }
            double spawnY = cachedY;

            Vec3 direction = new Vec3(spawnX - initialPosition.x, 0, spawnZ - initialPosition.z).normalize();
            // The outward push fades from 0.45 at the start to 0.05 at the end.
            double motionStrength = Mth.lerp(1.0f - progress, 0.05f, 0.45f);

            double motionX = direction.x * motionStrength + (random.nextDouble() - 0.5) * 0.05;
            double motionZ = direction.z * motionStrength + (random.nextDouble() - 0.5) * 0.05;
            double motionY = (random.nextDouble() - 0.5) * 0.02;

            double heightPercent = 0.0;
            Vec3 windDirection = ExplosionWindController.getWindDirection();
            double windSpeed = ExplosionWindController.computeDustSpeed(heightPercent);
            double initialBoostFactor = 0.65;
            // Dust takes 65% of the ground-level wind speed; e.g. a multiplier of 1.0 in clear
            // weather adds 0.02 * 0.65 = 0.013 along the wind heading.
            if (windDirection != Vec3.ZERO && windSpeed > 0.0) {
                motionX += windDirection.x * windSpeed * initialBoostFactor;
                motionZ += windDirection.z * windSpeed * initialBoostFactor;
            }
            int lifetime = 100 + random.nextInt(60);
            float r, g, b, a;
            float scale;

            if (radiusFrac <= 0.2) {
                // 最内圈 (20%): 深灰色，半尺寸
                r = 0.2f;
                g = 0.2f;
                b = 0.2f;
                a = 0.9f;
                scale = particleBaseSize * 0.5f;
            } else if (radiusFrac <= 0.65) {
                // 第二圈 (45%): 灰色，3/4 尺寸
                r = 0.4f;
                g = 0.4f;
                b = 0.4f;
                a = 0.6f;
                scale = particleBaseSize * 0.75f;
            } else {
                // 最外圈 (35%): 地面颜色，原尺寸
                r = currentDustColor.getRed() / 255.0f;
                g = currentDustColor.getGreen() / 255.0f;
                b = currentDustColor.getBlue() / 255.0f;
                a = 0.35f;
                scale = particleBaseSize;
            }

            // Size is jittered between 80% and 120% of the band's scale, each particle lives 100
            // to 159 ticks, and it spawns 0.2 above the hit surface.
            SmokeParticleOptions options = new SmokeParticleOptions(scale * (0.8f + random.nextFloat() * 0.4f), lifetime, r, g, b, a, false, (float) windSpeed, (float) heightPercent, null);
            level.addParticle(options, true, spawnX, spawnY + 0.2, spawnZ, motionX, motionY, motionZ);
        }
    }

    public boolean isFinished() {
        return finished;
    }
}
