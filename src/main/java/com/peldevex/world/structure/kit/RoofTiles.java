package com.peldevex.world.structure.kit;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * The three blocks a pitched roof is built from. {@code ridge} is a full block
 * laid along the top ridge and inside the courses, {@code stairs} are the
 * pitched slope, and {@code slab} edges the eave. Keeping these together lets a
 * generator pick a palette in one place (see {@link BuildKit}).
 */
public record RoofTiles(Block stairs, Block slab, Block ridge) {
    /**
     * stairs and slab must carry the stair and slab properties, or BuildKit.stair and slab throw
     * when setting them.
     */
    public static final RoofTiles GREEN_GLAZED =
            new RoofTiles(Blocks.PRISMARINE_BRICK_STAIRS, Blocks.PRISMARINE_BRICK_SLAB, Blocks.DARK_PRISMARINE);

    public static final RoofTiles GREY =
            new RoofTiles(Blocks.DEEPSLATE_TILE_STAIRS, Blocks.DEEPSLATE_TILE_SLAB, Blocks.DEEPSLATE_TILES);
}
