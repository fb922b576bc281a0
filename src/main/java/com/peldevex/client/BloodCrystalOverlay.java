package com.peldevex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.peldevex.integration.epicfight.MurimAnimations;
import com.peldevex.martial.BloodCrystalEntity;
import com.peldevex.martial.SanguineArt;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.client.event.EpicFightClientEventHooks;
import yesman.epicfight.api.client.event.types.registry.RegisterPatchedRenderersEvent;
import yesman.epicfight.api.client.model.Meshes;
import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.MathUtils;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.events.engine.RenderEngine;
import yesman.epicfight.client.renderer.patched.entity.PPlayerRenderer;
import yesman.epicfight.client.renderer.patched.layer.PatchedLayer;
import yesman.epicfight.client.world.capabilites.entitypatch.player.AbstractClientPlayerPatch;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Renders the crystal on Epic Fight's patched player.
 *
 * <p>The held crystal sword is drawn in the right hand, its blade direction blended through the
 * summon and throw animations. In third person the crystal body is drawn over the player while the
 * sanguine art is active: each joint grows on the forming animation's clock with its own
 * {@link #delayOf delay}, and the whole body shrinks away over {@link #SHED_TICKS} once the art ends.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class BloodCrystalOverlay {

    /**
     * Resting blade direction in the tool joint's frame: mostly along -z, tilted slightly up, unit
     * length.
     */
    static final Vec3 GRIP = new Vec3(0, 0.25, -1).normalize();

    /**
     * Summon clock times: the blade starts leaving the sheath at {@code DRAW} and starts turning
     * into {@link #GRIP} at {@code GRIP_FROM}.
     */
    static final float DRAW = 0.38f;
    /**
     * The blade leaves the sheath over clock 0.38 to 0.48 and turns into GRIP over 0.84 to 0.96,
     * which is where the summon blend stops.
     */
    static final float GRIP_FROM = 0.84f;

    /** Limb delays, clock fractions. The core forms first, the legs last. */
    static float delayOf(String joint) {
        // Any joint not listed starts last, at 0.34.
        return switch (joint) {
            case "Chest" -> 0.00f;
            case "Torso" -> 0.06f;
            case "Shoulder_R", "Shoulder_L", "Head" -> 0.10f;
            case "Arm_R", "Arm_L" -> 0.14f;
            case "Hand_R", "Hand_L", "Tool_R", "Tool_L" -> 0.22f;
            case "Thigh_R", "Thigh_L", "Root" -> 0.26f;
            default -> 0.34f;
        };
    }

    /**
     * A joint's scale at the given form clock: a wavering creep up to 0.42, then a quick overshoot
     * to 1.08 that settles at 1.
     */
    static float growth(float t, float delay) {
        // Example: delay 0.14 at t 0.5 gives c 0.36, a smoothstep input of 0.233 and a creep of
        // about 0.058 before the waver.
        float c = t - delay;
        // Nothing grows for 0.15 of clock after the delay; the creep reaches 0.42 once c is 1.05.
        float creep = c <= 0.15f ? 0f : 0.42f * smooth(Math.min(1f, (c - 0.15f) / 0.9f));
        // Waver only while strictly between 0 and 0.42, floored at 0 so it never makes the scale
        // negative.
        if (creep > 0f && creep < 0.42f) {
            creep = Math.max(0f, creep + 0.03f * (float) Math.sin(c * 40f));
        }
        // The overshoot starts at 1.05 plus a quarter of the delay: 1.05 for the chest, 1.135 for
        // a default joint.
        float burst = t - 1.05f - delay * 0.25f;
        if (burst <= 0f) {
            return creep;
        }
        if (burst < 0.18f) {
            float f = burst / 0.18f;
            // Quadratic ease-out from whatever the creep had reached up to 1.08 over 0.18 of
            // clock.
            f = 1f - (1f - f) * (1f - f);
            return creep + (1.08f - creep) * f;
        }
        if (burst < 0.4f) {
            // Falls from 1.08 back to 1 over a further 0.22. From 0.4 on, the joint is held at
            // exactly 1.
            return 1.08f - 0.08f * smooth((burst - 0.18f) / 0.22f);
        }
        return 1f;
    }

    /** Smoothstep over [0, 1]. */
    private static float smooth(float f) {
        f = Math.clamp(f, 0f, 1f);
        return f * f * (3f - 2f * f);
    }

    /** Players whose crystal body was showing at their last check. */
    private static final Set<UUID> FORMED = new HashSet<>();

    /** Ticks the body takes to shrink away. */
    static final float SHED_TICKS = 5f;

    /** Game time at which each player's body started shedding. */
    private static final Map<UUID, Long> SHED_AT = new HashMap<>();

    /**
     * Blend toward the raised first-person blade pose, eased toward 1 while no sword animation is
     * playing and toward 0 while one is.
     */
    private static float firstPersonRaise;

    /** An empty vanilla layer that the patched {@link Layer} is attached to. */
    public static final class Anchor extends
            RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        /**
         * Epic Fight attaches a patched layer by the class of a vanilla layer, so this class
         * exists only as that key.
         */
        Anchor(PlayerRenderer renderer) {
            super(renderer);
        }

        /** Draws nothing; the patched layer does the drawing. */
        @Override
        public void render(PoseStack stack, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                float netHeadYaw, float headPitch) {}
    }

    /** Draws the held crystal and, in third person, the crystal body. */
    private static final class Layer<E extends AbstractClientPlayer, P extends AbstractClientPlayerPatch<E>>
            extends PatchedLayer<E, P, PlayerModel<E>, RenderLayer<E, PlayerModel<E>>> {

        /** Set for the first-person layer, null for the third-person one. */
        final Function<P, SkinnedMesh> firstMesh;

        /**
         * A null mesh function makes this the third-person layer; everything after the sword draw
         * depends on that.
         */
        Layer(Function<P, SkinnedMesh> firstMesh) {
            this.firstMesh = firstMesh;
        }

        @Override
        protected void renderLayer(P patch, E player, RenderLayer<E, PlayerModel<E>> original,
                PoseStack stack, MultiBufferSource buffers, int light,
                OpenMatrix4f[] poses, float bob, float yRot, float xRot, float partialTick) {
            // Invisible and spectating players show neither the sword nor the body.
            if (player.isInvisible() || player.isSpectator()) {
                return;
            }

            ClientLevel level = Minecraft.getInstance().level;

            // The player's held crystal sword, drawn on the right tool joint.
            for (BloodCrystalEntity crystal : ClientEntityIndex.of(BloodCrystalEntity.class)) {
                // Only a sword crystal in state 0 belonging to this player; the first match is
                // drawn, then the loop stops.
                if (!crystal.sword() || crystal.state() != 0 || crystal.visualOwner() != player) {
                    continue;
                }
                var handJoint = patch.getArmature().searchJointByName("Tool_R");
                stack.pushPose();
                try {
                    // The directions below are built in the tool joint's frame: through handPose
                    // into model space, then back through its inverse.
                    OpenMatrix4f handPose = poses[handJoint.getId()];
                    MathUtils.mulStack(stack, handPose);
                    float drawing = clockOf(patch, MurimAnimations.SANGUINE_SWORD_SUMMON);
                    Armature armature = patch.getArmature();
                    OpenMatrix4f inverse = new OpenMatrix4f(handPose).invert();

                    // The forearm direction in the tool joint's frame, pointing away from the hand joint.
                    Vec3 elbow = OpenMatrix4f.transform(poses[armature.searchJointByName("Hand_R").getId()], Vec3.ZERO);
                    Vec3 forearmModel = OpenMatrix4f.transform(inverse, elbow).scale(-1);
                    Vec3 forearm = forearmModel.normalize();
                    Vec3 grip = GRIP;
                    // During the summon: from the sheath, along the forearm, then into the grip.
                    if (drawing >= 0 && drawing < 0.96f) {
                        // Backward and down from the body, toward the sheath.
                        Vec3 sheath = bodyDirection(poses, armature, handPose, inverse, -1, -0.35);
                        double moving = Math.clamp((drawing - DRAW) / 0.1, 0, 1);
                        double raised = Math.clamp((drawing - GRIP_FROM) / 0.12, 0, 1);
                        // Two nested blends: sheath to forearm, then that result to GRIP. Each is
                        // renormalised, so the blade direction stays unit length.
                        grip = sheath.scale(1 - moving).add(forearm.scale(moving)).normalize()
                                .scale(1 - raised).add(GRIP.scale(raised)).normalize();
                    }

                    // During the throw the blade turns quickly to point forward, slightly raised.
                    float thrown = clockOf(patch, MurimAnimations.SANGUINE_SWORD_THROW);
                    if (thrown >= 0) {
                        // Forward, tilted up by 10 degrees: about 0.174 up per 1 forward.
                        Vec3 aim = bodyDirection(poses, armature, handPose, inverse, 1, Math.sin(Math.toRadians(10)));
                        // Fully on the aim by 0.06 of throw clock.
                        double against = Math.min(1, thrown / 0.06);
                        grip = grip.scale(1 - against).add(aim.scale(against)).normalize();
                    }

                    // In first person the idle blade is raised into view, and lowered while any
                    // sword animation plays.
                    if (firstMesh != null) {
                        boolean engaged = drawing >= 0 || thrown >= 0 || cutting(patch);
                        // Example: rising from 0 with nothing playing gives 0.15, then 0.2775,
                        // then about 0.386.
                        firstPersonRaise += ((engaged ? 0f : 1f) - firstPersonRaise)
                                * (engaged ? 0.5f : 0.15f);
                        if (firstPersonRaise > 0.01f) {
                            // Forward 0.55, up 0.95, and 0.3 toward the Arm_L side, since the side
                            // axis points from Arm_L to Arm_R.
                            Vec3 lifted = bodyDirection(poses, armature, handPose, inverse, 0.55, 0.95, -0.3);
                            grip = grip.scale(1 - firstPersonRaise).add(lifted.scale(firstPersonRaise)).normalize();
                        }
                    }
                    // Direction and first-person flag are handed over before this crystal is drawn
                    // below.
                    BloodCrystalRenderer.swordAlong((float) grip.x, (float) grip.y, (float) grip.z, firstMesh != null);
                    if (Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(crystal) instanceof BloodCrystalRenderer renderer) {
                        renderer.renderInHand(crystal, partialTick, stack, buffers, light);
                    }
                } finally {
                    stack.popPose();
                }
                break;
            }

            // In first person a held crystal that is not a sword is drawn just off the tool joint.
            if (firstMesh != null) {
                Minecraft mc = Minecraft.getInstance();
                for (BloodCrystalEntity entity : ClientEntityIndex.of(BloodCrystalEntity.class)) {
                    if (!(entity instanceof BloodCrystalEntity crystal) || crystal.sword() || crystal.state() != 0
                            || crystal.visualOwner() != player) {
                        continue;
                    }
                    var tool = patch.getArmature().searchJointByName("Tool_R");
                    stack.pushPose();
                    try {
                        MathUtils.mulStack(stack, poses[tool.getId()]);
                        // Offset 0.08 along +y and 0.08 along -z in the tool joint's frame.
                        stack.translate(0, 0.08, -0.08);
                        if (mc.getEntityRenderDispatcher().getRenderer(crystal) instanceof BloodCrystalRenderer renderer) {
                            renderer.renderInHand(crystal, partialTick, stack, buffers, light);
                        }
                    } finally {
                        stack.popPose();
                    }
                    break;
                }
            }

            if (firstMesh != null) {
                return; // third person only from here
            }
            // Called only from the third-person layer, so shedding state advances only when this
            // player is drawn in third person.
            float shed = shedding(player, partialTick);
            if (shed <= 0) {
                return;
            }
            SkinnedMesh mesh = BODY.get();
            OpenMatrix4f[] posed = poses;

            if (player.getSkin().model() == PlayerSkin.Model.SLIM) {
                // Slim skins: narrow the arms and hands to three quarters of their width.
                posed = posed.clone();
                for (String limb : List.of("Arm_R", "Hand_R", "Arm_L", "Hand_L")) {
                    var joint = patch.getArmature().searchJointByName(limb);
                    // Scale about a point a quarter block off the joint: +x for the right side, -x for the left.
                    float inner = limb.endsWith("_R") ? 0.25f : -0.25f;
                    // The point x = inner stays put. For example, x = inner + 0.1 moves to inner +
                    // 0.075.
                    OpenMatrix4f trim = OpenMatrix4f.createTranslation(inner, 0, 0)
                            .scale(0.75f, 1, 1)
                            .translate(-inner, 0, 0);
                    // Applied in the joint's bind space.
                    OpenMatrix4f toOrigin = joint.getToOrigin();
                    OpenMatrix4f toBind = new OpenMatrix4f(toOrigin).invert();
                    // Order matters: toOrigin, then trim, then toBind, where toBind is the inverse
                    // of toOrigin.
                    posed[joint.getId()] = OpenMatrix4f.mulMatrices(posed[joint.getId()], toOrigin, trim, toBind);
                }
            }

            // The scale wave applies only while the clock is running; otherwise just the fade.
            float clock = clockOf(patch, MurimAnimations.SANGUINE_CRYSTAL_FORM);
            // With no form clock running and the body fully shown, the per-joint pass is skipped
            // and the pose is drawn as is.
            if (clock >= 0 || shed < 1) {
                // Copy only if the slim pass has not already copied.
                if (posed == poses) {
                    posed = posed.clone();
                }
                for (int jointId = 0; jointId < posed.length; jointId++) {
                    var joint = patch.getArmature().searchJointById(jointId);
                    if (joint == null) {
                        continue;
                    }
                    float current = clock >= 0 ? growth(clock, delayOf(joint.getName())) : 1f;
                    // The shed fraction scales every joint on top of its growth.
                    current *= shed;
                    // Joints within 0.1% of full size are left unscaled.
                    if (current >= 0.999f && current <= 1.001f) {
                        continue;
                    }
                    // Never scale a joint all the way to zero.
                    float s = Math.max(0.001f, current);
                    OpenMatrix4f toOrigin = joint.getToOrigin();
                    OpenMatrix4f toBind = new OpenMatrix4f(toOrigin).invert();
                    posed[joint.getId()] = OpenMatrix4f.mulMatrices(posed[joint.getId()],
                            toOrigin, OpenMatrix4f.createScale(s, s, s), toBind);
                }
            }
            mesh.draw(stack, buffers, RenderType.entityCutoutNoCull(TEXTURE), light,
                    1f, 1f, 1f, 1f, OverlayTexture.NO_OVERLAY, patch.getArmature(), posed);
        }
    }

    /**
     * Elapsed time of the given animation, or -1 when it is not the animation its player is
     * actually playing.
     */
    static float clockOf(LivingEntityPatch<?> patch, AnimationManager.AnimationAccessor<?> accessor) {
        AnimationPlayer player = patch.getAnimator().getPlayerFor(accessor);
        // A null, empty or different real animation all give -1; callers test for a clock with >=
        // 0.
        if (player == null || player.isEmpty() || player.getRealAnimation() != accessor) {
            return -1f;
        }
        return player.getElapsedTime();
    }

    /**
     * A direction in the hand's frame, built from the body's forward and up axes; the side axis
     * runs between the two arm joints.
     */
    static Vec3 bodyDirection(OpenMatrix4f[] poses, Armature armature, OpenMatrix4f handPose,
            OpenMatrix4f inverseHand, double forward, double up) {
        return bodyDirection(poses, armature, handPose, inverseHand, forward, up, 0);
    }

    /** As above, with a sideways component as well. */
    static Vec3 bodyDirection(OpenMatrix4f[] poses, Armature armature, OpenMatrix4f handPose,
            OpenMatrix4f inverseHand, double forward, double up, double right) {
        Vec3 origin = Vec3.ZERO;
        Vec3 shoulders = OpenMatrix4f.transform(poses[armature.searchJointByName("Arm_R").getId()], origin)
                .subtract(OpenMatrix4f.transform(poses[armature.searchJointByName("Arm_L").getId()], origin));
        // Forward is model up crossed with the shoulder line: horizontal and perpendicular to the
        // shoulders.
        Vec3 chest = new Vec3(0, 1, 0).cross(shoulders).normalize().scale(forward)
                .add(new Vec3(0, 1, 0).scale(up)).add(shoulders.normalize().scale(right));
        Vec3 center = OpenMatrix4f.transform(handPose, origin);
        // Two points are mapped and then subtracted, so the hand's translation cancels and only
        // its rotation and scale act on the direction.
        return OpenMatrix4f.transform(inverseHand, center.add(chest))
                .subtract(OpenMatrix4f.transform(inverseHand, center)).normalize();
    }

    /** Whether one of the sword attack animations is playing. */
    private static boolean cutting(LivingEntityPatch<?> patch) {
        for (AnimationManager.AnimationAccessor<? extends AttackAnimation> accessor : List.of(
                Animations.SWORD_AUTO1, Animations.SWORD_AUTO2, Animations.SWORD_AUTO3,
                Animations.SWORD_DASH, Animations.SWORD_AIR_SLASH)) {
            if (clockOf(patch, accessor) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fraction of the crystal body still shown: 1 while the sanguine art is active, then falling
     * to 0 over {@link #SHED_TICKS} after it ends.
     */
    private static float shedding(AbstractClientPlayer player, float partialTick) {
        UUID id = player.getUUID();
        long now = player.level().getGameTime();
        if (SanguineArt.state(player).active()) {
            FORMED.add(id);
            SHED_AT.remove(id);
            return 1f;
        }
        // Returns true only on the first inactive check after being formed, so the shed start is
        // recorded once.
        if (FORMED.remove(id)) {
            SHED_AT.put(id, now);
        }
        Long at = SHED_AT.get(id);
        if (at == null) {
            return 0f;
        }
        // Example: 2 ticks after the start with a partial tick of 0.5 gives 1 - 2.5 / 5 = 0.5.
        float t = 1f - ((now - at) + partialTick) / SHED_TICKS;
        if (t <= 0f) {
            SHED_AT.remove(id);
            return 0f;
        }
        return t; // linear: the mass peels off at a constant rate
    }

    /** Adds the empty anchor layer to every player skin renderer. */
    @SubscribeEvent
    public static void layers(EntityRenderersEvent.AddLayers event) {
        for (PlayerSkin.Model skin : event.getSkins()) {
            PlayerRenderer renderer = (PlayerRenderer) event.getSkin(skin);
            if (renderer != null) {
                renderer.addLayer(new Anchor(renderer));
            }
        }
    }

    /** Attaches the patched layer to the third-person player renderer and the first-person renderer. */
    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        EpicFightClientEventHooks.Registry.MODIFY_PATCHED_ENTITY.registerEvent((RegisterPatchedRenderersEvent.ModifyEntity e) -> {
            if (e.get(EntityType.PLAYER) instanceof PPlayerRenderer renderer) {
                // Third-person layer: null mesh function.
                renderer.addPatchedLayer(Anchor.class, new Layer<>(null));
            }

            var renderers = RenderEngine.getInstance().getFirstPersonRenderer();
            if (renderers != null) {
                // First-person layer: a non-null function, which is what marks it as first person.
                renderers.addPatchedLayer(Anchor.class, new Layer<>(
                        patch -> (SkinnedMesh) renderers.getMeshProvider(patch).get()));
            }
        }, "peldevex:blood_crystal_overlay", 0);
    }

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "peldevex", "textures/entity/blood_crystal.png");

    /** The crystal body mesh, skinned to the player armature. */
    private static final Meshes.MeshAccessor<SkinnedMesh> BODY =
            Meshes.MeshAccessor.create("peldevex", "overlay/blood_crystal_body",
                    loader -> loader.loadSkinnedMesh(SkinnedMesh::new));
}
