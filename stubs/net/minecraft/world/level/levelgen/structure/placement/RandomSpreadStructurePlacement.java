// Stand-in for Minecraft's RandomSpreadStructurePlacement: one start per spacing-by-spacing cell of chunks, at a seeded spot kept separation chunks from the cell's far edges.
package net.minecraft.world.level.levelgen.structure.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.WorldgenRandom;

public class RandomSpreadStructurePlacement extends StructurePlacement {
    /** Spacing and separation in chunks, and the salt (its spread, frequency and exclusion settings are the game's alone). */
    static final MapCodec<StructurePlacement> CODEC = RecordCodecBuilder.<RandomSpreadStructurePlacement>mapCodec(i -> i.group(
            Codec.intRange(0, 4096).fieldOf("spacing").forGetter(RandomSpreadStructurePlacement::spacing),
            Codec.intRange(0, 4096).fieldOf("separation").forGetter(RandomSpreadStructurePlacement::separation),
            Codec.intRange(0, Integer.MAX_VALUE).fieldOf("salt").forGetter(StructurePlacement::salt)
    ).apply(i, RandomSpreadStructurePlacement::new)).xmap(p -> p, p -> (RandomSpreadStructurePlacement) p);

    private final int spacing;
    private final int separation;

    public RandomSpreadStructurePlacement(int spacing, int separation, int salt) {
        super(salt);
        if (separation >= spacing) throw new IllegalArgumentException("spacing has to be larger than separation");
        this.spacing = spacing;
        this.separation = separation;
    }

    public int spacing() {
        return spacing;
    }

    public int separation() {
        return separation;
    }

    /** The chunk the cell holding chunk (x, z) would start its structure in. */
    public ChunkPos getPotentialStructureChunk(long seed, int chunkX, int chunkZ) {
        int cellX = Math.floorDiv(chunkX, spacing);
        int cellZ = Math.floorDiv(chunkZ, spacing);
        WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
        random.setLargeFeatureWithSalt(seed, cellX, cellZ, salt());
        int range = spacing - separation;
        return new ChunkPos(cellX * spacing + random.nextInt(range), cellZ * spacing + random.nextInt(range));
    }
}
