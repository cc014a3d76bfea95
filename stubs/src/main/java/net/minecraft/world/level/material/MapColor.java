// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.material.MapColor: a plain replacement written from this mod's callers.
package net.minecraft.world.level.material;

/** The colour a block shows as on maps; {@code col} is 0xRRGGBB (the host's own approximate palette). */
public class MapColor {
    public static final MapColor NONE = new MapColor(0, 0x000000);
    public static final MapColor GRASS = new MapColor(1, 0x7BA84A);
    public static final MapColor SAND = new MapColor(2, 0xE3D7A3);
    public static final MapColor FIRE = new MapColor(4, 0xF00000);
    public static final MapColor METAL = new MapColor(6, 0xA6A6A6);
    public static final MapColor SNOW = new MapColor(8, 0xFCFCFC);
    public static final MapColor DIRT = new MapColor(10, 0x956B4A);
    public static final MapColor STONE = new MapColor(11, 0x727272);
    public static final MapColor WOOD = new MapColor(13, 0x8C7146);
    public static final MapColor QUARTZ = new MapColor(14, 0xFAF7F0);
    public static final MapColor COLOR_ORANGE = new MapColor(15, 0xD47E38);
    public static final MapColor COLOR_GRAY = new MapColor(21, 0x4A4A4A);
    public static final MapColor COLOR_LIGHT_GRAY = new MapColor(22, 0x999999);
    public static final MapColor COLOR_BROWN = new MapColor(26, 0x664B33);
    public static final MapColor COLOR_RED = new MapColor(28, 0x983232);
    public static final MapColor COLOR_BLACK = new MapColor(29, 0x1A1A1A);
    public static final MapColor NETHER = new MapColor(35, 0x6F0202);
    public static final MapColor TERRACOTTA_BROWN = new MapColor(38, 0x4C3223);
    public static final MapColor DEEPSLATE = new MapColor(59, 0x636363);

    public final int id;
    public final int col;

    /**
     * Unlike Minecraft's constructor, which is private, rejects ids outside 0 to 63 and records
     * each colour in a shared table looked up by id, this one is public and only keeps the two
     * fields.
     */
    public MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }

    @Override
    public String toString() {
        return "MapColor{" + id + ", #" + String.format("%06X", col) + "}";
    }
}
