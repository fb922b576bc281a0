// Stand-in for Minecraft's Noises: keys of the named noises surface rules refer to.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public final class Noises {
    private Noises() {}

    public static final ResourceKey<NormalNoise.NoiseParameters> SURFACE = key("surface");

    private static ResourceKey<NormalNoise.NoiseParameters> key(String name) {
        return ResourceKey.create(Registries.NOISE, ResourceLocation.withDefaultNamespace(name));
    }
}
