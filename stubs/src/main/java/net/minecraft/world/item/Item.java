// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.Item: a plain replacement written from this mod's callers.
package net.minecraft.world.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/** A kind of item; its id comes from BuiltInRegistries.ITEM. */
public class Item implements ItemLike {
    /** The block item of each block (filled as block items are made). */
    public static final Map<Block, Item> BY_BLOCK = new ConcurrentHashMap<>();

    public Item(Properties properties) {
    }

    /** The block item of the block, or air. */
    public static Item byBlock(Block block) {
        Item item = BY_BLOCK.get(block);
        return item != null ? item : Items.AIR;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath();
    }

    /** NeoForge's client hook: an item hands its client extensions (e.g. a custom renderer) to the consumer. */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }

    /** How an item is made; the stand-in keeps none of its settings. */
    public static class Properties {
    }
}
