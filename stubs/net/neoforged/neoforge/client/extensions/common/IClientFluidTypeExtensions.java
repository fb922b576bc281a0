// Stand-in for NeoForge's IClientFluidTypeExtensions: client hooks a fluid type may supply (textures, fog colour).
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;

import org.joml.Vector3f;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;

public interface IClientFluidTypeExtensions {
    /** What a fluid type with no registered extensions does: no textures of its own, the game's fog colour. */
    IClientFluidTypeExtensions DEFAULT = new IClientFluidTypeExtensions() {
        @Override
        public ResourceLocation getStillTexture() {
            return null;
        }

        @Override
        public ResourceLocation getFlowingTexture() {
            return null;
        }
    };

    /** The extensions registered for each fluid type (the client takes them in from RegisterClientExtensionsEvent). */
    Map<FluidType, IClientFluidTypeExtensions> REGISTERED = new HashMap<>();

    static IClientFluidTypeExtensions of(FluidType type) {
        return REGISTERED.getOrDefault(type, DEFAULT);
    }

    /** The extensions of a fluid state's type; only the mods' flowing fluids have a type here. */
    static IClientFluidTypeExtensions of(FluidState state) {
        return state.getType() instanceof BaseFlowingFluid fluid ? of(fluid.getFluidType()) : DEFAULT;
    }

    ResourceLocation getStillTexture();

    ResourceLocation getFlowingTexture();

    /** The fog colour seen from inside the fluid; by default the colour worked out by the game. */
    default Vector3f modifyFogColor(Camera camera, float partialTick, ClientLevel level, int renderDistance,
            float darkenWorldAmount, Vector3f fluidFogColor) {
        return fluidFogColor;
    }
}
