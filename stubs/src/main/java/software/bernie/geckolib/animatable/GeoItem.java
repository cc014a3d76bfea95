// Stand-in for GeckoLib's software.bernie.geckolib.animatable.GeoItem: a plain replacement written from this mod's callers.
package software.bernie.geckolib.animatable;

public interface GeoItem extends GeoAnimatable {
}
