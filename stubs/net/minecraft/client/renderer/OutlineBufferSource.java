// Stand-in for Minecraft's OutlineBufferSource: the buffers a glowing entity is drawn into, with the outline colour it is drawn in; nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public class OutlineBufferSource implements MultiBufferSource {
    private final MultiBufferSource.BufferSource bufferSource;
    private int colour = 0xFFFFFFFF;

    public OutlineBufferSource(MultiBufferSource.BufferSource bufferSource) {
        this.bufferSource = bufferSource;
    }

    /** The entity's own buffers; its outline pass is not drawn here. */
    @Override
    public VertexConsumer getBuffer(RenderType type) {
        return bufferSource.getBuffer(type);
    }

    public void setColor(int red, int green, int blue, int alpha) {
        this.colour = alpha << 24 | red << 16 | green << 8 | blue;
    }

    /** The colour the outline is drawn in now, 0xAARRGGBB. */
    public int colour() {
        return colour;
    }
}
