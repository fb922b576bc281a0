package com.peldevex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.peldevex.world.plant.MurimFlora;
import com.peldevex.world.plant.PlantCatalog;
import com.peldevex.world.plant.PlantCropBlock;
import com.peldevex.world.plant.PlantCropBlockEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoBlockRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * GeckoLib renderer for planted crops — a model and animation per species, and a
 * colour variant picked from the crop's position. Only the grow — young crops scaled
 * by age when their species has no modelled stages — is a code transform.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class PlantCropRenderer extends GeoBlockRenderer<PlantCropBlockEntity> {
    /**
     * Whether each crop texture carries an emissive layer. The convention is the
     * standard Geckolib one — a {@code _glowmask} texture next to the main one — and
     * {@link AutoGlowingGeoLayer} already knows it. Looked up once per texture and cached.
     */
    private static final Map<ResourceLocation, Boolean> GLOWS = new HashMap<>();

    /**
     * The emissive layer runs only for textures that have a matching _glowmask file, so colour
     * variants without one draw no glow pass at all.
     */
    public PlantCropRenderer() {
        super(new Model());
        addRenderLayer(new AutoGlowingGeoLayer<PlantCropBlockEntity>(this) {
            @Override
            public void render(PoseStack pose, PlantCropBlockEntity crop, BakedGeoModel model,
                               RenderType renderType, MultiBufferSource buffers,
                               VertexConsumer buffer, float partialTick, int light, int overlay) {
                if (glows(getTextureResource(crop))) {
                    super.render(pose, crop, model, renderType, buffers, buffer, partialTick,
                            light, overlay);
                }
            }
        });
    }

    /**
     * Maps a texture to whether its glowmask exists, e.g. textures/block/plant/x_red.png checks
     * textures/block/plant/x_red_glowmask.png. Each texture is looked up once and the answer is
     * kept for the life of the map.
     */
    static boolean glows(ResourceLocation texture) {
        return GLOWS.computeIfAbsent(texture,
                t -> Minecraft.getInstance().getResourceManager()
                        .getResource(ResourceLocation.fromNamespaceAndPath(t.getNamespace(),
                                t.getPath().replace(".png", "_glowmask.png"))).isPresent());
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(MurimFlora.CROP_ENTITY.get(),
                context -> new PlantCropRenderer());
    }

    @Override
    public void preRender(PoseStack pose, PlantCropBlockEntity crop, BakedGeoModel model,
                          MultiBufferSource buffers, VertexConsumer buffer, boolean isReRender,
                          float partialTick, int light, int overlay, int colour) {
        super.preRender(pose, crop, model, buffers, buffer, isReRender, partialTick, light, overlay, colour);
        // Re-render passes run with the pose this pass already turned and scaled, so applying both
        // again would double them.
        if (isReRender) return;

        PlantCatalog.Species species = PlantCropBlock.species(crop.getBlockState());
        int age = crop.getBlockState().getValue(PlantCropBlock.AGE);
        // The low two bits of the seed pick the turn. The colour in Model uses the bits from 3 up,
        // so rotation and colour vary independently.
        long seed = Mth.getSeed(crop.getBlockPos());
        // A quarter turn picked from the position, so neighbouring crops don't line up.
        pose.mulPose(Axis.YP.rotationDegrees((seed & 3L) * 90));
        // Species without modelled stages show their growth by scale instead.
        if (species.stagesModelled() < 4) {
            // Age 0 draws at 35%, age 1 at 65% and any later age at full size. The threshold of 4
            // must match getModelResource, or a crop would be both staged and scaled, or neither.
            float s = age == 0 ? 0.35f : age == 1 ? 0.65f : 1f;
            pose.scale(s, s, s);
        }
    }

    /** Asset paths per species, stage and colour. */
    private static final class Model extends GeoModel<PlantCropBlockEntity> {
        private static ResourceLocation asset(String path) {
            return ResourceLocation.fromNamespaceAndPath("peldevex", path);
        }

        @Override
        public ResourceLocation getModelResource(PlantCropBlockEntity crop) {
            PlantCatalog.Species species = PlantCropBlock.species(crop.getBlockState());
            // Species with four modelled stages take the model for their age; the rest
            // share stage 0 (the scale in preRender shows the growth).
            int stage = species.stagesModelled() >= 4
                    ? crop.getBlockState().getValue(PlantCropBlock.AGE) : 0;
            // A staged species needs a file for each age the block reaches, e.g.
            // <id>_stage2.geo.json at age 2. Every other species always loads
            // <id>_stage0.geo.json.
            return asset("geo/block/plant/" + species.id() + "_stage" + stage + ".geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(PlantCropBlockEntity crop) {
            PlantCatalog.Species species = PlantCropBlock.species(crop.getBlockState());
            List<String> colours = species.colours();
            // floorMod keeps the index in 0..size-1 even when the shifted seed is negative. An
            // empty colour list divides by zero and throws.
            String colour = colours.get(Math.floorMod(Mth.getSeed(crop.getBlockPos()) >> 3, colours.size()));
            return asset("textures/block/plant/" + species.id() + "_" + colour + ".png");
        }

        @Override
        public ResourceLocation getAnimationResource(PlantCropBlockEntity crop) {
            // Per species, under assets/peldevex/animations/block/plant/.
            return asset("animations/block/plant/"
                    + PlantCropBlock.species(crop.getBlockState()).id() + ".animation.json");
        }
    }
}
