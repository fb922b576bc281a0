// Stand-in for Minecraft's Biome: climate values (temperature, downfall, precipitation) and the placed features of each generation step, kept as plain state.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class Biome {
    /** A biome file: the climate and the features; its other fields (colours, spawners, carvers) are the game's alone. */
    public static final Codec<Biome> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.BOOL.fieldOf("has_precipitation").forGetter(Biome::hasPrecipitation),
            Codec.FLOAT.fieldOf("temperature").forGetter(Biome::getBaseTemperature),
            Codec.FLOAT.fieldOf("downfall").forGetter(Biome::getDownfall),
            RegistryCodecs.homogeneousList(Registries.PLACED_FEATURE).listOf().fieldOf("features").forGetter(b -> b.features)
    ).apply(i, Biome::new));
    /** Biomes by id, by list of ids or by "#tag", looked up in the biome registry. */
    public static final Codec<HolderSet<Biome>> LIST_CODEC = RegistryCodecs.homogeneousList(Registries.BIOME);

    /** Blocks above this height get colder as they rise. */
    private static final int COOLING_FROM_Y = 80;
    /** Temperature lost per block above COOLING_FROM_Y. */
    private static final float COOLING_PER_BLOCK = 0.0016F;
    /** At or below this temperature precipitation falls as snow. */
    private static final float SNOW_BELOW = 0.15F;

    private final boolean hasPrecipitation;
    private final float baseTemperature;
    private final float downfall;
    /** The placed features of each generation step, in order. */
    private final List<HolderSet<PlacedFeature>> features;

    public Biome(boolean hasPrecipitation, float baseTemperature, float downfall) {
        this(hasPrecipitation, baseTemperature, downfall, List.of());
    }

    public Biome(boolean hasPrecipitation, float baseTemperature, float downfall, List<HolderSet<PlacedFeature>> features) {
        this.hasPrecipitation = hasPrecipitation;
        this.baseTemperature = baseTemperature;
        this.downfall = downfall;
        this.features = features;
    }

    /** Whether one of this biome's generation steps lists the placed feature (what the biome filter asks). */
    public boolean hasFeature(PlacedFeature feature) {
        return features.stream().anyMatch(step -> step.stream().anyMatch(h -> h.value() == feature));
    }

    public boolean hasPrecipitation() {
        return hasPrecipitation;
    }

    public float getBaseTemperature() {
        return baseTemperature;
    }

    public float getDownfall() {
        return downfall;
    }

    /** The temperature at a position: the base, cooling with height above y 80. */
    public float getTemperature(BlockPos pos) {
        return baseTemperature - Math.max(0, pos.getY() - COOLING_FROM_Y) * COOLING_PER_BLOCK;
    }

    public boolean coldEnoughToSnow(BlockPos pos) {
        return getTemperature(pos) < SNOW_BELOW;
    }

    public boolean warmEnoughToRain(BlockPos pos) {
        return !coldEnoughToSnow(pos);
    }
}
