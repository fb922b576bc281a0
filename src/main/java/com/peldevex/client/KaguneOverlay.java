/*
 * Draws the kagune roots and the mask on players rendered through Epic Fight, using that
 * renderer's joint poses. An empty Anchor layer is added to each vanilla player skin renderer, and
 * at client setup a patched Layer is attached to Epic Fight's player renderer under the Anchor
 * class. Each frame, partOf turns the player's KaguneState and the game time into an animation, a
 * time and a growth amount for each root. The layer places the roots on the torso joint and the
 * mask on the head joint, applies strikes, bend and clearance to the roots, then draws everything
 * into one buffer.
 */
package com.peldevex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.peldevex.martial.KaguneState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.client.event.EpicFightClientEventHooks;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.MathUtils;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.renderer.patched.entity.PPlayerRenderer;
import yesman.epicfight.client.renderer.patched.entity.PatchedEntityRenderer;
import yesman.epicfight.client.renderer.patched.layer.PatchedLayer;
import yesman.epicfight.client.world.capabilites.entitypatch.player.AbstractClientPlayerPatch;

/**
 * Renders the kakugan mask and the kagune forms on Epic Fight patched players.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class KaguneOverlay {

    /** Texture sheet for the kagune forms. */
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("peldevex", "textures/entity/kagune_forms.png");
    /**
     * Model coordinates are in sixteenths of a block, so scaling by this turns 16 model units into
     * one block.
     */
    private static final float PIXEL = 1f / 16f;
    /** Clearance kept between the tentacles and the body. */
    static final float GROUND_CLEARANCE = 0.28f;
    /**
     * Pitch in degrees applied to the kagune in beast form; overridable through
     * the peldevex.beastLean system property.
     */
    static final float BEAST_LEAN = Float.parseFloat(System.getProperty("peldevex.beastLean", "90"));
    /** Seconds to grow out of the back. */
    private static final float COME_OUT = 0.35f;
    /** Seconds to draw back into it. */
    private static final float DRAW_BACK = 0.25f;

    private KaguneOverlay() {
    }

    @SubscribeEvent
    public static void layers(EntityRenderersEvent.AddLayers event) {
        // Each player skin model gets its own Anchor; a skin with no renderer is skipped.
        for (PlayerSkin.Model skin : event.getSkins()) {
            PlayerRenderer renderer = event.getSkin(skin);
            if (renderer != null) {
                renderer.addLayer(new Anchor(renderer));
            }
        }
    }

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        // Registered with the id "peldevex:kagune_overlay" and priority 0; it does nothing unless
        // the player renderer is Epic Fight's PPlayerRenderer, and the Anchor class is the key the
        // patched layer hangs on.
        EpicFightClientEventHooks.Registry.MODIFY_PATCHED_ENTITY.registerEvent(e -> {
            PatchedEntityRenderer patched =
                    e.get(EntityType.PLAYER);
            if (patched instanceof PPlayerRenderer playerRenderer) {
                playerRenderer.addPatchedLayer(Anchor.class, new Layer<>());
            }
        }, "peldevex:kagune_overlay", 0);
    }

    /**
     * Which animation a root samples, how far into it, and how far it has grown
     * out; null when nothing of it shows.
     */
    static Part partOf(String root, KaguneState state, long now, float partial) {
        // Game time counts 20 ticks per second, so since 100, now 107 and partial 0.5 give 7.5 /
        // 20 = 0.375 seconds.
        float t = (now - state.since() + partial) / 20f;
        KaguneState.Form form = state.form();
        boolean mask = root.equals("mask_group");
        boolean tentacles = root.equals("kagune");
        // The mask shows in TRANSFORM or DEMON, the "kagune" root follows tentacles(form), and any
        // other root follows centipedes(form); was applies the same test to the previous form.
        boolean present = mask
                ? (form == KaguneState.Form.TRANSFORM || form == KaguneState.Form.DEMON)
                : tentacles ? KaguneState.tentacles(form) : KaguneState.centipedes(form);
        KaguneState.Form from = state.from();
        boolean was = mask
                ? (from == KaguneState.Form.DEMON || from == KaguneState.Form.TRANSFORM)
                : tentacles ? KaguneState.tentacles(from) : KaguneState.centipedes(from);
        String idle = tentacles ? "idle_hunger" : "idle_demon";
        // Entering transform plays the transform animation once, then idles.
        if (form == KaguneState.Form.TRANSFORM && !tentacles && !was) {
            float length = KaguneModel.get().length("transform");
            return t < length ? new Part("transform", t, 1f) : new Part(idle, t - length, 1f);
        }
        // A root that already showed stays full size; a new one grows over COME_OUT, so t = 0.175
        // gives ease(0.5) = 0.5.
        if (present) {
            return new Part(idle, t, was ? 1f : ease(t / COME_OUT));
        }
        // A root that just left shrinks from 1 to 0 over DRAW_BACK, e.g. 0.5 at t = 0.125; after
        // that it is null and not drawn.
        if (was && t < DRAW_BACK) {
            return new Part(idle, t, 1f - ease(t / DRAW_BACK));
        }
        return null;
    }

    /** Smoothstep. */
    private static float ease(float x) {
        // Clamping keeps growth between 0 and 1 past either end; x = 0.25 gives 0.0625 × 2.5 =
        // 0.15625.
        x = Math.clamp(x, 0f, 1f);
        return x * x * (3f - 2f * x);
    }

    /**
     * Empty layer on the player renderer that the patched layer is attached to.
     */
    public static final class Anchor extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        Anchor(PlayerRenderer renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack stack, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                           float limbSwing, float limbSwingAmount, float partialTicks, float age,
                           float headYaw, float headPitch) {
        }
    }

    /** Which animation to sample, how far in, and how far grown out. */
    record Part(String animation, float time, float out) {
    }

    /**
     * Does the drawing on Epic Fight's player renderer, using the joint poses it passes in.
     */
    private static final class Layer<E extends AbstractClientPlayer, P extends AbstractClientPlayerPatch<E>>
            extends PatchedLayer<E, P, PlayerModel<E>, RenderLayer<E, PlayerModel<E>>> {
        @Override
        protected void renderLayer(P patch, E player, RenderLayer<E, PlayerModel<E>> vanillaLayer,
                                   PoseStack stack, MultiBufferSource buffers, int light,
                                   OpenMatrix4f[] poses, float bob, float headYaw, float headPitch,
                                   float partial) {
            // Invisible players and spectators get no kagune and no mask.
            if (player.isInvisible() || player.isSpectator()) {
                return;
            }
            KaguneState state = KaguneState.of(player);
            // With no current and no previous form, nothing can show or retract, so the frame is
            // skipped before any lookups.
            if (state.form() == KaguneState.Form.NONE && state.from() == KaguneState.Form.NONE) {
                return;
            }
            long now = player.level().getGameTime();
            KaguneModel model = KaguneModel.get();
            // One cutout buffer, with no back-face culling, serves every root and the mask.
            VertexConsumer out = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
            Armature armature = patch.getArmature();
            Joint torsoJoint = armature.searchJointByName("Torso");
            // The torso joint's pose times its to-origin matrix gives the transform each root
            // hangs from.
            OpenMatrix4f torsoPose = OpenMatrix4f.mulMatrices(poses[torsoJoint.getId()], torsoJoint.getToOrigin());
            // Each root is drawn inside its own push and pop, so one root's transforms never reach
            // the next.
            for (String root : new String[]{"kagune", "kakuja"}) {
                int bone = model.bone(root);
                Part part = partOf(root, state, now, partial);
                // A bone of -1 means the model lacks that root; parts grown out 1% or less are not
                // drawn.
                if (bone < 0 || part == null || part.out() <= 0.01f) {
                    continue;
                }
                String animation = part.animation();
                float[] animTime = {part.time()};
                stack.pushPose();
                MathUtils.mulStack(stack, torsoPose);
                // Negative X mirrors the model to match the joint space.
                stack.scale(-PIXEL, PIXEL, PIXEL);
                if (DemonBeastClient.inBeastForm(player)) {
                    // Lean about the torso pivot in beast form.
                    stack.translate(0.0f, 12.0f, 2.0f);
                    stack.mulPose(Axis.XP.rotationDegrees(BEAST_LEAN));
                    stack.translate(0.0f, -12.0f, -2.0f);
                }
                // Popping before continue keeps the pose stack balanced.
                if (model.hidden(bone, animation, animTime[0])) {
                    stack.popPose();
                    continue;
                }
                model.toParentAtRest(bone, stack);
                if (part.out() < 1.0f) {
                    // Grow the part out from its root.
                    model.scaleAtRoot(bone, part.out(), stack);
                }
                // Same placement as the drawn stack, without the growth scale.
                float[] bend = KaguneTail.bend(player, partial);
                // A fresh stack, so its matrix can go to the strike and clearance code without
                // touching the drawn stack.
                PoseStack base = new PoseStack();
                MathUtils.mulStack(base, torsoPose);
                base.scale(-PIXEL, PIXEL, PIXEL);
                if (DemonBeastClient.inBeastForm(player)) {
                    base.translate(0.0f, 12.0f, 2.0f);
                    base.mulPose(Axis.XP.rotationDegrees(BEAST_LEAN));
                    base.translate(0.0f, -12.0f, -2.0f);
                }
                model.toParentAtRest(bone, base);
                // Strikes act on the bone using the bend from KaguneTail and the ungrown placement
                // matrix.
                KaguneStrikes.apply(model, player, state, bone, animation, animTime[0], bend, base.last().pose(), partial);
                // Transform outside beast form has no body to keep clear of.
                boolean beastForm = DemonBeastClient.inBeastForm(player);
                // Otherwise the body shape is ON_ALL_FOURS in beast form and STANDING outside it.
                float[] body = state.form() == KaguneState.Form.TRANSFORM && !beastForm
                        ? null
                        : beastForm ? KaguneStrikes.ON_ALL_FOURS : KaguneStrikes.STANDING;
                // Bones are kept GROUND_CLEARANCE (0.28) clear; with a null body only that
                // clearance applies.
                model.keepClear(bone, animation, animTime[0], bend[0], bend[1], base.last().pose(), GROUND_CLEARANCE, body);
                // Joint checks are reported only for the local player, only when the part is fully
                // grown, a body shape exists and checking is on.
                if (body != null && part.out() >= 1.0f && KaguneStrikes.checking()
                        && player == Minecraft.getInstance().player) {
                    KaguneStrikes.seen(beastForm, model.jointsInside(bone, animation, animTime[0], bend[0], bend[1], base.last().pose(), body));
                }
                // Drawing uses the growth-scaled stack with the same bend that strikes and
                // clearance used.
                model.draw(bone, animation, animTime[0], bend[0], bend[1], stack, out, light, OverlayTexture.NO_OVERLAY);
                stack.popPose();
            }
            // The mask is parented to the head joint.
            int mask = model.bone("mask_group");
            Part maskPart = partOf("mask_group", state, now, partial);
            if (mask >= 0 && maskPart != null && maskPart.out() > 0.01f) {
                stack.pushPose();
                Joint head = armature.searchJointByName("Head");
                // Same placement steps as the roots, taken from the head joint instead of the
                // torso.
                MathUtils.mulStack(stack, OpenMatrix4f.mulMatrices(poses[head.getId()], head.getToOrigin()));
                stack.scale(-PIXEL, PIXEL, PIXEL);
                model.toParentAtRest(mask, stack);
                if (maskPart.out() < 1.0f) {
                    model.scaleAtRoot(mask, maskPart.out(), stack);
                }
                model.draw(mask, maskPart.animation(), maskPart.time(), stack, out, light, OverlayTexture.NO_OVERLAY);
                stack.popPose();
            }
        }
    }
}
