// Stand-in for Minecraft's ChunkGenerator: a biome source, base terrain columns, structure search and a chunk's structure steps (starts recorded, pieces placed; biome features are not decorated); read by its type.
package net.minecraft.world.level.chunk;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import net.neoforged.fml.loading.MixinHooks;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;

public abstract class ChunkGenerator {
    private static final String NOISE = "minecraft:noise";
    private static final String FLAT = "minecraft:flat";
    /** A generator written with its "type": the noise generator or the flat one. */
    public static final Codec<ChunkGenerator> CODEC = Codec.lazyInitialized(() -> Codec.STRING.dispatch(
            g -> g instanceof FlatLevelSource ? FLAT : NOISE,
            type -> switch (type) {
                case NOISE -> NoiseBasedChunkGenerator.CODEC;
                case FLAT -> FlatLevelSource.CODEC;
                default -> FlatLevelSource.CODEC.<FlatLevelSource>flatXmap(
                        g -> DataResult.error(() -> "Unknown generator " + type), DataResult::success);
            }));

    protected final BiomeSource biomeSource;

    protected ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    public abstract int getSeaLevel();

    /** The blocks the generator would put in a column, bottom to top. */
    public abstract NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState randomState);

    /** One above the highest block of the column that counts for the heightmap (the bottom if none does). */
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        NoiseColumn column = getBaseColumn(x, z, level, randomState);
        for (int y = level.getMaxBuildHeight() - 1; y >= level.getMinBuildHeight(); y--) {
            if (type.isOpaque().test(column.getBlock(y))) return y + 1;
        }
        return level.getMinBuildHeight();
    }

    /**
     * The nearest place one of the structures may start, within {@code radius} placement cells of the origin:
     * each random-spread set holding one of them is searched ring by ring, and a candidate chunk counts where
     * the structure finds its own generation point there, in a biome it allows; that point is the answer.
     */
    public Pair<BlockPos, Holder<Structure>> findNearestMapStructure(ServerLevel level, HolderSet<Structure> structures,
                                                                     BlockPos origin, int radius, boolean findUnexplored) {
        CallbackInfoReturnable<Pair<BlockPos, Holder<Structure>>> mixin = MixinHooks.head(this, ChunkGenerator.class,
                "findNearestMapStructure", level, structures, origin, radius, findUnexplored);
        if (mixin.isCancelled()) return mixin.getReturnValue();
        RandomState randomState = level.getChunkSource().randomState();
        long seed = level.getSeed();
        Pair<BlockPos, Holder<Structure>> best = null;
        double bestDistance = Double.MAX_VALUE;
        for (var entry : level.registryAccess().registryOrThrow(Registries.STRUCTURE_SET).entrySet()) {
            StructureSet set = entry.getValue();
            if (!(set.placement() instanceof RandomSpreadStructurePlacement spread)) continue;
            int spacing = spread.spacing();
            int cellX = Math.floorDiv(origin.getX() >> 4, spacing);
            int cellZ = Math.floorDiv(origin.getZ() >> 4, spacing);
            for (StructureSet.StructureSelectionEntry choice : set.structures()) {
                Holder<Structure> holder = choice.structure();
                if (!structures.contains(holder)) continue;
                Structure structure = holder.value();
                for (int ring = 0; ring <= radius; ring++) {
                    boolean found = false;
                    for (int dx = -ring; dx <= ring; dx++) {
                        for (int dz = -ring; dz <= ring; dz++) {
                            if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                            ChunkPos chunk = spread.getPotentialStructureChunk(seed, (cellX + dx) * spacing,
                                    (cellZ + dz) * spacing);
                            Optional<Structure.GenerationStub> stub = structure.findValidGenerationPoint(
                                    new Structure.GenerationContext(level.registryAccess(), this, biomeSource, randomState,
                                            seed, chunk, level, structure.biomes()::contains));
                            if (stub.isEmpty()) continue;
                            found = true;
                            BlockPos at = stub.get().position();
                            double d = Math.hypot(at.getX() - origin.getX(), at.getZ() - origin.getZ());
                            if (d < bestDistance) {
                                bestDistance = d;
                                best = Pair.of(at, holder);
                            }
                        }
                    }
                    if (found) break;
                }
            }
        }
        return best;
    }

    /**
     * The structure starts step of a chunk: each random-spread set whose cell picks this chunk picks one of its
     * structures by weight, which generates at the chunk with its biome rule; a valid start is recorded on the chunk.
     */
    public void createStructures(ServerLevel level, ChunkPos pos) {
        long seed = level.getSeed();
        for (var entry : level.registryAccess().registryOrThrow(Registries.STRUCTURE_SET).entrySet()) {
            StructureSet set = entry.getValue();
            if (!(set.placement() instanceof RandomSpreadStructurePlacement spread)
                    || !spread.getPotentialStructureChunk(seed, pos.x, pos.z).equals(pos)) continue;
            WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
            random.setLargeFeatureWithSalt(seed, pos.x, pos.z, spread.salt());
            int pick = random.nextInt(set.structures().stream().mapToInt(StructureSet.StructureSelectionEntry::weight).sum());
            for (StructureSet.StructureSelectionEntry choice : set.structures()) {
                if ((pick -= choice.weight()) >= 0) continue;
                Structure structure = choice.structure().value();
                StructureStart start = structure.generate(new Structure.GenerationContext(level.registryAccess(), this,
                        biomeSource, level.getChunkSource().randomState(), seed, pos, level, structure.biomes()::contains));
                if (start.isValid()) level.getChunk(pos.x, pos.z).setStartForStructure(structure, start);
                break;
            }
        }
    }

    /** Places in the chunk, clipped to it, the pieces of every recorded start whose box reaches it (no biome features). */
    public void placeStructures(ServerLevel level, ChunkPos pos) {
        BoundingBox box = new BoundingBox(pos.getMinBlockX(), level.getMinBuildHeight(), pos.getMinBlockZ(),
                pos.getMaxBlockX(), level.getMaxBuildHeight() - 1, pos.getMaxBlockZ());
        for (StructureStart start : level.structureManager().startsForStructure(pos, s -> true)) {
            start.placeInChunk(level, level.structureManager(), this, level.getRandom(), box, pos);
        }
    }
}
