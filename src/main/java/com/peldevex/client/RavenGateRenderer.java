package com.peldevex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.peldevex.martial.RavenGateEntity;
import com.peldevex.mob.MurimEntities;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * Shadow Raven gates, rendered with the same GeckoLib pipeline as the raven itself:
 * a disc that swings open with the gate and spins, flipped over for kind 1 and stood
 * upright toward its facing for kind 2. It is drawn full-bright and translucent, with
 * an {@link AutoGlowingGeoLayer} for its glowmask.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class RavenGateRenderer extends GeoEntityRenderer<RavenGateEntity> {
    public RavenGateRenderer(EntityRendererProvider.Context context) {
        super(context, new Model());
        this.shadowRadius = 0f;
        // Self-illuminated parts come from the texture's glowmask.
        addRenderLayer(new AutoGlowingGeoLayer<RavenGateEntity>(this));
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(MurimEntities.RAVEN_GATE.get(), RavenGateRenderer::new);
    }

    /** Always drawn full-bright, whatever the light around it. */
    @Override
    public void render(RavenGateEntity gate, float entityYaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffer, int light) {
        // The caller's light is ignored; 0xF000F0 is full block and sky light.
        super.render(gate, entityYaw, partialTick, pose, buffer, 0xF000F0);
    }

    /**
     * Super is not called, so none of the default entity rotations apply and facing is the only
     * heading. The scale is zero while closed, so the disc collapses to nothing; size 1 half open
     * gives 1.0.
     */
    @Override
    protected void applyRotations(RavenGateEntity gate, PoseStack pose, float ageInTicks,
                                  float rotationYaw, float partialTick, float nativeScale) {
        // Scaled by the gate's size and by how far it has opened.
        float r = gate.size() * 2.0f * gate.openness(partialTick);
        // Pose calls act on the model in reverse order: it is scaled first, then spun, then tilted
        // or raised. So the spin always turns within the disc's own plane.
        switch (gate.kind()) {
            // Flipped upside down.
            case 1 -> pose.mulPose(Axis.XP.rotationDegrees(180f));
            // Raised, turned to its facing, then stood up on its side.
            case 2 -> {
                // The same 1.25 × size raise that RavenFxClient uses for its effect centre.
                pose.translate(0, gate.size() * 1.25f, 0);
                pose.mulPose(Axis.YP.rotationDegrees(-gate.facing()));
                pose.mulPose(Axis.XP.rotationDegrees(90f));
            }
            // Any other kind stays level.
            default -> {
            }
        }
        pose.mulPose(Axis.YP.rotationDegrees(gate.spin(partialTick)));
        // XZ: the radius swings open together; the upright kind is stretched taller.
        float tall = gate.kind() == 2 ? 1.3f : 1f;
        // For kind 2 the model's Z becomes vertical after the 90° X turn, so the 1.3 stretch makes
        // the disc taller.
        pose.scale(r, 1.0f, r * tall);
    }

    /** Translucent and emissive, so the gate shines whatever the light around it. */
    @Override
    public RenderType getRenderType(RavenGateEntity gate, ResourceLocation texture,
                                    MultiBufferSource buffer, float partialTick) {
        // Translucent, so the texture's alpha shows through, with the glowmask layer drawn on top.
        return RenderType.entityTranslucentEmissive(texture);
    }

    /** Fixed asset paths for the gate. */
    private static final class Model extends GeoModel<RavenGateEntity> {
        private static ResourceLocation asset(String path) {
            return ResourceLocation.fromNamespaceAndPath("peldevex", path);
        }

        @Override
        public ResourceLocation getModelResource(RavenGateEntity gate) {
            return asset("geo/raven_gate.geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(RavenGateEntity gate) {
            return asset("textures/entity/raven_gate.png");
        }

        @Override
        public ResourceLocation getAnimationResource(RavenGateEntity gate) {
            return asset("animations/raven_gate.animation.json");
        }
    }
}
