package com.peldevex.world.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

/**
 * A single yardang: a streamlined ridge, tall and wide at its east end and
 * thinning as it runs west, its flank striped with horizontal bands every
 * third block.
 *
 * <p>Each column is built up from its own ocean-floor height, so the ridge
 * follows rolling ground.
 */
public class YardangFeature extends Feature<YardangFeature.Config> {
    public YardangFeature() { super(Config.CODEC); }

    public record Config(
            BlockStateProvider body,
            BlockStateProvider band,
            IntProvider length,
            IntProvider height,
            IntProvider width
    ) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockStateProvider.CODEC.fieldOf("body").forGetter(Config::body),
                BlockStateProvider.CODEC.fieldOf("band").forGetter(Config::band),
                IntProvider.codec(4, 48).fieldOf("length").forGetter(Config::length),
                IntProvider.codec(2, 24).fieldOf("height").forGetter(Config::height),
                IntProvider.codec(1, 12).fieldOf("width").forGetter(Config::width)
        ).apply(i, Config::new));
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        Config c = context.config();
        BlockPos origin = context.origin();

        int length = c.length().sample(random);
        int height = c.height().sample(random);
        int width = c.width().sample(random);
        // Move the east end east as needed so the whole run stays within one chunk west of
        // the origin's chunk.
        int east = Math.max(origin.getX(), (origin.getX() & ~15) - 17 + length);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // A random stripe phase (0 to 2), so neighbouring yardangs do not band in step.
        int offset = random.nextInt(3);
        for (int i = 0; i < length; i++) {
            double s = i / (double) length;
            // Near full height over the first stretch, then tapering to nothing
            // at the far end.
            double ridge = height * (s < 0.15 ? 0.85 + s : Math.pow(1.0 - (s - 0.15) / 0.85, 1.3));
            // The half-width shrinks from the full width to 0.4 of it at the west end.
            double half = width * (1.0 - 0.6 * s);
            int x = east - i;
            for (int dz = -(int) Math.ceil(half); dz <= (int) Math.ceil(half); dz++) {
                // Outer dz values produced by ceil can exceed half; these give across > 1 and are
                // skipped.
                double across = Math.abs(dz) / Math.max(1.0, half);
                if (across > 1.0) continue;
                int z = origin.getZ() + dz;
                int floor = level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z);
                // Column heights follow an elliptical cross-section, highest on the centre line.
                int top = floor + (int) Math.round(ridge * Math.sqrt(1.0 - across * across));
                // Columns start two blocks below the floor, so even columns of zero height bury
                // two blocks.
                for (int y = floor - 2; y < top; y++) {
                    pos.set(x, y, z);
                    // floorMod keeps the stripes regular below y = 0.
                    boolean iron = Math.floorMod(y + offset, 3) == 0;
                    level.setBlock(pos, (iron ? c.band() : c.body()).getState(random, pos), 2);
                }
            }
        }
        return true;
    }
}
