// Stand-in for Minecraft 1.21.1's net.minecraft.client.Camera: a plain replacement written from this mod's callers.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * The render camera: a position and a rotation built from yaw and pitch.
 */
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();
    private float xRot;
    private float yRot;

    public Vec3 getPosition() {
        return this.position;
    }

    public void setPosition(Vec3 position) {
        this.position = position;
    }

    public void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        float toRadians = (float) (Math.PI / 180.0);
        this.rotation.rotationYXZ((float) Math.PI - yRot * toRadians, -xRot * toRadians, 0.0f);
    }

    public Quaternionf rotation() {
        return this.rotation;
    }

    public float getXRot() {
        return this.xRot;
    }

    public float getYRot() {
        return this.yRot;
    }
}
