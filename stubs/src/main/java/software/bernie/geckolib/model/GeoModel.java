// Stand-in for GeckoLib's software.bernie.geckolib.model.GeoModel: a plain replacement written from this mod's callers.
package software.bernie.geckolib.model;

import software.bernie.geckolib.animatable.GeoAnimatable;

public abstract class GeoModel<T extends GeoAnimatable> {
}
