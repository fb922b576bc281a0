package com.peldevex.world.structure.site;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;

/**
 * Keeps Murim sites apart: a site may not stand where another Murim structure
 * could be placed closer than both reaches plus {@link #GAP}.
 */
public final class SiteSpacing {
    /** The whole gap between two sites, in blocks. */
    public static final int GAP = 100;

    /** The reach assumed for a structure that is not a site. */
    static final int OTHER_REACH = 32;

    private SiteSpacing() {}

    /**
     * Whether a site of the given reach at {@code chunk} would stand too close
     * to another structure this seed's Murim random-spread sets may place.
     * {@code self} is the set of the asking site, or null when asked from
     * outside generation. With a set, other sets are only checked when they
     * take precedence: a wider spacing, or the same spacing and a key that
     * does not sort after the asker's. Within the asker's own set only the
     * cells before its own are checked.
     */
    public static boolean crowded(RegistryAccess access, long seed, BiomeSource biomes, Climate.Sampler sampler,
                                  int seaLevel, ChunkPos chunk, int reach, @Nullable ResourceKey<StructureSet> self) {
        Registry<StructureSet> sets = access.registryOrThrow(Registries.STRUCTURE_SET);
        // If the asker's set is not a random spread, this stays at MAX_VALUE. Every other set is
        // then skipped as yielding, and the asker's own set is skipped as not random spread.
        int ownSpacing = Integer.MAX_VALUE;
        if (self != null && sets.get(self) != null && sets.get(self).placement() instanceof RandomSpreadStructurePlacement own) {
            ownSpacing = own.spacing();
        }
        int x = chunk.getMiddleBlockX();
        int z = chunk.getMiddleBlockZ();
        for (var entry : sets.entrySet()) {
            ResourceKey<StructureSet> key = entry.getKey();
            // Only this mod's sets.
            if (!key.location().getNamespace().equals("peldevex")) continue;
            StructureSet set = entry.getValue();
            if (!(set.placement() instanceof RandomSpreadStructurePlacement spread)) continue;
            boolean same = key.equals(self);
            if (self != null && !same) {
                int spacing = spread.spacing();
                // Sets that yield to the asker's are not checked.
                if (spacing < ownSpacing || spacing == ownSpacing &&
                        key.location().compareTo(self.location()) > 0) continue;
            }
            int spacing = spread.spacing();
            int ownCellX = Math.floorDiv(chunk.x, spacing);
            int ownCellZ = Math.floorDiv(chunk.z, spacing);
            for (StructureSet.StructureSelectionEntry choice : set.structures()) {
                Structure other = choice.structure().value();
                int otherReach = other instanceof SiteStructure s ? s.plan().site().reach() : OTHER_REACH;
                double limit = reach + otherReach + GAP;
                // Every cell whose potential chunk could fall within the limit.
                int cells = (int) Math.ceil(limit / 16.0);
                for (int rx = Math.floorDiv(chunk.x - cells, spacing); rx <= Math.floorDiv(chunk.x + cells, spacing); rx++) {
                    for (int rz = Math.floorDiv(chunk.z - cells, spacing); rz <= Math.floorDiv(chunk.z + cells, spacing); rz++) {
                        // In the asker's own set only cells before its own, in x then z order.
                        if (same && (rx > ownCellX || rx == ownCellX && rz >= ownCellZ)) continue;
                        // The cell's corner is passed in chunk coordinates, as rx times spacing.
                        ChunkPos there = spread.getPotentialStructureChunk(seed, rx * spacing, rz * spacing);
                        int ox = there.getMiddleBlockX();
                        int oz = there.getMiddleBlockZ();
                        // The distance is measured between chunk centres, in blocks.
                        if (!(Math.hypot(ox - x, oz - z) < limit)) continue;
                        // A site whose plan forbids that spot would not stand there.
                        if (other instanceof SiteStructure s && !s.plan().site().allowedAt(ox, oz)) continue;
                        // The biome at sea level decides whether the other structure could stand there.
                        Holder<Biome> biome = biomes.getNoiseBiome(QuartPos.fromBlock(ox), QuartPos.fromBlock(seaLevel),
                                QuartPos.fromBlock(oz), sampler);
                        if (other.biomes().contains(biome)) return true;
                    }
                }
            }
        }
        return false;
    }

    /** The same question asked on the server, for a block position and no own set. */
    public static boolean crowded(ServerLevel level, int x, int z, int reach) {
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        return crowded(level.registryAccess(), level.getSeed(), generator.getBiomeSource(),
                level.getChunkSource().randomState().sampler(), generator.getSeaLevel(),
                new ChunkPos(x >> 4, z >> 4), reach, null);
    }

    /** The structure set a structure is placed by. */
    @Nullable
    static ResourceKey<StructureSet> setOf(RegistryAccess access, Structure structure) {
        // The first set that lists the structure wins. The result is null when no set lists it.
        for (var entry : access.registryOrThrow(Registries.STRUCTURE_SET).entrySet())
            for (StructureSet.StructureSelectionEntry choice : entry.getValue().structures())
                if (choice.structure().value() == structure) return entry.getKey();
        return null;
    }
}
