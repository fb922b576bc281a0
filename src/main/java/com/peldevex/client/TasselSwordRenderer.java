package com.peldevex.client;

import com.google.common.base.Suppliers;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.peldevex.item.MurimItems;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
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
 * Custom item rendering for swords with a hanging tassel.
 * <p>
 * Hooks {@code IClientItemExtensions} to draw the sword as two standalone
 * models: the body, which stays put, and the tassel, which is rotated about its
 * pivot to follow a {@link TasselPendulum}.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class TasselSwordRenderer extends BlockEntityWithoutLevelRenderer {

    /**
     * Unit vector along -x and -y in the item model's space. It is the reference for the swing
     * clamp and the fallback when hang is not finite.
     */
    private static final Vector3f HILT_DOWN = new Vector3f(-1F, -1F, 0F).normalize();

    /** Largest angle the tassel may hang away from the hilt's own down direction. */
    private static final float MAX_SWING = (float) Math.toRadians(130);

    /**
     * Built on first get(), once, because the constructor reads from Minecraft.getInstance().
     */
    private static final Supplier<TasselSwordRenderer> SNOW_PLUM = Suppliers.memoize(() ->
            new TasselSwordRenderer("snow_plum_jian", -3.8F, 5.0F));
    private static final Supplier<TasselSwordRenderer> AZURE_CLOUD = Suppliers.memoize(() ->
            new TasselSwordRenderer("azure_cloud_sword", -3.6F, 4.8F));

    private final ModelResourceLocation body;
    private final ModelResourceLocation tassel;
    /** Where the tassel hangs from, in the item model's block space. */
    private final Vector3f pivot;
    /** Length of the tassel cord, in blocks. */
    private final float cord;
    /** One free tip per (stack, viewing space). See {@link TasselPendulum}. */
    private final Map<ItemStack, TasselPendulum[]> pendulums = new WeakHashMap<>();

    private TasselSwordRenderer(String itemName, float diagonalToPommel, float headToHandleContact) {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(),
                Minecraft.getInstance().getEntityModels());
        this.body = model(itemName + "_body");
        this.tassel = model(itemName + "_tassel");

        // The pommel end is measured in pixels along the item's 45° diagonal
        // from the model's centre.
        float diagonal = 8F - (8F - diagonalToPommel) / Mth.SQRT_OF_TWO;
        // For snow_plum_jian, -3.8 gives 8 − 11.8/√2 ≈ −0.34 px on x and y, about −0.021 blocks. z
        // stays at the model's centre, 0.5.
        this.pivot = new Vector3f(diagonal, diagonal, 8F).div(16F);
        // For example, 5.0 px gives 0.3125 blocks.
        this.cord = headToHandleContact / 16F;
    }

    private static ModelResourceLocation model(String path) {
        return ModelResourceLocation.standalone(
                ResourceLocation.fromNamespaceAndPath("peldevex", "item/" + path));
    }

    // --- Event registrations -----------------------------------------------

    @SubscribeEvent
    public static void registerModels(ModelEvent.RegisterAdditional event) {
        // These names must match those passed to the SNOW_PLUM and AZURE_CLOUD constructors, or
        // their body and tassel models are never registered.
        for (String name : new String[]{"azure_cloud_sword", "snow_plum_jian"}) {
            event.register(model(name + "_body"));
            event.register(model(name + "_tassel"));
        }
    }

    @SubscribeEvent
    public static void registerExtensions(RegisterClientExtensionsEvent event) {
        event.registerItem(new IClientItemExtensions() {
            @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() { return AZURE_CLOUD.get(); }
        }, MurimItems.AZURE_CLOUD_SWORD.get());
        event.registerItem(new IClientItemExtensions() {
            @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() { return SNOW_PLUM.get(); }
        }, MurimItems.SNOW_PLUM_JIAN.get());
    }

    // --- Rendering ---------------------------------------------------------

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext itemDisplayContext, PoseStack poseStack,
                             MultiBufferSource bufferSource, int lightLevel, int overlay) {
        ModelManager modelManager = Minecraft.getInstance().getModelManager();
        draw(modelManager.getModel(body), stack, poseStack, bufferSource, lightLevel, overlay);

        // The pivot is carried into view space by the current pose; the cord
        // is a length, so it is transformed as a direction.
        Matrix4f pose = poseStack.last().pose();
        Vector3f at = pose.transformPosition(pivot, new Vector3f());
        // This is the cord length as scaled by the pose, so the pendulum works in the same units
        // as the view-space pivot.
        float length = pose.transformDirection(new Vector3f(0, cord, 0)).length();

        // Keyed by the stack rather than the item, because the item is shared
        // by every stack of it. Each stack keeps a separate pendulum for
        // third person, first person and menus (orthographic projection), since
        // those are different spaces.
        boolean menu = RenderSystem.getVertexSorting() == VertexSorting.ORTHOGRAPHIC_Z;
        // Index 2 is for menus, 1 for first person and 0 for everything else. The array has
        // exactly three slots.
        int space = menu ? 2 : (itemDisplayContext.firstPerson() ? 1 : 0);
        TasselPendulum[] spaces = pendulums.computeIfAbsent(stack, s -> new TasselPendulum[3]);
        if (spaces[space] == null) {
            spaces[space] = new TasselPendulum();
        }
        TasselPendulum pendulum = spaces[space];

        if (menu) {
            // Menus use the view-space pivot as is and pull toward +y.
            pendulum.follow(at.x, at.y, at.z, length, 0, 1, 0, Util.getNanos());
        } else {
            Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
            // Adding the camera position means camera movement also moves the pivot the pendulum
            // sees.
            pendulum.follow(camera.x + at.x, camera.y + at.y, camera.z + at.z, length,
                    0, -1, 0, Util.getNanos());
        }
        double[] d = pendulum.direction();

        // The inverse pose brings the view-space direction back into model space. A singular pose
        // gives a non-finite result, which is replaced below.
        Vector3f hang = new Matrix4f(pose).invert()
                .transformDirection(new Vector3f((float) d[0], (float) d[1], (float) d[2])).normalize();
        if (!hang.isFinite()) hang.set(HILT_DOWN);

        // Clamp how far the tassel may swing away from the hilt's down direction.
        float angle = HILT_DOWN.angle(hang);
        if (angle > MAX_SWING) {
            Vector3f axis = new Vector3f(HILT_DOWN).cross(hang);
            // A cross product near zero means hang points opposite HILT_DOWN. z is perpendicular
            // to HILT_DOWN because its z component is 0.
            if (axis.lengthSquared() < 1.0e-8F) {
                axis.set(0, 0, 1);
            }
            // normalize() runs first, as the first argument, so axis.y and axis.z are read already
            // normalized.
            hang.set(HILT_DOWN).rotateAxis(MAX_SWING, axis.normalize().x, axis.y, axis.z);
        }

        poseStack.pushPose();
        poseStack.translate(pivot.x, pivot.y, pivot.z);
        // The rotation maps model -y onto hang about the pivot.
        poseStack.mulPose(new Quaternionf().rotationTo(0, -1, 0, hang.x, hang.y, hang.z));
        // Then the model's centre (0.5, 0.5, 0.5) lands on the pivot, so the tassel model must
        // hang from its centre along -y.
        poseStack.translate(-0.5F, -0.5F, -0.5F);
        draw(modelManager.getModel(tassel), stack, poseStack, bufferSource, lightLevel, overlay);
        poseStack.popPose();
    }

    private static void draw(BakedModel model, ItemStack stack, PoseStack poseStack,
                             MultiBufferSource bufferSource, int light, int overlay) {
        ItemRenderer renderer = Minecraft.getInstance().getItemRenderer();
        // The model is drawn once per render type it reports for this stack.
        for (RenderType type : model.getRenderTypes(stack, true)) {
            renderer.renderModelLists(model, stack, light, overlay, poseStack,
                    ItemRenderer.getFoilBufferDirect(bufferSource, type, true, stack.hasFoil()));
        }
    }
}
