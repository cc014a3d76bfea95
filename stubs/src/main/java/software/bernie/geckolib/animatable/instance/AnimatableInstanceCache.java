// Stand-in for GeckoLib's software.bernie.geckolib.animatable.instance.AnimatableInstanceCache: a plain replacement written from this mod's callers.
package software.bernie.geckolib.animatable.instance;

public class AnimatableInstanceCache {
}
