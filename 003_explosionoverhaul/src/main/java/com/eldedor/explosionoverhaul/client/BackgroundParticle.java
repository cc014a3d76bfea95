/*
 * Holds the position, motion, size, lifetime and colour of one decorative 2D particle, with
 * factory methods that spawn each of four kinds inside a w-by-h area. tick advances motion and
 * lifetime, getAlpha derives a fade from the life that remains, and isDead reports when that life
 * has run out.
 */
package com.eldedor.explosionoverhaul.client;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

public class BackgroundParticle {
    public float x, y;
    public float vx, vy;
    public float size;
    public float life;
    public float maxLife;
    public int color;
    public ParticleType type;

    public enum ParticleType {
        SPARK,
        EMBER,
        FLASH,
        SMOKE
    }

    public BackgroundParticle(float x, float y, float vx, float vy, float size, float life, int color, ParticleType type) {
        this.x = x;
        this.y = y;
        this.vx = vx;
        this.vy = vy;
        this.size = size;
        this.life = life;
        // maxLife keeps the starting life, so getAlpha can express the remaining life as a
        // fraction.
        this.maxLife = life;
        this.color = color;
        this.type = type;
    }

    public void tick(float deltaTime) {
        // Velocities are per 1/60 of a deltaTime unit: with deltaTime 0.5 and vx 2, x moves 2 ×
        // 0.5 × 60 = 60.
        x += vx * deltaTime * 60.0f;
        y += vy * deltaTime * 60.0f;
        life -= deltaTime;

        if (type == ParticleType.EMBER) {

            // Embers gain 0.5 vy per such step, so they speed up toward increasing y.
            vy += 0.5f * deltaTime * 60.0f;
        }

        if (type == ParticleType.SMOKE) {

            // Smoke grows by 0.3 size per step for its whole life.
            size += 0.3f * deltaTime * 60.0f;
        }
    }

    public boolean isDead() {
        // Life that reaches exactly zero also counts as dead.
        return life <= 0;
    }

    public float getAlpha() {
        float alpha = life / maxLife;
        if (type == ParticleType.FLASH) {

            // A flash fades in over the first 30% of its life, then fades out: a fraction of 0.85
            // gives 1 − 0.15/0.3 = 0.5, 0.7 gives 1, and 0.35 gives 0.5.
            return alpha > 0.7f ? 1.0f - (alpha - 0.7f) / 0.3f : alpha / 0.7f;
        }
        // Other types fade linearly; the clamp holds the alpha at 0 once tick drives life below
        // zero.
        return Mth.clamp(alpha, 0.0f, 1.0f);
    }

    public static BackgroundParticle createSpark(RandomSource random, int w, int h) {
        float x = random.nextFloat() * w;
        float y = random.nextFloat() * h;
        float angle = random.nextFloat() * (float)Math.PI * 2;
        // Speed falls in 2..6 along a uniformly random angle, so sparks move outward in any
        // direction.
        float speed = 2.0f + random.nextFloat() * 4.0f;
        float vx = (float)Math.cos(angle) * speed;
        float vy = (float)Math.sin(angle) * speed;
        float size = 1.0f + random.nextFloat() * 2.0f;
        float life = 0.5f + random.nextFloat() * 1.5f;

        int[] colors = {0xFFF28B0C, 0xFFFFAA33, 0xFFFFDD77, 0xFFFFFFAA};
        int color = colors[random.nextInt(colors.length)];

        return new BackgroundParticle(x, y, vx, vy, size, life, color, ParticleType.SPARK);
    }

    public static BackgroundParticle createEmber(RandomSource random, int w, int h) {
        float x = random.nextFloat() * w;
        // Embers start 20 above y = 0 with vy in 1..3 and horizontal drift in −1..1.
        float y = -20.0f;
        float vx = (random.nextFloat() - 0.5f) * 2.0f;
        float vy = 1.0f + random.nextFloat() * 2.0f;
        float size = 2.0f + random.nextFloat() * 4.0f;
        float life = 3.0f + random.nextFloat() * 4.0f;

        int[] colors = {0xFFBF2424, 0xFFD9665B, 0xFF591515, 0xFFFF4422};
        int color = colors[random.nextInt(colors.length)];

        return new BackgroundParticle(x, y, vx, vy, size, life, color, ParticleType.EMBER);
    }

    public static BackgroundParticle createFlash(RandomSource random, int w, int h) {
        float x = random.nextFloat() * w;
        float y = random.nextFloat() * h;
        float size = 30.0f + random.nextFloat() * 70.0f;
        float life = 0.2f + random.nextFloat() * 0.4f;

        int[] colors = {0xFFF28B0C, 0xFFBF2424, 0xFFFFAA44};
        int color = colors[random.nextInt(colors.length)];

        // Flashes never move; only their alpha changes over their 0.2..0.6 life.
        return new BackgroundParticle(x, y, 0.0f, 0.0f, size, life, color, ParticleType.FLASH);
    }

    public static BackgroundParticle createSmoke(RandomSource random, int w, int h) {
        float x = random.nextFloat() * w;
        // Smoke starts 20 beyond h and moves toward decreasing y at 1..3.
        float y = h + 20.0f;
        float vx = (random.nextFloat() - 0.5f) * 1.0f;
        float vy = -1.0f - random.nextFloat() * 2.0f;
        float size = 15.0f + random.nextFloat() * 30.0f;
        float life = 4.0f + random.nextFloat() * 6.0f;

        // gray falls in 0x0D..0x2A (13..42) and is copied into all three colour channels with
        // alpha 0xFF, giving an opaque dark gray.
        int gray = 0x0D + random.nextInt(0x1E);
        int color = 0xFF000000 | (gray << 16) | (gray << 8) | gray;

        return new BackgroundParticle(x, y, vx, vy, size, life, color, ParticleType.SMOKE);
    }
}
