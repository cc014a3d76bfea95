// Stand-in for GeckoLib's software.bernie.geckolib.animation.AnimatableManager: a plain replacement written from this mod's callers.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {
}
