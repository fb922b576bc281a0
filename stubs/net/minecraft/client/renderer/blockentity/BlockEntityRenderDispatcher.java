// Stand-in for Minecraft's BlockEntityRenderDispatcher: block entity renderers by type, run at their block.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderDispatcher {
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();
    private final Minecraft minecraft;
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();

    public BlockEntityRenderDispatcher(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public static <T extends BlockEntity> void register(BlockEntityType<? extends T> type,
                                                        BlockEntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    /**
     * Builds every registered renderer (what a resource reload does). One that fails to build is
     * reported on stderr and left out.
     */
    public void bake() {
        BlockEntityRendererProvider.Context context = new BlockEntityRendererProvider.Context(this,
                minecraft.getBlockRenderer(), minecraft.getItemRenderer(), minecraft.getEntityRenderDispatcher(),
                minecraft.getEntityModels(), minecraft.font);
        renderers = new HashMap<>();
        PROVIDERS.forEach((type, provider) -> {
            // A failing provider is skipped here; Minecraft's reload rethrows the failure as an
            // IllegalStateException.
            try {
                renderers.put(type, provider.create(context));
            } catch (RuntimeException e) {
                System.err.println("[renderer] cannot create the block entity renderer of " + type + ": " + e);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        return (BlockEntityRenderer<E>) renderers.get(blockEntity.getType());
    }

    public <E extends BlockEntity> void render(E blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers) {
        BlockEntityRenderer<E> renderer = getRenderer(blockEntity);
        // Distance is not checked here; Minecraft's dispatcher also skips a block entity beyond
        // its renderer's view distance from the camera.
        if (renderer == null || blockEntity.getLevel() == null) return;
        BlockPos pos = blockEntity.getBlockPos();
        int light = LevelRenderer.getLightColor(blockEntity.getLevel(), pos);
        renderer.render(blockEntity, partialTick, pose, buffers, light, OverlayTexture.NO_OVERLAY);
    }
}
