// Stand-in for Minecraft's NormalNoise: only its parameters type, which names a noise in the noise registry.
package net.minecraft.world.level.levelgen.synth;

import java.util.List;

public final class NormalNoise {
    private NormalNoise() {}

    public record NoiseParameters(int firstOctave, List<Double> amplitudes) {}
}
