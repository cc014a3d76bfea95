// Stand-in for GeckoLib's software.bernie.geckolib.util.GeckoLibUtil: a plain replacement written from this mod's callers.
package software.bernie.geckolib.util;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;

public class GeckoLibUtil {
    /**
     * GeckoLib picks a singleton or per-instance cache by type; this stub doesn't.
     */
    public static AnimatableInstanceCache createInstanceCache(GeoAnimatable animatable) {
        return new AnimatableInstanceCache(animatable);
    }
}
