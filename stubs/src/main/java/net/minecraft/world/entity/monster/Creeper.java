// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.Creeper: a plain replacement written from this mod's callers.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** A creeper: swells once ignited and then explodes (radius 3, doubled when powered). */
public class Creeper extends LivingEntity {
    public static final int MAX_SWELL = 30;

    private int swell;
    private boolean ignited;
    private boolean powered;
    private int explosionRadius = 3;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level, 20.0F);
    }

    /** The explosion power: the radius, doubled when powered. */
    public float getExplosionPower() {
        return explosionRadius * (powered ? 2.0F : 1.0F);
    }

    @Override
    public void tick() {
        super.tick();
        if (ignited && swell < MAX_SWELL) {
            swell++;
        }
    }
}
