// Stand-in for GeckoLib's software.bernie.geckolib.animatable.GeoAnimatable: a plain replacement written from this mod's callers.
package software.bernie.geckolib.animatable;

public interface GeoAnimatable {
}
