/*
 * Models one particle of an animated screen background as public mutable fields whose motion and
 * fade come from tick and getAlpha. Each of the four static factories sets a random position,
 * velocity, size and lifetime and a colour from a fixed palette for one ParticleType. The methods
 * fit a cycle: create through a factory, tick with the elapsed time each frame, draw with
 * getAlpha, and discard once isDead is true.
 */
package com.eldedor.explosionoverhaul.client;

import net.minecraft.class_3532;
import net.minecraft.class_5819;

/**
 * Represents a single particle in the animated background
 */
public class BackgroundParticle {
    public float x, y;
    public float vx, vy;
    public float size;
    public float life;
    public float maxLife;
    public int color;
    public ParticleType type;
    
    public enum ParticleType {
        SPARK, EMBER, FLASH, SMOKE
    }
    
    public BackgroundParticle(float x, float y, float vx, float vy, float size, float life, int color, ParticleType type) {
        this.x = x;
        this.y = y;
        this.vx = vx;
        this.vy = vy;
        this.size = size;
        this.life = life;
        // maxLife keeps the starting life so getAlpha can divide by it.
        this.maxLife = life;
        this.color = color;
        this.type = type;
    }
    
    public void tick(float deltaTime) {
        // Velocities are per 1/60 of the deltaTime unit: at deltaTime 1/60 a particle moves
        // exactly vx and vy, and at 1/30 twice that.
        this.x += vx * deltaTime * 60;
        this.y += vy * deltaTime * 60;
        this.life -= deltaTime;
        
        // Apply particle-specific behaviors
        if (type == ParticleType.EMBER) {
            // Gravity adds 0.5 to vy per 1/60 step, so embers move ever faster toward larger y; 60
            // such steps add 30 to vy.
            vy += 0.5f * deltaTime * 60; // Gravity for embers
        }
        
        if (type == ParticleType.SMOKE) {
            size += 0.3f * deltaTime * 60; // Smoke expands
        }
    }
    
    public boolean isDead() {
        return life <= 0;
    }
    
    public float getAlpha() {
        // ratio runs from 1 at spawn to 0 at death, and goes negative on the tick that overshoots.
        float ratio = life / maxLife;
        
        // Flash alpha is 0 at spawn, peaks at 1 when ratio reaches 0.7, then falls back to 0;
        // ratio 0.85 and ratio 0.35 both give 0.5.
        if (type == ParticleType.FLASH) {
            // Flash particles fade in and out
            return ratio > 0.7f ? 1.0f - (ratio - 0.7f) / 0.3f : ratio / 0.7f;
        }
        
        return class_3532.method_15363(ratio, 0, 1);
    }
    
    // Static factory methods for creating different particle types
    
    public static BackgroundParticle createSpark(class_5819 random, int width, int height) {
        float x = random.method_43057() * width;
        float y = random.method_43057() * height;
        // vx and vy come from one angle and one speed, so the velocity's magnitude equals speed in
        // every direction.
        float angle = random.method_43057() * (float)Math.PI * 2;
        float speed = 2.0f + random.method_43057() * 4.0f;
        float vx = (float)Math.cos(angle) * speed;
        float vy = (float)Math.sin(angle) * speed;
        float size = 1.0f + random.method_43057() * 2.0f;
        float life = 0.5f + random.method_43057() * 1.5f;
        
        int[] colors = {0xFFF28B0C, 0xFFFFAA33, 0xFFFFDD77, 0xFFFFFFAA};
        int color = colors[random.method_43048(colors.length)];
        
        return new BackgroundParticle(x, y, vx, vy, size, life, color, ParticleType.SPARK);
    }
    
    public static BackgroundParticle createEmber(class_5819 random, int width, int height) {
        float x = random.method_43057() * width;
        float y = -20; // Start above the screen
        float vx = (random.method_43057() - 0.5f) * 2.0f;
        float vy = 1.0f + random.method_43057() * 2.0f;
        float size = 2.0f + random.method_43057() * 4.0f;
        float life = 3.0f + random.method_43057() * 4.0f;
        
        int[] colors = {0xFFBF2424, 0xFFD9665B, 0xFF591515, 0xFFFF4422};
        int color = colors[random.method_43048(colors.length)];
        
        return new BackgroundParticle(x, y, vx, vy, size, life, color, ParticleType.EMBER);
    }
    
    public static BackgroundParticle createFlash(class_5819 random, int width, int height) {
        float x = random.method_43057() * width;
        float y = random.method_43057() * height;
        float size = 30.0f + random.method_43057() * 70.0f;
        float life = 0.2f + random.method_43057() * 0.4f;
        
        int[] colors = {0xFFF28B0C, 0xFFBF2424, 0xFFFFAA44};
        int color = colors[random.method_43048(colors.length)];
        
        // Flashes stay where they spawn: their velocity is zero, and for this type tick changes
        // nothing but life.
        return new BackgroundParticle(x, y, 0, 0, size, life, color, ParticleType.FLASH);
    }
    
    public static BackgroundParticle createSmoke(class_5819 random, int width, int height) {
        float x = random.method_43057() * width;
        // Smoke starts below the bottom edge with negative vy, so it moves toward smaller y while
        // tick grows its size.
        float y = height + 20.0f; // Start below the screen
        float vx = (random.method_43057() - 0.5f) * 1.0f;
        float vy = -1.0f - random.method_43057() * 2.0f;
        float size = 15.0f + random.method_43057() * 30.0f;
        float life = 4.0f + random.method_43057() * 6.0f;
        
        // Dark gray smoke
        int gray = 13 + random.method_43048(30);
        // The same gray value fills the three low bytes under a 0xFF top byte; gray 20 gives
        // 0xFF141414.
        int color = 0xFF000000 | (gray << 16) | (gray << 8) | gray;
        
        return new BackgroundParticle(x, y, vx, vy, size, life, color, ParticleType.SMOKE);
    }
}
