// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.Blocks: a plain replacement written from this mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.MapColor;

/**
 * The vanilla blocks the mod and the host use, with the host's own table of hardness (destroy time) and blast
 * resistance. The block registry registers each field as "minecraft:" + the lower-cased field name.
 */
public class Blocks {
    /**
     * Each field is built once, when the class loads, from the air or solid preset below; apart
     * from the lamp and the dripstone every entry is a plain Block with no state properties,
     * unlike Minecraft, where TNT, chests, logs, sand, gravel and snow layers have their own
     * classes and behaviour.
     */
    public static final Block AIR = new Block(air());
    public static final Block CAVE_AIR = new Block(air());
    public static final Block VOID_AIR = new Block(air());

    public static final Block STONE = new Block(solid(1.5F, 6.0F, MapColor.STONE, SoundType.STONE));
    public static final Block GRANITE = new Block(solid(1.5F, 6.0F, MapColor.DIRT, SoundType.STONE));
    public static final Block DIORITE = new Block(solid(1.5F, 6.0F, MapColor.QUARTZ, SoundType.STONE));
    public static final Block ANDESITE = new Block(solid(1.5F, 6.0F, MapColor.STONE, SoundType.STONE));
    public static final Block DEEPSLATE = new Block(solid(3.0F, 6.0F, MapColor.DEEPSLATE, SoundType.DEEPSLATE));
    public static final Block COBBLED_DEEPSLATE = new Block(solid(3.5F, 6.0F, MapColor.DEEPSLATE, SoundType.DEEPSLATE));
    public static final Block TUFF = new Block(solid(1.5F, 6.0F, MapColor.COLOR_GRAY, SoundType.STONE));
    public static final Block COBBLESTONE = new Block(solid(2.0F, 6.0F, MapColor.STONE, SoundType.STONE));
    public static final Block MOSSY_COBBLESTONE = new Block(solid(2.0F, 6.0F, MapColor.STONE, SoundType.STONE));
    public static final Block BEDROCK = new Block(solid(-1.0F, 3600000.0F, MapColor.STONE, SoundType.STONE));
    public static final Block BARRIER = new Block(solid(-1.0F, 3600000.8F, MapColor.NONE, SoundType.STONE).noOcclusion());
    public static final Block OBSIDIAN = new Block(solid(50.0F, 1200.0F, MapColor.COLOR_BLACK, SoundType.STONE));
    public static final Block ANCIENT_DEBRIS = new Block(solid(30.0F, 1200.0F, MapColor.COLOR_BLACK, SoundType.METAL));

    public static final Block DIRT = new Block(solid(0.5F, 0.5F, MapColor.DIRT, SoundType.GRAVEL));
    public static final Block GRASS_BLOCK = new Block(solid(0.6F, 0.6F, MapColor.GRASS, SoundType.GRASS));
    public static final Block SAND = new Block(solid(0.5F, 0.5F, MapColor.SAND, SoundType.SAND));
    public static final Block GRAVEL = new Block(solid(0.6F, 0.6F, MapColor.STONE, SoundType.GRAVEL));
    public static final Block SNOW = new Block(solid(0.1F, 0.1F, MapColor.SNOW, SoundType.SNOW).replaceable().noOcclusion());
    public static final Block SNOW_BLOCK = new Block(solid(0.2F, 0.2F, MapColor.SNOW, SoundType.SNOW));

    public static final Block NETHERRACK = new Block(solid(0.4F, 0.4F, MapColor.NETHER, SoundType.NETHERRACK));
    public static final Block SOUL_SAND = new Block(solid(0.5F, 0.5F, MapColor.COLOR_BROWN, SoundType.SAND));
    public static final Block SOUL_SOIL = new Block(solid(0.5F, 0.5F, MapColor.COLOR_BROWN, SoundType.SAND));
    public static final Block BASALT = new Block(solid(1.25F, 4.2F, MapColor.COLOR_BLACK, SoundType.STONE));
    public static final Block BLACKSTONE = new Block(solid(1.5F, 6.0F, MapColor.COLOR_BLACK, SoundType.STONE));

    public static final Block OAK_PLANKS = new Block(solid(2.0F, 3.0F, MapColor.WOOD, SoundType.WOOD));
    public static final Block OAK_LOG = new Block(solid(2.0F, 2.0F, MapColor.WOOD, SoundType.WOOD));

    public static final Block GLASS = new Block(solid(0.3F, 0.3F, MapColor.NONE, SoundType.GLASS).noOcclusion());
    public static final Block TINTED_GLASS = new Block(solid(0.3F, 0.3F, MapColor.COLOR_GRAY, SoundType.GLASS).noOcclusion());
    public static final Block GLASS_PANE = new Block(solid(0.3F, 0.3F, MapColor.NONE, SoundType.GLASS).noOcclusion());

    /**
     * Explosion.finalizeExplosion turns this block into primed TNT when a blast breaks it.
     */
    public static final Block TNT = new Block(solid(0.0F, 0.0F, MapColor.FIRE, SoundType.GRASS));
    public static final Block REDSTONE_LAMP = new RedstoneLampBlock(solid(0.3F, 0.3F, MapColor.COLOR_ORANGE, SoundType.GLASS)
            .lightLevel(state -> state.getValue(BlockStateProperties.LIT) ? 15 : 0));
    public static final Block POINTED_DRIPSTONE = new PointedDripstoneBlock(
            solid(1.5F, 3.0F, MapColor.TERRACOTTA_BROWN, SoundType.POINTED_DRIPSTONE).noOcclusion());

    public static final Block CHEST = new Block(solid(2.5F, 2.5F, MapColor.WOOD, SoundType.WOOD).noOcclusion());
    public static final Block TRAPPED_CHEST = new Block(solid(2.5F, 2.5F, MapColor.WOOD, SoundType.WOOD).noOcclusion());
    public static final Block ENDER_CHEST = new Block(solid(22.5F, 600.0F, MapColor.STONE, SoundType.STONE).noOcclusion());
    public static final Block BARREL = new Block(solid(2.5F, 2.5F, MapColor.WOOD, SoundType.WOOD));
    public static final Block FURNACE = new Block(solid(3.5F, 3.5F, MapColor.STONE, SoundType.STONE));
    public static final Block SMOKER = new Block(solid(3.5F, 3.5F, MapColor.STONE, SoundType.STONE));
    public static final Block BLAST_FURNACE = new Block(solid(3.5F, 3.5F, MapColor.STONE, SoundType.STONE));
    public static final Block CRAFTING_TABLE = new Block(solid(2.5F, 2.5F, MapColor.WOOD, SoundType.WOOD));
    public static final Block CARTOGRAPHY_TABLE = new Block(solid(2.5F, 2.5F, MapColor.WOOD, SoundType.WOOD));
    public static final Block SMITHING_TABLE = new Block(solid(2.5F, 2.5F, MapColor.WOOD, SoundType.WOOD));
    public static final Block LOOM = new Block(solid(2.5F, 2.5F, MapColor.WOOD, SoundType.WOOD));
    public static final Block LECTERN = new Block(solid(2.5F, 2.5F, MapColor.WOOD, SoundType.WOOD).noOcclusion());
    public static final Block STONECUTTER = new Block(solid(3.5F, 3.5F, MapColor.STONE, SoundType.STONE).noOcclusion());
    public static final Block GRINDSTONE = new Block(solid(2.0F, 6.0F, MapColor.METAL, SoundType.STONE).noOcclusion());
    public static final Block JUKEBOX = new Block(solid(2.0F, 6.0F, MapColor.DIRT, SoundType.WOOD));
    public static final Block BELL = new Block(solid(5.0F, 5.0F, MapColor.METAL, SoundType.METAL).noOcclusion());
    public static final Block BREWING_STAND = new Block(solid(0.5F, 0.5F, MapColor.METAL, SoundType.METAL).noOcclusion());
    public static final Block ANVIL = new Block(solid(5.0F, 1200.0F, MapColor.METAL, SoundType.ANVIL).noOcclusion());
    public static final Block CHIPPED_ANVIL = new Block(solid(5.0F, 1200.0F, MapColor.METAL, SoundType.ANVIL).noOcclusion());
    public static final Block DAMAGED_ANVIL = new Block(solid(5.0F, 1200.0F, MapColor.METAL, SoundType.ANVIL).noOcclusion());

    private static BlockBehaviour.Properties air() {
        return BlockBehaviour.Properties.of().air().noCollission().replaceable().instabreak().mapColor(MapColor.NONE);
    }

    /**
     * Never asks for the correct tool, unlike Minecraft, where stone, obsidian, furnaces and
     * anvils, among others, drop nothing when mined by hand.
     */
    private static BlockBehaviour.Properties solid(float destroyTime, float explosionResistance, MapColor color, SoundType sound) {
        return BlockBehaviour.Properties.of().strength(destroyTime, explosionResistance).mapColor(color).sound(sound);
    }
}
