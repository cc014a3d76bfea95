// Stand-in for GeckoLib's software.bernie.geckolib.util.GeckoLibUtil: a plain replacement written from this mod's callers.
package software.bernie.geckolib.util;

public class GeckoLibUtil {
}
