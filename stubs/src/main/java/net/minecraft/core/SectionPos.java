// Stand-in for Minecraft 1.21.1's net.minecraft.core.SectionPos: a plain replacement written from this mod's callers.
package net.minecraft.core;

/** The position of a 16x16x16 section, in section coordinates. */
public class SectionPos extends Vec3i {
    public SectionPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static SectionPos of(int x, int y, int z) {
        return new SectionPos(x, y, z);
    }

    public static SectionPos of(BlockPos pos) {
        return new SectionPos(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4);
    }

    public int x() {
        return getX();
    }

    public int y() {
        return getY();
    }

    public int z() {
        return getZ();
    }

    @Override
    public String toString() {
        return "SectionPos{x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "}";
    }
}
