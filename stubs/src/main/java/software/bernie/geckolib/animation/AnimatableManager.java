// Stand-in for GeckoLib's software.bernie.geckolib.animation.AnimatableManager: a plain replacement written from this mod's callers.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

/** The animation state of one animatable instance; made by asking the animatable to register its controllers. */
public class AnimatableManager<T extends GeoAnimatable> {
    /** Handed to {@link GeoAnimatable#registerControllers}; this mod registers no controllers. */
    public static final class ControllerRegistrar {
        /**
         * GeckoLib's registrar offers add methods for controllers; this one has none.
         */
        ControllerRegistrar() {
        }
    }
}
