// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.EntityType: a plain replacement written from this mod's callers.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.MinecartTNT;
import net.minecraft.world.level.Level;

/**
 * A kind of entity: how to make one and its size. BuiltInRegistries.ENTITY_TYPE registers the constants
 * here as "minecraft:" plus the lower-cased field name.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<Creeper> CREEPER = new EntityType<>(Creeper::new, 0.6F, 1.7F, 1.445F);
    public static final EntityType<FallingBlockEntity> FALLING_BLOCK = new EntityType<>(FallingBlockEntity::new, 0.98F, 0.98F, 0.833F);
    public static final EntityType<Player> PLAYER = new EntityType<>(null, 0.6F, 1.8F, 1.62F);
    public static final EntityType<PrimedTnt> TNT = new EntityType<>(PrimedTnt::new, 0.98F, 0.98F, 0.15F);
    public static final EntityType<MinecartTNT> TNT_MINECART = new EntityType<>(MinecartTNT::new, 0.98F, 0.7F, 0.595F);

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    private final float eyeHeight;

    public EntityType(EntityFactory<T> factory, float width, float height, float eyeHeight) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    /** A new entity of this type in the level (not yet added to it), or null for types made otherwise (players). */
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getEyeHeight() {
        return eyeHeight;
    }

    public static ResourceLocation getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    public String getDescriptionId() {
        ResourceLocation id = getKey(this);
        return id == null ? "entity.unregistered" : "entity." + id.getNamespace() + "." + id.getPath();
    }

    @Override
    public String toString() {
        ResourceLocation id = getKey(this);
        return id == null ? "EntityType[unregistered]" : id.toString();
    }

    /** Makes an entity of a type in a level. */
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
