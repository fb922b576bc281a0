// Stand-in for Minecraft's RenderTarget: a sized frame buffer that draws nothing.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int width;
    public int height;
    public int viewWidth;
    public int viewHeight;

    public RenderTarget(int width, int height) {
        resize(width, height);
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /**
     * Empty here; Minecraft copies the other target's depth buffer.
     */
    public void copyDepthFrom(RenderTarget other) {
    }

    public void bindWrite(boolean viewport) {
    }
}
