// Stand-in for Minecraft 1.21.1's net.minecraft.tags.BlockTags: a plain replacement written from this mod's callers.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** The block tags the mod reads, with their vanilla members by id. */
public class BlockTags {
    private static final String[] COLORS = {
        "white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
        "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"
    };

    /**
     * In the game, tag members come from data-pack files loaded at server start; this stub fixes
     * them here, at class load, through TagKey.add.
     */
    public static final TagKey<Block> WITHER_IMMUNE = create("wither_immune").add(
            "barrier", "bedrock", "end_portal", "end_portal_frame", "end_gateway", "command_block",
            "repeating_command_block", "chain_command_block", "structure_block", "jigsaw", "moving_piston",
            "light", "reinforced_deepslate");

    public static final TagKey<Block> BEDS = create("beds").add(colored("_bed"));

    public static final TagKey<Block> IMPERMEABLE = create("impermeable").add("glass", "tinted_glass")
            .add(colored("_stained_glass"));

    public static final TagKey<Block> LEAVES = create("leaves").add(
            "oak_leaves", "spruce_leaves", "birch_leaves", "jungle_leaves", "acacia_leaves", "dark_oak_leaves",
            "mangrove_leaves", "cherry_leaves", "azalea_leaves", "flowering_azalea_leaves");

    private static TagKey<Block> create(String name) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
    }

    private static String[] colored(String suffix) {
        String[] ids = new String[COLORS.length];
        for (int i = 0; i < COLORS.length; i++) {
            ids[i] = COLORS[i] + suffix;
        }
        return ids;
    }
}
