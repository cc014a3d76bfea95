// Stand-in for GeckoLib's software.bernie.geckolib.model.GeoModel: a plain replacement written from this mod's callers.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;

/** Where an animatable's model, texture and animation files are. */
public abstract class GeoModel<T extends GeoAnimatable> {
    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);
}
