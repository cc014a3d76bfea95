/*
 * Draws an animated glow as a flat quad turned to the camera, taking frames from sprite sheets
 * that each hold 64 frames in an 8 by 8 grid. The constructor turns power into an animation length
 * and a fade-out length. Each tick maps the particle's age to a frame along an ease-out curve,
 * then fades the alpha value passed to renderFrame to zero once the animation ends. Rendering
 * draws the same quad twice: once from the base sheet with world light, and once from the matching
 * emissive sheet with a fixed light of 240. animationType picks one of three sheet groups, and a
 * config setting shifts every sheet index by 24.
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
    private final float power;
    private final float initialQuadSize;
    private final int animationDuration;
    private final int animationType;

    /**
     * The glow animations need frame indexes 0 to 238, and 238 / 64 = 3, so each animation spans 4
     * sheets, matching the spacing of 4 between the sheet starts below.
     */
    private static final int GLOW_FRAME_COUNT = 239;
    private static final int SGLOW_FRAME_COUNT = 224;
    private static final int FRAMES_PER_SHEET = 64;
    private static final int FRAMES_PER_ROW = 8;

    private static final int GLOW_BASE_SHEET_START = 0;
    private static final int GLOW2_BASE_SHEET_START = 4;
    private static final int SGLOW_BASE_SHEET_START = 8;
    private static final int GLOW_EMISSIVE_SHEET_START = 12;
    private static final int GLOW2_EMISSIVE_SHEET_START = 16;
    private static final int SGLOW_EMISSIVE_SHEET_START = 20;

    /**
     * Sheets 0 to 23 form one quality set and sheets 24 to 47 the other. Each tick adds
     * TOTAL_SHEETS_PER_QUALITY when the config asks for QUALITY_64.
     */
    private static final int TOTAL_SHEETS_PER_QUALITY = 24;
    private static final int TOTAL_SHEETS = 48;

    /**
     * These are written by each tick and read by the render pass. Before the first tick they are
     * 0, so rendering uses frame 0 and emissive sheet 0.
     */
    private int baseFrameOnSheet;
    private int emissiveSheetIndex;
    private int emissiveFrameOnSheet;

    public CustomGlowParticle(ClientLevel pLevel, double pX, double pY, double pZ, double pXSpeed, double pYSpeed, double pZSpeed, CustomGlowParticleOptions options, SpriteSet spriteSet) {
        super(pLevel, pX, pY, pZ, pXSpeed, pYSpeed, pZSpeed);
        // Velocity is multiplied by 0.98 after each move in tick, so after 10 ticks it is about
        // 0.82 of its starting value.
        this.f_172258_ = 0.98F;
        this.f_107226_ = 0.0F;
        this.f_107215_ = pXSpeed;
        this.f_107216_ = pYSpeed;
        this.f_107217_ = pZSpeed;
        this.power = options.getPower();
        this.initialQuadSize = options.getScale();
        this.animationType = options.getAnimationType();
        this.f_107663_ = this.initialQuadSize;
        this.spriteSet = spriteSet;
        this.m_108337_(this.spriteSet.m_5819_(0, TOTAL_SHEETS - 1));

        int animationDurationTicks;
        int fadeOutDurationTicks;
        // Power maps piecewise linearly to tick counts, which are fixed at or below 1 and above
        // 100. Power 5 gives an animation of 66 ticks and a fade of 48 ticks (fraction 4/9), so
        // f_107225_ becomes 114. Power 30 gives 116 and 68.
        if (this.power <= 1.0f) {
            animationDurationTicks = 40;
            fadeOutDurationTicks = 40;
        } else if (this.power <= 10.0f) {
            animationDurationTicks = interpolate(this.power, 1.0f, 40.0f, 10.0f, 100.0f);
            fadeOutDurationTicks = interpolate(this.power, 1.0f, 40.0f, 10.0f, 60.0f);
        } else if (this.power <= 60.0f) {
            animationDurationTicks = interpolate(this.power, 10.0f, 100.0f, 60.0f, 140.0f);
            fadeOutDurationTicks = interpolate(this.power, 10.0f, 60.0f, 60.0f, 80.0f);
        } else if (this.power <= 100.0f) {
            animationDurationTicks = interpolate(this.power, 60.0f, 140.0f, 100.0f, 200.0f);
            fadeOutDurationTicks = interpolate(this.power, 60.0f, 80.0f, 100.0f, 120.0f);
        } else {
            animationDurationTicks = 200;
            fadeOutDurationTicks = 120;
        }
        this.animationDuration = animationDurationTicks;
        this.f_107225_ = this.animationDuration + fadeOutDurationTicks;
    }

    @Override
    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        // The comparison uses the value before the increment, and everything below uses the
        // incremented one. The last ticked step therefore sees f_107224_ equal to f_107225_, where
        // the alpha reaches exactly 0.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        // The setting is read every tick, so changing it affects particles that are already alive.
        int qualityOffset = Config.CLIENT.glowTextureQuality.get() == Config.Client.GlowTextureQuality.QUALITY_64 ? TOTAL_SHEETS_PER_QUALITY : 0;
        int frameCountForAnim;
        int baseSheetStart;
        int emissiveSheetStart;
        if (this.animationType == 2) {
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

        int frameIndex;
        // Ease-out cubic: frames advance quickly at first and slow toward the end. With a 100-tick
        // animation at age 50, eased progress is 1 - 0.5^3 = 0.875, and frameIndex is (int)(0.875
        // * 238) = 208.
        if (this.f_107224_ < this.animationDuration) {
            float animProgress = (float) this.f_107224_ / this.animationDuration;
            float easedProgress = 1.0f - (float) Math.pow(1.0f - animProgress, 3.0);
            frameIndex = (int) (easedProgress * (frameCountForAnim - 1));
            this.f_107230_ = 1.0f;
        } else {
            frameIndex = frameCountForAnim - 1;
            int fadeDuration = this.f_107225_ - this.animationDuration;
            int ageInFade = this.f_107224_ - this.animationDuration;
            // During fade-out the alpha falls linearly from 1 to 0. With a 48-tick fade it is 0.5
            // after 24 ticks.
            this.f_107230_ = 1.0F - ((float) ageInFade / fadeDuration);
        }

        frameIndex = Mth.m_14045_(frameIndex, 0, frameCountForAnim - 1);
        // Frame 208 lands on the sheet at start + 3, at position 16 on that sheet. The base and
        // emissive images use the same position on parallel sheets.
        int baseSheetIndex = baseSheetStart + (frameIndex / FRAMES_PER_SHEET);
        this.baseFrameOnSheet = frameIndex % FRAMES_PER_SHEET;
        this.emissiveSheetIndex = emissiveSheetStart + (frameIndex / FRAMES_PER_SHEET);
        this.emissiveFrameOnSheet = frameIndex % FRAMES_PER_SHEET;
        this.m_108337_(this.spriteSet.m_5819_(baseSheetIndex, TOTAL_SHEETS - 1));

        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
        this.f_107215_ *= this.f_172258_;
        this.f_107216_ *= this.f_172258_;
        this.f_107217_ *= this.f_172258_;
    }

    @Override
    public void m_5744_(VertexConsumer pBuffer, Camera pRenderInfo, float pPartialTicks) {
        Vec3 cameraPos = pRenderInfo.m_90583_();
        // Position combines the values saved at the top of tick, the current ones and
        // pPartialTicks, minus the camera position, so the corners are built relative to the
        // camera.
        float offsetX = (float) (Mth.m_14139_(pPartialTicks, this.f_107209_, this.f_107212_) - cameraPos.m_7096_());
        float offsetY = (float) (Mth.m_14139_(pPartialTicks, this.f_107210_, this.f_107213_) - cameraPos.m_7098_());
        float offsetZ = (float) (Mth.m_14139_(pPartialTicks, this.f_107211_, this.f_107214_) - cameraPos.m_7094_());
        // The camera rotation is copied so that any roll changes only this particle's quad.
        Quaternionf quaternion = new Quaternionf(pRenderInfo.m_253121_());
        if (this.f_107231_ != 0.0F) {
            float roll = Mth.m_14179_(pPartialTicks, this.f_107204_, this.f_107231_);
            quaternion.rotateZ(roll);
        }

        Vector3f[] vertices;
        if (this.animationType == 2) {
            // the narrower animation uses a non-square quad
            float aspectRatio = 0.5629139F;
            vertices = new Vector3f[]{
                    new Vector3f(-aspectRatio, -1.0f, 0.0f),
                    new Vector3f(-aspectRatio, 1.0f, 0.0f),
                    new Vector3f( aspectRatio, 1.0f, 0.0f),
                    new Vector3f( aspectRatio, -1.0f, 0.0f)
            };
        } else {
            vertices = new Vector3f[]{
                    new Vector3f(-1.0F, -1.0F, 0.0F),
                    new Vector3f(-1.0F, 1.0F, 0.0F),
                    new Vector3f(1.0F, 1.0F, 0.0F),
                    new Vector3f(1.0F, -1.0F, 0.0F)
            };
        }

        float scale = this.m_5902_(pPartialTicks);
        for (int i = 0; i < 4; ++i) {
            Vector3f vertex = vertices[i];
            vertex.rotate(quaternion);
            vertex.mul(scale);
            vertex.add(offsetX, offsetY, offsetZ);
        }

        int worldLight = this.m_6355_(pPartialTicks);
        renderFrame(pBuffer, vertices, this.f_108321_, this.baseFrameOnSheet, this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_, worldLight);
        // The emissive sheet is drawn after the base one with the same corners and colour, but at
        // light 240 whatever the world light is.
        TextureAtlasSprite emissiveSprite = this.spriteSet.m_5819_(this.emissiveSheetIndex, TOTAL_SHEETS - 1);
        int fullBright = 240;
        renderFrame(pBuffer, vertices, emissiveSprite, this.emissiveFrameOnSheet, this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_, fullBright);
    }

    /**
     * Splits the span from m_118409_ to m_118410_, and from m_118411_ to m_118412_, into 8 equal
     * parts and picks the cell for frame. Frame 16 is row 2, column 0, so v0 starts two cells
     * down. Corner 0 at (-x, -y) gets (u1, v1), and corner 2 at (+x, +y) gets (u0, v0).
     */
    private void renderFrame(VertexConsumer buffer, Vector3f[] vertices, TextureAtlasSprite sheetSprite, int frame, float r, float g, float b, float a, int light) {
        float totalU = sheetSprite.m_118410_() - sheetSprite.m_118409_();
        float totalV = sheetSprite.m_118412_() - sheetSprite.m_118411_();
        float frameUWidth = totalU / FRAMES_PER_ROW;
        float frameVHeight = totalV / FRAMES_PER_ROW;

        int col = frame % FRAMES_PER_ROW;
        int row = frame / FRAMES_PER_ROW;

        float u0 = sheetSprite.m_118409_() + (col * frameUWidth);
        float v0 = sheetSprite.m_118411_() + (row * frameVHeight);
        float u1 = u0 + frameUWidth;
        float v1 = v0 + frameVHeight;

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
     * Maps p1..p2 linearly onto v1..v2, and the int cast truncates the result toward zero. Equal
     * p1 and p2 return v1 to avoid dividing by zero.
     */
    private int interpolate(float power, float p1, float v1, float p2, float v2) {
        if (p2 == p1) return (int)v1;
        float fraction = (power - p1) / (p2 - p1);
        return (int)(v1 + fraction * (v2 - v1));
    }
}
