// Stand-in for Minecraft's Biomes: keys of the vanilla biomes the mod and the stand-in name, and the stand-in's climate for the ones its levels use.
package net.minecraft.world.level.biome;

import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Biomes {
    private Biomes() {}

    public static final ResourceKey<Biome> STONY_SHORE = register("stony_shore");
    public static final ResourceKey<Biome> DRIPSTONE_CAVES = register("dripstone_caves");
    public static final ResourceKey<Biome> LUSH_CAVES = register("lush_caves");
    public static final ResourceKey<Biome> DEEP_DARK = register("deep_dark");
    public static final ResourceKey<Biome> PLAINS = register("plains");
    public static final ResourceKey<Biome> THE_VOID = register("the_void");
    public static final ResourceKey<Biome> NETHER_WASTES = register("nether_wastes");
    public static final ResourceKey<Biome> THE_END = register("the_end");

    /** The vanilla biomes the stand-in's levels use, with their climate (their features are the game's). */
    public static final Map<ResourceKey<Biome>, Biome> VANILLA = Map.of(
            PLAINS, new Biome(true, 0.8F, 0.4F),
            THE_VOID, new Biome(false, 0.5F, 0.5F),
            NETHER_WASTES, new Biome(false, 2.0F, 0.0F),
            THE_END, new Biome(false, 0.5F, 0.5F));

    private static ResourceKey<Biome> register(String name) {
        return ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(name));
    }
}
