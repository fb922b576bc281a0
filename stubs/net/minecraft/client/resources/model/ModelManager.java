// Stand-in for Minecraft's ModelManager: the standalone models registered by id (no geometry is loaded).
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;

public class ModelManager {
    private final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();
    private final BakedModel missing = (stack, fabulous) -> List.of(RenderType.cutout());

    /** Registers a model id (the additional-model registration lands here). */
    public void register(ModelResourceLocation location) {
        models.putIfAbsent(location, (stack, fabulous) -> List.of(RenderType.cutout()));
    }

    public BakedModel getModel(ModelResourceLocation location) {
        return models.getOrDefault(location, missing);
    }
}
