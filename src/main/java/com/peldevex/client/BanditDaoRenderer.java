package com.peldevex.client;

import com.google.common.base.Suppliers;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.peldevex.item.MurimItems;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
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
 * Item renderer for the Bandit Dao.
 *
 * <p>The blade body is drawn as usual; the tassel is a separate model part, hung from the pommel
 * and turned so that its −Y axis follows a pendulum, with the swing limited to {@link #MAX_SWING}
 * away from the hilt direction.</p>
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class BanditDaoRenderer extends BlockEntityWithoutLevelRenderer {

    static final ModelResourceLocation BODY =
            ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("peldevex", "item/bandit_dao_body"));
    static final ModelResourceLocation TASSEL =
            ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("peldevex", "item/bandit_dao_tassel"));

    /** Pommel end along the blade axis, in model pixels. */
    private static final float POMMEL_END = -3.5F;

    /** Item-space point the tassel hangs from. */
    private static final Vector3f PIVOT = new Vector3f(8F - 11.5F / Mth.SQRT_OF_TWO, 8F - 11.5F / Mth.SQRT_OF_TWO, POMMEL_END + 11.5F).div(16F);

    /** Direction along the hilt towards the pommel, in item space; the tassel's rest direction. */
    private static final Vector3f HILT_DOWN = new Vector3f(-1, -1, 0).normalize();

    /** Tassel cord length in item space. */
    private static final float CORD = 0.2F;

    /**
     * 130 degrees, about 2.27 radians.
     */
    private static final float MAX_SWING = (float) Math.toRadians(130F);

    /**
     * Created lazily on first use, once Minecraft's dispatcher and model set exist, and then
     * shared by every stack.
     */
    private static final Supplier<BanditDaoRenderer> INSTANCE = Suppliers.memoize(() -> new BanditDaoRenderer(
            Minecraft.getInstance().getBlockEntityRenderDispatcher(),
            Minecraft.getInstance().getEntityModels()));

    /** Pendulums per stack: one each for third person, first person and menu rendering. */
    private final Map<ItemStack, TasselPendulum[]> pendulums = new WeakHashMap<>();

    private BanditDaoRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet models) {
        super(dispatcher, models);
    }

    @SubscribeEvent
    public static void registerModels(ModelEvent.RegisterAdditional event) {
        event.register(BODY);
        event.register(TASSEL);
    }

    @SubscribeEvent
    public static void registerExtensions(RegisterClientExtensionsEvent event) {
        event.registerItem(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return INSTANCE.get();
            }
        }, MurimItems.BANDIT_DAO.get());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack,
                             MultiBufferSource buffers, int light, int overlay) {
        ModelManager models = Minecraft.getInstance().getModelManager();
        // The body goes first with the unmodified pose; the tassel below reuses that same pose.
        draw(models.getModel(BODY), stack, poseStack, buffers, light, overlay);

        Matrix4f pose = poseStack.last().pose();
        Vector3f pivot = pose.transformPosition(PIVOT, new Vector3f());
        // Cord length after the current pose's scaling.
        float length = pose.transformDirection(new Vector3f(0, CORD, 0)).length();

        // Menu rendering is detected by its orthographic vertex sorting.
        boolean menu = RenderSystem.getVertexSorting() == com.mojang.blaze3d.vertex.VertexSorting.ORTHOGRAPHIC_Z;
        // Each view has its own pendulum (0 third person, 1 first person, 2 menu), so that motion
        // in one coordinate space does not pull on another.
        int space = menu ? 2 : context.firstPerson() ? 1 : 0;
        // Weak keys let a stack's pendulums be dropped once nothing else holds the stack.
        TasselPendulum[] spaces = pendulums.computeIfAbsent(stack, s -> new TasselPendulum[3]);
        if (spaces[space] == null) spaces[space] = new TasselPendulum();
        TasselPendulum pendulum = spaces[space];

        if (menu) {
            // Menus are drawn in screen space, where down is +Y.
            pendulum.follow(pivot.x, pivot.y, pivot.z, length, 0, 1, 0, Util.getNanos());
        } else {
            // The pivot is camera-relative; add the camera position so the pendulum follows world motion.
            var v = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
            pendulum.follow(v.x + pivot.x, v.y + pivot.y, v.z + pivot.z, length,
                    0, -1, 0, Util.getNanos());
        }

        // World tip back to item space, direction only.
        double[] d = pendulum.direction();
        // The inverse pose turns the world-space hang direction back into item space. A degenerate
        // pose or a zero direction gives NaN after normalize.
        Vector3f hang = new Matrix4f(pose).invert().transformDirection(new Vector3f((float) d[0], (float) d[1], (float) d[2])).normalize();
        // Falls back to hanging straight along the hilt whenever the result is not finite.
        if (!hang.isFinite()) hang.set(HILT_DOWN);

        // Limit the swing to MAX_SWING away from the hilt direction.
        float angle = HILT_DOWN.angle(hang);
        if (angle > MAX_SWING) {
            Vector3f axis = new Vector3f(HILT_DOWN).cross(hang);
            // When hang is parallel or opposite to the hilt, the cross product vanishes. Z is
            // always perpendicular to HILT_DOWN, whose z is 0, so the rotation stays defined.
            if (axis.lengthSquared() < 1e-8F) axis.set(0, 0, 1);
            // Arguments are evaluated left to right, so normalize() changes axis in place before y
            // and z are read.
            hang.set(HILT_DOWN).rotateAxis(MAX_SWING, axis.normalize().x, axis.y, axis.z);
        }

        // The tassel model's point (0.5, 0.5, 0.5) ends up on PIVOT, and the model's −Y axis is
        // turned onto the hang direction.
        poseStack.pushPose();
        poseStack.translate(PIVOT.x, PIVOT.y, PIVOT.z);
        poseStack.mulPose(new Quaternionf().rotationTo(0, -1, 0, hang.x, hang.y, hang.z));
        poseStack.translate(-0.5F, -0.5F, -0.5F);
        draw(models.getModel(TASSEL), stack, poseStack, buffers, light, overlay);
        poseStack.popPose();
    }

    /**
     * Draws one pass per render type the model reports, with foil when the stack has it.
     */
    private static void draw(BakedModel model, ItemStack stack, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
        ItemRenderer items = Minecraft.getInstance().getItemRenderer();
        for (var type : model.getRenderTypes(stack, true))
            items.renderModelLists(model, stack, light, overlay, poseStack, ItemRenderer.getFoilBufferDirect(buffers, type, true, stack.hasFoil()));
    }
}
