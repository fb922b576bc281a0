// Stand-in for Minecraft's NativeImage: a real ABGR pixel array (no GPU transfer).
package com.mojang.blaze3d.platform;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean calloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPixelRGBA(int x, int y) {
        return pixels[y * width + x];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        pixels[y * width + x] = abgr;
    }

    /** No texture can be read back without a GPU; the pixels stay as they are. */
    public void downloadTexture(int level, boolean opaque) {
    }

    @Override
    public void close() {
    }
}
