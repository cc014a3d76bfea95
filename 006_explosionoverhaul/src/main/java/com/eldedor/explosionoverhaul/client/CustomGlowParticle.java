/*
 * Animated explosion glow particle whose look follows the client particle render mode, read again
 * on every tick and render. The constructor derives the lifetime and the fire, cooldown and smoke
 * phase boundaries from the explosion power. Each tick advances the age, runs the step for the
 * current mode, moves with friction and steers horizontal velocity toward the
 * ExplosionWindController wind. Procedural mode tints one whole sprite from fire to smoke colours.
 * The realistic modes step through 8x8 frame grids spread over several sheets and store base and
 * emissive indices, which render reads to draw a base quad and then a full-bright overlay quad.
 */
package com.eldedor.explosionoverhaul.client;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.eldedor.explosionoverhaul.Config;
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

public class CustomGlowParticle extends TextureSheetParticle {
    private final SpriteSet spriteSet;
    /**
     * Explosion strength from the options; it sets the lifetime and phase lengths once, in the
     * constructor.
     */
    private final float power;
    private final float initialQuadSize;
    private final int animationDuration;
    private final int animationType;
    private final float centerY;
    private final float maxRadius;
    /**
     * Assigned only in the constructor, so the height fed to the wind speed stays fixed for the
     * particle's life.
     */
    private float currentHeightPercent;
    /**
     * Phase boundaries in ticks of age, ordered peakFireEndTick <= fireTransitionEndTick <=
     * smokeStartTick <= lifetime; procedural colour and light both switch on them.
     */
    private final int peakFireEndTick;
    private final int fireTransitionEndTick;
    private final int smokeStartTick;

    /**
     * Frame counts per animation; at 64 frames per sheet, 239 frames use 4 sheets (last one partly
     * filled) and 224 use 3.5 sheets.
     */
    private static final int GLOW_FRAME_COUNT = 239;
    private static final int SGLOW_FRAME_COUNT = 224;
    /**
     * Each sheet is an 8x8 grid, so FRAMES_PER_ROW squared equals FRAMES_PER_SHEET.
     */
    private static final int FRAMES_PER_SHEET = 64;
    private static final int FRAMES_PER_ROW = 8;

    // 基础贴图集起始索引
    private static final int GLOW_BASE_SHEET_START = 2;
    /**
     * Starts are 4 apart, matching the 4 sheets the longest animation needs, so the three
     * animations do not overlap.
     */
    private static final int GLOW2_BASE_SHEET_START = 6;
    private static final int SGLOW_BASE_SHEET_START = 10;

    // 发光覆盖层贴图集起始索引
    private static final int GLOW_EMISSIVE_SHEET_START = 14;
    private static final int GLOW2_EMISSIVE_SHEET_START = 18;
    private static final int SGLOW_EMISSIVE_SHEET_START = 22;

    /**
     * Added to every start for the 64 quality setting, so the high-quality set fills indices 26 to
     * 49 and TOTAL_SHEETS - 1 is the last index.
     */
    private static final int TOTAL_SHEETS_PER_QUALITY = 24;
    private static final int TOTAL_SHEETS = 50;

    /**
     * Written by the realistic tick steps and read by render; they stay 0 until the first
     * realistic tick runs.
     */
    private int baseFrameOnSheet;
    private int emissiveSheetIndex;
    private int emissiveFrameOnSheet;

    public CustomGlowParticle(ClientLevel pLevel, double pX, double pY, double pZ,
                                 double pXSpeed, double pYSpeed, double pZSpeed,
                                 CustomGlowParticleOptions options, SpriteSet spriteSet) {
        super(pLevel, pX, pY, pZ, pXSpeed, pYSpeed, pZSpeed);
        // The velocity fields are reassigned with the spawn speeds, and the 0.98 friction later
        // scales them after each move.
        this.f_172258_ = 0.98F; // friction
        this.f_107226_ = 0.0F; // gravity

        this.f_107215_ = pXSpeed;
        this.f_107216_ = pYSpeed;
        this.f_107217_ = pZSpeed;

        this.power = options.getPower();
        this.initialQuadSize = options.getScale();
        this.animationType = options.getAnimationType();
        this.f_107663_ = this.initialQuadSize;
        this.spriteSet = spriteSet;

        this.centerY = options.getCenterY();
        this.maxRadius = options.getMaxRadius();
        this.currentHeightPercent = options.getHeightPercent();

        // Sets an initial sprite so the particle has one before its first tick: sprite 0 for
        // procedural, the first glow base sheet otherwise.
        if (Config.CLIENT.particleRenderMode.get() == Config.Client.ParticleRenderMode.PROCEDURAL) {
            this.m_108337_(spriteSet.m_5819_(0, TOTAL_SHEETS - 1));
        } else {
            this.m_108337_(spriteSet.m_5819_(GLOW_BASE_SHEET_START, TOTAL_SHEETS - 1));
        }

        int fadeOutDurationTicks;
        // Power bands map piecewise-linearly to animation and fade lengths, clamped at 40/40 and
        // 200/120. Example: power 5 falls in the second band, giving animation 40 + 4/9 * 60 = 66
        // and fade 40 + 4/9 * 20 = 48 after truncation, so the lifetime is 114.
        if (power <= 1.0F) {
            animationDuration = 40;
            fadeOutDurationTicks = 40;
        } else if (power <= 10.0F) {
            animationDuration = interpolate(power, 1.0F, 40.0F, 10.0F, 100.0F);
            fadeOutDurationTicks = interpolate(power, 1.0F, 40.0F, 10.0F, 60.0F);
        } else if (power <= 60.0F) {
            animationDuration = interpolate(power, 10.0F, 100.0F, 60.0F, 140.0F);
            fadeOutDurationTicks = interpolate(power, 10.0F, 60.0F, 60.0F, 80.0F);
        } else if (power <= 100.0F) {
            animationDuration = interpolate(power, 60.0F, 140.0F, 100.0F, 200.0F);
            fadeOutDurationTicks = interpolate(power, 60.0F, 80.0F, 100.0F, 120.0F);
        } else {
            animationDuration = 200;
            fadeOutDurationTicks = 120;
        }
        this.f_107225_ = animationDuration + fadeOutDurationTicks;

        // Fire share grows from 2% to 20% and cooldown share from 4% to 8% of the lifetime as
        // power goes 0 to 100. Example power 100: lifetime 320, fire 64 ticks, peak ends at 57,
        // cooldown 25, so smoke starts at tick 89.
        float powerFraction = Mth.m_14036_(power / 100.0F, 0.0F, 1.0F);
        float totalFirePercent = Mth.m_14179_(powerFraction, 0.02F, 0.2F);
        float cooldownToSmokePercent = Mth.m_14179_(powerFraction, 0.04F, 0.08F);

        int totalFireDuration = (int)(this.f_107225_ * totalFirePercent);
        this.peakFireEndTick = (int)(totalFireDuration * 0.9F);
        this.fireTransitionEndTick = totalFireDuration;

        int cooldownDuration = (int)(this.f_107225_ * cooldownToSmokePercent);
        this.smokeStartTick = this.fireTransitionEndTick + cooldownDuration;

        // Procedural particles start with the peak fire colour, matching what tickProcedural sets
        // before peakFireEndTick.
        if (Config.CLIENT.particleRenderMode.get() == Config.Client.ParticleRenderMode.PROCEDURAL) {
            this.f_107230_ = 1.0F;
            this.f_107227_ = 1.0F;
            this.f_107228_ = 0.85F;
            this.f_107229_ = 0.5F;
        }
    }

    @Override
    public void m_5989_() {
        // Previous position is saved before moving so render can interpolate between the last and
        // current position.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        // Post-increment: the check uses the old age, so the mode steps below see ages 1 through
        // lifetime, and on the last one the fade reaches alpha 0.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        if (Config.CLIENT.particleRenderMode.get() == Config.Client.ParticleRenderMode.PROCEDURAL) {
            tickProcedural();
        } else if (Config.CLIENT.particleRenderMode.get() == Config.Client.ParticleRenderMode.REALISTIC_2) {
            tickRealistic2();
        } else { // 两种 REALISTIC 模式使用相同的帧更新逻辑
            tickRealistic();
        }

        // Move first, then apply friction, so the damped and wind-steered velocity takes effect on
        // the next tick's move.
        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
        this.f_107215_ *= (double)this.f_172258_;
        this.f_107216_ *= (double)this.f_172258_;
        this.f_107217_ *= (double)this.f_172258_;

        float heightPercent = updateHeightPercent();
        Vec3 direction = ExplosionWindController.getWindDirection();
        // Compared by reference, so wind is skipped only when the controller returns that same
        // zero-vector constant.
        if (direction != Vec3.f_82478_) {
            double targetSpeed = ExplosionWindController.computeGlowSpeed(heightPercent);
            if (targetSpeed > 0.0) {
                double targetX = direction.f_82479_ * targetSpeed;
                double targetZ = direction.f_82481_ * targetSpeed;
                // Moves horizontal velocity 10% of the way to the wind target each tick; with vx 0
                // and target 0.2, vx becomes 0.02. Vertical speed is left alone.
                this.f_107215_ += (targetX - this.f_107215_) * 0.1;
                this.f_107217_ += (targetZ - this.f_107217_) * 0.1;
            }
        }
    }

    /**
     * Colours a single sprite through four age phases: steady fire, a fire tint shift, a short
     * fade into grey smoke, then darkening smoke with a cubic alpha fade.
     */
    private void tickProcedural() {
        this.m_108337_(spriteSet.m_5819_(0, TOTAL_SHEETS - 1));
        this.f_107663_ = this.initialQuadSize;

        // The branches are tested in age order, and each one divides by its own span only when
        // that span holds ages, so equal boundaries skip a phase without dividing by zero.
        if (this.f_107224_ < this.peakFireEndTick) {
            this.f_107230_ = 1.0F;
            this.f_107227_ = 1.0F;
            this.f_107228_ = 0.85F;
            this.f_107229_ = 0.5F;
        } else if (this.f_107224_ < this.fireTransitionEndTick) {
            float progress = (float)(this.f_107224_ - this.peakFireEndTick) / (float)(this.fireTransitionEndTick - this.peakFireEndTick);
            this.f_107230_ = 1.0F;
            this.f_107227_ = 1.0F;
            this.f_107228_ = Mth.m_14179_(progress, 0.85F, 0.5F);
            this.f_107229_ = Mth.m_14179_(progress, 0.5F, 0.1F);
        } else if (this.f_107224_ < this.smokeStartTick) { // 添加一个短暂的过渡阶段，从火到烟
            float progress = (float)(this.f_107224_ - this.fireTransitionEndTick) / (float)(this.smokeStartTick - this.fireTransitionEndTick);
            float smokeCol = 0.15F;
            this.f_107227_ = Mth.m_14179_(progress, 1.0F, smokeCol + 0.1F);
            this.f_107228_ = Mth.m_14179_(progress, 0.5F, smokeCol);
            this.f_107229_ = Mth.m_14179_(progress, 0.1F, smokeCol);
            this.f_107230_ = Mth.m_14179_(progress, 1.0F, 0.9F);
        } else { // 烟阶段
            // Age reaches the lifetime on the final tick, so progress becomes 1 and alpha becomes
            // 0.9 * (1 - 1) = 0.
            float progress = (float)(this.f_107224_ - this.smokeStartTick) / (float)(this.f_107225_ - this.smokeStartTick);
            float finalSmokeCol = 0.05F;
            float smokeValue = Mth.m_14179_(progress, 0.15F, finalSmokeCol);
            this.f_107229_ = smokeValue;
            this.f_107228_ = smokeValue;
            this.f_107227_ = smokeValue;
            this.f_107230_ = 0.9F * (1.0F - progress * progress * progress);
        }
    }

    // 真实模式 2：帧动画，粒子尺寸加倍
    private void tickRealistic2() {
        // Same frame stepping as tickRealistic, with the quad size doubled every tick.
        this.f_107663_ = this.initialQuadSize * 2.0F;

        int qualityOffset = (Config.CLIENT.glowTextureQuality.get() == Config.Client.GlowTextureQuality.QUALITY_64) ? TOTAL_SHEETS_PER_QUALITY : 0;
        int frameCountForAnim;
        int baseSheetStart;
        int emissiveSheetStart;

        // animationType 2 selects the 224-frame set, 1 the second 239-frame set, and any other
        // value the first.
        if(this.animationType == 2) {
            frameCountForAnim = SGLOW_FRAME_COUNT;
            baseSheetStart = SGLOW_BASE_SHEET_START + qualityOffset;
            emissiveSheetStart = SGLOW_EMISSIVE_SHEET_START + qualityOffset;
        } else if (this.animationType == 1) {
            frameCountForAnim = GLOW_FRAME_COUNT;
            baseSheetStart = GLOW2_BASE_SHEET_START + qualityOffset;
            emissiveSheetStart = GLOW2_EMISSIVE_SHEET_START + qualityOffset;
        } else {
            frameCountForAnim = GLOW_FRAME_COUNT;
            baseSheetStart = GLOW_BASE_SHEET_START + qualityOffset;
            emissiveSheetStart = GLOW_EMISSIVE_SHEET_START + qualityOffset;
        }

        final int frameIndex;
        if (this.f_107224_ < this.animationDuration) {
            // Cubic ease-out shows frames quickly at first and slowly near the end. Example: 239
            // frames at age 20 of 40 gives eased 0.875 and frame (int)(0.875 * 238) = 208.
            float animProgress = (float)this.f_107224_ / (float)this.animationDuration;
            float easedProgress = 1.0F - (float)Math.pow(1.0F - animProgress, 3.0);
            frameIndex = (int)(easedProgress * (float)(frameCountForAnim - 1));
            this.f_107230_ = 1.0F;
        } else {
            // After the animation the last frame is held while alpha falls linearly to 0 across
            // the fade ticks, which number at least 40.
            frameIndex = frameCountForAnim - 1;
            int fadeDuration = this.f_107225_ - this.animationDuration;
            int ageInFade = this.f_107224_ - this.animationDuration;
            this.f_107230_ = 1.0F - (float)ageInFade / (float)fadeDuration;
        }

        // Clamp keeps the frame within the animation even if the eased value goes out of range.
        int currentFrame = Mth.m_14045_(frameIndex, 0, frameCountForAnim - 1);

        // 计算基础贴图集索引(多张贴图地址)
        int baseSheetIndex = baseSheetStart + (currentFrame / FRAMES_PER_SHEET);
        this.baseFrameOnSheet = currentFrame % FRAMES_PER_SHEET;

        // 计算并存储发光覆盖层的索引和单张贴图裁剪范围
        this.emissiveSheetIndex = emissiveSheetStart + (currentFrame / FRAMES_PER_SHEET);
        this.emissiveFrameOnSheet = currentFrame % FRAMES_PER_SHEET;

        // 使用基础贴图集初始化精灵
        this.m_108337_(spriteSet.m_5819_(baseSheetIndex, TOTAL_SHEETS - 1));
    }

    // 真实模式：帧动画，保持原始粒子尺寸
    private void tickRealistic() {
        // The quality offset and animation choice are read again every tick, so a config change
        // takes effect mid-animation.
        int qualityOffset = (Config.CLIENT.glowTextureQuality.get() == Config.Client.GlowTextureQuality.QUALITY_64) ? TOTAL_SHEETS_PER_QUALITY : 0;
        int frameCountForAnim;
        int baseSheetStart;
        int emissiveSheetStart;

        if(this.animationType == 2) {
            frameCountForAnim = SGLOW_FRAME_COUNT;
            baseSheetStart = SGLOW_BASE_SHEET_START + qualityOffset;
            emissiveSheetStart = SGLOW_EMISSIVE_SHEET_START + qualityOffset;
        } else if (this.animationType == 1) {
            frameCountForAnim = GLOW_FRAME_COUNT;
            baseSheetStart = GLOW2_BASE_SHEET_START + qualityOffset;
            emissiveSheetStart = GLOW2_EMISSIVE_SHEET_START + qualityOffset;
        } else {
            frameCountForAnim = GLOW_FRAME_COUNT;
            baseSheetStart = GLOW_BASE_SHEET_START + qualityOffset;
            emissiveSheetStart = GLOW_EMISSIVE_SHEET_START + qualityOffset;
        }

        final int frameIndex;
        // Alpha stays 1 while frames play, and only the fade after animationDuration lowers it.
        if (this.f_107224_ < this.animationDuration) {
            float animProgress = (float)this.f_107224_ / (float)this.animationDuration;
            float easedProgress = 1.0F - (float)Math.pow(1.0F - animProgress, 3.0);
            frameIndex = (int)(easedProgress * (float)(frameCountForAnim - 1));
            this.f_107230_ = 1.0F;
        } else {
            frameIndex = frameCountForAnim - 1;
            int fadeDuration = this.f_107225_ - this.animationDuration;
            int ageInFade = this.f_107224_ - this.animationDuration;
            this.f_107230_ = 1.0F - (float)ageInFade / (float)fadeDuration;
        }

        // Clamped frame splits into a sheet offset and a position within the 64-frame sheet below.
        int currentFrame = Mth.m_14045_(frameIndex, 0, frameCountForAnim - 1);

        // 计算基础贴图集索引(多张贴图地址)
        int baseSheetIndex = baseSheetStart + (currentFrame / FRAMES_PER_SHEET);
        this.baseFrameOnSheet = currentFrame % FRAMES_PER_SHEET;

        // 计算并存储发光覆盖层的索引和单张贴图裁剪范围
        this.emissiveSheetIndex = emissiveSheetStart + (currentFrame / FRAMES_PER_SHEET);
        this.emissiveFrameOnSheet = currentFrame % FRAMES_PER_SHEET;

        // 使用基础贴图集初始化精灵
        this.m_108337_(spriteSet.m_5819_(baseSheetIndex, TOTAL_SHEETS - 1));
    }

    @Override
    public void m_5744_(VertexConsumer pBuffer, Camera pRenderInfo, float pPartialTicks) {
        // --- 渲染主粒子贴图 (用于亮度控制) ---
        Vec3 cameraPos = pRenderInfo.m_90583_();
        // Interpolates between the saved previous and current positions using the partial tick,
        // relative to the camera.
        float offsetX = (float)(Mth.m_14139_(pPartialTicks, this.f_107209_, this.f_107212_) - cameraPos.m_7096_());
        float offsetY = (float)(Mth.m_14139_(pPartialTicks, this.f_107210_, this.f_107213_) - cameraPos.m_7098_());
        float offsetZ = (float)(Mth.m_14139_(pPartialTicks, this.f_107211_, this.f_107214_) - cameraPos.m_7094_());

        // Copies the camera rotation so the added roll does not change the camera's own
        // quaternion.
        Quaternionf quaternion = new Quaternionf(pRenderInfo.m_253121_());
        if (this.f_107231_ != 0.0F) {
            float rotation = Mth.m_14179_(pPartialTicks, this.f_107204_, this.f_107231_);
            quaternion.rotateZ(rotation);
        }

        Vector3f[] vertices;
        // The 224-frame animation uses a quad narrowed horizontally by aspectRatio; the others use
        // a square quad.
        if(animationType == 2) {
            float aspectRatio = 0.5629139F;
            vertices = new Vector3f[]{
                    new Vector3f(-aspectRatio, -1.0F, 0.0F), new Vector3f(-aspectRatio, 1.0F, 0.0F),
                    new Vector3f(aspectRatio, 1.0F, 0.0F), new Vector3f(aspectRatio, -1.0F, 0.0F)
            };
        } else {
            vertices = new Vector3f[]{
                    new Vector3f(-1.0F, -1.0F, 0.0F), new Vector3f(-1.0F, 1.0F, 0.0F),
                    new Vector3f(1.0F, 1.0F, 0.0F), new Vector3f(1.0F, -1.0F, 0.0F)
            };
        }

        float particleSize = this.m_5902_(pPartialTicks);
        // Each corner is rotated to face the camera, scaled by the size, then moved to the
        // particle's offset.
        for (int i = 0; i < 4; i++) {
            Vector3f vertex = vertices[i];
            vertex.rotate(quaternion);
            vertex.mul(particleSize);
            vertex.add(offsetX, offsetY, offsetZ);
        }

        int worldLight = this.m_6355_(pPartialTicks);
        // Procedural mode always passes frame 0, which renderFrame treats as the whole sprite.
        int frameToRender = (Config.CLIENT.particleRenderMode.get() == Config.Client.ParticleRenderMode.PROCEDURAL) ? 0 : this.baseFrameOnSheet;

        renderFrame(pBuffer, vertices, this.f_108321_, frameToRender, this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_, worldLight);

        // Realistic modes draw a second quad from the emissive sheet at light 240 over the base
        // quad, with the same vertices, colour and alpha.
        if (Config.CLIENT.particleRenderMode.get() == Config.Client.ParticleRenderMode.REALISTIC || Config.CLIENT.particleRenderMode.get() == Config.Client.ParticleRenderMode.REALISTIC_2) {
            TextureAtlasSprite emissiveSprite = this.spriteSet.m_5819_(this.emissiveSheetIndex, TOTAL_SHEETS - 1);
            int fullBright = 240;
            // 发光覆盖层使用全亮度，不受环境光影响，并保持与主粒子相同的颜色和透明度
            renderFrame(pBuffer, vertices, emissiveSprite, this.emissiveFrameOnSheet, this.f_107227_, f_107228_, f_107229_, f_107230_, fullBright);
        } else if (f_107224_ < smokeStartTick) { // 过程化模式逻辑
            TextureAtlasSprite emissiveSprite = this.spriteSet.m_5819_(1, TOTAL_SHEETS - 1);
            int fullBright = 240;
            renderFrame(pBuffer, vertices, emissiveSprite, 0, f_107227_, f_107228_, f_107229_, f_107230_ * 0.8F, fullBright);
        }
    }

    /**
     * Maps a frame number to its cell in the sprite's 8x8 grid and writes one quad with the given
     * colour and packed light.
     */
    private void renderFrame(VertexConsumer buffer, Vector3f[] vertices, TextureAtlasSprite sheetSprite, int frame, float r, float g, float b, float a, int light) {
        float u0, v0, u1, v1;

        // 过程化模式使用整个贴图，不使用帧裁剪
        if (frame == 0 && Config.CLIENT.particleRenderMode.get() == Config.Client.ParticleRenderMode.PROCEDURAL) {
            u0 = sheetSprite.m_118409_();
            v0 = sheetSprite.m_118411_();
            u1 = sheetSprite.m_118410_();
            v1 = sheetSprite.m_118412_();
        } else { // 使用贴图集及帧索引进行裁剪
            float totalU = sheetSprite.m_118410_() - sheetSprite.m_118409_();
            float totalV = sheetSprite.m_118412_() - sheetSprite.m_118411_();
            float frameUWidth = totalU / FRAMES_PER_ROW;
            float frameVHeight = totalV / FRAMES_PER_ROW;

            // Example: frame 16 gives column 0 and row 2, so v0 is the sprite's top plus two cell
            // heights.
            int col = frame % FRAMES_PER_ROW;
            int row = frame / FRAMES_PER_ROW;

            u0 = sheetSprite.m_118409_() + (col * frameUWidth);
            v0 = sheetSprite.m_118411_() + (row * frameVHeight);
            u1 = u0 + frameUWidth;
            v1 = v0 + frameVHeight;
        }

        // UVs go u1 on the x = -1 corners and u0 on the x = 1 corners, with v1 at y = -1 and v0 at
        // y = 1.
        buffer.m_5483_(vertices[0].x(), vertices[0].y(), vertices[0].z()).m_7421_(u1, v1).m_85950_(r, g, b, a).m_85969_(light).m_5752_();
        buffer.m_5483_(vertices[1].x(), vertices[1].y(), vertices[1].z()).m_7421_(u1, v0).m_85950_(r, g, b, a).m_85969_(light).m_5752_();
        buffer.m_5483_(vertices[2].x(), vertices[2].y(), vertices[2].z()).m_7421_(u0, v0).m_85950_(r, g, b, a).m_85969_(light).m_5752_();
        buffer.m_5483_(vertices[3].x(), vertices[3].y(), vertices[3].z()).m_7421_(u0, v1).m_85950_(r, g, b, a).m_85969_(light).m_5752_();
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    /**
     * Linear map of power from [p1, p2] to [v1, v2], truncated to int; equal endpoints return v1
     * rather than dividing by zero.
     */
    private int interpolate(float power, float p1, float v1, float p2, float v2) {
        if (p2 == p1) return (int)v1;
        float fraction = (power - p1) / (p2 - p1);
        return (int)(v1 + fraction * (v2 - v1));
    }

    /**
     * Returns 0.5 when no radius is set, otherwise the stored height percent raised to at least
     * 0.25.
     */
    private float updateHeightPercent() {
        if (this.maxRadius <= 0.0F) {
            return 0.5F;
        }
        return Math.max(0.25F, this.currentHeightPercent);
    }

    @Override
    public int m_6355_(float pPartialTick) {
        // Procedural light is full bright through the fire phases and ambient once smoke starts.
        // In between, the sky and block levels each blend from 15 to the ambient level and are
        // repacked. Example: progress 0.5 with ambient block 0 gives block level (int)7.5 = 7.
        if (Config.CLIENT.particleRenderMode.get() == Config.Client.ParticleRenderMode.PROCEDURAL) {
            float currentAge = this.f_107224_ + pPartialTick;
            if (currentAge < this.fireTransitionEndTick) {
                return 240;
            }
            if (currentAge > this.smokeStartTick) {
                return super.m_6355_(pPartialTick); // 调用父类方法
            }

            float progress = (currentAge - this.fireTransitionEndTick) / (float)(this.smokeStartTick - this.fireTransitionEndTick);

            int packedAmbient = super.m_6355_(pPartialTick); // 获取环境光
            int skyLightAmbient = (packedAmbient >> 20) & 0xF;
            int blockLightAmbient = (packedAmbient >> 4) & 0xF;

            int skyLightCurrent = (int) Mth.m_14179_(progress, 15.0F, skyLightAmbient);
            int blockLightCurrent = (int) Mth.m_14179_(progress, 15.0F, blockLightAmbient);

            return (skyLightCurrent << 20) | (blockLightCurrent << 4);
        }
        return super.m_6355_(pPartialTick);
    }
}
