/*
 * Client-side explosion glow particle. Its lifetime, colour and light level follow a timeline
 * scaled by power and set in the constructor. Each tick advances the age and runs one of three
 * updates picked from the client config: a tinted fire-to-smoke fade, or a flipbook that selects a
 * frame across several texture sheets. It then moves the particle and steers its horizontal speed
 * toward the wind. The tick methods write the sheet index, frame index and colour fields that
 * render reads back. Render draws a camera-facing quad with the base texture and may draw it again
 * with emissive light, each pass flushed as its own batch.
 */
package com.eldedor.explosionoverhaul.client;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.eldedor.explosionoverhaul.Config;
import com.eldedor.explosionoverhaul.CustomGlowParticleOptions;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class CustomGlowParticle extends TextureSheetParticle {

    /**
     * Explosion power. It picks the lifetime band in the constructor, and power divided by 100 and
     * clamped sets the share of lifetime given to fire and cooldown.
     */
    private final float power;
    /**
     * Scale from the options. Realistic-2 mode draws at twice this size, vanilla mode resets
     * quadSize to it each tick, and other modes keep the constructor value.
     */
    private final float initialQuadSize;
    /**
     * Ticks spent stepping through flipbook frames. The rest of the lifetime is the fade-out,
     * where the last frame holds and alpha falls linearly.
     */
    private final int animationDuration;
    /**
     * A value of 2 selects the shorter flipbook, sheets starting at 18 and the narrower quad. A
     * value of 1 selects sheets from 10, and any other value selects sheets from 2.
     */
    private final int animationType;

    private final float centerY;
    /**
     * Only its sign is read here: zero or less makes updateHeightPercent fall back to 0.5.
     */
    private final float maxRadius;
    /**
     * Set once from the options and never changed here, so the height input to the wind speed
     * stays fixed for each particle.
     */
    private float currentHeightPercent;

    // Світлові цикли
    private final int peakFireEndTick;
    /**
     * Age thresholds for the vanilla look: full fire until peakFireEndTick, fade to embers until
     * fireTransitionEndTick, cool to smoke until smokeStartTick, then smoke to the end.
     * getLightColor and the emissive pass use the same limits.
     */
    private final int fireTransitionEndTick;
    private final int smokeStartTick;

    /**
     * At 64 frames per sheet, 239 frames fill three full sheets plus 47 frames on a fourth, and
     * 224 fill three and a half sheets. The four sheets per set explain why base and emissive
     * sheet starts sit four apart.
     */
    private static final int GLOW_FRAME_COUNT = 239;
    private static final int SGLOW_FRAME_COUNT = 224;
    /**
     * Each sheet is an 8 by 8 grid of 64 frames, so frame 46 sits at column 6, row 5.
     */
    private static final int FRAMES_PER_SHEET = 64;
    private static final int FRAMES_PER_ROW = 8;

    /**
     * Written by the tick methods and read by render. Vanilla mode sets only baseSheetIndex,
     * always to 0.
     */
    private int baseSheetIndex, baseFrameOnSheet, emissiveSheetIndex, emissiveFrameOnSheet;

    public CustomGlowParticle(ClientLevel pLevel, double pX, double pY, double pZ, double pXSpeed, double pYSpeed, double pZSpeed, CustomGlowParticleOptions options) {
        super(pLevel, pX, pY, pZ, pXSpeed, pYSpeed, pZSpeed);
        // tick() multiplies the velocity by this every tick, and no gravity pulls the particle
        // down.
        this.friction = 0.98f;
        this.gravity = 0.0f;
        // Sets the velocity to exactly the spawn values, replacing whatever the base constructor
        // stored.
        this.xd = pXSpeed;
        this.yd = pYSpeed;
        this.zd = pZSpeed;

        this.power = options.getPower();
        this.initialQuadSize = options.getScale();
        this.animationType = options.getAnimationType();
        this.quadSize = this.initialQuadSize;
        this.centerY = options.getCenterY();
        this.maxRadius = options.getMaxRadius();
        this.currentHeightPercent = options.getHeightPercent();

        // Lifetime bands by power are linear within each band and join at the ends. Power 5 gives
        // (int)(40 + 4/9*60) = 66 animation ticks and (int)(40 + 4/9*20) = 48 fade ticks, 114 in
        // total. Power of 1 or less, or above 100, uses fixed values.
        int fadeOutDurationTicks;
        if (this.power <= 1.0f) {
            this.animationDuration = 40;
            fadeOutDurationTicks = 40;
        } else if (this.power <= 10.0f) {
            this.animationDuration = this.interpolate(this.power, 1.0f, 40.0f, 10.0f, 100.0f);
            fadeOutDurationTicks = this.interpolate(this.power, 1.0f, 40.0f, 10.0f, 60.0f);
        } else if (this.power <= 60.0f) {
            this.animationDuration = this.interpolate(this.power, 10.0f, 100.0f, 60.0f, 140.0f);
            fadeOutDurationTicks = this.interpolate(this.power, 10.0f, 60.0f, 60.0f, 80.0f);
        } else if (this.power <= 100.0f) {
            this.animationDuration = this.interpolate(this.power, 60.0f, 140.0f, 100.0f, 200.0f);
            fadeOutDurationTicks = this.interpolate(this.power, 60.0f, 80.0f, 100.0f, 120.0f);
        } else {
            this.animationDuration = 200;
            fadeOutDurationTicks = 120;
        }
        this.lifetime = this.animationDuration + fadeOutDurationTicks;

        // Розрахунок світлових таймлайнів
        float powerFraction = Mth.clamp(this.power / 100.0f, 0.0f, 1.0f);
        // For power 50: fraction 0.5, fire share 0.11, cooldown share 0.06. A lifetime of 132 + 76
        // = 208 gives fire 22 ticks, peak end 19, transition end 22, cooldown 12 and smoke start
        // 34.
        float totalFirePercent = Mth.lerp(powerFraction, 0.02f, 0.20f);
        float cooldownToSmokePercent = Mth.lerp(powerFraction, 0.04f, 0.08f);
        int totalFireDuration = (int)(this.lifetime * totalFirePercent);
        this.peakFireEndTick = (int)(totalFireDuration * 0.90f); // Peak is 90% of the fire duration
        this.fireTransitionEndTick = totalFireDuration;
        int cooldownDuration = (int)(this.lifetime * cooldownToSmokePercent);
        this.smokeStartTick = this.fireTransitionEndTick + cooldownDuration;

        // Vanilla mode starts with the peak fire tint so the particle shows it before its first
        // tick.
        if (Config.CLIENT.particleRenderMode.get() == Config.Client.ParticleRenderMode.VANILA) {
            this.alpha = 1.0f;
            this.rCol = 1.0f;
            this.gCol = 0.85f;
            this.bCol = 0.50f;
        }
    }

    @Override
    public void tick() {
        // The previous position is saved before moving so render can interpolate between ticks.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // Compares the old age, then increments. Tick methods therefore see ages 1 through
        // lifetime, and the particle is removed on the tick after age reaches lifetime.
        if (this.age++ >= this.lifetime) { remove(); return; }

        // The mode is read from config every tick, so changing it mid-life switches the update
        // path at once.
        if (Config.CLIENT.particleRenderMode.get() == Config.Client.ParticleRenderMode.VANILA) {
            tickVanila();
        } else if (Config.CLIENT.particleRenderMode.get() == Config.Client.ParticleRenderMode.REALISTIC_2) {
            tickRealistic2();
        } else { // All other modes use the classic logic
            tickRealistic();
        }

        // Moves with the current velocity before applying friction, so the wind steering below
        // takes effect on the next tick's move.
        this.move(this.xd, this.yd, this.zd);
        this.xd *= (double) this.friction;
        this.yd *= (double) this.friction;
        this.zd *= (double) this.friction;

        float heightPercent = this.updateHeightPercent();
        Vec3 direction = ExplosionWindController.getWindDirection();
        // Horizontal velocity closes 10% of the gap to wind direction times target speed each
        // tick. For example, a target x of 0.2 from rest gives 0.02 after one tick. Vertical
        // velocity is left to friction alone, and nothing changes when the target speed is not
        // positive.
        if (direction != Vec3.ZERO) {
            double targetSpeed = ExplosionWindController.computeGlowSpeed(heightPercent);
            if (targetSpeed > 0) {
                double targetX = direction.x * targetSpeed;
                double targetZ = direction.z * targetSpeed;
                this.xd += (targetX - this.xd) * 0.1;
                this.zd += (targetZ - this.zd) * 0.1;
            }
        }
    }

    /**
     * Colour timeline over the constructor's thresholds, always drawn from sheet 0 at the base
     * size.
     */
    private void tickVanila() {
        baseSheetIndex = 0;
        this.quadSize = this.initialQuadSize;

        if (this.age < peakFireEndTick) { // Peak Fire
            this.alpha = 1.0f; this.rCol = 1.0f; this.gCol = 0.85f; this.bCol = 0.50f;
        } else if (this.age < fireTransitionEndTick) { // Fire fade
            // Progress runs from 0 to 1 across each phase: with peak end 19 and transition end 22,
            // age 20 gives 1/3.
            float progress = (float)(this.age - peakFireEndTick) / (fireTransitionEndTick - peakFireEndTick);
            this.alpha = 1.0f;
            this.rCol = 1.0f;
            this.gCol = Mth.lerp(progress, 0.85f, 0.50f);
            this.bCol = Mth.lerp(progress, 0.50f, 0.1f);
        } else if (this.age < smokeStartTick) { // Cooldown
            // Cooldown lerps from the ember tint toward grey at 0.15, with red kept 0.1 higher,
            // and lerps alpha from 1 to 0.9.
            float progress = (float)(this.age - fireTransitionEndTick) / (smokeStartTick - fireTransitionEndTick);
            float smokeCol = 0.15f;
            this.rCol = Mth.lerp(progress, 1.0f, smokeCol + 0.1f);
            this.gCol = Mth.lerp(progress, 0.5f, smokeCol);
            this.bCol = Mth.lerp(progress, 0.1f, smokeCol);
            this.alpha = Mth.lerp(progress, 1.0f, 0.9f);
        } else { // Smoke
            float progress = (float)(this.age - smokeStartTick) / (this.lifetime - smokeStartTick);
            float finalSmokeCol = 0.05f;
            this.rCol = Mth.lerp(progress, 0.15f, finalSmokeCol);
            this.gCol = Mth.lerp(progress, 0.15f, finalSmokeCol);
            this.bCol = Mth.lerp(progress, 0.15f, finalSmokeCol);
            // Cubic fade keeps alpha near 0.9 early and drops it fast at the end: progress 0.5
            // gives 0.9 * 0.875 = 0.7875.
            this.alpha = 0.9f * (1.0f - (progress * progress * progress));
        }
    }

    /**
     * Same flipbook timing as tickRealistic, but drawn at twice the initial size.
     */
    private void tickRealistic2() {
        this.quadSize = this.initialQuadSize * 2.0f;

        int frameCountForAnim;
        int baseSheetStart;
        int emissiveSheetStart;

        // animationType picks the frame count and the first base and emissive sheets. Each type's
        // emissive sheets start four after its base sheets.
        if (animationType == 2) {
            frameCountForAnim = SGLOW_FRAME_COUNT;
            baseSheetStart = 18;
            emissiveSheetStart = 22;
        } else if (animationType == 1) {
            frameCountForAnim = GLOW_FRAME_COUNT;
            baseSheetStart = 10;
            emissiveSheetStart = 14;
        } else {
            frameCountForAnim = GLOW_FRAME_COUNT;
            baseSheetStart = 2;
            emissiveSheetStart = 6;
        }

        int frameIndex;

        if (this.age < this.animationDuration) {
            float animProgress = (float)this.age / this.animationDuration;
            // Ease-out cubic runs fast early and slows near the end. At half the animation
            // duration eased progress is 0.875, so with 239 frames, frame (int)(0.875 * 238) = 208
            // shows.
            float easedProgress = 1.0f - (float) Math.pow(1.0f - animProgress, 3);
            frameIndex = (int) (easedProgress * (frameCountForAnim - 1));
            this.alpha = 1.0f;
        } else {
            // After the animation, the last frame holds while alpha falls linearly to 0 at age
            // equal to lifetime.
            frameIndex = frameCountForAnim - 1;
            int fadeDuration = this.lifetime - this.animationDuration;
            int ageInFade = this.age - this.animationDuration;
            this.alpha = 1.0f - ((float)ageInFade / fadeDuration);
        }

        frameIndex = Mth.clamp(frameIndex, 0, frameCountForAnim - 1);

        // Splits the global frame into a sheet offset and a slot on that sheet: frame 208 is sheet
        // start + 3, slot 16.
        this.baseSheetIndex = baseSheetStart + (frameIndex / FRAMES_PER_SHEET);
        this.baseFrameOnSheet = frameIndex % FRAMES_PER_SHEET;
        this.emissiveSheetIndex = emissiveSheetStart + (frameIndex / FRAMES_PER_SHEET);
        this.emissiveFrameOnSheet = frameIndex % FRAMES_PER_SHEET;
    }

    /**
     * Flipbook update for every mode other than vanilla and realistic-2. It leaves quadSize at the
     * constructor value.
     */
    private void tickRealistic() {
        int frameCountForAnim;
        int baseSheetStart;
        int emissiveSheetStart;

        if (animationType == 2) {
            frameCountForAnim = SGLOW_FRAME_COUNT;
            baseSheetStart = 18;
            emissiveSheetStart = 22;
        } else if (animationType == 1) {
            frameCountForAnim = GLOW_FRAME_COUNT;
            baseSheetStart = 10;
            emissiveSheetStart = 14;
        } else {
            frameCountForAnim = GLOW_FRAME_COUNT;
            baseSheetStart = 2;
            emissiveSheetStart = 6;
        }

        int frameIndex;

        if (this.age < this.animationDuration) {
            float animProgress = (float)this.age / this.animationDuration;
            float easedProgress = 1.0f - (float) Math.pow(1.0f - animProgress, 3);
            frameIndex = (int) (easedProgress * (frameCountForAnim - 1));
            this.alpha = 1.0f;
        } else {
            frameIndex = frameCountForAnim - 1;
            int fadeDuration = this.lifetime - this.animationDuration;
            int ageInFade = this.age - this.animationDuration;
            this.alpha = 1.0f - ((float)ageInFade / fadeDuration);
        }

        frameIndex = Mth.clamp(frameIndex, 0, frameCountForAnim - 1);

        this.baseSheetIndex = baseSheetStart + (frameIndex / FRAMES_PER_SHEET);
        this.baseFrameOnSheet = frameIndex % FRAMES_PER_SHEET;
        this.emissiveSheetIndex = emissiveSheetStart + (frameIndex / FRAMES_PER_SHEET);
        this.emissiveFrameOnSheet = frameIndex % FRAMES_PER_SHEET;
    }

    @Override
    public void render(VertexConsumer pBuffer, Camera pRenderInfo, float pPartialTicks) {
        // Vertex positions are camera-relative, taken from the position interpolated between the
        // last and current tick by the partial tick.
        Vec3 cameraPos = pRenderInfo.getPosition();
        float offsetX = (float) (Mth.lerp(pPartialTicks, this.xo, this.x) - cameraPos.x());
        float offsetY = (float) (Mth.lerp(pPartialTicks, this.yo, this.y) - cameraPos.y());
        float offsetZ = (float) (Mth.lerp(pPartialTicks, this.zo, this.z) - cameraPos.z());

        // Copies the camera rotation so the quad faces the camera, and the roll rotates only this
        // copy.
        Quaternionf quaternion = new Quaternionf(pRenderInfo.rotation());
        if (this.roll != 0.0f) {
            float rollAngle = Mth.lerp(pPartialTicks, this.oRoll, this.roll);
            quaternion.rotateZ(rollAngle);
        }

        Vector3f[] vertices;
        // The type 2 quad is narrower, with half-width 0.5629139 against half-height 1; other
        // types are square.
        if (this.animationType == 2) {
            float aspectRatio = 0.5629139f;
            vertices = new Vector3f[] { new Vector3f(-aspectRatio, -1f, 0f), new Vector3f(-aspectRatio, 1f, 0f), new Vector3f(aspectRatio, 1f, 0f), new Vector3f(aspectRatio, -1f, 0f) };
        } else {
            vertices = new Vector3f[] { new Vector3f(-1f, -1f, 0f), new Vector3f(-1f, 1f, 0f), new Vector3f(1f, 1f, 0f), new Vector3f(1f, -1f, 0f) };
        }

        float size = this.getQuadSize(pPartialTicks);
        // Each corner is rotated, scaled, then translated, so the size applies in world units
        // around the particle's interpolated position.
        for (int i = 0; i < 4; ++i) {
            Vector3f vector3f = vertices[i];
            vector3f.rotate(quaternion);
            vector3f.mul(size);
            vector3f.add(offsetX, offsetY, offsetZ);
        }

        int worldLight = this.getLightColor(pPartialTicks);
        // Vanilla mode draws frame 0, which renderFrame maps to the whole texture.
        int frameToRender = (Config.CLIENT.particleRenderMode.get() == Config.Client.ParticleRenderMode.VANILA) ? 0 : this.baseFrameOnSheet;

        ResourceLocation baseTexture = ExplosionTextureManager.getInstance().getTexture(baseSheetIndex);
        renderFrame(vertices, baseTexture, frameToRender, rCol, gCol, bCol, alpha, worldLight);

        // Emissive pass logic
        if (Config.CLIENT.particleRenderMode.get() == Config.Client.ParticleRenderMode.REALISTIC || Config.CLIENT.particleRenderMode.get() == Config.Client.ParticleRenderMode.REALISTIC_2) {
            ResourceLocation emissiveTexture = ExplosionTextureManager.getInstance().getTexture(emissiveSheetIndex);
            int fullBright = 15728880;
            renderFrame(vertices, emissiveTexture, emissiveFrameOnSheet, rCol, gCol, bCol, alpha, fullBright);
        } else if (this.age < this.smokeStartTick) { // Other modes, only during fire/fade phase
            ResourceLocation emissiveTexture = ExplosionTextureManager.getInstance().getTexture(1);
            int fullBright = 15728880;
            renderFrame(vertices, emissiveTexture, 0, rCol, gCol, bCol, this.alpha * 0.8f, fullBright);
        }
    }

    private void renderFrame(Vector3f[] vertices, ResourceLocation texture, int frame, float r, float g, float b, float a, int light) {
        // Skips null textures and fully faded passes, so nothing is drawn once alpha reaches 0.
        if (texture == null || a <= 0f) return;

        float u0, v0, u1, v1;

        // Frame n maps to column n mod 8 and row n div 8, each cell an eighth of the texture:
        // frame 16 covers u 0 to 0.125 and v 0.25 to 0.375.
        if (frame == 0 && Config.CLIENT.particleRenderMode.get() == Config.Client.ParticleRenderMode.VANILA) {
            u0 = 0;
            v0 = 0;
            u1 = 1.0f;
            v1 = 1.0f;
        } else {
            float frameUWidth = 1.0f / FRAMES_PER_ROW;
            float frameVHeight = 1.0f / FRAMES_PER_ROW;
            int col = frame % FRAMES_PER_ROW;
            int row = frame / FRAMES_PER_ROW;

            u0 = col * frameUWidth;
            v0 = row * frameVHeight;
            u1 = u0 + frameUWidth;
            v1 = v0 + frameVHeight;
        }

        RenderType renderType = RenderType.entityTranslucent(texture);
        MultiBufferSource.BufferSource bufferSource = Minecraft.getInstance().renderBuffers().bufferSource();
        VertexConsumer buffer = bufferSource.getBuffer(renderType);

        // Corners go bottom-left, top-left, top-right, bottom-right with v1 at the bottom,
        // matching the order of the vertex array.
        addVertex(buffer, vertices[0], u0, v1, r, g, b, a, light);
        addVertex(buffer, vertices[1], u0, v0, r, g, b, a, light);
        addVertex(buffer, vertices[2], u1, v0, r, g, b, a, light);
        addVertex(buffer, vertices[3], u1, v1, r, g, b, a, light);

        // Flushes this render type at once, so each pass is drawn as its own batch before the next
        // is added.
        bufferSource.endBatch(renderType);
    }

    private static void addVertex(VertexConsumer buffer, Vector3f vertex, float u, float v, float r, float g, float b, float a, int light) {
        buffer.addVertex(vertex.x(), vertex.y(), vertex.z())
                .setColor(r, g, b, a)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(0.0f, 1.0f, 0.0f);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.CUSTOM;
    }

    /**
     * Linear map of power from p1..p2 onto v1..v2, truncated by the int cast. Equal endpoints
     * return v1 so the division never sees zero.
     */
    private int interpolate(float power, float p1, float v1, float p2, float v2) {
        if (p2 == p1) return (int) v1;
        float fraction = (power - p1) / (p2 - p1);
        return (int) (v1 + fraction * (v2 - v1));
    }

    /**
     * Height input for the wind speed: 0.5 when maxRadius is not positive, otherwise the stored
     * percent raised to at least 0.25.
     */
    private float updateHeightPercent() {
        if (this.maxRadius <= 0.0f) {
            return 0.5f;
        }
        return Math.max(0.25f, this.currentHeightPercent);
    }

    @Override
    public int getLightColor(float pPartialTick) {
        // In vanilla mode, light is full bright through the fire, world light after smoke starts,
        // and blended between the two during cooldown.
        if (Config.CLIENT.particleRenderMode.get() == Config.Client.ParticleRenderMode.VANILA) {
            float currentAge = this.age + pPartialTick;
            if (currentAge < fireTransitionEndTick) return 15728880;
            if (currentAge > smokeStartTick) return super.getLightColor(pPartialTick);

            float progress = (currentAge - fireTransitionEndTick) / (smokeStartTick - fireTransitionEndTick);
            int packedAmbient = super.getLightColor(pPartialTick);
            // Packed light keeps sky light in bits 20-23 and block light in bits 4-7. Each is
            // lerped from 15 toward its ambient value, so halfway with ambient sky 7 gives 11.
            int skyLightAmbient = (packedAmbient >> 20) & 0xF;
            int blockLightAmbient = (packedAmbient >> 4) & 0xF;
            int skyLightCurrent = (int) Mth.lerp(progress, 15.0f, skyLightAmbient);
            int blockLightCurrent = (int) Mth.lerp(progress, 15.0f, blockLightAmbient);
            return (skyLightCurrent << 20) | (blockLightCurrent << 4);
        }
        return super.getLightColor(pPartialTick);
    }
}
