// Stand-in for Minecraft 1.21.1's net.minecraft.client.particle.Particle: a plain replacement written from this mod's callers.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

/**
 * A client particle: position (and the previous one), velocity, age and lifetime, gravity,
 * friction, colour, roll. {@link #tick()} really moves it; with physics on, a solid block stops
 * it on that axis (landing on one sets {@link #onGround}).
 */
public abstract class Particle {
    protected final ClientLevel level;
    protected double xo;
    protected double yo;
    protected double zo;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected boolean onGround;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected final RandomSource random = RandomSource.create();
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float rCol = 1.0f;
    protected float gCol = 1.0f;
    protected float bCol = 1.0f;
    protected float alpha = 1.0f;
    protected float roll;
    protected float oRoll;
    protected float friction = 0.98f;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.lifetime = (int) (4.0f / (this.random.nextFloat() * 0.9f + 0.1f));
    }

    public Particle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        this(level, x, y, z);
        // The speeds are kept exactly as given in this stub, unlike the game, whose constructor
        // adds random jitter to them, rescales them and adds a small upward push.
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;
    }

    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }
        this.yd -= 0.04 * this.gravity;
        this.move(this.xd, this.yd, this.zd);
        this.xd *= this.friction;
        this.yd *= this.friction;
        this.zd *= this.friction;
        if (this.onGround) {
            this.xd *= 0.7;
            this.zd *= 0.7;
        }
    }

    public abstract void render(VertexConsumer buffer, Camera camera, float partialTicks);

    public abstract ParticleRenderType getRenderType();

    /**
     * This stub tests only the single block holding each new point, checking the axes in the order
     * y, x, z, unlike the game, which collides the particle's bounding box with the block shapes
     * around it.
     */
    public void move(double dx, double dy, double dz) {
        if (this.hasPhysics && this.level != null) {
            if (dy != 0.0 && this.blocked(this.x, this.y + dy, this.z)) {
                this.onGround = dy < 0.0;
                dy = 0.0;
                this.yd = 0.0;
            } else if (dy != 0.0) {
                this.onGround = false;
            }
            if (dx != 0.0 && this.blocked(this.x + dx, this.y + dy, this.z)) {
                dx = 0.0;
                this.xd = 0.0;
            }
            if (dz != 0.0 && this.blocked(this.x + dx, this.y + dy, this.z + dz)) {
                dz = 0.0;
                this.zd = 0.0;
            }
        }
        this.setPos(this.x + dx, this.y + dy, this.z + dz);
    }

    private boolean blocked(double px, double py, double pz) {
        return this.level.getBlockState(BlockPos.containing(px, py, pz)).isSolid();
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Particle setPower(float multiplier) {
        this.xd *= multiplier;
        this.yd = (this.yd - 0.1) * multiplier + 0.1;
        this.zd *= multiplier;
        return this;
    }

    public Particle scale(float scale) {
        // In this stub scaling changes nothing and just returns the particle, unlike the game,
        // where it resizes the particle's bounding box.
        return this;
    }

    public void setColor(float r, float g, float b) {
        this.rCol = r;
        this.gCol = g;
        this.bCol = b;
    }

    public int getLifetime() {
        return this.lifetime;
    }

    /** Packed light (sky << 20 | block << 4). There is no light engine here: particles are lit fully. */
    protected int getLightColor(float partialTick) {
        return 0xF000F0;
    }

    public void remove() {
        this.removed = true;
    }

    public boolean isAlive() {
        return !this.removed;
    }

    public boolean shouldCull() {
        return true;
    }

    /** Its motion in blocks per tick (for the host to show; the game keeps it to the particle). */
    public net.minecraft.world.phys.Vec3 getMotion() {
        return new net.minecraft.world.phys.Vec3(this.xd, this.yd, this.zd);
    }

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public double getZ() {
        return this.z;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ", Pos (" + this.x + "," + this.y + "," + this.z + "), RGBA (" + this.rCol + ","
                + this.gCol + "," + this.bCol + "," + this.alpha + "), Age " + this.age;
    }
}
