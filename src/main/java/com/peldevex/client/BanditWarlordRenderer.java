/*
 * Draws the Bandit Warlord as a vanilla humanoid on the player model and, through Epic Fight, as a
 * skinned mesh at twice normal size. Both paths read warlord.transformTicks(). The texture lookup
 * counts how many WarlordTransformation.TEARS thresholds have passed and picks a torn skin. The
 * patched render switches to full-bright light from tick 186, and mulPoseStack multiplies the base
 * scale by swell. The Epic Fight listener is registered once, guarded by a static flag, while the
 * vanilla renderer is registered on each RegisterRenderers event.
 */
package com.peldevex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.peldevex.integration.epicfight.BanditWarlordAnimations;
import com.peldevex.integration.epicfight.BanditWarlordPatch;
import com.peldevex.mob.BanditWarlordEntity;
import com.peldevex.mob.MurimEntities;
import com.peldevex.world.structure.site.WarlordTransformation;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import yesman.epicfight.api.client.event.EpicFightClientEventHooks;
import yesman.epicfight.api.client.model.Meshes;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.client.mesh.HumanoidMesh;
import yesman.epicfight.client.renderer.patched.entity.PHumanoidRenderer;

/** Renders the Bandit Warlord on the player model. During its transformation the skin switches to
 * torn textures, the body swells, and from tick 186 on it renders at full brightness. */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class BanditWarlordRenderer extends HumanoidMobRenderer<BanditWarlordEntity, PlayerModel<BanditWarlordEntity>> {

    static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "peldevex", "textures/entity/bandit_warlord.png");

    /**
     * Skinned mesh read from the peldevex entity/bandit_warlord asset and passed to Patched.
     */
    static final Meshes.MeshAccessor<HumanoidMesh> MESH = Meshes.MeshAccessor.create(
            "peldevex", "entity/bandit_warlord", loader -> loader.loadSkinnedMesh(HumanoidMesh::new));

    /** Base render scale of the animated model. */
    public static final float SCALE = 2F;

    /** Torn skin textures, one per transformation stage. */
    static final ResourceLocation[] TEARS = {
            ResourceLocation.fromNamespaceAndPath("peldevex", "textures/entity/bandit_warlord_tear_1.png"),
            ResourceLocation.fromNamespaceAndPath("peldevex", "textures/entity/bandit_warlord_tear_2.png"),
            ResourceLocation.fromNamespaceAndPath("peldevex", "textures/entity/bandit_warlord_tear_3.png")};

    public BanditWarlordRenderer(EntityRendererProvider.Context context) {
        // 1.3F is the shadow radius.
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 1.3F);
    }

    @Override
    public ResourceLocation getTextureLocation(BanditWarlordEntity warlord) {
        int t = warlord.transformTicks();
        int stage = 0;
        // stage counts the thresholds already reached, so if t has passed two of them, stage is 2
        // and tear_2 is returned.
        for (int tear : WarlordTransformation.TEARS) if (t >= tear) stage++;
        // stage 0 keeps the base skin; otherwise stage - 1 indexes the three-entry TEARS array, so
        // at most three thresholds may be reached.
        return stage == 0 ? TEXTURE : TEARS[stage - 1];
    }

    /**
     * Prevents the ADD_PATCHED_ENTITY listener from being added again when RegisterRenderers fires
     * more than once.
     */
    private static boolean patchedRendererHooked;

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(MurimEntities.BANDIT_WARLORD.get(), BanditWarlordRenderer::new);

        if (!patchedRendererHooked) {
            patchedRendererHooked = true;
            // The listener creates a Patched renderer for the warlord's type and attaches its
            // layers last.
            EpicFightClientEventHooks.Registry.ADD_PATCHED_ENTITY.registerEvent(added ->
                    added.addPatchedEntityRenderer(MurimEntities.BANDIT_WARLORD.get(),
                            type -> new Patched(added.getContext(), type)
                                    .initLayerLast(added.getContext(), type)));
        }
    }

    /** Size multiplier: eases quadratically from 1 at tick 186 to 1.6 at tick 286. */
    static float swell(float ticks) {
        int from = 186;
        int to = 286;
        if (ticks < from) return 1F;
        // ticks is a float, so the division is in floating point. For example, at tick 236, k is
        // 50/100 = 0.5, and the result is 1 + 0.6 × 0.25 = 1.15.
        float k = Math.min(1F, (ticks - from) / (to - from));
        // Past tick 286, k is clamped to 1, so the size stays at 1.6; combined with SCALE, that
        // gives 3.2.
        return 1F + 0.6F * k * k;
    }

    static final class Patched extends PHumanoidRenderer<BanditWarlordEntity, BanditWarlordPatch, PlayerModel<BanditWarlordEntity>, BanditWarlordRenderer, HumanoidMesh> {
        Patched(EntityRendererProvider.Context context, EntityType<?> type) {
            super(BanditWarlordRenderer.MESH, context, type);
        }

        @Override
        public void render(BanditWarlordEntity warlord, BanditWarlordPatch patch, BanditWarlordRenderer renderer, MultiBufferSource buffers, PoseStack poseStack, int light, float partialTicks) {
            // Runs before the lighting change and before the superclass render, so the idle
            // animation state is set for this frame.
            IdlePhase.desync(warlord, patch, BanditWarlordAnimations.IDLE);
            int t = warlord.transformTicks();
            // Tick 186 is the same tick at which swell starts growing, so the glow and the
            // swelling begin together.
            if (t >= 186) light = LightTexture.FULL_BRIGHT;
            super.render(warlord, patch, renderer, buffers, poseStack, light, partialTicks);
        }

        @Override
        public void mulPoseStack(PoseStack poseStack, Armature armature, BanditWarlordEntity warlord, BanditWarlordPatch patch, float partialTicks) {
            // Scaling after the superclass transform compounds with it. For example, at tick 236,
            // k = 2 × 1.15 = 2.3.
            super.mulPoseStack(poseStack, armature, warlord, patch, partialTicks);
            // Negative ticks keep the base size.
            float k = SCALE * swell(warlord.transformTicks() < 0 ? -1F : warlord.transformTicks() + partialTicks);
            poseStack.scale(k, k, k);
        }
    }
}
