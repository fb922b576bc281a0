package com.peldevex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.peldevex.integration.epicfight.EpicFightBridge;
import com.peldevex.martial.BloodCrystalEntity;
import com.peldevex.mob.MurimEntities;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

import yesman.epicfight.config.ClientConfig;

/** Renders the blood crystals — shot, dorsal and blade forms. */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class BloodCrystalRenderer extends GeoEntityRenderer<BloodCrystalEntity> {
    // Upper bound on a held charge's scale.
    static final float FIRST_PERSON_MAX_SCALE = 1.2F;
    // Size multiplier for a blade held in first person.
    static final float FIRST_PERSON_SWORD_SCALE = 0.55F;

    // Blade direction used for an in-hand sword, set by swordAlong; defaults to straight up.
    private static float bladeX, bladeY = 1.0F, bladeZ;
    private static boolean bladeFirstPerson;
    private boolean inHand;
    private static int firstPersonCharges;

    /**
     * Normalises the direction into the static blade fields, which every renderer shares, so it
     * must be called before the matching renderInHand. Example: (3, 0, 4) has length 5 and becomes
     * (0.6, 0, 0.8).
     */
    static void swordAlong(float x, float y, float z, boolean firstPerson) {
        float len = (float) Math.sqrt(x * x + y * y + z * z);
        // A near-zero vector cannot be normalised, so the blade falls back to straight up instead
        // of taking NaN components.
        if (len < 0.0001F) {
            bladeX = 0; bladeY = 1; bladeZ = 0;
        } else {
            bladeX = x / len;
            bladeY = y / len;
            bladeZ = z / len;
        }
        bladeFirstPerson = firstPerson;
    }

    /**
     * The orientation that puts model +Y along the blade, with model +X kept as close as possible
     * to world up (or to +Z when the blade itself is nearly vertical).
     */
    static Quaternionf inHandOrientation(float x, float y, float z) {
        // A zero vector would normalise to NaN here, so callers pass a direction with length, as
        // swordAlong guarantees.
        Vector3f blade = new Vector3f(x, y, z).normalize();
        // Past |y| 0.95 the blade is almost parallel to world up and the projection below would
        // shrink towards zero, so +Z is the reference instead.
        Vector3f world = Math.abs(blade.y) < 0.95F
                ? new Vector3f(0, 1, 0) : new Vector3f(0, 0, 1);
        // Removes the blade component from the reference, leaving the part perpendicular to the
        // blade. Example: blade (1, 0, 0) with up (0, 1, 0) gives edge (0, 1, 0).
        Vector3f edge = world.sub(new Vector3f(blade).mul(world.dot(blade))).normalize();
        // edge × blade completes a right-handed basis, so the matrix is a proper rotation. For the
        // example above, flat is (0, 0, -1).
        Vector3f flat = new Vector3f(edge).cross(blade);
        return new Quaternionf().setFromNormalized(new Matrix3f(edge, blade, flat));
    }

    private static ResourceLocation asset(String path) {
        return ResourceLocation.fromNamespaceAndPath("peldevex", path);
    }

    public BloodCrystalRenderer(EntityRendererProvider.Context context) {
        super(context, new Model());
        // Crystals cast no shadow.
        this.shadowRadius = 0;
        // Emissive layer, skipped for the dorsal form.
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this) {
            @Override
            public void render(PoseStack poseStack, BloodCrystalEntity animatable, BakedGeoModel bakedModel,
                    RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                    float partialTick, int packedLight, int packedOverlay) {
                // Dorsal crystals get no emissive pass; every other form glows.
                if (!animatable.dorsal()) {
                    super.render(poseStack, animatable, bakedModel, renderType, bufferSource, buffer, partialTick, packedLight, packedOverlay);
                }
            }
        });
    }

    @Override
    public boolean shouldRender(BloodCrystalEntity animatable, Frustum kit, double x, double y, double z) {
        Minecraft mc = Minecraft.getInstance();
        // An idle sword is not drawn as an entity.
        if (animatable.sword() && animatable.state() == 0) return false;
        // Our own dorsal crystals are hidden whenever we look through our own eyes, whatever their
        // state.
        if (BloodCrystalView.hiddenInFirstPerson(animatable.dorsal(),
                animatable.visualOwner() == mc.player, mc.getCameraEntity() == mc.player,
                mc.options.getCameraType().isFirstPerson())) {
            return false;
        }
        // Our own idle charge is hidden in first person while Epic Fight's animated
        // first-person model is active.
        if (animatable.state() == 0 && animatable.visualOwner() == mc.player
                && mc.getCameraEntity() == mc.player && mc.options.getCameraType().isFirstPerson()) {
            // Hidden only when Epic Fight's animated first-person model is enabled and the player
            // is in Epic Fight mode; otherwise the charge is drawn.
            if (ClientConfig.enableAnimatedFirstPersonModel
                    && EpicFightBridge.patch(mc.player).isEpicFightMode()) {
                return false;
            }
        }
        return super.shouldRender(animatable, kit, x, y, z);
    }

    /** Draws a charge in the hand. */
    public void renderInHand(BloodCrystalEntity animatable, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        // The previous flag is restored in finally, so a nested call or a throwing render never
        // leaves the renderer stuck in hand mode.
        boolean was = this.inHand;
        this.inHand = true;
        try {
            render(animatable, 0, partialTick, poseStack, buffer, packedLight);
            // Counted only when render returns normally.
            firstPersonCharges++;
        } finally {
            this.inHand = was;
        }
    }

    /** Number of in-hand charges drawn so far. */
    public static int firstPersonCharges() {
        return firstPersonCharges;
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(MurimEntities.BLOOD_CRYSTAL.get(), BloodCrystalRenderer::new);
    }

    @Override
    public RenderType getRenderType(BloodCrystalEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // Cutout without back-face culling, so faces seen from behind still draw.
        return RenderType.entityCutoutNoCull(texture);
    }

    @Override
    protected void applyRotations(BloodCrystalEntity entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick, float nativeScale) {
        if (entity.dorsal()) {
            // Face the entity's yaw, then move to the crystal's socket (16 model units per block).
            poseStack.mulPose(Axis.YP.rotationDegrees(180 - entity.getYRot()));
            double[] socket = BloodCrystalEntity.socket(entity.slot());
            poseStack.translate(socket[0] / 16.0, -socket[1] / 16.0, -socket[2] / 16.0);
            // Dorsal crystals return before scaling, so crystalScale never affects them.
            return;
        }
        float scale = entity.crystalScale();
        if (inHand) {
            if (entity.sword()) {
                // A held sword only takes the blade orientation.
                poseStack.mulPose(inHandOrientation(bladeX, bladeY, bladeZ));
                // The sword scale applies only in first person; a third-person held sword keeps
                // model size.
                if (bladeFirstPerson) poseStack.scale(FIRST_PERSON_SWORD_SCALE, FIRST_PERSON_SWORD_SCALE, FIRST_PERSON_SWORD_SCALE);
                return;
            }
            // Clamps large charges in the hand. Example: crystalScale 2.0 draws at 1.2.
            scale = Math.min(scale, FIRST_PERSON_MAX_SCALE);
        } else {
            // Lifts the model from the entity's feet to the middle of its bounding box. The lift
            // comes before the scale, so it is not scaled.
            poseStack.translate(0, entity.getBbHeight() / 2, 0);
        }
        // Broken shots turn by their break yaw; states 3 and 8 and broken swords follow yaw and pitch;
        // anything else outside the hand stands tilted toward its yaw.
        if (entity.broken() && !entity.sword()) {
            poseStack.mulPose(Axis.YP.rotationDegrees(entity.breakYaw()));
        } else if (!inHand && (entity.state() == 3 || entity.state() == 8 || (entity.sword() && entity.broken()))) {
            poseStack.mulPose(Axis.YP.rotationDegrees(entity.getYRot()));
            // Pitch 0 tips the model a full 90°, so it lies along its yaw.
            poseStack.mulPose(Axis.XP.rotationDegrees(90 - entity.getXRot()));
        } else if (!inHand) {
            poseStack.mulPose(Axis.YP.rotationDegrees(-entity.getYRot()));
            poseStack.mulPose(Axis.XP.rotationDegrees(80));
        }
        // Uniform scale comes last, after the translations and rotations.
        poseStack.scale(scale, scale, scale);
    }

    /**
     * Separate geometry, texture and animation for the dorsal, sword and shot forms. The dorsal
     * model shows only the bone of the crystal's own slot.
     */
    private static final class Model extends GeoModel<BloodCrystalEntity> {
        @Override
        public ResourceLocation getModelResource(BloodCrystalEntity animatable) {
            // The same order applies in all three getters: dorsal first, then sword, then shot.
            // This keeps geometry, texture and animation of one form together.
            return asset(animatable.dorsal() ? "geo/blood_crystal_floating.geo.json"
                    : animatable.sword() ? "geo/blood_sword.geo.json" : "geo/blood_crystal_shot.geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(BloodCrystalEntity animatable) {
            return asset(animatable.dorsal() ? "textures/entity/blood_crystal.png"
                    : animatable.sword() ? "textures/entity/blood_sword.png" : "textures/entity/blood_crystal_shot.png");
        }

        @Override
        public ResourceLocation getAnimationResource(BloodCrystalEntity animatable) {
            return asset(animatable.dorsal() ? "animations/blood_crystal_floating.animation.json"
                    : animatable.sword() ? "animations/blood_sword.animation.json"
                    : "animations/blood_crystal_shot.animation.json");
        }

        @Override
        public void setCustomAnimations(BloodCrystalEntity entity, long instanceId, AnimationState<BloodCrystalEntity> animationState) {
            if (entity.dorsal()) {
                // Bones float_crystal_1 to _10 map to slots 0 to 9. A slot outside that range
                // hides all ten bones.
                for (int i = 0; i < 10; i++) {
                    final boolean hidden = i != entity.slot();
                    getBone("float_crystal_" + (i + 1)).ifPresent(bone -> {
                        bone.setHidden(hidden);
                        bone.setChildrenHidden(hidden);
                    });
                }
                return;
            }
            // The sword model has no fragments bone to toggle.
            if (entity.sword()) return;
            final boolean barrage = entity.barrage();
            // Fragments are hidden during a barrage and shown otherwise.
            getBone("fragments").ifPresent(bone -> {
                bone.setHidden(barrage);
                bone.setChildrenHidden(barrage);
            });
        }
    }
}
