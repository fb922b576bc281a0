// Stand-in for Minecraft's Biome: climate values (temperature, downfall, precipitation) kept as plain state.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

public final class Biome {
    /** A list of biome ids; the set holds keyed holders and contains any holder with one of those keys. */
    public static final Codec<HolderSet<Biome>> LIST_CODEC = ResourceKey.codec(Registries.BIOME).listOf().xmap(
            ByKeys::new, set -> set.stream().map(h -> h.unwrapKey().orElseThrow()).toList());

    /** Blocks above this height get colder as they rise. */
    private static final int COOLING_FROM_Y = 80;
    /** Temperature lost per block above COOLING_FROM_Y. */
    private static final float COOLING_PER_BLOCK = 0.0016F;
    /** At or below this temperature precipitation falls as snow. */
    private static final float SNOW_BELOW = 0.15F;

    private final boolean hasPrecipitation;
    private final float baseTemperature;
    private final float downfall;

    public Biome(boolean hasPrecipitation, float baseTemperature, float downfall) {
        this.hasPrecipitation = hasPrecipitation;
        this.baseTemperature = baseTemperature;
        this.downfall = downfall;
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

    /** Biomes named by key, not yet looked up in a registry. */
    private record ByKeys(List<ResourceKey<Biome>> keys) implements HolderSet<Biome> {
        @Override
        public List<Holder<Biome>> contents() {
            return keys.stream().<Holder<Biome>>map(k -> new Holder.Reference<>(null, k, null)).toList();
        }

        @Override
        public boolean contains(Holder<Biome> holder) {
            return holder.unwrapKey().map(keys::contains).orElse(false);
        }
    }
}
