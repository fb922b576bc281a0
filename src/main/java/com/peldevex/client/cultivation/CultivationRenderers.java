/*
 * Binds the renderers for four cultivation entities: the meditating body, the heart demon, the
 * remnant soul and the qi mote. It also hooks Epic Fight's patched-renderer event once, so the
 * heart demon gets PatchedDemon, which wraps DemonRenderer. The body and the demon both wear the
 * owner's skin, looked up through ScarletPieceRenderer.skin on every call. PatchedDemon draws the
 * model twice: first through Darkened wrappers that scale vertex colours, then through the eyes
 * render type. The soul and mote renderers draw at full light. The soul also emits AuraClient
 * sparks, gated by the entity's wispTick field.
 */
package com.peldevex.client.cultivation;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.peldevex.client.ScarletPieceRenderer;
import com.peldevex.cultivation.inner.HeartDemonEntity;
import com.peldevex.cultivation.inner.MeditatingBodyEntity;
import com.peldevex.cultivation.inner.QiMoteEntity;
import com.peldevex.cultivation.inner.RemnantSoulEntity;
import com.peldevex.integration.epicfight.HeartDemonPatch;
import com.peldevex.mob.MurimEntities;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.joml.Matrix4f;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

import yesman.epicfight.api.client.event.EpicFightClientEventHooks;
import yesman.epicfight.api.client.event.types.registry.RegisterPatchedRenderersEvent;
import yesman.epicfight.api.client.model.Meshes;
import yesman.epicfight.client.mesh.HumanoidMesh;
import yesman.epicfight.client.renderer.patched.entity.PHumanoidRenderer;

/**
 * Renderers for the cultivation display entities. The meditating body and
 * the heart demon use the player model; the remnant soul uses Geckolib.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class CultivationRenderers {
    private CultivationRenderers() {}

    /**
     * Read only by PatchedDemon's second pass, through RenderType.eyes.
     */
    static final ResourceLocation DEMON_EYES =
            ResourceLocation.fromNamespaceAndPath("peldevex", "textures/entity/heart_demon_eyes.png");
    /**
     * Serves both as the mote quad's render-type texture and as MoteRenderer's reported texture
     * location.
     */
    static final ResourceLocation MOTE =
            ResourceLocation.fromNamespaceAndPath("peldevex", "textures/particle/qi_mote.png");

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        // Each constructor reference acts as an EntityRendererProvider, called with the renderer
        // context when renderers are built.
        event.registerEntityRenderer(MurimEntities.MEDITATING_BODY.get(), BodyRenderer::new);
        event.registerEntityRenderer(MurimEntities.HEART_DEMON.get(), DemonRenderer::new);
        event.registerEntityRenderer(MurimEntities.REMNANT_SOUL.get(), SoulRenderer::new);
        event.registerEntityRenderer(MurimEntities.QI_MOTE.get(), MoteRenderer::new);
        // Registers the Epic Fight patched renderer for the heart demon, once.
        if (!patchedHooked) {
            patchedHooked = true;
            // The listener goes onto Epic Fight's static hook, not onto this event, so without the
            // flag each extra run of this handler would add another listener.
            EpicFightClientEventHooks.Registry.ADD_PATCHED_ENTITY.registerEvent(ev -> {
                // The cast relies on ADD_PATCHED_ENTITY delivering AddEntity events; any other
                // event type would throw ClassCastException here.
                RegisterPatchedRenderersEvent.AddEntity e = (RegisterPatchedRenderersEvent.AddEntity) ev;
                // The factory builds a PatchedDemon and returns whatever initLayerLast returns for
                // it, using the same context and entity type.
                e.addPatchedEntityRenderer(MurimEntities.HEART_DEMON.get(),
                        type -> new PatchedDemon(e.getContext(), type)
                                .initLayerLast(e.getContext(), type));
            });
        }
    }

    /**
     * A static flag, so it spans every call to register for as long as the class stays loaded; it
     * starts false and is only ever set to true.
     */
    private static boolean patchedHooked;

    /** The resting body, posed seated in a lotus. */
    static final class BodyRenderer extends EntityRenderer<MeditatingBodyEntity> {
        /**
         * Both models are baked once per renderer and shared by every body; render picks one per
         * entity from the owner's skin model.
         */
        private final PlayerModel<LivingEntity> wide;
        private final PlayerModel<LivingEntity> slim;

        BodyRenderer(EntityRendererProvider.Context context) {
            super(context);
            this.wide = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false);
            this.slim = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER_SLIM), true);
            this.shadowRadius = 0.4F;
        }

        @Override
        public void render(MeditatingBodyEntity entity, float yaw, float partial, PoseStack pose,
                           MultiBufferSource buffers, int light) {
            // The skin is looked up again on every frame; getTextureLocation repeats the same
            // lookup.
            PlayerSkin skin = ScarletPieceRenderer.skin(entity.owner());
            PlayerModel<LivingEntity> model = skin.model() == PlayerSkin.Model.SLIM ? slim : wide;
            // lotus overwrites the shared model's part rotations, so it must run before each
            // renderToBuffer, or a body would show whatever pose was last set. Time is in ticks,
            // smoothed by the partial tick.
            lotus(model, entity.tickCount + partial);
            pose.pushPose();
            // These are the usual living-entity steps: face the entity's yaw, flip X and Y to suit
            // the model's upside-down part space, shrink to 15/16, then shift down so the model's
            // feet land on the entity origin.
            pose.mulPose(Axis.YP.rotationDegrees(180.0F - entity.getYRot()));
            pose.scale(-1.0F, -1.0F, 1.0F);
            pose.scale(15.0F / 16.0F, 15.0F / 16.0F, 15.0F / 16.0F);
            pose.translate(0, -1.501, 0);
            // Drawn with the translucent entity render type.
            model.renderToBuffer(pose,
                    buffers.getBuffer(RenderType.entityTranslucent(skin.texture())),
                    light, OverlayTexture.NO_OVERLAY);
            // The pose is popped first, so super.render runs with the entity's base transform
            // rather than the flipped model one.
            pose.popPose();
            super.render(entity, yaw, partial, pose, buffers, light);
        }

        /**
         * Folds a PlayerModel into lotus: legs crossed flat, arms at the
         * lap, with a small breathing sway on the body and arms.
         */
        static void lotus(PlayerModel<?> m, float t) {
            // Resets visibility on the shared model, so parts hidden by an earlier use still get
            // drawn.
            m.setAllVisible(true);
            // Sway of ±0.02 rad with a period of 2π/0.06 ≈ 105 ticks. At t = 0 it is 0, which
            // leaves the body upright and both arms at exactly -0.75.
            float wobble = Mth.sin(t * 0.06F) * 0.02F;
            m.head.xRot = 0.08F;
            m.head.yRot = 0.0F;
            m.body.xRot = wobble;
            // Thighs forward-and-out, shins tucked under: the sit.
            m.rightLeg.xRot = -1.45F;
            m.rightLeg.yRot = -0.55F;
            m.rightLeg.zRot = 0.0F;
            m.leftLeg.xRot = -1.45F;
            m.leftLeg.yRot = 0.55F;
            m.leftLeg.zRot = 0.0F;
            // Arms folded low in front.
            m.rightArm.xRot = -0.75F + wobble;
            m.rightArm.yRot = -0.42F;
            m.rightArm.zRot = 0.0F;
            m.leftArm.xRot = -0.75F + wobble;
            m.leftArm.yRot = 0.42F;
            m.leftArm.zRot = 0.0F;
            // The outer skin layers copy the inner parts they cover. Without this, the hat,
            // jacket, pants and sleeves would keep their old pose while the limbs move.
            m.hat.copyFrom(m.head);
            m.jacket.copyFrom(m.body);
            m.rightPants.copyFrom(m.rightLeg);
            m.leftPants.copyFrom(m.leftLeg);
            m.rightSleeve.copyFrom(m.rightArm);
            m.leftSleeve.copyFrom(m.leftArm);
        }

        @Override
        public ResourceLocation getTextureLocation(MeditatingBodyEntity entity) {
            // The same lookup render performs, so other render paths get a texture that matches
            // the one drawn.
            return ScarletPieceRenderer.skin(entity.owner()).texture();
        }
    }

    /** The heart demon: the owner's skin on a player model. */
    static final class DemonRenderer extends HumanoidMobRenderer<HeartDemonEntity, PlayerModel<HeartDemonEntity>> {
        DemonRenderer(EntityRendererProvider.Context context) {
            // This always uses the wide-arm model, unlike BodyRenderer, so a slim skin is mapped
            // onto wide arms here. The shadow radius is 0.5.
            super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
        }

        @Override
        public ResourceLocation getTextureLocation(HeartDemonEntity entity) {
            return ScarletPieceRenderer.skin(entity.owner()).texture();
        }
    }

    /**
     * The heart demon rendered through Epic Fight: the model pass is drawn
     * darkened, then an emissive eye pass is drawn on top.
     */
    static final class PatchedDemon
            extends PHumanoidRenderer<HeartDemonEntity, HeartDemonPatch, PlayerModel<HeartDemonEntity>,
                                      DemonRenderer, HumanoidMesh> {
        PatchedDemon(EntityRendererProvider.Context context, EntityType<?> type) {
            // The raw EntityType cast fits the wildcard type to the superclass's generic
            // parameter. Meshes.BIPED gives the humanoid mesh.
            super(Meshes.BIPED, context, (EntityType) type);
        }

        @Override
        public void render(HeartDemonEntity entity, HeartDemonPatch patch, DemonRenderer renderer,
                           MultiBufferSource buffers, PoseStack pose, int light, float partial) {
            // Darken the model pass; the shadow form is less dark.
            float shade = entity.shadow() ? 0.55F : 0.32F;
            // Each channel is scaled separately. With shade 0.32 the factors are 0.272, 0.192 and
            // 0.32, so a white vertex (255, 255, 255) becomes about (69, 49, 82), a dark
            // blue-violet.
            MultiBufferSource dark = type -> new Darkened(buffers.getBuffer(type),
                    shade * 0.85F, shade * 0.6F, shade);
            // First pass: the real lighting, but every buffer is wrapped in Darkened.
            super.render(entity, patch, renderer, dark, pose, light, partial);
            // Eye overlay, drawn with the eyes render type at full light.
            RenderType eyes = RenderType.eyes(DEMON_EYES);
            // The buffer source ignores the requested type and always hands back the eyes buffer,
            // so every part of the model is drawn again with the eye texture, at full light.
            super.render(entity, patch, renderer,
                    type -> buffers.getBuffer(eyes), pose, 15728880, partial);
        }
    }

    /**
     * A VertexConsumer that multiplies every vertex colour by a per-channel
     * factor. Only {@code setColor} is altered; everything else delegates
     * unchanged.
     */
    record Darkened(VertexConsumer inner, float r, float g, float b) implements VertexConsumer {
        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            // Returning the wrapper rather than inner's result keeps chained calls such as
            // setColor passing through it.
            inner.addVertex(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            // Each of red, green and blue is multiplied by its factor and rounded; alpha is passed
            // through unchanged.
            inner.setColor(Math.round(red * r), Math.round(green * g), Math.round(blue * b), alpha);
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            inner.setUv(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            // setUv1 carries overlay coordinates and setUv2 carries lightmap coordinates; both
            // pass through untouched.
            inner.setUv1(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            inner.setUv2(u, v);
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            inner.setNormal(x, y, z);
            return this;
        }
    }

    /** The remnant: Geckolib model, fullbright, breathing. */
    static final class SoulRenderer extends GeoEntityRenderer<RemnantSoulEntity> {
        /**
         * RGB factors in the 0 to 1 range, used as the wisp spark colour.
         */
        private static final float[] WISP = {0.72F, 0.9F, 1.0F};

        SoulRenderer(EntityRendererProvider.Context context) {
            super(context, new software.bernie.geckolib.model.DefaultedEntityGeoModel<>(
                    ResourceLocation.fromNamespaceAndPath("peldevex", "remnant_soul"), true));
            this.shadowRadius = 0.0F; // no shadow
            // Adds Geckolib's auto-glowing layer, drawn after the base model.
            addRenderLayer(new software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer<>(this));
        }

        @Override
        public void render(RemnantSoulEntity entity, float yaw, float partial, PoseStack pose,
                           MultiBufferSource buffers, int light) {
            // Lift the model slightly and draw it at full light.
            pose.pushPose();
            // The 0.35-block lift sits inside push/pop, so it moves only the model, not the wisp
            // positions computed below.
            pose.translate(0, 0.35, 0);
            // The packed full-light value replaces the incoming light, so the model ignores world
            // lighting.
            super.render(entity, yaw, partial, pose, buffers, 15728880);
            pose.popPose();
            // Occasional pale wisps; rolled at most once per game tick,
            // since renderers run per frame.
            if (entity.tickCount != entity.wispTick && entity.level() instanceof net.minecraft.client.multiplayer.ClientLevel lvl) {
                // The tick is stored before the roll, so later frames in the same tick fail the
                // check and roll nothing.
                entity.wispTick = entity.tickCount;
                net.minecraft.util.RandomSource rng = entity.getRandom();
                // A one-in-three chance per tick. Each wisp starts 0.2 to 0.5 blocks out
                // horizontally at a random angle and 0.2 to 1.1 blocks up, and drifts upward at
                // 0.02 to 0.04 per tick.
                if (rng.nextInt(3) == 0) {
                    double theta = rng.nextDouble() * Math.PI * 2;
                    double rise = 0.2 + rng.nextDouble() * 0.3;
                    AuraClient.spark(lvl,
                            entity.getX() + Math.cos(theta) * rise,
                            entity.getY() + 0.2 + rng.nextDouble() * 0.9,
                            entity.getZ() + Math.sin(theta) * rise,
                            0, 0.02 + rng.nextDouble() * 0.02, 0,
                            WISP, rng.nextBoolean());
                }
            }
        }

        @Override
        public net.minecraft.client.renderer.RenderType getRenderType(RemnantSoulEntity animatable,
                net.minecraft.resources.ResourceLocation texture,
                net.minecraft.client.renderer.MultiBufferSource bufferSource, float partialTick) {
            // A translucent type, so the alpha from getRenderColor actually blends.
            return net.minecraft.client.renderer.RenderType.entityTranslucent(texture);
        }

        @Override
        public software.bernie.geckolib.util.Color getRenderColor(RemnantSoulEntity animatable,
                float partialTick, int packedLight) {
            // Alpha gently pulses over time.
            float alpha = 0.78F + net.minecraft.util.Mth.sin((animatable.tickCount + partialTick) * 0.05F) * 0.14F;
            return software.bernie.geckolib.util.Color.ofARGB(alpha, 1F, 1F, 1F);
        }
    }

    /** A single qi mote: a small glowing quad facing the camera. */
    static final class MoteRenderer extends net.minecraft.client.renderer.entity.EntityRenderer<QiMoteEntity> {
        MoteRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void render(QiMoteEntity entity, float yaw, float partial, PoseStack pose,
                           MultiBufferSource buffers, int light) {
            float t = entity.tickCount + partial;
            // A kind of 2 marks a golden mote.
            boolean golden = entity.kind() == 2;
            // Focus is matched by entity id against whatever MeditationClient.focusedMote returns.
            boolean focus = entity.getId() == com.peldevex.client.cultivation.MeditationClient.focusedMote();
            // Pulse and bob; golden and focused motes are larger, and every
            // mote grows in over its first 12 ticks.
            float pulse = 0.32F + Mth.sin(t * 0.25F) * 0.06F;
            // The pulse runs from 0.26 to 0.38. For a golden, focused mote at t = 6 with pulse
            // 0.32, the size is 0.32 × 1.45 × 1.5 × 0.5 ≈ 0.35. At t = 0 the size is 0, and from t
            // = 12 on the grow-in factor stays at 1.
            float size = pulse * (golden ? 1.45F : 1.0F) * (focus ? 1.5F : 1.0F)
                    * Math.min(1.0F, t / 12.0F);
            pose.pushPose();
            // The mote bobs between 0.13 and 0.37 blocks above the entity, with a period of about
            // 63 ticks. The bob is applied before the camera rotation, so it stays vertical in the
            // world.
            pose.translate(0, 0.25 + Mth.sin(t * 0.1F) * 0.12, 0);
            // Rotating by the camera orientation turns the quad's XY plane toward the viewer. It
            // comes before scale, so the scale is uniform in that plane.
            pose.mulPose(entityRenderDispatcher.cameraOrientation());
            pose.scale(size, size, size);
            VertexConsumer vc = buffers.getBuffer(
                    RenderType.entityTranslucentEmissive(MOTE));
            // The matrix is read after scaling, so the unit corners at ±1 span 2 × size blocks.
            Matrix4f m = pose.last().pose();
            // Golden motes, near-white when focused, blue otherwise.
            if (golden) {
                quad(vc, m, pose.last(), 1.0F, 0.84F, 0.42F);
            } else if (focus) {
                quad(vc, m, pose.last(), 0.92F, 0.98F, 1.0F);
            } else {
                quad(vc, m, pose.last(), 0.75F, 0.92F, 1.0F);
            }
            pose.popPose();
            super.render(entity, yaw, partial, pose, buffers, light);
        }

        /**
         * Four corners of the square from -1 to 1, taken in order. Bottom corners get v = 1 and
         * top corners v = 0, so the texture appears upright.
         */
        static void quad(VertexConsumer vc, Matrix4f m, PoseStack.Pose last, float r, float g, float b) {
            vertex(vc, m, last, -1, -1, 0, 1, r, g, b);
            vertex(vc, m, last, 1, -1, 1, 1, r, g, b);
            vertex(vc, m, last, 1, 1, 1, 0, r, g, b);
            vertex(vc, m, last, -1, 1, 0, 0, r, g, b);
        }

        private static void vertex(VertexConsumer vc, Matrix4f m, PoseStack.Pose last, float x, float y, float u, float v,
                                    float r, float g, float b) {
            // Each vertex is opaque (alpha 1), has no overlay and full packed light, and uses an
            // up normal transformed by the current pose.
            vc.addVertex(m, x, y, 0).setColor(r, g, b, 1).setUv(u, v)
                    .setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY)
                    .setLight(15728880).setNormal(last, 0, 1, 0);
        }

        @Override
        public ResourceLocation getTextureLocation(QiMoteEntity entity) {
            // The same texture as the quad's render type.
            return MOTE;
        }
    }
}
