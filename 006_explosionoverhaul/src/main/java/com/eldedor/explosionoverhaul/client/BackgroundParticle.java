/*
 * Holds the state and motion rules for one decorative 2D particle in screen space, along with
 * factory methods that spawn randomized sparks, embers, flashes and smoke. tick advances position
 * and life by elapsed seconds and applies the per-type changes to vertical speed or size. getAlpha
 * turns the remaining life into an opacity, and isDead reports when life has run out. All fields
 * are public and are changed in place.
 */
package com.eldedor.explosionoverhaul.client;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

public class BackgroundParticle {
    public float x, y;
    public float vx, vy;
    public float size;
    public float life;
    /**
     * Fixed at the starting life so that getAlpha can express the remaining life as a fraction.
     */
    public float maxLife;
    /**
     * Packed ARGB; every factory sets the top byte to 0xFF, so fading comes from getAlpha and not
     * from this value.
     */
    public int color;
    public ParticleType type;
    
    public enum ParticleType {
        SPARK,      // Искры (быстрые, маленькие)
        EMBER,      // Угли (медленные, тлеющие)
        FLASH,      // Вспышки (большие, короткие)
        SMOKE       // Дым (медленный подъем)
    }
    
    public BackgroundParticle(float x, float y, float vx, float vy, float size, float life, int color, ParticleType type) {
        this.x = x;
        this.y = y;
        this.vx = vx;
        this.vy = vy;
        this.size = size;
        this.life = life;
        this.maxLife = life;
        this.color = color;
        this.type = type;
    }
    
    /**
     * Velocities are in screen units per 1/60-second frame, while life is in seconds. With
     * deltaTime 0.5 and vx 3, x moves 90 and life drops by 0.5.
     */
    public void tick(float deltaTime) {
        x += vx * deltaTime * 60;
        y += vy * deltaTime * 60;
        life -= deltaTime;
        
        // Угли ускоряются вниз
        if (type == ParticleType.EMBER) {
            // A positive vy moves down the screen, so embers fall faster over time. Position is
            // updated before this change, so the new speed first takes effect on the next tick.
            vy += 0.5f * deltaTime * 60;
        }
        // Дым расширяется
        if (type == ParticleType.SMOKE) {
            // Smoke grows by 0.3 per 1/60-second frame, which is 18 units per second.
            size += 0.3f * deltaTime * 60;
        }
    }
    
    public boolean isDead() {
        return life <= 0;
    }
    
    public float getAlpha() {
        float alpha = life / maxLife;
        // Вспышки сначала быстро нарастают, затем гаснут
        if (type == ParticleType.FLASH) {
            // alpha falls from 1 to 0 as the particle ages. During the first 30% of life the
            // result ramps up: 0.85 gives 0.5, and 0.7 peaks at 1. After that, alpha/0.7 falls
            // toward 0, so 0.35 gives 0.5.
            return alpha > 0.7f ? 1.0f - (alpha - 0.7f) / 0.3f : alpha / 0.7f;
        }
        // Other types fade linearly with the remaining life, passed through Mth.m_14036_ with 0
        // and 1.
        return Mth.m_14036_(alpha, 0.0f, 1.0f);
    }
    
    // Фабрики для создания разных типов частиц
    public static BackgroundParticle createSpark(net.minecraft.util.RandomSource rand, int screenWidth, int screenHeight) {
        float x = rand.m_188501_() * screenWidth;
        float y = rand.m_188501_() * screenHeight;
        // A random angle and speed are split into components, so the velocity's length equals
        // speed whatever the direction.
        float angle = rand.m_188501_() * ((float)Math.PI) * 2f;
        float speed = 2f + rand.m_188501_() * 4f;
        float vx = (float)Math.cos(angle) * speed;
        float vy = (float)Math.sin(angle) * speed;
        float size = 1f + rand.m_188501_() * 2f;
        float life = 0.5f + rand.m_188501_() * 1.5f;
        int[] colors = {0xFFF28B0C, 0xFFFFAA33, 0xFFFFDD77, 0xFFFFFFAA};
        int color = colors[rand.m_188503_(colors.length)];
        return new BackgroundParticle(x, y, vx, vy, size, life, color, BackgroundParticle.ParticleType.SPARK);
    }
    
    public static BackgroundParticle createEmber(net.minecraft.util.RandomSource rand, int screenWidth, int screenHeight) {
        float x = rand.m_188501_() * screenWidth;
        // Starting 20 units above the top edge makes embers drift into view rather than appear on
        // screen.
        float y = -20f; // Начнем сверху
        float vx = (rand.m_188501_() - 0.5f) * 2f;
        float vy = 1f + rand.m_188501_() * 2f; // Медленно падают
        float size = 2f + rand.m_188501_() * 4f;
        float life = 3f + rand.m_188501_() * 4f;
        int[] colors = {0xFFBF2424, 0xFFD9665B, 0xFF591515, 0xFFFF4422};
        int color = colors[rand.m_188503_(colors.length)];
        return new BackgroundParticle(x, y, vx, vy, size, life, color, BackgroundParticle.ParticleType.EMBER);
    }
    
    public static BackgroundParticle createFlash(net.minecraft.util.RandomSource rand, int screenWidth, int screenHeight) {
        float x = rand.m_188501_() * screenWidth;
        float y = rand.m_188501_() * screenHeight;
        float size = 30f + rand.m_188501_() * 70f;
        float life = 0.2f + rand.m_188501_() * 0.4f;
        int[] colors = {0xFFF28B0C, 0xFFBF2424, 0xFFFFAA44};
        int color = colors[rand.m_188503_(colors.length)];
        // Flashes neither move nor grow; only their alpha changes over their short life.
        return new BackgroundParticle(x, y, 0, 0, size, life, color, BackgroundParticle.ParticleType.FLASH);
    }
    
    public static BackgroundParticle createSmoke(net.minecraft.util.RandomSource rand, int screenWidth, int screenHeight) {
        float x = rand.m_188501_() * screenWidth;
        // Smoke starts 20 units below the bottom edge and rises because its vy is negative.
        float y = screenHeight + 20f; // Начнем снизу
        float vx = (rand.m_188501_() - 0.5f) * 1f;
        float vy = -1f - rand.m_188501_() * 2f; // Медленно поднимаются
        float size = 15f + rand.m_188501_() * 30f;
        float life = 4f + rand.m_188501_() * 6f;
        int gray = 13 + rand.m_188503_(30);
        // The same gray value fills the red, green and blue bytes. For example, a draw of 10 gives
        // gray 23 and color 0xFF171717.
        int color = 0xFF000000 | (gray << 16) | (gray << 8) | gray;
        return new BackgroundParticle(x, y, vx, vy, size, life, color, BackgroundParticle.ParticleType.SMOKE);
    }
}
