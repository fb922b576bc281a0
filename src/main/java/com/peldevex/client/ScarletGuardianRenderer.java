/*
 * Draws the scarlet guardian as a 2.2-times-scaled humanoid through Epic Fight. It also draws the
 * blood-crystal sword it holds and, while it is in crystal form, a crystal mesh over its body.
 * `register` installs the vanilla renderer and, once only, an Epic Fight hook that builds the
 * `Patched` renderer. The vanilla renderer carries an empty `Anchor` layer, whose class is the key
 * under which `Patched` installs `CrystalLayer`. Each frame `CrystalLayer` draws the first
 * matching sword at the right hand's joint. In crystal form it then draws the form mesh, scaling
 * each joint's pose about that joint's origin while the form animation plays.
 */
package com.peldevex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.peldevex.integration.epicfight.MurimAnimations;
import com.peldevex.integration.epicfight.ScarletGuardianPatch;
import com.peldevex.martial.BloodCrystalEntity;
import com.peldevex.mob.MurimEntities;
import com.peldevex.mob.ScarletGuardianEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.client.event.EpicFightClientEventHooks;
import yesman.epicfight.api.client.event.types.registry.RegisterPatchedRenderersEvent;
import yesman.epicfight.api.client.model.Meshes;
import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.MathUtils;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.mesh.HumanoidMesh;
import yesman.epicfight.client.renderer.patched.entity.PHumanoidRenderer;
import yesman.epicfight.client.renderer.patched.layer.PatchedLayer;
import yesman.epicfight.model.armature.HumanoidArmature;

/** Client half of {@code scarlet_guardian}: the humanoid body, the blood-crystal
 *  sword it holds, and the fused crystal form drawn over its body.
 */
@EventBusSubscriber(value = Dist.CLIENT, modid = "peldevex")
public final class ScarletGuardianRenderer
        extends HumanoidMobRenderer<ScarletGuardianEntity, PlayerModel<ScarletGuardianEntity>> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("peldevex", "textures/entity/scarlet_guardian.png");
    /** The blood-crystal texture, reused for the fused form. */
    private static final ResourceLocation CRYSTALS =
            ResourceLocation.fromNamespaceAndPath("peldevex", "textures/entity/blood_crystal.png");

    /** The Epic Fight mesh for the guardian's body ({@link Patched}). */
    private static final Meshes.MeshAccessor<HumanoidMesh> MESH = Meshes.MeshAccessor.create(
            "peldevex", "entity/scarlet_guardian", l -> l.loadSkinnedMesh(HumanoidMesh::new));

    /** The skinned mesh of the fused crystal form, drawn on the body's armature. */
    private static final Meshes.MeshAccessor<SkinnedMesh> FORM =
            Meshes.MeshAccessor.create("peldevex", "overlay/blood_crystal_body", l -> l.loadSkinnedMesh(SkinnedMesh::new));

    /**
     * Static, so however often `register` runs, the Epic Fight listener is added only once;
     * without it each call would stack another listener that adds the renderer again.
     */
    private static boolean hooked;

    public ScarletGuardianRenderer(EntityRendererProvider.Context context) {
        // Wide-armed player model with a 1.0 shadow radius; this vanilla body is what `Patched`
        // replaces when Epic Fight draws the guardian.
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 1.0F);
        // The patched crystal layer is attached in place of this layer.
        addLayer(new Anchor(this));
    }

    @Override
    public ResourceLocation getTextureLocation(ScarletGuardianEntity guardian) {
        // Every guardian uses the same skin.
        return TEXTURE;
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(MurimEntities.SCARLET_GUARDIAN.get(), ScarletGuardianRenderer::new);
        if (!hooked) {
            hooked = true;
            EpicFightClientEventHooks.Registry.ADD_PATCHED_ENTITY
                    .registerEvent(entry -> {
                        // The cast relies on this hook delivering only `AddEntity` entries; any
                        // other entry type would throw here.
                        RegisterPatchedRenderersEvent.AddEntity add = (RegisterPatchedRenderersEvent.AddEntity) entry;
                        // `initLayerLast` runs after the constructor, so the crystal layer added
                        // there is already registered when it runs.
                        add.addPatchedEntityRenderer(MurimEntities.SCARLET_GUARDIAN.get(),
                                type -> new Patched(add.getContext(), type).initLayerLast(add.getContext(), type));
                    });
        }
    }

    /** An empty vanilla layer; the patched crystal layer takes its place. */
    public static final class Anchor extends RenderLayer<ScarletGuardianEntity, PlayerModel<ScarletGuardianEntity>> {

        Anchor(ScarletGuardianRenderer renderer) {
            // Holds the vanilla renderer only so the layer can be registered; its class is later
            // used as the key in `addPatchedLayer`.
            super(renderer);
        }

        /**
         * Intentionally empty, so the vanilla path draws nothing extra for this layer.
         */
        @Override
        public void render(PoseStack poseStack, MultiBufferSource buffer, int light,
                ScarletGuardianEntity guardian, float limb, float swing, float partial, float age, float yaw, float pitch) {
        }
    }

    /**
     * The Epic Fight renderer: the humanoid mesh with the crystal layer on top.
     */
    static final class Patched extends PHumanoidRenderer<ScarletGuardianEntity, ScarletGuardianPatch,
            PlayerModel<ScarletGuardianEntity>, ScarletGuardianRenderer, HumanoidMesh> {

        Patched(EntityRendererProvider.Context context, EntityType<?> type) {
            // The unchecked cast holds because this constructor is only reached from the lambda
            // registered for the guardian type.
            super(MESH, context, (EntityType<ScarletGuardianEntity>) type);
            addPatchedLayer(Anchor.class, new CrystalLayer());
        }

        /** Draws the player-size mesh scaled up by 2.2. */
        @Override
        public void mulPoseStack(PoseStack poseStack, Armature armature, ScarletGuardianEntity guardian,
                ScarletGuardianPatch patch, float partialTicks) {
            super.mulPoseStack(poseStack, armature, guardian, patch, partialTicks);
            // Scaling after the super call applies it in the entity's already oriented space. A
            // 1.8-block player-height mesh ends up about 3.96 blocks tall.
            poseStack.scale(2.2F, 2.2F, 2.2F);
        }
    }

    /**
     * Draws the blood-crystal sword held by the guardian and, while it is in
     * crystal form, the fused crystal mesh over its joints.
     */
    static final class CrystalLayer
            extends PatchedLayer<ScarletGuardianEntity, ScarletGuardianPatch,
                PlayerModel<ScarletGuardianEntity>, Anchor> {

        @Override
        protected void renderLayer(ScarletGuardianPatch patch, ScarletGuardianEntity guardian,
                Anchor anchor, PoseStack poseStack, MultiBufferSource buffer, int light,
                OpenMatrix4f[] poses, float age, float yaw, float pitch, float partial) {
            Minecraft mc = Minecraft.getInstance();
            HumanoidArmature armature = patch.getArmature();

            // Scans every client-side blood crystal each frame to find this guardian's sword.
            for (BloodCrystalEntity entity : ClientEntityIndex.of(BloodCrystalEntity.class)) {
                // Only a sword in state 0 whose visual owner is this exact guardian instance,
                // compared by reference, is drawn here.
                if (!(entity instanceof BloodCrystalEntity blade) || !blade.sword()
                        || blade.state() != 0 || blade.visualOwner() != guardian) {
                    continue;
                }
                // Paired with the pop in `finally`, so a failing draw still leaves the pose stack
                // balanced for later layers.
                poseStack.pushPose();
                try {
                    // Attach the blade to the right hand's tool joint.
                    OpenMatrix4f handPose = poses[armature.searchJointByName("Tool_R").getId()];
                    // Pose entries are indexed by joint id, so this moves the drawing origin onto
                    // the animated tool joint.
                    MathUtils.mulStack(poseStack, handPose);
                    Vec3 held = BloodCrystalOverlay.GRIP;
                    // A negative clock means the throw animation is not playing, so the blade
                    // keeps the fixed grip direction.
                    if (BloodCrystalOverlay.clockOf(patch, MurimAnimations.SANGUINE_SWORD_THROW) >= 0.0F) {
                        // During the throw, the direction is recomputed from the body pose, with
                        // the hand pose and its inverse given so the result is expressed in hand
                        // space.
                        held = BloodCrystalOverlay.bodyDirection(poses, armature, handPose,
                                new OpenMatrix4f(handPose).invert(), 1.0, 0.17);
                    }
                    // Hands the direction to `BloodCrystalRenderer` before `renderInHand` draws
                    // the blade.
                    BloodCrystalRenderer.swordAlong((float) held.x, (float) held.y, (float) held.z, false);
                    // The blade is drawn only if the dispatcher's renderer for it is a
                    // `BloodCrystalRenderer`.
                    if (mc.getEntityRenderDispatcher().getRenderer(blade) instanceof BloodCrystalRenderer r) {
                        r.renderInHand(blade, partial, poseStack, buffer, light);
                    }
                } finally {
                    poseStack.popPose();
                }
                // At most one sword is drawn per guardian per frame, even if several crystals
                // match.
                break;
            }

            if (guardian.crystalForm()) {
                // Cloning the array means replacing entries below leaves the caller's `poses`
                // array unchanged.
                OpenMatrix4f[] shard = poses.clone();
                // While the form animation plays, each joint's crystal grows in
                // about its origin on its own delay.
                float formTime = BloodCrystalOverlay.clockOf(patch, MurimAnimations.SANGUINE_CRYSTAL_FORM);
                if (formTime >= 0.0F) {
                    for (int id = 0; id < shard.length; id++) {
                        // Ids run over every pose slot; a slot with no joint keeps its pose
                        // unscaled.
                        Joint joint = armature.searchJointById(id);
                        if (joint == null) {
                            continue;
                        }
                        // The floor keeps the scale above zero. For example, a growth of 0 becomes
                        // 0.001, so no joint matrix collapses to a degenerate zero scale.
                        float grown = Math.max(0.001F,
                                BloodCrystalOverlay.growth(formTime, BloodCrystalOverlay.delayOf(joint.getName())));
                        OpenMatrix4f toOrigin = joint.getToOrigin();
                        // Applying the scale between `toOrigin` and its inverse centres it on the
                        // joint's own origin rather than the model origin, and the result is then
                        // composed onto the animated pose.
                        shard[id] = OpenMatrix4f.mulMatrices(shard[id], toOrigin, OpenMatrix4f.createScale(grown, grown, grown),
                                new OpenMatrix4f(toOrigin).invert());
                    }
                }
                // Drawn untinted with full alpha and no hurt overlay. When the form clock is
                // negative, `shard` equals the plain poses, so the form appears at full size.
                FORM.get().draw(poseStack, buffer, RenderType.entityCutoutNoCull(CRYSTALS),
                        light, 1.0F, 1.0F, 1.0F, 1.0F, OverlayTexture.NO_OVERLAY, armature, shard);
            }
        }
    }
}
