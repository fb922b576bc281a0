/*
 * Carves a shallow pond at the origin if the ground is close to level. Level is tested at nine
 * points across an elliptical footprint. Each cell inside the wavy outline is then filled with 1
 * or 2 layers of water over a mud or clay bed, has plants cleared above it, and sometimes gets a
 * lotus. `inside` defines the outline and also decides which neighbours count as pond when
 * checking whether water is held in.
 */
package com.peldevex.world.feature;

import com.peldevex.world.block.MurimBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A shallow pond with a wavy outline, carved 1-2 blocks deep into the
 * ground over a mud or clay bed, with the odd lotus on top. Ponds are
 * placed only where the ground across the footprint is level.
 */
public class ShallowPondFeature extends Feature<NoneFeatureConfiguration>
{
    public ShallowPondFeature()
    {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context)
    {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();

        int surface = level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, origin.getX(), origin.getZ());
        // Half-widths are 4..9 in x and 3..7 in z.
        int rx = 4 + random.nextInt(6);
        int rz = 3 + random.nextInt(5);

        // reject uneven ground at the corners and edge midpoints
        for (int dx = -rx; dx <= rx; dx += rx)
            for (int dz = -rz; dz <= rz; dz += rz)
                if (Math.abs(level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, origin.getX() + dx, origin.getZ() + dz) - surface) > 1)
                    return false;

        // The heightmap is one above the top block, so the water surface replaces the top ground
        // block and sits flush with the bank.
        int water = surface - 1;
        double phase = random.nextDouble() * Math.PI * 2;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int dx = -rx; dx <= rx; dx++)
        for (int dz = -rz; dz <= rz; dz++)
        {
            if (!inside(dx, dz, rx, rz, phase)) continue;
            double d = Math.pow((double) dx / rx, 2) + Math.pow((double) dz / rz, 2);
            // The centre, where the plain ellipse distance is below 0.35, is two deep; for rx 6 a
            // cell 3 blocks out on the x axis gives 0.25.
            int depth = d < 0.35 ? 2 : 1;

            int x = origin.getX() + dx;
            int z = origin.getZ() + dz;
            // every neighbour outside the outline must be solid at the waterline
            boolean contained = true;
            for (Direction side : Direction.Plane.HORIZONTAL)
            {
                BlockState s = level.getBlockState(pos.set(x + side.getStepX(), water, z + side.getStepZ()));
                if (!s.isSolid() && !inside(dx + side.getStepX(), dz + side.getStepZ(), rx, rz, phase)) contained = false;
            }
            if (!contained) continue;

            for (int y = 0; y < depth; y++)
                level.setBlock(pos.set(x, water - y, z), Blocks.WATER.defaultBlockState(), 2);

            // bed: mostly mud, some clay
            level.setBlock(pos.set(x, water - depth, z),
                    random.nextFloat() < 0.7f ? Blocks.MUD.defaultBlockState() : Blocks.CLAY.defaultBlockState(), 2);

            // clear plants above the water
            for (int y = water + 1; y <= water + 3; y++)
            {
                BlockState above = level.getBlockState(pos.set(x, y, z));
                if (above.isAir() || above.is(BlockTags.REPLACEABLE) || above.is(BlockTags.FLOWERS))
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
                else
                    break;
            }
            // 16% of cells get a lily, and 30% of those are blossoms, about 5% of cells overall.
            if (random.nextFloat() < 0.16f)
            {
                boolean blossom = random.nextFloat() < 0.3f;
                BlockState pad = blossom
                        ? MurimBlocks.LOTUS_BLOSSOM.get().defaultBlockState()
                        : MurimBlocks.LOTUS_PAD.get().defaultBlockState();
                level.setBlock(pos.set(x, water + 1, z), pad, 2);
            }
        }
        return true;
    }

    /** An ellipse with its edge waved by two low harmonics. */
    private static boolean inside(int dx, int dz, int rx, int rz, double phase)
    {
        double a = Math.atan2(dz, dx);
        // The two sine terms bend the edge factor between about 0.72 and 1.28, with three and five
        // lobes. A cell is inside when its normalized squared distance is within the squared
        // factor.
        double edge = 1.0 + 0.18 * Math.sin(a * 3 + phase) + 0.1 * Math.sin(a * 5 - phase);
        return Math.pow((double) dx / rx, 2) + Math.pow((double) dz / rz, 2) <= edge * edge;
    }
}
