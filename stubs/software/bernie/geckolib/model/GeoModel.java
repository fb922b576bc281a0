// Stand-in for GeckoLib's GeoModel: names the model, texture and animation resources of an animatable; bones come from the baked model.
package software.bernie.geckolib.model;

import java.util.ArrayList;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

public abstract class GeoModel<T extends GeoAnimatable> {
    private BakedGeoModel currentModel = new BakedGeoModel(new ArrayList<>());

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    /** Called before each render with the animatable's state; subclasses adjust bones here. */
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }

    /** The baked model for a resource; geometry files are not read, so it has no bones. */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        return currentModel;
    }

    public Optional<GeoBone> getBone(String name) {
        return currentModel.getBone(name);
    }
}
