package com.peldevex.client;

import com.google.common.base.Suppliers;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.peldevex.item.MurimItems;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Item renderer for the chain whip: a tilted handle drawn with {@link FanRenderer}, and a
 * chain of links ending in a dart that hangs from the handle's top, simulated by {@link RopeChain}.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class ChainWhipRenderer extends BlockEntityWithoutLevelRenderer {
    /** Distance of the chain anchor from the handle's top, in model units. */
    private static final float TOP = 4.6F;
    /** Length of one chain link, in model units. */
    private static final float LINK = 2.6F;

    /** Number of simulated chain joints. */
    private static final int LINKS = 10;

    /**
     * Each of these models must be listed in registerModels, or it is never baked for getModel.
     */
    private static final ModelResourceLocation HANDLE = model("chain_whip_handle");
    private static final ModelResourceLocation CHAIN_LINK = model("chain_whip_link");
    private static final ModelResourceLocation DART = model("chain_whip_dart");

    /**
     * Created lazily on first use, because the constructor reads Minecraft's dispatchers.
     */
    private static final Supplier<ChainWhipRenderer> INSTANCE =
            Suppliers.memoize(ChainWhipRenderer::new);

    /** Chain anchor in item model space, after the handle's tilt. */
    private static final Vector3f ANCHOR;
    /** Handle axis in item model space, after the handle's tilt. */
    private static final Vector3f AXIS;

    static {
        // The handle is tilted 45° about Z.
        Quaternionf diagonal = new Quaternionf().rotationZ((float) Math.toRadians(-45));
        // Shifts the anchor from model units to an offset from the item centre, rotates it, then
        // moves it back. Example: 4.6 / 16 − 0.5 = −0.2125, which ends at about (0.35, 0.35, 0.5).
        ANCHOR = diagonal.transform(new Vector3f(0, (TOP / 16f - 0.5f), 0))
                .add(0.5f, 0.5f, 0.5f);
        AXIS = diagonal.transform(new Vector3f(0, 1, 0));
    }

    /**
     * ItemStack keeps Object identity, so each stack instance has its own chains, and an entry
     * goes once its stack is collected.
     */
    private final Map<ItemStack, RopeChain[]> chains = new WeakHashMap<>();

    private ChainWhipRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(),
                Minecraft.getInstance().getEntityModels());
    }

    /** Standalone item model of the mod. */
    private static ModelResourceLocation model(String name) {
        return ModelResourceLocation.standalone(
                ResourceLocation.fromNamespaceAndPath("peldevex", "item/" + name));
    }

    @SubscribeEvent
    public static void registerModels(ModelEvent.RegisterAdditional event) {
        for (ModelResourceLocation model : new ModelResourceLocation[]{HANDLE, CHAIN_LINK, DART}) {
            event.register(model);
        }
    }

    @SubscribeEvent
    public static void registerExtensions(RegisterClientExtensionsEvent event) {
        event.registerItem(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return INSTANCE.get();
            }
        }, MurimItems.CHAIN_WHIP.get());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack,
                             MultiBufferSource buffers, int light, int overlay) {
        ModelManager models = Minecraft.getInstance().getModelManager();

        // Handle, tilted 45° about Z around the item's centre.
        poseStack.pushPose();
        poseStack.translate(0.5f, 0.5f, 0.5f);
        poseStack.mulPose(Axis.ZP.rotationDegrees(-45));
        // Rotates around the item centre, not around the corner origin.
        poseStack.translate(-0.5f, -0.5f, -0.5f);
        FanRenderer.draw(models.getModel(HANDLE), stack, poseStack, buffers, light, overlay);
        // Popped so the tilt stays off the chain, whose ANCHOR and AXIS already carry it.
        poseStack.popPose();

        // Chain: simulated in world space from the handle's anchor, one simulation per
        // stack and display context.
        Matrix4f local = poseStack.last().pose();
        Vector3f anchor = local.transformPosition(ANCHOR, new Vector3f());
        Vector3f axis = local.transformDirection(AXIS, new Vector3f()).normalize();
        // One link length measured through the current pose, so display scaling also scales the
        // chain. Under an identity pose it is 2.6 / 16 = 0.1625 blocks.
        float unit = local.transformDirection(new Vector3f(0, LINK / 16, 0)).length();

        RopeChain[] spaces = chains.computeIfAbsent(stack, k -> new RopeChain[ItemDisplayContext.values().length]);
        // Each display context keeps its own simulation, so views drawn in the same frame do
        // not drag one chain across both.
        int space = context.ordinal();
        if (spaces[space] == null) spaces[space] = new RopeChain(LINKS);
        RopeChain chain = spaces[space];

        // Render positions are camera-relative; the main camera's position turns them into world space.
        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        chain.follow(
                camera.x + anchor.x, camera.y + anchor.y, camera.z + anchor.z,
                axis.x, axis.y, axis.z, unit, 0.0, -1.0, 0.0, Util.getNanos());

        // Map each joint back into model space and draw a link from the previous joint toward it,
        // then the dart after the last joint.
        Matrix4f back = new Matrix4f(local).invert();
        Vector3f from = new Vector3f(ANCHOR);
        Vector3f dir = new Vector3f(AXIS);
        // The extra last pass draws the dart at the final joint, along the last link's direction.
        for (int i = 1; i <= LINKS + 1; i++) {
            if (i <= LINKS) {
                double[] j = chain.joint(i);
                Vector3f to = back.transformPosition(new Vector3f(
                        (float) (j[0] - camera.x), (float) (j[1] - camera.y), (float) (j[2] - camera.z)));
                Vector3f step = new Vector3f(to).sub(from);
                // A zero-length step keeps the previous direction, since normalising a zero vector
                // gives NaN.
                if (step.lengthSquared() > 1e-10f) dir.set(step).normalize();
                piece(poseStack, from, dir, models.getModel(CHAIN_LINK), stack, buffers, light, overlay);
                from = to;
            } else {
                piece(poseStack, from, dir, models.getModel(DART), stack, buffers, light, overlay);
            }
        }
    }

    /** Draws a model centred on {@code at}, rotated so its +Y points along {@code dir}. */
    private static void piece(PoseStack pose, Vector3f at, Vector3f dir, BakedModel model,
                              ItemStack stack, MultiBufferSource buffers, int light, int overlay) {
        pose.pushPose();
        pose.translate(at.x, at.y, at.z);
        pose.mulPose(new Quaternionf().rotationTo(0, 1, 0, dir.x, dir.y, dir.z));
        // Recentres the unit model so its middle, not its corner, sits on `at`.
        pose.translate(-0.5f, -0.5f, -0.5f);
        FanRenderer.draw(model, stack, pose, buffers, light, overlay);
        pose.popPose();
    }
}
