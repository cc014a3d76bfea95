// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.state.properties.DripstoneThickness: a plain replacement written from this mod's callers.
package net.minecraft.world.level.block.state.properties;

/** How thick a piece of pointed dripstone is; the saved name is the lower-case constant name. */
public enum DripstoneThickness {
    TIP_MERGE("tip_merge"),
    TIP("tip"),
    FRUSTUM("frustum"),
    MIDDLE("middle"),
    BASE("base");

    private final String name;

    DripstoneThickness(String name) {
        this.name = name;
    }

    public String getSerializedName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
