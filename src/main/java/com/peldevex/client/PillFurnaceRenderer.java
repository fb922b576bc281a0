/*
 * Renders the pill furnace block entity with a GeckoLib model plus an auto-glow layer, using a
 * fixed model, texture and animation for every furnace. Culling bounds come from the furnace
 * itself. The same class also registers the furnace's block entity renderer and binds its menu
 * type to PillFurnaceScreen when the matching client events fire.
 */
package com.peldevex.client;

import com.peldevex.alchemy.AlchemyItems;
import com.peldevex.alchemy.PillFurnaceBlockEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoBlockRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/** GeckoLib block entity renderer for the custom pill furnace model. */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class PillFurnaceRenderer extends GeoBlockRenderer<PillFurnaceBlockEntity> {

    public PillFurnaceRenderer() {
        super(new Model());
        // Adds emissive parts from GeckoLib's glowmask texture.
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    @Override
    public AABB getRenderBoundingBox(final PillFurnaceBlockEntity furnace) {
        // Uses the furnace's own box instead of the default block bounds, so a model larger than
        // one block is not culled while still partly visible.
        return furnace.renderBox();
    }

    @SubscribeEvent
    public static void register(final EntityRenderersEvent.RegisterRenderers event) {
        // The provider context is ignored because the renderer needs nothing from it.
        event.registerBlockEntityRenderer(AlchemyItems.FURNACE_ENTITY.get(), context -> new PillFurnaceRenderer());
    }

    @SubscribeEvent
    public static void screens(final RegisterMenuScreensEvent event) {
        // Opening a furnace menu on the client shows PillFurnaceScreen.
        event.register(AlchemyItems.FURNACE_MENU.get(), PillFurnaceScreen::new);
    }

    private static final class Model extends GeoModel<PillFurnaceBlockEntity> {

        private static ResourceLocation asset(final String path) {
            return ResourceLocation.fromNamespaceAndPath("peldevex", path);
        }

        @Override
        public ResourceLocation getModelResource(final PillFurnaceBlockEntity furnace) {
            // Always the stage-0 cauldron geometry, regardless of furnace state.
            return asset("geo/block/plant/alchemy_cauldron_stage0.geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(final PillFurnaceBlockEntity furnace) {
            // One bronze texture is used for every furnace.
            return asset("textures/block/plant/alchemy_cauldron_bronze.png");
        }

        @Override
        public ResourceLocation getAnimationResource(final PillFurnaceBlockEntity furnace) {
            return asset("animations/block/plant/alchemy_cauldron.animation.json");
        }
    }
}
