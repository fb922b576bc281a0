// Stand-in for Minecraft's RenderSystem: GL state calls are no-ops; shader colour, textures and matrices are stored.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public final class RenderSystem {
    private static final float[] SHADER_COLOR = {1f, 1f, 1f, 1f};
    private static final ResourceLocation[] SHADER_TEXTURES = new ResourceLocation[12];
    private static final Matrix4fStack MODEL_VIEW = new Matrix4fStack(16);
    private static Matrix4f projection = new Matrix4f();
    private static VertexSorting vertexSorting = VertexSorting.DISTANCE_TO_ORIGIN;
    private static Supplier<ShaderInstance> shader;
    private static int boundTexture;

    private RenderSystem() {
    }

    /** No GL context and no render thread exist in the stand-in. */
    public static boolean isOnRenderThread() {
        return false;
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        SHADER_COLOR[0] = r;
        SHADER_COLOR[1] = g;
        SHADER_COLOR[2] = b;
        SHADER_COLOR[3] = a;
    }

    public static float[] getShaderColor() {
        return SHADER_COLOR;
    }

    public static void setShader(Supplier<ShaderInstance> s) {
        shader = s;
    }

    public static ShaderInstance getShader() {
        return shader == null ? null : shader.get();
    }

    public static void setShaderTexture(int slot, ResourceLocation texture) {
        // A slot outside 0 to 11 throws ArrayIndexOutOfBoundsException here, while the real
        // RenderSystem ignores such a slot and stores the texture's loaded GL id rather than its
        // location.
        SHADER_TEXTURES[slot] = texture;
    }

    public static ResourceLocation getShaderTexture(int slot) {
        return SHADER_TEXTURES[slot];
    }

    public static void bindTexture(int id) {
        boundTexture = id;
    }

    public static Matrix4fStack getModelViewStack() {
        return MODEL_VIEW;
    }

    /**
     * Does nothing in this stub; the real method copies the model-view stack into the matrix that
     * shaders read.
     */
    public static void applyModelViewMatrix() {
    }

    public static Matrix4f getProjectionMatrix() {
        return projection;
    }

    public static void setProjectionMatrix(Matrix4f m, VertexSorting sorting) {
        projection = new Matrix4f(m);
        vertexSorting = sorting;
    }

    public static VertexSorting getVertexSorting() {
        return vertexSorting;
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }
}
