/*
 * Runs a short client-side explosion burst. The constructor derives radius, glow particle and
 * spark counts from the power and precomputes shuffled spark directions; tick() then advances the
 * effect one step, and isFinished() reports when it is done. On each tick the client config picks
 * a path: tickRealistic2 emits one glow particle on the first tick, while tickRegular spreads the
 * glow particle count over the eight ticks on a growing sphere. Both paths share the spark
 * accumulator and sparkIndex, so sparks leave at the same rate from the same direction list. Both
 * also offset glow particle motion by the wind from ExplosionWindController.
 */
package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.Config;
import com.eldedor.explosionoverhaul.CustomGlowParticleOptions;
import com.eldedor.explosionoverhaul.PlasmaParticleOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class PhysicsBasedExplosionEffect {

    private final ClientLevel level;
    private final Random random;

    private final Vec3 position;
    private final float power;
    /**
     * age counts the tick() calls that got past the config check; with maxAge 8, ticks 1 through 8
     * emit and the ninth call marks the effect finished.
     */
    private int age = 0;
    private final int maxAge = 8;

    private final float maxRadius;
    private final int particleCount;
    private final float particleScaleBase;
    private final int totalLifetime;

    private boolean finished = false;

    /**
     * Sparks are released over the maxAge ticks through sparkSpawnAccumulator, which carries
     * fractional sparks from tick to tick; sparkIndex is the next entry of sparkDirections to use
     * and is kept from passing totalSparks.
     */
    private final int totalSparks;
    private float sparkSpawnAccumulator = 0.0f;
    private final List<Vec3> sparkDirections;
    private int sparkIndex = 0;

    public PhysicsBasedExplosionEffect(Vec3 position, float power) {
        this.position = position;
        this.power = power;
        this.random = new Random();
        this.level = Minecraft.m_91087_().f_91073_;

        // Without a client level nothing can be spawned, so the effect starts finished; the final
        // fields still get zero values because Java requires every final field to be assigned on
        // each constructor path.
        if (this.level == null) {
            this.finished = true;
            this.maxRadius = 0;
            this.particleCount = 0;
            this.particleScaleBase = 0;
            this.totalLifetime = 0;
            this.totalSparks = 0;
            this.sparkDirections = new ArrayList<>();
            return;
        }

        float calcPower = Mth.m_14036_(power, 1.0f, 100.0f);
        // The power is passed through m_14036_ with bounds 1 and 100 and divided by 100; every
        // size and count below is derived from that fraction through m_14179_ with the listed
        // bounds.
        float powerFraction = calcPower / 100.0f;

        this.maxRadius = Mth.m_14179_(powerFraction, 3.0f, 40.0f);
        this.particleCount = (int) Mth.m_14179_(powerFraction, 40, 400);
        this.particleScaleBase = Mth.m_14179_(powerFraction, 5f, 37.5f);
        // random.nextInt(100) - 50 adds a jitter of -50 to +49 to the lifetime.
        this.totalLifetime = (int) Mth.m_14179_(powerFraction, 300, 1800) + random.nextInt(100) - 50;

        this.totalSparks = (int) Mth.m_14179_(powerFraction, 3, 150);
        this.sparkDirections = new ArrayList<>();
        if (this.totalSparks > 0) {
            // Fibonacci sphere: evenly spread spark directions
            double goldenRatio = (1 + Math.sqrt(5)) / 2;
            double angleIncrement = Math.PI * 2 * goldenRatio;
            for (int i = 0; i < this.totalSparks; i++) {
                // y walks evenly from 1 at the first index to -1 at the last, and radius is the
                // width of the sphere slice at that height, so each point lies on the unit sphere;
                // with 3 sparks y takes 1, 0 and -1.
                double y = 1 - (i / (double)(this.totalSparks - 1)) * 2;
                double radius = Math.sqrt(1 - y * y);
                // Each step turns by 2π times the golden ratio, so successive points do not line
                // up along one meridian.
                double theta = angleIncrement * i;
                double x = Math.cos(theta) * radius;
                double z = Math.sin(theta) * radius;
                this.sparkDirections.add(new Vec3(x, z, y).m_82541_());
            }
            // Indices run from one pole to the other, so without the shuffle the sparks released
            // in early ticks would all point one way and later ones the opposite way; shuffling
            // mixes directions within every tick.
            Collections.shuffle(this.sparkDirections, random);
        }
    }

    public void tick() {
        if (this.finished) return;

        // Turning explosion particles off in the config ends a running effect at once rather than
        // pausing it.
        if (!Config.CLIENT.enableExplosionParticles.get()) {
            this.finished = true;
            return;
        }

        this.age++;

        if (this.age > this.maxAge) {
            this.finished = true;
            return;
        }

        // The render mode is read on every tick, so changing it mid-effect switches the emission
        // path for the remaining ticks.
        if (Config.CLIENT.particleRenderMode.get() == Config.Client.ParticleRenderMode.REALISTIC_2) {
            tickRealistic2();
        } else {
            tickRegular();
        }
    }

    private void tickRealistic2() {
        // This path places only one glow particle, on the first tick, at a random point in a cube
        // of side currentRadius around the centre; progress is 1/8 there, so currentRadius is
        // maxRadius times 0.125^0.4, about 0.435.
        if (this.age == 1) {
            float progress = (float)this.age / this.maxAge;
            // Radius grows quickly at first, then slows down.
            float currentRadius = this.maxRadius * (float)Math.pow(progress, 0.4);
            Vec3 particlePos = position.m_82520_(
                    (random.nextDouble() - 0.5) * currentRadius,
                    (random.nextDouble() - 0.5) * currentRadius,
                    (random.nextDouble() - 0.5) * currentRadius
            );
            Vec3 motion = new Vec3(
                    (random.nextDouble() - 0.5) * 0.05,
                    (random.nextDouble() - 0.5) * 0.05,
                    (random.nextDouble() - 0.5) * 0.05
            );
            double distance3D = particlePos.m_82554_(position);
            double heightPercent;
            // The maxRadius guard avoids dividing by zero; otherwise heightPercent is distance
            // over maxRadius passed through m_14008_ with bounds 0.25 and 1.0, and it also drives
            // the glow speed below.
            if (maxRadius <= 0) {
                heightPercent = 0.5;
            } else {
                heightPercent = Mth.m_14008_(distance3D / this.maxRadius, 0.25, 1.0);
            }

            // Sample global wind direction and compute glow speed based upon height.
            Vec3 windDirection = ExplosionWindController.getWindDirection();
            double glowSpeed = ExplosionWindController.computeGlowSpeed(heightPercent);
            if (windDirection != Vec3.f_82478_ && glowSpeed > 0.0) {
                // Shift particle motion by the wind scaled with glow speed.
                motion = motion.m_82549_(windDirection.m_82490_(glowSpeed * 0.6));
            }

            double distance = particlePos.m_82554_(position);
            // Zone 1 marks a particle closer to the centre than 40% of maxRadius, zone 0 one
            // further out.
            int zone = (distance / this.maxRadius < 0.4) ? 1 : 0;
            // Unlike tickRegular, the single particle here gets the base scale with no random
            // variation, times the configured size scale.
            float particleScale = this.particleScaleBase * 1f * ((Double) Config.CLIENT.particleSizeScale.get()).floatValue();

            int animationType;
            // Explosions of power 5 or less always use animation type 2; stronger ones pick type 0
            // or 1 at random for each particle.
            if (this.power <= 5.0f) {
                animationType = 2;
            } else {
                animationType = random.nextInt(2);
            }

            CustomGlowParticleOptions options = new CustomGlowParticleOptions(zone, this.power, particleScale, animationType, (float)this.position.f_82480_, this.maxRadius, (float)heightPercent);
            this.level.m_7106_(options, particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_, motion.f_82479_, motion.f_82480_, motion.f_82481_);
        }

        if (this.totalSparks > 0 && this.sparkIndex < this.totalSparks && Config.CLIENT.enablePlasmaParticles.get()) {
            float progress = (float)this.age / this.maxAge;
            // Radius grows quickly at first, then slows down.
            float sparkRadius = this.maxRadius * (float)Math.pow(progress, 0.4);

            // Example: with totalSparks of 3, each tick adds 0.375, so the accumulator reads
            // 0.375, 0.75, then 1.125 on tick 3, which releases one spark and keeps 0.125; by tick
            // 8 all three sparks have left.
            float sparksToSpawnThisTick = (float) this.totalSparks / this.maxAge;
            this.sparkSpawnAccumulator += sparksToSpawnThisTick;
            int sparksToActuallySpawn = (int) this.sparkSpawnAccumulator;

            if (sparksToActuallySpawn > 0) {
                this.sparkSpawnAccumulator -= sparksToActuallySpawn;
                // The sparkIndex check keeps the loop inside sparkDirections even when the
                // accumulator would release more sparks than remain.
                for (int j = 0; j < sparksToActuallySpawn && this.sparkIndex < this.totalSparks; j++) {
                    Vec3 plasmaMotion = this.sparkDirections.get(this.sparkIndex);
                    this.sparkIndex++;

                    // Sparks start at 80% of the current radius along their unit direction, just
                    // inside the shell, and the same unit vector is then scaled by force to give
                    // their velocity.
                    Vec3 plasmaSpawnPos = this.position.m_82549_(plasmaMotion.m_82490_(sparkRadius * 0.8));
                    // Up to power 10 a spark is strong with probability 0.1; above that the chance
                    // is derived from the power between 10 and 100 and the bounds 0.1 and 0.35.
                    float strongSparkChance = 0.1f;
                    if (this.power > 10.0f) {
                        float powerFractionForChance = Mth.m_184655_(this.power, 10.0f, 100.0f);
                        strongSparkChance = Mth.m_14179_(powerFractionForChance, 0.1f, 0.35f);
                    }
                    float force;
                    // Strong sparks use the 2 to 14 pair and a random multiplier in [0.9, 1.3);
                    // the rest use the 1.3 to 6.5 pair and a multiplier in [0.6, 1.0).
                    if (random.nextFloat() < strongSparkChance) {
                        force = Mth.m_14179_(this.power / 100.0f, 2.0f, 14.0f) * (0.9f + random.nextFloat() * 0.4f);
                    } else {
                        force = Mth.m_14179_(this.power / 100.0f, 1.3f, 6.5f) * (0.6f + random.nextFloat() * 0.4f);
                    }
                    plasmaMotion = plasmaMotion.m_82490_(force);

                    PlasmaParticleOptions plasmaOptions = new PlasmaParticleOptions(this.power);
                    this.level.m_6493_(
                            plasmaOptions,
                            true,
                            plasmaSpawnPos.f_82479_, plasmaSpawnPos.f_82480_, plasmaSpawnPos.f_82481_,
                            plasmaMotion.f_82479_, plasmaMotion.f_82480_, plasmaMotion.f_82481_
                    );
                }
            }
        }
        this.finished = false;
    }

    private void tickRegular() {
        // Glow particles are split across ticks by integer division, and the last tick takes the
        // remainder: with particleCount 45, ticks 1 to 7 emit 5 each and tick 8 emits 45 - 35 =
        // 10.
        int particlesThisTick = particleCount / this.maxAge;
        if (this.age == this.maxAge) {
            particlesThisTick = particleCount - particlesThisTick * (this.maxAge - 1);
        }

        float progress = (float)this.age / this.maxAge;
        // The radius grows as progress^0.4: about 0.435 of maxRadius on tick 1, 0.758 on tick 4
        // and the full radius on tick 8.
        float currentRadius = this.maxRadius * (float)Math.pow(progress, 0.4);

        for (int i = 0; i < particlesThisTick; i++) {
            // theta is uniform around the axis and phi = acos(2v - 1) makes cos(phi) uniform in
            // [-1, 1], which spreads points evenly over the sphere surface instead of bunching
            // them at the poles.
            double u = random.nextDouble();
            double v = random.nextDouble();
            double theta = 2 * Math.PI * u;
            double phi = Math.acos(2 * v - 1);
            double radius = currentRadius;

            // Every particle sits exactly on the sphere of radius currentRadius, so each tick
            // draws a thin shell rather than a filled ball.
            Vec3 particlePos = this.position.m_82520_(
                    radius * Math.sin(phi) * Math.cos(theta),
                    radius * Math.sin(phi) * Math.sin(theta),
                    radius * Math.cos(phi)
            );
            Vec3 motion = new Vec3(
                    (random.nextDouble() - 0.5) * 0.05,
                    (random.nextDouble() - 0.5) * 0.05,
                    (random.nextDouble() - 0.5) * 0.05
            );

            double distance3D = particlePos.m_82554_(this.position);
            double heightPercent;
            if (this.maxRadius <= 0) {
                heightPercent = 0.5;
            } else {
                heightPercent = Mth.m_14008_(distance3D / this.maxRadius, 0.25, 1.0);
            }

            // Sample global wind direction and compute glow speed based upon height.
            Vec3 windDirection = ExplosionWindController.getWindDirection();
            double glowSpeed = ExplosionWindController.computeGlowSpeed(heightPercent);
            if (windDirection != Vec3.f_82478_ && glowSpeed > 0.0) {
                // Shift particle motion by the wind scaled with glow speed.
                motion = motion.m_82549_(windDirection.m_82490_(glowSpeed * 0.6));
            }

            double distance = particlePos.m_82554_(this.position);
            int zone = (distance / this.maxRadius < 0.4) ? 1 : 0;

            // Each particle's scale varies at random between 0.8 and 1.2 times the base before the
            // configured size scale is applied.
            float particleScale = this.particleScaleBase * (0.8f + random.nextFloat() * 0.4f) * ((Double)Config.CLIENT.particleSizeScale.get()).floatValue();

            int animationType;
            if (this.power <= 5.0f) {
                animationType = 2;
            } else {
                animationType = random.nextInt(2);
            }

            CustomGlowParticleOptions options = new CustomGlowParticleOptions(zone, this.power, particleScale, animationType, (float)this.position.f_82480_, this.maxRadius, (float)heightPercent);
            this.level.m_7106_(options, particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_, motion.f_82479_, motion.f_82480_, motion.f_82481_);
        }

        // This is the same spark release as in tickRealistic2, here placed with this tick's
        // currentRadius.
        if (this.totalSparks > 0 && this.sparkIndex < this.totalSparks && Config.CLIENT.enablePlasmaParticles.get()) {
            float sparksToSpawnThisTick = (float)this.totalSparks / this.maxAge;
            this.sparkSpawnAccumulator += sparksToSpawnThisTick;
            int sparksToActuallySpawn = (int) this.sparkSpawnAccumulator;
            if (sparksToActuallySpawn > 0) {
                this.sparkSpawnAccumulator -= sparksToActuallySpawn;
                for (int j = 0; j < sparksToActuallySpawn && this.sparkIndex < this.totalSparks; j++) {
                    Vec3 plasmaMotion = this.sparkDirections.get(this.sparkIndex);
                    this.sparkIndex++;
                    Vec3 plasmaSpawnPos = this.position.m_82549_(plasmaMotion.m_82490_(currentRadius * 0.8));
                    float strongSparkChance = 0.1f;
                    if (this.power > 10.0f) {
                        float powerFractionForChance = Mth.m_184655_(this.power, 10.0f, 100.0f);
                        strongSparkChance = Mth.m_14179_(powerFractionForChance, 0.1f, 0.35f);
                    }
                    float force;
                    if (random.nextFloat() < strongSparkChance) {
                        force = Mth.m_14179_(this.power / 100.0f, 2.0f, 14.0f) * (0.9f + random.nextFloat() * 0.4f);
                    } else {
                        force = Mth.m_14179_(this.power / 100.0f, 1.3f, 6.5f) * (0.6f + random.nextFloat() * 0.4f);
                    }
                    plasmaMotion = plasmaMotion.m_82490_(force);

                    PlasmaParticleOptions plasmaOptions = new PlasmaParticleOptions(this.power);
                    this.level.m_6493_(
                            plasmaOptions,
                            true,
                            plasmaSpawnPos.f_82479_, plasmaSpawnPos.f_82480_, plasmaSpawnPos.f_82481_,
                            plasmaMotion.f_82479_, plasmaMotion.f_82480_, plasmaMotion.f_82481_
                    );
                }
            }
        }
        this.finished = false;
    }

    /**
     * Only tick() sets this flag, apart from the constructor, which sets it when no client level
     * exists.
     */
    public boolean isFinished() {
        return this.finished;
    }
}
