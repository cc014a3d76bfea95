// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.LivingEntity: a plain replacement written from this mod's callers.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** An entity with health. */
public abstract class LivingEntity extends Entity {
    private float health;
    private float maxHealth;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level, float maxHealth) {
        super(type, level);
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, maxHealth));
    }

    public float getMaxHealth() {
        return maxHealth;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }
}
