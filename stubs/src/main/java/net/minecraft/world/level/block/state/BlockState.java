// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.state.BlockState: a plain replacement written from this mod's callers.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;

/**
 * A block with a value for each of its properties. States are made once per block (see {@link StateDefinition}),
 * so {@link #setValue} answers the shared instance and states can be compared with ==.
 */
public class BlockState {
    /**
     * The save form of a state: a map with "Name" (the block id) and, if the block has properties,
     * "Properties" (property name to value name). Unknown property names or values are skipped with an error
     * that still carries the state.
     */
    public static final Codec<BlockState> CODEC = new Codec<BlockState>() {
        @Override
        public <T> DataResult<T> encode(BlockState input, DynamicOps<T> ops, T prefix) {
            Map<T, T> out = new LinkedHashMap<>();
            if (prefix != null && !prefix.equals(ops.empty())) {
                DataResult<Map<T, T>> existing = ops.getMap(prefix);
                if (existing.isError()) {
                    return DataResult.error(() -> "Cannot add a block state to " + prefix);
                }
                out.putAll(existing.result().get());
            }
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(input.getBlock());
            if (id == null) {
                return DataResult.error(() -> "Unregistered block " + input.getBlock());
            }
            out.put(ops.createString("Name"), ops.createString(id.toString()));
            if (!input.values.isEmpty()) {
                Map<T, T> properties = new LinkedHashMap<>();
                for (Map.Entry<Property<?>, Comparable<?>> entry : input.values.entrySet()) {
                    properties.put(ops.createString(entry.getKey().getName()),
                            ops.createString(entry.getKey().getValueName(entry.getValue())));
                }
                out.put(ops.createString("Properties"), ops.createMap(properties));
            }
            return DataResult.success(ops.createMap(out));
        }

        @Override
        public <T> DataResult<BlockState> decode(DynamicOps<T> ops, T input) {
            DataResult<Map<T, T>> mapResult = ops.getMap(input);
            if (mapResult.isError()) {
                return DataResult.error(() -> "Not a block state: " + input);
            }
            String name = null;
            Map<T, T> properties = null;
            for (Map.Entry<T, T> entry : mapResult.result().get().entrySet()) {
                String key = ops.getStringValue(entry.getKey()).result().orElse("");
                if (key.equals("Name")) {
                    name = ops.getStringValue(entry.getValue()).result().orElse(null);
                } else if (key.equals("Properties")) {
                    properties = ops.getMap(entry.getValue()).result().orElse(null);
                }
            }
            if (name == null) {
                return DataResult.error(() -> "Block state without a name: " + input);
            }
            final String blockName = name;
            ResourceLocation id = ResourceLocation.tryParse(name);
            Block block = id == null ? null : BuiltInRegistries.BLOCK.get(id);
            if (block == null) {
                return DataResult.error(() -> "Unknown block: " + blockName);
            }
            BlockState state = block.defaultBlockState();
            StringBuilder problems = new StringBuilder();
            if (properties != null) {
                for (Map.Entry<T, T> entry : properties.entrySet()) {
                    String propertyName = ops.getStringValue(entry.getKey()).result().orElse("");
                    String valueName = ops.getStringValue(entry.getValue()).result().orElse("");
                    Property<?> property = block.getStateDefinition().getProperty(propertyName);
                    BlockState changed = property == null ? null : withValueNamed(state, property, valueName);
                    if (changed == null) {
                        problems.append(blockName).append(" has no ").append(propertyName).append('=').append(valueName).append("; ");
                    } else {
                        state = changed;
                    }
                }
            }
            if (problems.length() > 0) {
                return DataResult.error(problems::toString, state);
            }
            return DataResult.success(state);
        }

        @Override
        public String toString() {
            return "BlockState";
        }
    };

    private static <V extends Comparable<V>> BlockState withValueNamed(BlockState state, Property<V> property, String valueName) {
        Optional<V> value = property.getValue(valueName);
        return value.isPresent() ? state.setValue(property, value.get()) : null;
    }

    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Block getBlock() {
        return owner;
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    public Collection<Property<?>> getProperties() {
        return values.keySet();
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        Comparable<?> current = values.get(property);
        if (current == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        if (current.equals(value)) {
            return this;
        }
        if (!property.isValid(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner
                    + ", it is not an allowed value");
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        BlockState state = owner.getStateDefinition().getState(changed);
        if (state == null) {
            throw new IllegalStateException("No state of " + owner + " has " + changed);
        }
        return state;
    }

    /** The next value of {@code property}, wrapping round. */
    public <T extends Comparable<T>> BlockState cycle(Property<T> property) {
        java.util.List<T> possible = property.getPossibleValues();
        int index = possible.indexOf(getValue(property));
        return setValue(property, possible.get((index + 1) % possible.size()));
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean is(TagKey<Block> tag) {
        return owner.builtInRegistryHolder().is(tag);
    }

    public boolean isAir() {
        return owner.properties.isAir;
    }

    /** Whether the block fills its space enough to count as solid ground. */
    public boolean isSolid() {
        // Here this is worked out from three flags. The game decides it from the size of the
        // block's collision shape, unless the block forces it on or off.
        return !owner.properties.isAir && owner.properties.hasCollision && !owner.properties.replaceable;
    }

    public boolean blocksMotion() {
        // The game also answers false for cobweb and bamboo sapling even when they count as solid;
        // this stub has no such exceptions.
        return isSolid();
    }

    public boolean canOcclude() {
        return owner.properties.canOcclude;
    }

    public boolean requiresCorrectToolForDrops() {
        return owner.properties.requiresCorrectToolForDrops;
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return owner.defaultDestroyTime();
    }

    public float getExplosionResistance(BlockGetter level, BlockPos pos, Explosion explosion) {
        return owner.getExplosionResistance();
    }

    public boolean hasBlockEntity() {
        return owner instanceof EntityBlock;
    }

    public MapColor getMapColor(BlockGetter level, BlockPos pos) {
        return owner.defaultMapColor();
    }

    public int getLightEmission() {
        return owner.properties.lightEmission.applyAsInt(this);
    }

    public RenderShape getRenderShape() {
        return owner.getRenderShape(this);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(owner.toString());
        if (!values.isEmpty()) {
            text.append('[');
            boolean first = true;
            for (Map.Entry<Property<?>, Comparable<?>> entry : values.entrySet()) {
                if (!first) {
                    text.append(',');
                }
                first = false;
                text.append(entry.getKey().getName()).append('=').append(entry.getKey().getValueName(entry.getValue()));
            }
            text.append(']');
        }
        return text.toString();
    }
}
