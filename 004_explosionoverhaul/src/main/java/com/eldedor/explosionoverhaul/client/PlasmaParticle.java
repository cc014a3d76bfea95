/*
 * Defines a glowing spark particle that flies along its launch velocity, slows and sinks, flickers
 * while fading, and may leave a trail of fine smoke particles. Its size comes from explosion
 * power. It draws its own camera-facing quad with depth testing turned off, so it shows through
 * terrain. The nested Provider builds one for each PlasmaParticleOptions, sharing a single sprite
 * set.
 */
package com.eldedor.explosionoverhaul.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.eldedor.explosionoverhaul.Config;
import com.eldedor.explosionoverhaul.PlasmaParticleOptions;
import com.eldedor.explosionoverhaul.SmokeParticleOptions;

import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_3999;
import net.minecraft.class_4002;
import net.minecraft.class_4003;
import net.minecraft.class_4184;
import net.minecraft.class_4588;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class PlasmaParticle extends class_4003 {

    private final class_4002 sprites;
    /**
     * Base size kept apart from the live size, which is re-randomised every tick around it.
     */
    private final float initialQuadSize; // начальный размер частицы

    /**
     * Life runs from 180 to 219 ticks (200 plus 0..39 minus 20).
     */
    protected PlasmaParticle(class_638 pLevel, double pX, double pY, double pZ,
                             double pXSpeed, double pYSpeed, double pZSpeed,
                             PlasmaParticleOptions options, class_4002 pSpriteSet) {
        super(pLevel, pX, pY, pZ, pXSpeed, pYSpeed, pZSpeed);
        this.sprites = pSpriteSet;
        // Per-tick velocity damping of 0.96 and a gravity factor of 0.2, so sparks slow and sink.
        this.field_28786 = 0.96f;
        this.field_3844 = 0.2f;
        // The velocity is set straight from the arguments, so the spark moves along exactly the
        // launch vector it was given.
        this.field_3852 = pXSpeed;
        this.field_3869 = pYSpeed;
        this.field_3850 = pZSpeed;

        float power = options.getPower();
        // Power is clamped to 0..1 of 100; at power 50 the size is 1.45, between 0.4 and 2.5.
        float t = class_3532.method_15363(power / 100.0f, 0.0f, 1.0f);
        this.initialQuadSize = class_3532.method_16439(t, 0.4f, 2.5f);
        this.field_17867 = this.initialQuadSize;

        // Время жизни
        this.field_3847 = 200 + this.field_3840.method_43048(40) - 20;

        // A uniform 0.8 tint on all three channels dims the sprite slightly without changing its
        // hue.
        this.field_3861 = 0.8f;
        this.field_3842 = 0.8f;
        this.field_3859 = 0.8f;
        this.method_18140(pSpriteSet);
    }

    @Override
    public class_3999 method_18122() {
        return class_3999.field_17829;
    }

    /**
     * A constant 240 keeps the spark fully lit whatever the light around it.
     */
    @Override
    public int method_3068(float pPartialTick) {
        return 240;
    }

    /**
     * Кастомный рендер без теста глубины
     */
    @Override
    public void method_3074(class_4588 pBuffer, class_4184 pRenderInfo, float pPartialTicks) {
        // Отключаем z-buffer для этой частицы

        RenderSystem.disableDepthTest();

        // The position is blended between last and current tick by the partial tick, then made
        // camera-relative.
        class_243 cameraPos = pRenderInfo.method_19326();
        float x = (float) (class_3532.method_16436(pPartialTicks, this.field_3858, this.field_3874) - cameraPos.method_10216());
        float y = (float) (class_3532.method_16436(pPartialTicks, this.field_3838, this.field_3854) - cameraPos.method_10214());
        float z = (float) (class_3532.method_16436(pPartialTicks, this.field_3856, this.field_3871) - cameraPos.method_10215());

        Quaternionf quaternion;
        quaternion = new Quaternionf(pRenderInfo.method_23767());

        // Roll is applied only when the angle is nonzero, blended from the previous angle by the
        // partial tick.
        if (this.field_3839 != 0.0F) {
            float f3 = class_3532.method_16439(pPartialTicks, this.field_3857, this.field_3839);
            quaternion.rotateZ(f3);
        }

        Vector3f[] avector3f = new Vector3f[]{
                new Vector3f(-1.0F, -1.0F, 0.0F), new Vector3f(-1.0F, 1.0F, 0.0F),
                new Vector3f(1.0F, 1.0F, 0.0F), new Vector3f(1.0F, -1.0F, 0.0F)
        };
        // The unit quad corners are rotated to face the camera, scaled by the current size and
        // moved to the particle.
        float f4 = this.method_18132(pPartialTicks);

        for (int i = 0; i < 4; ++i) {
            Vector3f vector3f = avector3f[i];
            vector3f.rotate(quaternion);
            vector3f.mul(f4);
            vector3f.add(x, y, z);
        }

        // Corners are paired with texture edges in a fixed order; changing either order flips or
        // rotates the sprite.
        float minU = this.method_18133();
        float maxU = this.method_18134();
        float minV = this.method_18135();
        float maxV = this.method_18136();
        int j = this.method_3068(pPartialTicks);

        pBuffer.method_22912(avector3f[0].x(), avector3f[0].y(), avector3f[0].z())
                .method_22913(maxU, maxV)
                .method_22915(this.field_3861, this.field_3842, this.field_3859, this.field_3841)
                .method_22916(j)
                .method_1344();
        pBuffer.method_22912(avector3f[1].x(), avector3f[1].y(), avector3f[1].z())
                .method_22913(maxU, minV)
                .method_22915(this.field_3861, this.field_3842, this.field_3859, this.field_3841)
                .method_22916(j)
                .method_1344();
        pBuffer.method_22912(avector3f[2].x(), avector3f[2].y(), avector3f[2].z())
                .method_22913(minU, minV)
                .method_22915(this.field_3861, this.field_3842, this.field_3859, this.field_3841)
                .method_22916(j)
                .method_1344();
        pBuffer.method_22912(avector3f[3].x(), avector3f[3].y(), avector3f[3].z())
                .method_22913(minU, maxV)
                .method_22915(this.field_3861, this.field_3842, this.field_3859, this.field_3841)
                .method_22916(j)
                .method_1344();


        // Depth testing is turned back on so later rendering tests depth again.
        RenderSystem.enableDepthTest();
    }

    @Override
    public void method_3070() {
        // The parent tick runs first, then the sprite is re-chosen for the current age.
        super.method_3070();
        this.method_18142(this.sprites);

        if (!this.field_3843) {
            // Alpha fades by 1 − progress², times a flicker of 0.7 to 1.0; halfway through with
            // flicker 0.85 that is 0.85 × 0.75 ≈ 0.64.
            float lifeProgress = (float) this.field_3866 / this.field_3847;
            float flicker = 1.0f - this.field_3840.method_43057() * 0.3f;
            this.field_3841 = class_3532.method_15363(flicker * (1.0f - lifeProgress * lifeProgress), 0.0f, 1.0f);
            // The size jitters between 0.9 and 1.1 of the base each tick, giving a pulsing look.
            this.field_17867 = this.initialQuadSize * (0.9f + this.field_3840.method_43057() * 0.2f);

            // --- Генерация следа от плазмы ---
            if (Config.CLIENT.enablePlasmaSmokeTrail.get() && this.field_3866 > 2 && this.field_3840.method_43057() < Config.CLIENT.plasmaSmokeFrequency.get()) {
                // Спавним несколько тонких дымовых частиц
                for (int i = 0; i < Config.CLIENT.plasmaSmokeCount.get(); ++i) {
                    // After the first two ticks, each tick has the configured chance of emitting
                    // the configured number of smoke particles at the spark's position, drifting
                    // at most 0.015 per axis.
                    this.field_3851.method_8406(
                            new SmokeParticleOptions(0.5f, 200, 0.6f, 0.6f, 0.6f, 0.4f, false, 0, 0, null),
                            this.field_3874, this.field_3854, this.field_3871,
                            // Частицы разлетаются очень медленно
                            (this.field_3840.method_43058() - 0.5) * 0.03,
                            (this.field_3840.method_43058() - 0.5) * 0.03,
                            (this.field_3840.method_43058() - 0.5) * 0.03
                    );
                }
            }
        }
    }

    /**
     * Hands the one sprite set it was built with to every spark it creates.
     */
    public static class Provider implements class_707<PlasmaParticleOptions> {
        private final class_4002 sprites;

        public Provider(class_4002 pSprites) {
            this.sprites = pSprites;
        }

        @Override
        public class_703 method_3090(PlasmaParticleOptions pType, class_638 pLevel,
                                     double pX, double pY, double pZ,
                                     double pXSpeed, double pYSpeed, double pZSpeed) {
            return new PlasmaParticle(pLevel, pX, pY, pZ, pXSpeed, pYSpeed, pZSpeed, pType, this.sprites);
        }
    }
}
