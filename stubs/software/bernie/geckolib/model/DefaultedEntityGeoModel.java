// Stand-in for GeckoLib's DefaultedEntityGeoModel: resources named from one asset path (geo/entity/, textures/entity/, animations/entity/).
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;

public class DefaultedEntityGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
    private final ResourceLocation asset;

    public DefaultedEntityGeoModel(ResourceLocation asset) {
        this(asset, false);
    }

    /**
     * turnsHead is ignored here; in GeckoLib, true makes the model turn its head bone towards
     * where the entity looks.
     */
    public DefaultedEntityGeoModel(ResourceLocation asset, boolean turnsHead) {
        this.asset = asset;
    }

    private ResourceLocation path(String prefix, String suffix) {
        return ResourceLocation.fromNamespaceAndPath(asset.getNamespace(), prefix + asset.getPath() + suffix);
    }

    @Override
    public ResourceLocation getModelResource(T animatable) {
        return path("geo/entity/", ".geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        return path("textures/entity/", ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(T animatable) {
        return path("animations/entity/", ".animation.json");
    }
}
