// Stand-in for Minecraft's FogRenderer: the fog colour and distances of the frame, as state (no fog is drawn).
package net.minecraft.client.renderer;

import org.joml.Vector3f;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

public class FogRenderer {
    private static float fogRed;
    private static float fogGreen;
    private static float fogBlue;
    private static float fogStart;
    private static float fogEnd;

    /**
     * The fog colour: a pale sky blue darkened by night and weather, as the dimension's effects make
     * it at that brightness (blue-dark in water, orange in lava); a fluid at the camera may change it
     * by its type's client extensions, then ComputeFogColor listeners may change it.
     */
    public static void setupColor(Camera camera, float partialTick, ClientLevel level) {
        float r;
        float g;
        float b;
        FogType type = camera.getFluidInCamera();
        if (type == FogType.WATER) {
            r = 0.02F;
            g = 0.1F;
            b = 0.35F;
        } else if (type == FogType.LAVA) {
            r = 0.6F;
            g = 0.1F;
            b = 0.0F;
        } else {
            float light = 1.0F - level.getSkyDarken() / 11.0F * 0.85F;
            Vec3 sky = level.effects().getBrightnessDependentFogColor(
                    new Vec3(0.75F * light, 0.85F * light, 1.0F * light), light);
            r = (float) sky.x;
            g = (float) sky.y;
            b = (float) sky.z;
        }
        FluidState fluid = level.getFluidState(camera.getBlockPosition());
        if (!fluid.isEmpty()) {
            Vector3f c = IClientFluidTypeExtensions.of(fluid).modifyFogColor(camera, partialTick, level,
                    Minecraft.getInstance().options.getEffectiveRenderDistance(), 0.0F, new Vector3f(r, g, b));
            r = c.x;
            g = c.y;
            b = c.z;
        }
        ViewportEvent.ComputeFogColor event = NeoForge.EVENT_BUS.post(
                new ViewportEvent.ComputeFogColor(camera, partialTick, r, g, b));
        fogRed = event.getRed();
        fogGreen = event.getGreen();
        fogBlue = event.getBlue();
    }

    /**
     * The fog distances for a mode: the far plane at the render distance; RenderFog listeners may move
     * both (their distances apply when they cancel the event).
     */
    public static void setupFog(Camera camera, FogMode mode, float renderDistance, float partialTick) {
        FogType type = camera.getFluidInCamera();
        float end = type == FogType.WATER ? 96.0F : type == FogType.LAVA ? 1.0F : renderDistance;
        float start = type == FogType.NONE ? end * 0.9F : 0.0F;
        ViewportEvent.RenderFog event = new ViewportEvent.RenderFog(mode, type, camera, partialTick, start, end);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
            start = event.getNearPlaneDistance();
            end = event.getFarPlaneDistance();
        }
        fogStart = start;
        fogEnd = end;
    }

    public static float[] getFogColor() {
        return new float[] {fogRed, fogGreen, fogBlue};
    }

    public static float getFogStart() {
        return fogStart;
    }

    public static float getFogEnd() {
        return fogEnd;
    }

    public enum FogMode {
        FOG_SKY, FOG_TERRAIN
    }
}
