// Stand-in for Minecraft 1.21.1's net.minecraft.core.registries.BuiltInRegistries: a plain replacement written from this mod's callers.
package net.minecraft.core.registries;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * The built-in registries. Each one fills itself with the vanilla constants on first use: the public static
 * fields of Blocks, Items, EntityType, ParticleTypes and BlockEntityType go in under "minecraft:" plus the
 * lower-cased field name; the sounds of SoundEvents under their own locations. BLOCK and ITEM default
 * to "minecraft:air" for unknown ids.
 */
public class BuiltInRegistries {
    public static final MappedRegistry<Registry<?>> REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(Registry.ROOT_REGISTRY_NAME));

    public static final Registry<Block> BLOCK = add(new MappedRegistry<>(Registries.BLOCK, ResourceLocation.withDefaultNamespace("air"),
            () -> registerFields(BuiltInRegistries.BLOCK, Blocks.class, Block.class)));
    public static final Registry<Item> ITEM = add(new MappedRegistry<>(Registries.ITEM, ResourceLocation.withDefaultNamespace("air"),
            () -> registerFields(BuiltInRegistries.ITEM, Items.class, Item.class)));
    public static final Registry<SoundEvent> SOUND_EVENT = add(new MappedRegistry<>(Registries.SOUND_EVENT,
            () -> registerFields(BuiltInRegistries.SOUND_EVENT, SoundEvents.class, SoundEvent.class, SoundEvent::getLocation)));
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = add(new MappedRegistry<>(Registries.PARTICLE_TYPE,
            () -> registerFields(BuiltInRegistries.PARTICLE_TYPE, ParticleTypes.class, ParticleType.class)));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE,
            () -> registerFields(BuiltInRegistries.BLOCK_ENTITY_TYPE, BlockEntityType.class, BlockEntityType.class)));
    public static final Registry<EntityType<?>> ENTITY_TYPE = add(new MappedRegistry<>(Registries.ENTITY_TYPE,
            () -> registerFields(BuiltInRegistries.ENTITY_TYPE, EntityType.class, EntityType.class)));
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(new MappedRegistry<>(Registries.CREATIVE_MODE_TAB));

    private static <T> Registry<T> add(MappedRegistry<T> registry) {
        REGISTRY.register(registry.key().location(), registry);
        return registry;
    }

    /** The built-in registry with the given key, or null. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) REGISTRY.get(key.location());
    }

    /** Fills every registry with its vanilla entries now (the host calls it once at start). */
    public static void bootstrap() {
        for (Registry<?> registry : REGISTRY) {
            registry.size();
        }
    }

    /** Freezes every registry (the host calls it when the registration events are over). */
    public static void freeze() {
        for (Registry<?> registry : REGISTRY) {
            if (registry instanceof MappedRegistry<?> mapped) {
                mapped.freeze();
            }
        }
    }

    private static <T> void registerFields(Registry<T> registry, Class<?> holderClass, Class<?> valueType) {
        registerFields(registry, holderClass, valueType, null);
    }

    @SuppressWarnings("unchecked")
    private static <T, V> void registerFields(Registry<T> registry, Class<?> holderClass, Class<?> valueType,
                                              Function<V, ResourceLocation> idOf) {
        for (Field field : holderClass.getFields()) {
            int mod = field.getModifiers();
            if (!Modifier.isStatic(mod) || !Modifier.isFinal(mod)) {
                continue;
            }
            Object value;
            try {
                value = field.get(null);
            } catch (IllegalAccessException e) {
                continue;
            }
            if (value instanceof Holder<?> holder && holder.isBound()) {
                value = holder.value();
            }
            if (value == null || !valueType.isInstance(value)) {
                continue;
            }
            ResourceLocation id = idOf != null
                    ? idOf.apply((V) value)
                    : ResourceLocation.withDefaultNamespace(field.getName().toLowerCase(Locale.ROOT));
            if (!registry.containsKey(id) && !registry.containsValue((T) value)) {
                registry.register(id, (T) value);
            }
        }
    }
}
