package com.eldedor.explosionoverhaul.client;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.eldedor.explosionoverhaul.CustomGlowParticleOptions;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Plays one of three frame sequences from a shared sprite set, then holds the last frame while
 * fading. Each quad is drawn twice: once with world light and once at light 240 with the matching
 * emissive frame.
 */
public class CustomGlowParticle extends TextureSheetParticle {

    private final SpriteSet spriteSet;
    private final float power;
    private final float initialQuadSize; // Store the initial scale
    private final int animationDuration; // Age when animation fully stops
    private final int animationType;

    /**
     * The sprite set layout is the three base sequences (GLOW, GLOW2, SGLOW) followed by their
     * emissive copies in the same order. The start offsets below depend on this order and on these
     * counts.
     */
    private final int GLOW_FRAME_COUNT = 477;
    private final int SGLOW_FRAME_COUNT = 447;
    private final int GLOW_BASE_START = 0;
    private final int GLOW2_BASE_START = GLOW_BASE_START + GLOW_FRAME_COUNT; // 477
    private final int SGLOW_BASE_START = GLOW2_BASE_START + GLOW_FRAME_COUNT; // 954
    private final int EMISSIVE_BLOCK_START = SGLOW_BASE_START + SGLOW_FRAME_COUNT; // 1401
    private final int GLOW_EMISSIVE_START = EMISSIVE_BLOCK_START;
    private final int GLOW2_EMISSIVE_START = GLOW_EMISSIVE_START + GLOW_FRAME_COUNT; // 1878
    private final int SGLOW_EMISSIVE_START = GLOW2_EMISSIVE_START + GLOW_FRAME_COUNT; // 2355
    /**
     * Every frame lookup is clamped to 0..2801 and passes TOTAL_FRAMES_IN_ATLAS - 1 as the second
     * argument of m_5819_.
     */
    private final int TOTAL_FRAMES_IN_ATLAS = SGLOW_EMISSIVE_START + SGLOW_FRAME_COUNT; // 2802
    private int currentEmissiveFrameIndex = 0;
    private int currentFrameIndex = 0; // Store the calculated base frame index

    public CustomGlowParticle(ClientLevel pLevel, double pX, double pY, double pZ, double pXSpeed, double pYSpeed, double pZSpeed, CustomGlowParticleOptions options, SpriteSet spriteSet) {
        super(pLevel, pX, pY, pZ, pXSpeed, pYSpeed, pZSpeed);

        // --- Basic setup ---
        this.f_172258_ = 0.98F;
        this.f_107226_ = 0.0f;
        this.f_107215_ = pXSpeed; this.f_107216_ = pYSpeed; this.f_107217_ = pZSpeed;
        this.power = options.getPower();
        this.initialQuadSize = options.getScale(); // Store initial size
        this.animationType = options.getAnimationType();
        this.f_107663_ = this.initialQuadSize; // Set initial quad size

        this.spriteSet = spriteSet;
        // Frame 0 is shown until the first tick picks the real frame.
        this.m_108337_(spriteSet.m_5819_(GLOW_BASE_START, 1));

        // Calculate animation and lifetime durations
        int calculatedAnimDuration;
        int calculatedFadeDuration;
        // Durations are piecewise-linear in power and truncated. Power 5 gives animation
        // 40+(4/9)*60=66 and fade 40+(4/9)*20=48, so a lifetime of 114. Power ≤1 lives 80 ticks;
        // power above 100 lives 320.
        if (this.power <= 1.0) { calculatedAnimDuration = 40; calculatedFadeDuration = 40; }
        else if (this.power <= 10.0) {
            calculatedAnimDuration = interpolate(this.power, 1, 40, 10, 100);
            calculatedFadeDuration = interpolate(this.power, 1, 40, 10, 60);
        } else if (this.power <= 60.0) {
            calculatedAnimDuration = interpolate(this.power, 10, 100, 60, 140);
            calculatedFadeDuration = interpolate(this.power, 10, 60, 60, 80);
        } else if (this.power <= 100.0) {
            calculatedAnimDuration = interpolate(this.power, 60, 140, 100, 200);
            calculatedFadeDuration = interpolate(this.power, 60, 80, 100, 120);
        } else { calculatedAnimDuration = 200; calculatedFadeDuration = 120; }

        this.animationDuration = calculatedAnimDuration; // Animation stops at this age
        // Lifetime is the animation followed by the fade.
        this.f_107225_ = this.animationDuration + calculatedFadeDuration; // Total lifetime
    }

    @Override
    public void m_5989_() {
        this.f_107209_ = this.f_107212_; this.f_107210_ = this.f_107213_; this.f_107211_ = this.f_107214_;
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_(); return;
        }

        // --- Determine total frame count for current type ---
        int currentTypeFrameCount;
        // Type 2 uses SGLOW's 447 frames; every other value uses GLOW's 477.
        if (animationType == 2) { currentTypeFrameCount = SGLOW_FRAME_COUNT; }
        else { currentTypeFrameCount = GLOW_FRAME_COUNT; } // Default to GLOW count

        // --- Animation and Position Update ---
        int baseFrameIndex; // Temporary variable for calculation
        if (this.f_107224_ < this.animationDuration) {
            float animProgress = (float)this.f_107224_ / this.animationDuration;
            // Cubic ease-out for frame calculation
            float invertedProgress = 1.0f - animProgress;
            float easedProgress = 1.0f - invertedProgress * invertedProgress * invertedProgress;
            // The cubic ease-out advances frames fast at first and slowly at the end. Halfway
            // through, eased = 0.875, which gives GLOW frame 416.
            baseFrameIndex = (int)(easedProgress * (currentTypeFrameCount - 1));
            this.f_107230_ = 1.0f; // Keep alpha 1 for base texture

        } else { // Hold the last frame and fade out
            baseFrameIndex = currentTypeFrameCount - 1; // FREEZE at the last frame of the current type
            // The fade is at least 40 ticks for every power, so this is never zero. Alpha drops
            // linearly and reaches 0 when age equals the lifetime.
            int fadeDuration = this.f_107225_ - this.animationDuration;
            int fadeAge = this.f_107224_ - this.animationDuration;
            float fadeProgress = (float)fadeAge / fadeDuration;
            this.f_107230_ = 1.0f - fadeProgress; // Standard linear fade for base
        }
        // Store the determined base frame index
        this.currentFrameIndex = baseFrameIndex;

        // --- Set Base Texture Frame (using baseFrameIndex) ---
        int targetFrameIndex;
        int targetEmissiveFrameIndex;

        if (animationType == 0) {
            targetFrameIndex = GLOW_BASE_START + baseFrameIndex;
            targetEmissiveFrameIndex = GLOW_EMISSIVE_START + baseFrameIndex;
        } else if (animationType == 1) {
            targetFrameIndex = GLOW2_BASE_START + baseFrameIndex;
            targetEmissiveFrameIndex = GLOW2_EMISSIVE_START + baseFrameIndex;
        } else { // Assume type 2
            targetFrameIndex = SGLOW_BASE_START + baseFrameIndex;
            targetEmissiveFrameIndex = SGLOW_EMISSIVE_START + baseFrameIndex;
        }

        // Store emissive index
        this.currentEmissiveFrameIndex = Mth.m_14045_(targetEmissiveFrameIndex, 0, TOTAL_FRAMES_IN_ATLAS - 1);
        targetFrameIndex = Mth.m_14045_(targetFrameIndex, 0, TOTAL_FRAMES_IN_ATLAS - 1);
        this.m_108337_(spriteSet.m_5819_(targetFrameIndex, TOTAL_FRAMES_IN_ATLAS - 1));

        // --- Movement ---
        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
        // Velocity shrinks by the 0.98 factor set in the constructor on every tick.
        this.f_107215_ *= this.f_172258_; this.f_107216_ *= this.f_172258_; this.f_107217_ *= this.f_172258_;

        // --- Ensure scale is fixed ---
        this.f_107663_ = this.initialQuadSize; // Always use the initial size

        // --- Keep colors white opaque ---
        this.f_107227_ = 1.0f; this.f_107228_ = 1.0f; this.f_107229_ = 1.0f;
    }

    @Override
    public void m_5744_(VertexConsumer pBuffer, Camera pRenderInfo, float pPartialTicks) {
        // Calculate particle's world position relative to camera
        Vec3 vec3 = pRenderInfo.m_90583_();
        float xPos = (float)(Mth.m_14139_(pPartialTicks, this.f_107209_, this.f_107212_) - vec3.m_7096_());
        float yPos = (float)(Mth.m_14139_(pPartialTicks, this.f_107210_, this.f_107213_) - vec3.m_7098_());
        float zPos = (float)(Mth.m_14139_(pPartialTicks, this.f_107211_, this.f_107214_) - vec3.m_7094_());

        // Rotation logic
        Quaternionf quaternionf = new Quaternionf(pRenderInfo.m_253121_());
        if (this.f_107231_ != 0.0F) {
            float f5 = Mth.m_14179_(pPartialTicks, this.f_107204_, this.f_107231_);
            quaternionf.rotateZ(f5);
        }

        // --- Define Default Corners & Apply Rotation/Scale/Translation ---
        // Start with default square corners
        Vector3f[] avector3f = new Vector3f[]{
                new Vector3f(-1.0F, -1.0F, 0.0F), new Vector3f(-1.0F, 1.0F, 0.0F),
                new Vector3f(1.0F, 1.0F, 0.0F),   new Vector3f(1.0F, -1.0F, 0.0F)
        };

        // Conditionally scale X for Type 2 by MODIFYING the default corners
        if (this.animationType == 2) {
            // Type 2 quads are narrowed to this width; height is unchanged.
            float xScale = 0.5629139F;

            // Modify the X coordinate of each default corner directly
            avector3f[0].x = -xScale; // Left
            avector3f[1].x = -xScale; // Left
            avector3f[2].x = xScale;  // Right
            avector3f[3].x = xScale;  // Right
        }

        // Get the final overall scale
        float overallScale = this.m_5902_(pPartialTicks);

        // Apply rotation, then final scale, then world translation to the (potentially non-uniformly scaled) corners
        for(int i = 0; i < 4; ++i) {
            // The order matters: rotating or scaling after the translation would move the corners
            // away from the particle's position.
            Vector3f vector3f1 = avector3f[i];
            vector3f1.rotate(quaternionf);           // Rotate the corner
            vector3f1.mul(overallScale);           // Apply particle scale
            vector3f1.add(xPos, yPos, zPos);       // Translate to world position
        }
        // --- End Corner Calculation ---


        // --- Get Lighting ---
        int worldLight = this.m_6355_(pPartialTicks);

        // --- UV Mapping (Use object's UVs) ---
        float minU = this.m_5952_();
        float maxU = this.m_5970_();
        float minV = this.m_5951_();
        float maxV = this.m_5950_();

        // --- Draw BASE Texture Vertices ---
        // Use the transformed vector3f corner positions
        pBuffer.m_5483_(avector3f[0].x(), avector3f[0].y(), avector3f[0].z()).m_7421_(minU, maxV).m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_(worldLight).m_5752_();
        pBuffer.m_5483_(avector3f[1].x(), avector3f[1].y(), avector3f[1].z()).m_7421_(minU, minV).m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_(worldLight).m_5752_();
        pBuffer.m_5483_(avector3f[2].x(), avector3f[2].y(), avector3f[2].z()).m_7421_(maxU, minV).m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_(worldLight).m_5752_();
        pBuffer.m_5483_(avector3f[3].x(), avector3f[3].y(), avector3f[3].z()).m_7421_(maxU, maxV).m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_(worldLight).m_5752_();

        // --- EMISSIVE Pass (Always Full Bright) ---
        TextureAtlasSprite emissiveSprite = spriteSet.m_5819_(this.currentEmissiveFrameIndex, this.TOTAL_FRAMES_IN_ATLAS - 1);

        // Get UVs from the emissive sprite
        float minUe = emissiveSprite.m_118409_(); float maxUe = emissiveSprite.m_118410_();
        float minVe = emissiveSprite.m_118411_(); float maxVe = emissiveSprite.m_118412_();

        // --- Always use Full Bright for Emissive Pass ---
        int fullBright = 240; // Max light level

        // Draw Brightened EMISSIVE Vertices using transformed vector3f positions
        pBuffer.m_5483_(avector3f[0].x(), avector3f[0].y(), avector3f[0].z()).m_7421_(minUe, maxVe).m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_(fullBright).m_5752_();
        pBuffer.m_5483_(avector3f[1].x(), avector3f[1].y(), avector3f[1].z()).m_7421_(minUe, minVe).m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_(fullBright).m_5752_();
        pBuffer.m_5483_(avector3f[2].x(), avector3f[2].y(), avector3f[2].z()).m_7421_(maxUe, minVe).m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_(fullBright).m_5752_();
        pBuffer.m_5483_(avector3f[3].x(), avector3f[3].y(), avector3f[3].z()).m_7421_(maxUe, maxVe).m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_(fullBright).m_5752_();
        // --- END EMISSIVE Pass ---
    }

    // getLightColor
    @Override
    public int m_6355_(float pPartialTick) {
        return super.m_6355_(pPartialTick);

    }

    // getRenderType
    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    // Helper method for interpolation
    private int interpolate(float power, float x0, float y0, float x1, float y1) {
        // The guard avoids division by zero when the range is empty. Results truncate toward zero.
        if (x1 == x0) return (int)y0;
        float t = (power - x0) / (x1 - x0); float result = y0 + t * (y1 - y0);
        return (int)result;
    }
}
