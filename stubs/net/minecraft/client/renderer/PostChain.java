// Stand-in for Minecraft's PostChain: a loaded post effect with its uniforms and temporary targets (nothing is drawn).
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.resources.ResourceLocation;

public class PostChain {
    private final ResourceLocation location;
    private final Map<String, RenderTarget> targets = new HashMap<>();
    private final Map<String, float[]> uniforms = new HashMap<>();

    public PostChain(ResourceLocation location, Iterable<String> targetNames, int width, int height) {
        this.location = location;
        for (String t : targetNames) targets.put(t, new RenderTarget(width, height));
    }

    public String getName() {
        return location.toString();
    }

    public RenderTarget getTempTarget(String name) {
        return targets.get(name);
    }

    public void setUniform(String name, float value) {
        uniforms.put(name, new float[] {value});
    }

    public void setUniform(String name, float... values) {
        uniforms.put(name, values.clone());
    }

    public float[] getUniform(String name) {
        return uniforms.get(name);
    }

    public void resize(int width, int height) {
        for (RenderTarget t : targets.values()) t.resize(width, height);
    }

    /**
     * Runs no passes here; Minecraft's PostChain draws each of its passes into its targets.
     */
    public void process(float partialTick) {
    }

    public void close() {
        targets.clear();
    }
}
