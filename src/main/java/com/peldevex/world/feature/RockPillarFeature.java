/*
 * Builds one rock formation at the origin. `place` first checks the ground and the surrounding
 * rings, then samples radius and height. It then sweeps every layer from five below the ground to
 * the top, asking `inside` whether each cell belongs to the shape and `material` which block to
 * put there. After the body it runs `scree`, `dress`, `hangVines` (towers only) and `summit`, in
 * that order; these later steps read the level for the blocks just written. One `SimplexNoise` per
 * formation is shared by the shape, the streaks and the scree.
 */
package com.peldevex.world.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * Rock formations — towers, spires and pillars — shaped per layer from
 * radial taper curves and simplex-noise fluting, then finished with
 * accent streaks, scree, caps, plants, vines and an optional summit
 * feature.
 */
public class RockPillarFeature extends Feature<RockPillarFeature.Config>
{
    public RockPillarFeature()
    {
        super(Config.CODEC);
    }

    public enum Style implements StringRepresentable
    {
        /** Tower: wide flared base, fluted walls, ledges and a rounded cap. */
        TOWER,
        /** Spire: a cluster of needles of different heights. */
        SPIRE,
        /** Pillar: squared-off faces with eroded corners and at most one ledge. */
        PILLAR;

        /**
         * Serialized by the lowercase constant name from `getSerializedName`, so data files write
         * "tower", "spire" or "pillar".
         */
        public static final Codec<Style> CODEC = StringRepresentable.fromEnum(Style::values);

        @Override
        public String getSerializedName()
        {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public record Config(Style style,
                         BlockStateProvider rock,
                         BlockStateProvider accent,
                         BlockStateProvider top,
                         IntProvider radius,
                         IntProvider height,
                         Optional<BlockStateProvider> plant,
                         Optional<Holder<ConfiguredFeature<?, ?>>> summit) implements FeatureConfiguration
    {
        /**
         * Decoding rejects a radius outside 1..16 or a height outside 4..120; `plant` and `summit`
         * may be absent and then become `Optional.empty()`.
         */
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Style.CODEC.fieldOf("style").forGetter(Config::style),
                BlockStateProvider.CODEC.fieldOf("rock").forGetter(Config::rock),
                BlockStateProvider.CODEC.fieldOf("accent").forGetter(Config::accent),
                BlockStateProvider.CODEC.fieldOf("top").forGetter(Config::top),
                IntProvider.codec(1, 16).fieldOf("radius").forGetter(Config::radius),
                IntProvider.codec(4, 120).fieldOf("height").forGetter(Config::height),
                BlockStateProvider.CODEC.optionalFieldOf("plant").forGetter(Config::plant),
                ConfiguredFeature.CODEC.optionalFieldOf("summit").forGetter(Config::summit)
        ).apply(instance, Config::new));
    }

    /** One spire column of a multi-needle formation, offset from the formation's axis. */
    private record Column(double x, double z, double radius, double height) {}

    @Override
    public boolean place(FeaturePlaceContext<Config> context)
    {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        Config config = context.config();
        BlockPos origin = context.origin();

        // `OCEAN_FLOOR_WG` gives the y just above the top solid block, so `ground - 1` is that
        // block; formations within 8 of the build floor are refused.
        int ground = level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, origin.getX(), origin.getZ());
        if (ground <= level.getMinBuildHeight() + 8) return false;
        // skip if the ground here is already this rock
        BlockState rockState = config.rock().getState(random, origin);
        // The rock provider is sampled once here, and only that one block type is compared, both
        // in this check and in the ring probe below.
        if (level.getBlockState(new BlockPos(origin.getX(), ground - 1, origin.getZ())).is(rockState.getBlock()))
            return false;

        int radius = config.radius().sample(random);
        int height = config.height().sample(random);

        // keep clear of other formations: probe two rings around the origin
        BlockPos.MutableBlockPos check = new BlockPos.MutableBlockPos();
        // Sixteen angles 22.5° apart, on two rings at `radius + 2` and `2 * radius + 3`, probed
        // eight blocks above ground; for radius 4 that is 6 and 11 blocks out. Hitting this rock
        // anywhere aborts the placement.
        for (int k = 0; k < 16; k++)
        {
            double a = k * Math.PI / 8;
            for (int reach : new int[]{radius + 2, radius * 2 + 3})
            {
                check.set(origin.getX() + Math.cos(a) * reach, ground + 8, origin.getZ() + Math.sin(a) * reach);
                if (level.getBlockState(check).is(rockState.getBlock())) return false;
            }
        }

        // The noise field is seeded from the context random, so a formation repeats exactly for
        // the same random state.
        SimplexNoise noise = new SimplexNoise(new WorldgenRandom(new LegacyRandomSource(random.nextLong())));
        // Starting five below the ground buries a footing; those layers have a negative `t` and
        // get the widest radius in every style.
        int bottom = ground - 5;
        int top = ground + height;

        // Lean is at most 0.06 blocks per layer in a random direction, so a 60-tall formation
        // drifts up to 3.6 blocks. Squash, from 0.8 to 1.2, stretches the shape along z.
        double leanAngle = random.nextDouble() * Math.PI * 2;
        double lean = random.nextDouble() * 0.06;
        double squash = 0.8 + random.nextDouble() * 0.4;

        // ledge courses to stamp into the column
        List<Integer> ledges = new ArrayList<>();
        // Towers get 1 to 3 ledges, pillars 0 or 1, and spires none.
        int ledgeCount = switch (config.style())
        {
            case TOWER -> 1 + random.nextInt(3);
            case PILLAR -> random.nextInt(2);
            case SPIRE -> 0;
        };
        // Each ledge lands between `ground + 6` and `ground + 5 + max(1, height - 14)`; for a
        // height of 40 that is ground+6..ground+31. A duplicate y only marks the same layer twice.
        for (int k = 0; k < ledgeCount; k++)
            ledges.add(ground + 6 + random.nextInt(Math.max(1, height - 14)));

        // spire needles relative to the axis, the first one always on the axis
        List<Column> columns = new ArrayList<>();
        // Spires get 3 to 6 needles. Offsets are 0.45–1.0 of the radius, each needle's radius is
        // `radius` × 0.42–0.80 (at least 1.6), and its top is 0.45–0.95 of the full height, given
        // as a fraction of `t`.
        if (config.style() == Style.SPIRE)
        {
            int n = 3 + random.nextInt(4);
            for (int k = 0; k < n; k++)
            {
                double a = random.nextDouble() * Math.PI * 2;
                double d = k == 0 ? 0 : radius * (0.45 + random.nextDouble() * 0.55);
                columns.add(new Column(Math.cos(a) * d, Math.sin(a) * d,
                        Math.max(1.6, radius * (0.42 + random.nextDouble() * 0.38)),
                        k == 0 ? 1.0 : 0.45 + random.nextDouble() * 0.5));
            }
        }

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // `reach` is the half-width of the square swept per layer and equals the outer probe ring;
        // any part of the shape beyond it is not written.
        int reach = radius * 2 + 3;
        // Pillars stay straighter: their axis wobbles with amplitude 0.35 instead of 1.2, and
        // their lean is cut to 40%.
        double wander = config.style() == Style.PILLAR ? 0.35 : 1.2;
        if (config.style() == Style.PILLAR) lean *= 0.4;

        for (int y = bottom; y <= top; y++)
        {
            // `t` is 0 at the ground, 1 at the top, and negative in the footing.
            double t = (double) (y - ground) / height;
            // The axis drifts smoothly with y. x and z read different slices of the noise so they
            // wander independently.
            double meander = noise.getValue(y * 0.05, 0, 0) * wander;
            double cx = origin.getX() + 0.5 + Math.cos(leanAngle) * lean * (y - ground) + meander;
            double cz = origin.getZ() + 0.5 + Math.sin(leanAngle) * lean * (y - ground) + noise.getValue(0, y * 0.05, 3) * wander;

            // A ledge layer bulges out and the layer just below it is recessed, which gives the
            // ledge an overhang.
            boolean ledge = ledges.contains(y);
            boolean underLedge = ledges.contains(y + 1);

            for (int dx = -reach; dx <= reach; dx++)
            {
                for (int dz = -reach; dz <= reach; dz++)
                {
                    int x = Mth.floor(cx) + dx;
                    int z = Mth.floor(cz) + dz;
                    // Offsets are measured from block centres to the leaning axis. Dividing by
                    // `squash` rescales z, so with squash 1.2 a cell 6 blocks out in z counts as
                    // 5.
                    double ox = x + 0.5 - cx;
                    double oz = (z + 0.5 - cz) / squash;

                    if (!inside(config.style(), noise, columns, ox, oz, x, y, z, height, t, radius, ledge, underLedge))
                        continue;

                    pos.set(x, y, z);
                    BlockState existing = level.getBlockState(pos);
                    // Bedrock is kept; any other block, air or fluid is overwritten. Flag 2 sends
                    // the change to clients without neighbour updates.
                    if (existing.is(Blocks.BEDROCK)) continue;
                    level.setBlock(pos, material(config, random, noise, x, y, z), 2);
                }
            }
        }

        scree(level, random, noise, config, origin, ground, radius);
        dress(level, random, config, origin, ground, top, reach);
        if (config.style() == Style.TOWER) hangVines(level, random, origin, ground, top, radius);
        summit(context, level, random, config, origin, top, reach);
        return true;
    }

    private static boolean inside(Style style, SimplexNoise noise, List<Column> columns,
                                  double ox, double oz, int x, int y, int z,
                                  int height, double t, int radius, boolean ledge, boolean underLedge)
    {
        // `dist` and `angle` are measured in the squashed frame around the axis, so every style
        // shares the same lean, wander and stretch.
        double dist = Math.hypot(ox, oz);
        double angle = Math.atan2(oz, ox);

        return switch (style)
        {
            case TOWER ->
            {
                // wide flared base narrowing into the shaft, with a rounded cap
                double r;
                // Tower profile: the footing is 1.35r; from t 0 to 0.1 it narrows linearly to
                // 1.0r; it then tapers to 0.916r at t 0.8; finally a quarter-ellipse cap falls
                // from 0.92r to 0 at t 1. For r 6, at t 0.9 the cap gives 6·0.92·√0.75 ≈ 4.78.
                if (t < 0) r = radius * 1.35;
                else if (t < 0.1) r = radius * (1.35 - 3.5 * t);
                else if (t < 0.8) r = radius * (1 - 0.12 * (t - 0.1));
                else
                {
                    double cap = (t - 0.8) / 0.2;
                    r = radius * 0.92 * Math.sqrt(Math.max(0, 1 - Math.pow(cap, 2)));
                }
                // vertical fluting on the wall + fine surface grain
                double flute = noise.getValue(Math.cos(angle) * 1.6 + x * 0.02, y * 0.035, Math.sin(angle) * 1.6 + z * 0.02) * 0.17
                        + noise.getValue(x * 0.21, y * 0.09, z * 0.21) * 0.07;
                // ledges bulge the wall out, the layer below is recessed
                double shelf = ledge ? 1.1 : underLedge ? -0.8 : 0;
                // Fluting depends on the angle, so it forms ridges around the wall that change
                // slowly with height. It scales the radius by up to about ±24%, and the shelf then
                // adds or removes whole blocks.
                yield dist <= r * (1 + flute) + shelf;
            }
            case SPIRE ->
            {
                // The footing is a 1.2r disc. Above it, a cell is rock if it lies inside any
                // needle, so needles merge where they overlap.
                if (t < 0) yield dist <= radius * 1.2;
                boolean in = false;
                for (Column c : columns)
                {
                    double d = Math.hypot(ox - c.x, oz - c.z);
                    if (t > c.height) continue;
                    double r = c.radius * (1 - 0.15 * t);
                    // The cap spans `c.radius * 1.3` blocks below the needle's own top, and the
                    // radius shrinks as a square root to 0 there. For c.radius 3 and height 60,
                    // the cap is 3.9 blocks.
                    double cap = c.radius * 1.3 / height;
                    if (t > c.height - cap) r *= Math.sqrt(Math.max(0, (c.height - t) / cap));
                    r += noise.getValue(x * 0.25, y * 0.12, z * 0.25) * 0.6;
                    if (d <= r) { in = true; break; }
                }
                yield in;
            }
            case PILLAR ->
            {
                // Pillar profile: 1.15r in the footing, 1.08r for the first 4% of the height, then
                // a taper to 0.9r; the last 3% is trimmed by a further 10%.
                double r = t < 0 ? radius * 1.15 : t < 0.04 ? radius * 1.08 : radius * (1 - 0.1 * t);
                // squared-off faces, with noise eroding the corners
                double sq = Math.max(Math.abs(ox), Math.abs(oz)) * 0.72 + dist * 0.28;
                double erosion = noise.getValue(Math.cos(angle) * 2 + x * 0.03, y * 0.04, Math.sin(angle) * 2 + z * 0.03) * 0.09;
                double step = ledge ? 0.6 : underLedge ? -0.4 : 0;
                if (t > 0.97) r *= 0.9;
                yield sq <= r * (1 + erosion) + step;
            }
        };
    }

    /** Accent streaks where the noise passes a per-style threshold, plain rock elsewhere. */
    private static BlockState material(Config config, RandomSource random, SimplexNoise noise, int x, int y, int z)
    {
        BlockPos at = new BlockPos(x, y, z);
        // The noise is stretched 22 times along y, so streaks run as vertical bands. A higher
        // threshold means fewer accent blocks: towers get the most and pillars the fewest.
        double streak = noise.getValue(x * 0.55, y * 0.025, z * 0.55);
        double d = switch (config.style())
        {
            case TOWER -> 0.5;
            case SPIRE -> 0.62;
            case PILLAR -> 0.68;
        };
        if (streak > d) return config.accent().getState(random, at);
        return config.rock().getState(random, at);
    }

    /** Small piles of broken rock scattered around the foot. */
    private static void scree(WorldGenLevel level, RandomSource random, SimplexNoise noise, Config config,
                              BlockPos origin, int ground, int radius)
    {
        // Pillars get no scree. The other styles get 3 to 7 piles, 1 to 4 blocks beyond 1.3r,
        // measured from the origin rather than the leaning axis.
        if (config.style() == Style.PILLAR) return;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int count = 3 + random.nextInt(5);
        for (int k = 0; k < count; k++)
        {
            double a = random.nextDouble() * Math.PI * 2;
            double d = radius * 1.3 + 1.0 + random.nextDouble() * 3.0;
            int x = origin.getX() + (int) Math.round(Math.cos(a) * d);
            int z = origin.getZ() + (int) Math.round(Math.sin(a) * d);
            int y = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
            // A pile is only started on a solid block.
            if (!level.getBlockState(pos.set(x, y - 1, z)).isSolid()) continue;

            // Size 0 is one block and size 1 is a 2×2 slab. Size 2 adds a second layer where each
            // block is kept with even odds. Material is evaluated at the pile's base, so a whole
            // pile shares one streak decision.
            int size = random.nextInt(3);
            for (int dy = 0; dy <= (size == 2 ? 1 : 0); dy++)
                for (int dx = 0; dx <= (size > 0 ? 1 : 0); dx++)
                    for (int dz = 0; dz <= (size > 0 ? 1 : 0); dz++)
                    {
                        if (dy == 1 && random.nextBoolean()) continue;
                        pos.set(x + dx, y + dy, z + dz);
                        if (level.isEmptyBlock(pos) || level.getBlockState(pos).is(BlockTags.REPLACEABLE))
                            level.setBlock(pos, material(config, random, noise, x, y, z), 2);
                    }
        }
    }

    /** Cap broad rock tops and plant them; narrow tops get moss instead, spires leave some bare. */
    private static void dress(WorldGenLevel level, RandomSource random, Config config,
                              BlockPos origin, int ground, int top, int reach)
    {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Only the rock and accent blocks sampled here count as formation surface. The scan covers
        // `reach + 2` around the origin, from above the top down to `ground + 3`, and does not
        // stop at the first hit, so ledge tops are dressed too.
        BlockState rock = config.rock().getState(random, origin);
        BlockState accent = config.accent().getState(random, origin);

        for (int dx = -reach - 2; dx <= reach + 2; dx++)
        {
            for (int dz = -reach - 2; dz <= reach + 2; dz++)
            {
                int x = origin.getX() + dx;
                int z = origin.getZ() + dz;
                for (int y = top + 1; y > ground + 2; y--)
                {
                    pos.set(x, y, z);
                    BlockState s = level.getBlockState(pos);
                    if (!(s.is(rock.getBlock()) || s.is(accent.getBlock()))) continue;
                    if (!level.isEmptyBlock(pos.above())) continue;

                    // count open solid blocks in the 3x3 around to tell broad tops from narrow ones
                    int flat = 0;
                    for (int ox = -1; ox <= 1; ox++)
                        for (int oz = -1; oz <= 1; oz++)
                        {
                            BlockPos n = pos.offset(ox, 0, oz);
                            if (level.getBlockState(n).isSolid() && level.isEmptyBlock(n.above())) flat++;
                        }
                    if (flat < 6)
                    {
                        // Narrow tops keep their rock; half of them get a moss carpet, except on
                        // pillars.
                        if (config.style() != Style.PILLAR && random.nextFloat() < 0.5f)
                            level.setBlock(pos.above(), Blocks.MOSS_CARPET.defaultBlockState(), 2);
                        continue;
                    }
                    // Spires leave 45% of their broad tops bare.
                    if (config.style() == Style.SPIRE && random.nextFloat() < 0.45f) continue;

                    level.setBlock(pos, config.top().getState(random, pos), 2);
                    BlockPos above = pos.above();
                    // After the top block is placed, 28% of cells get the configured plant (short
                    // grass by default), only if it can survive there, and 8% get a fern with no
                    // survival check.
                    float roll = random.nextFloat();
                    if (roll < 0.28f)
                    {
                        BlockState plant = config.plant()
                                .map(p -> p.getState(random, above))
                                .orElse(Blocks.SHORT_GRASS.defaultBlockState());
                        if (plant.canSurvive(level, above)) level.setBlock(above, plant, 2);
                    }
                    else if (roll < 0.36f)
                    {
                        level.setBlock(above, Blocks.FERN.defaultBlockState(), 2);
                    }
                }
            }
        }
    }

    /** Vines hanging down the tower's walls. */
    private static void hangVines(WorldGenLevel level, RandomSource random, BlockPos origin,
                                  int ground, int top, int radius)
    {
        // Each of the `14 + 4 * radius` attempts starts `2 * radius + 3` out on a random side. The
        // start is shifted up to ±radius along that side, at a height between `ground + 4` and
        // `max(ground + 5, top - 3)`.
        int attempts = 14 + radius * 4;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i < attempts; i++)
        {
            Direction face = Direction.Plane.HORIZONTAL.getRandomDirection(random);
            int y = Mth.nextInt(random, ground + 4, Math.max(ground + 5, top - 3));
            int along = random.nextInt(radius * 2 + 1) - radius;
            int x = origin.getX() + face.getStepX() * (radius * 2 + 3) + (face.getAxis() == Direction.Axis.Z ? along : 0);
            int z = origin.getZ() + face.getStepZ() * (radius * 2 + 3) + (face.getAxis() == Direction.Axis.X ? along : 0);

            pos.set(x, y, z);
            // walk in until the next block toward the column is the rock face
            for (int k = 0; k < radius * 2 + 4 && level.isEmptyBlock(pos.relative(face.getOpposite())); k++)
                pos.move(face.getOpposite());
            // The walk must stop in air with a non-empty block inward. Otherwise the face was
            // never reached or the start was already inside rock.
            if (!level.isEmptyBlock(pos) || level.isEmptyBlock(pos.relative(face.getOpposite()))) continue;

            // The vine attaches on the side facing the wall. It hangs 4 to 15 blocks and stops
            // early at a non-empty cell or where the wall behind it is not solid.
            BlockState vine = Blocks.VINE.defaultBlockState()
                    .setValue(VineBlock.getPropertyForFace(face.getOpposite()), true);
            int length = 4 + random.nextInt(12);
            for (int k = 0; k < length && level.isEmptyBlock(pos) && level.getBlockState(pos.relative(face.getOpposite())).isSolid(); k++)
            {
                level.setBlock(pos, vine, 2);
                pos.move(Direction.DOWN);
            }
        }
    }

    private static void summit(FeaturePlaceContext<Config> context, WorldGenLevel level, RandomSource random,
                               Config config, BlockPos origin, int top, int reach)
    {
        if (config.summit().isEmpty()) return;

        // Spires get 2 tries and other styles 4; every try that passes the height test runs the
        // summit feature, regardless of the others.
        int tries = config.style() == Style.SPIRE ? 2 : 4;
        for (int k = 0; k < tries; k++)
        {
            // Offsets span `-reach/2` to `reach - reach/2`; for reach 11 that is -5..6.
            int x = origin.getX() + random.nextInt(reach + 1) - reach / 2;
            int z = origin.getZ() + random.nextInt(reach + 1) - reach / 2;
            int y = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
            // only place on surfaces near the top of the formation
            if (y < top - 12) continue;
            config.summit().get().value().place(level, context.chunkGenerator(), random, new BlockPos(x, y, z));
        }
    }
}
