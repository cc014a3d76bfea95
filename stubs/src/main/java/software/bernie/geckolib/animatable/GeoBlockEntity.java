// Stand-in for GeckoLib's software.bernie.geckolib.animatable.GeoBlockEntity: a plain replacement written from this mod's callers.
package software.bernie.geckolib.animatable;

public interface GeoBlockEntity extends GeoAnimatable {
}
