// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.Items: a plain replacement written from this mod's callers.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Blocks;

/** The vanilla items the mod names (BuiltInRegistries.ITEM registers them by lower-cased field name). */
public class Items {
    public static final Item AIR = new BlockItem(Blocks.AIR, new Item.Properties());
    public static final Item TNT = new BlockItem(Blocks.TNT, new Item.Properties());
    /** A plain item here: the stand-in Blocks has no barrier block. */
    public static final Item BARRIER = new Item(new Item.Properties());
}
