// Stand-in for Minecraft's ModelLayers: the vanilla model layer ids the mod bakes.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/**
 * Only six player and armour layer ids exist in this stub; vanilla ModelLayers declares many more.
 */
public final class ModelLayers {
    public static final ModelLayerLocation PLAYER = main("player");
    public static final ModelLayerLocation PLAYER_SLIM = main("player_slim");
    public static final ModelLayerLocation PLAYER_INNER_ARMOR = new ModelLayerLocation(
            ResourceLocation.withDefaultNamespace("player"), "inner_armor");
    public static final ModelLayerLocation PLAYER_OUTER_ARMOR = new ModelLayerLocation(
            ResourceLocation.withDefaultNamespace("player"), "outer_armor");
    public static final ModelLayerLocation PLAYER_SLIM_INNER_ARMOR = new ModelLayerLocation(
            ResourceLocation.withDefaultNamespace("player_slim"), "inner_armor");
    public static final ModelLayerLocation PLAYER_SLIM_OUTER_ARMOR = new ModelLayerLocation(
            ResourceLocation.withDefaultNamespace("player_slim"), "outer_armor");

    private ModelLayers() {
    }

    private static ModelLayerLocation main(String name) {
        return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(name), "main");
    }
}
