// Stand-in for Minecraft 1.21.1's net.minecraft.client.particle.SingleQuadParticle: a plain replacement written from this mod's callers.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A particle drawn as one camera-facing quad of size {@link #quadSize}.
 */
public abstract class SingleQuadParticle extends Particle {
    protected float quadSize = 0.1f * (this.random.nextFloat() * 0.5f + 0.5f) * 2.0f;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTicks) {
        Vec3 cam = camera.getPosition();
        float px = (float) (lerp(partialTicks, this.xo, this.x) - cam.x());
        float py = (float) (lerp(partialTicks, this.yo, this.y) - cam.y());
        float pz = (float) (lerp(partialTicks, this.zo, this.z) - cam.z());
        Quaternionf rotation = new Quaternionf(camera.rotation());
        if (this.roll != 0.0f) {
            rotation.rotateZ(this.oRoll + (this.roll - this.oRoll) * partialTicks);
        }
        float size = this.getQuadSize(partialTicks);
        int light = this.getLightColor(partialTicks);
        float u0 = this.getU0();
        float u1 = this.getU1();
        float v0 = this.getV0();
        float v1 = this.getV1();
        this.vertex(buffer, rotation, px, py, pz, 1.0f, -1.0f, size, u1, v1, light);
        this.vertex(buffer, rotation, px, py, pz, 1.0f, 1.0f, size, u1, v0, light);
        this.vertex(buffer, rotation, px, py, pz, -1.0f, 1.0f, size, u0, v0, light);
        this.vertex(buffer, rotation, px, py, pz, -1.0f, -1.0f, size, u0, v1, light);
    }

    private void vertex(VertexConsumer buffer, Quaternionf rotation, float px, float py, float pz,
                        float cornerX, float cornerY, float size, float u, float v, int light) {
        Vector3f corner = new Vector3f(cornerX, cornerY, 0.0f).rotate(rotation).mul(size).add(px, py, pz);
        buffer.addVertex(corner.x(), corner.y(), corner.z())
                .setUv(u, v)
                .setColor(this.rCol, this.gCol, this.bCol, this.alpha)
                .setLight(light);
    }

    private static double lerp(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    public float getQuadSize(float partialTicks) {
        return this.quadSize;
    }

    @Override
    public Particle scale(float scale) {
        this.quadSize *= scale;
        return super.scale(scale);
    }

    protected abstract float getU0();

    protected abstract float getU1();

    protected abstract float getV0();

    protected abstract float getV1();
}
