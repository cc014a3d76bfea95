/*
 * Carries an explosion's power, its distance and two flags, direct line of sight and whether the
 * explosion was in a cave, through a network buffer. encode writes a float, a double and two
 * booleans in that order. The buffer constructor, which decode also calls, reads them back in the
 * same order, so changing one side without the other misreads every later field.
 */
package com.eldedor.explosionoverhaul;

import net.minecraft.class_2540;

public class StartConcussionPacket {
    private final float power;
    private final double distance;
    private final boolean hasDirectLineOfSight;
    private final boolean explosionInCave;

    public StartConcussionPacket(float power, double distance, boolean hasDirectLineOfSight, boolean explosionInCave) {
        this.power = power;
        this.distance = distance;
        this.hasDirectLineOfSight = hasDirectLineOfSight;
        this.explosionInCave = explosionInCave;
    }

    /**
     * The only path by which a received packet fills its final fields.
     */
    public StartConcussionPacket(class_2540 buf) {
        this.power = buf.readFloat();
        this.distance = buf.readDouble();
        this.hasDirectLineOfSight = buf.readBoolean();
        this.explosionInCave = buf.readBoolean();
    }

    public void encode(class_2540 buf) {
        buf.writeFloat(power);
        buf.writeDouble(distance);
        buf.writeBoolean(hasDirectLineOfSight);
        buf.writeBoolean(explosionInCave);
    }

    public static StartConcussionPacket decode(class_2540 buf) {
        return new StartConcussionPacket(buf);
    }

    public float getPower() {
        return power;
    }

    public double getDistance() {
        return distance;
    }

    public boolean hasDirectLineOfSight() {
        return hasDirectLineOfSight;
    }

    public boolean isExplosionInCave() {
        return explosionInCave;
    }
}
