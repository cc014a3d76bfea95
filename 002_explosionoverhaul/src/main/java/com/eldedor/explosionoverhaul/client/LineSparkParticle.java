/*
 * Draws a spark as a thin textured strip stretched along its own direction of travel, and draws it
 * twice per frame: once lit by the world and once at full brightness. The constructor fixes the
 * velocity, the lifetime and a random base size. Each tick recomputes the length, width and alpha
 * from the age fraction and the player's distance. Render reads those fields to build the strip
 * around the velocity axis, turned toward the camera.
 */
package com.eldedor.explosionoverhaul.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class LineSparkParticle extends TextureSheetParticle {

    private final SpriteSet spriteSet;

    private float length;
    private float width;
    /**
     * Random base size, kept so that length and width are always recomputed from it rather than
     * compounded from tick to tick.
     */
    private final float initialLength;

    private static final Vec3 UP = new Vec3(0, 1, 0);

    public LineSparkParticle(ClientLevel pLevel, double pX, double pY, double pZ, double pXSpeed, double pYSpeed, double pZSpeed, SpriteSet pSpriteSet) {
        super(pLevel, pX, pY, pZ, pXSpeed, pYSpeed, pZSpeed);
        // Reassigned after super so the spark keeps exactly the passed velocity, whatever the base
        // constructor set.
        this.xd = pXSpeed;
        this.yd = pYSpeed;
        this.zd = pZSpeed;
        this.spriteSet = pSpriteSet;
        this.friction = 0.97F;
        this.gravity = 0.4F;
        // Lifetime falls in 250..399 ticks.
        this.lifetime = 250 + this.random.nextInt(150);

        // Ranges from 0.6 to just under 1.08; e.g. a random 0.25 gives (0.1 + 0.5) * 1.2 = 0.72.
        float baseSize = (this.random.nextFloat() * 0.4F + 0.5F) * 1.2f;

        this.initialLength = baseSize;
        this.length = 0.1F;
        this.width = baseSize * 0.125F;
        // The first sprite of the set is the lit base layer; render adds the set's last sprite as
        // the glow layer.
        this.setSprite(spriteSet.get(0, 1));
    }

    @Override
    public void tick() {
        super.tick();

        // Length grows with a quadratic ease-out over the first 20% of life, holds at full from
        // 20% to 70%, then shrinks with an ease-in; e.g. at 10% t=0.5 gives 0.75, and at 85% t=0.5
        // also gives 0.75.
        float lifeProgress = (float) this.age / this.lifetime;
        float animationProgress;
        if (lifeProgress < 0.2f) {
            float t = lifeProgress / 0.2f;
            animationProgress = 1.0f - (1.0f - t) * (1.0f - t);
        } else if (lifeProgress < 0.7f) {
            animationProgress = 1.0f;
        } else {
            float t = (lifeProgress - 0.7f) / 0.3f;
            animationProgress = 1.0f - t * t;
        }
        animationProgress = Mth.clamp(animationProgress, 0.0f, 1.0f);

        // Farther sparks are drawn larger: beyond 50 blocks the scale steps up from 1.5, and e.g.
        // at 120 blocks it is 2.0; with no player it stays 1.
        float distanceScale = 1.0f;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            double distSqr = mc.player.distanceToSqr(this.x, this.y, this.z);
            double dist = Math.sqrt(distSqr);

            if (dist > 171) {
                distanceScale = 2.5f;
            }
            else if (dist > 141) {
                distanceScale = 2.2f;
            }
            else if (dist > 101) {
                distanceScale = 2.0f;
            }
            else if (dist > 71) {
                distanceScale = 1.7f;
            }
            else if (dist > 50) {
                distanceScale = 1.5f;
            }
        }

        this.length = this.initialLength * animationProgress * distanceScale;
        // Width scales only with distance and not with the animation, so the strip keeps its
        // thickness while its length grows and shrinks.
        this.width = this.initialLength * 0.125F * distanceScale;

        // Keeps a sliver of quad at birth and at the end of life, where the animation reaches
        // zero.
        if (this.length < 0.01f) this.length = 0.01f;

        // Alpha follows a quarter cosine of age: 1 at birth, about 0.71 at half life and 0 at the
        // end.
        this.alpha = Mth.cos((float) this.age / this.lifetime * (float)Math.PI / 2.0F);

        if (this.onGround) {
            this.remove();
        }
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTicks) {
        Vec3 camPos = camera.getPosition();
        // Corners are built relative to the camera, from the position interpolated between the
        // last two ticks.
        float x = (float)(Mth.lerp(partialTicks, this.xo, this.x) - camPos.x());
        float y = (float)(Mth.lerp(partialTicks, this.yo, this.y) - camPos.y());
        float z = (float)(Mth.lerp(partialTicks, this.zo, this.z) - camPos.z());

        Vec3 velocity = new Vec3(this.xd, this.yd, this.zd).normalize();
        // A zero velocity normalizes to a zero vector and leaves no axis to stretch along, so
        // nothing is drawn.
        if (velocity.lengthSqr() < 0.0001) return;

        Vec3 viewVector = new Vec3(x, y, z).normalize();
        // The width axis is perpendicular to both the travel direction and the line of sight, so
        // the strip faces the camera while staying aligned to the velocity. When the spark travels
        // straight toward the camera this product vanishes, so world up and then the X axis are
        // tried instead.
        Vec3 rightVector = velocity.cross(viewVector).normalize();

        if (rightVector.lengthSqr() < 0.0001) {
            rightVector = velocity.cross(UP).normalize();
            if (rightVector.lengthSqr() < 0.0001) {
                rightVector = velocity.cross(new Vec3(1,0,0)).normalize();
            }
        }
        Vec3 upVector = velocity;

        // Corners go tail-right, head-right, head-left, tail-left, each offset by half the length
        // along travel and half the width across it.
        Vector3f[] vertices = new Vector3f[4];
        vertices[0] = new Vector3f(x, y, z).add(upVector.scale(-this.length / 2.0F).add(rightVector.scale(this.width  / 2.0F)).toVector3f());
        vertices[1] = new Vector3f(x, y, z).add(upVector.scale( this.length / 2.0F).add(rightVector.scale(this.width  / 2.0F)).toVector3f());
        vertices[2] = new Vector3f(x, y, z).add(upVector.scale( this.length / 2.0F).add(rightVector.scale(-this.width  / 2.0F)).toVector3f());
        vertices[3] = new Vector3f(x, y, z).add(upVector.scale(-this.length / 2.0F).add(rightVector.scale(-this.width  / 2.0F)).toVector3f());

        int worldLight = this.getLightColor(partialTicks);

        renderQuad(buffer, vertices, this.sprite, this.rCol, this.gCol, this.bCol, this.alpha, worldLight);

        // The glow pass reuses the same corners with white color and fullBright light, so it
        // ignores world lighting and tint but fades with the same alpha.
        TextureAtlasSprite emissiveSprite = this.spriteSet.get(1, 1);
        int fullBright = 240;
        renderQuad(buffer, vertices, emissiveSprite, 1.0f, 1.0f, 1.0f, this.alpha, fullBright);
    }

    /**
     * Writes one quad in the given corner order; v runs along the strip with v0 at the head, and u
     * runs across it with u1 on the right side.
     */
    private void renderQuad(VertexConsumer buffer, Vector3f[] vertices, TextureAtlasSprite sprite, float r, float g, float b, float a, int light) {
        float u0 = sprite.getU0();
        float u1 = sprite.getU1();
        float v0 = sprite.getV0();
        float v1 = sprite.getV1();

        buffer.addVertex(vertices[0].x(), vertices[0].y(), vertices[0].z()).setUv(u1, v1).setColor(r, g, b, a).setLight(light);
        buffer.addVertex(vertices[1].x(), vertices[1].y(), vertices[1].z()).setUv(u1, v0).setColor(r, g, b, a).setLight(light);
        buffer.addVertex(vertices[2].x(), vertices[2].y(), vertices[2].z()).setUv(u0, v0).setColor(r, g, b, a).setLight(light);
        buffer.addVertex(vertices[3].x(), vertices[3].y(), vertices[3].z()).setUv(u0, v1).setColor(r, g, b, a).setLight(light);
    }
}
