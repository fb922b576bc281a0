package com.peldevex.world.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A short plant that can only be placed on the ground its {@link Soil} accepts,
 * with an outline of the given height.
 */
public class MurimPlantBlock extends BushBlock {

    /**
     * The codec gets only the properties, so a block built from it has GRASS soil and a 13-pixel
     * outline, whatever the registered block had.
     */
    public static final MapCodec<MurimPlantBlock> CODEC =
            simpleCodec(properties -> new MurimPlantBlock(Soil.GRASS, 13, properties));

    private final Soil soil;
    private final VoxelShape shape;

    /**
     * height is in pixels, 0 to 16. The outline always leaves a 2-pixel margin on each side.
     */
    public MurimPlantBlock(Soil soil, int height, BlockBehaviour.Properties properties) {
        super(properties);
        this.soil = soil;
        // inset two pixels on every side
        this.shape = Block.box(2, 0, 2, 14, height, 14);
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        // state is the block below, so the plant can be placed or stay only where its soil accepts
        // that block.
        return soil.accepts(state);
    }

    /**
     * The offset is zero unless the properties set an offset type.
     */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // offset so a field of these does not stand in ranks, the way vanilla plants do
        return shape.move(state.getOffset(level, pos).x, 0, state.getOffset(level, pos).z);
    }

    /** The ground a plant takes root in. */
    public enum Soil {
        /** Dirt and farmland. */
        GRASS,
        /** Also sand, gravel, Gobi gravel and loess. */
        SAND,
        /** Also clay, mud and sand. */
        WET,
        /** Also overworld stone, gravel, snow, calcite and Kunlun rock. */
        ALPINE;

        /**
         * Every soil accepts dirt and farmland. Gobi gravel, loess and Kunlun rock are looked up
         * through get(), so this must not be called before registration.
         */
        public boolean accepts(BlockState state) {
            boolean dirt = state.is(BlockTags.DIRT) || state.is(Blocks.FARMLAND);
            return switch (this) {
                case GRASS -> dirt;
                case SAND -> dirt || state.is(BlockTags.SAND) || state.is(Blocks.GRAVEL) || state.is(MurimBlocks.GOBI_GRAVEL.get()) || state.is(MurimBlocks.LOESS.get());
                case WET -> dirt || state.is(Blocks.CLAY) || state.is(Blocks.MUD) || state.is(BlockTags.SAND);
                case ALPINE -> dirt || state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(Blocks.GRAVEL) || state.is(Blocks.SNOW_BLOCK) || state.is(Blocks.CALCITE) || state.is(MurimBlocks.KUNLUN_ROCK.get());
            };
        }
    }
}
