/*
 * Registers six temple block variants that cannot be mined, built through one helper, and a blood
 * block that copies water's properties but is bound to the custom blood fluid. The temple entries
 * differ only in name, map colour, sound and a fixed light level. The blood block reads its fluid
 * holder inside its supplier, so the fluid is looked up when the block is built, not when the
 * class loads. register() attaches the fluid registers and this block register to the mod bus.
 */
package com.peldevex.martial;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Blood temple blocks and the blood liquid block. The temple blocks are unbreakable, drop no
 * loot, cannot be pushed and allow no spawns (see {@link BloodIcebergBlock}); the blood is a
 * water-like block (see {@link BloodLiquidBlock}).
 */
public final class SanguineBlocks {

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("peldevex");

    // --- Temple blocks ---

    public static final DeferredBlock<BloodIcebergBlock> TEMPLE_ROCK = temple("blood_temple_rock", MapColor.TERRACOTTA_RED, SoundType.STONE, 0);
    public static final DeferredBlock<BloodIcebergBlock> TEMPLE_BRICKS = temple("blood_temple_bricks", MapColor.TERRACOTTA_RED, SoundType.STONE, 0);
    public static final DeferredBlock<BloodIcebergBlock> TEMPLE_POLISHED = temple("blood_temple_polished", MapColor.TERRACOTTA_RED, SoundType.STONE, 0);
    /**
     * Light levels rise from the unlit stone variants (0) to the seal (4), the gold (6) and the
     * lantern (15).
     */
    public static final DeferredBlock<BloodIcebergBlock> TEMPLE_SEAL = temple("blood_temple_seal", MapColor.GOLD, SoundType.STONE, 4);
    public static final DeferredBlock<BloodIcebergBlock> TEMPLE_GOLD = temple("blood_temple_gold", MapColor.GOLD, SoundType.AMETHYST, 6);
    public static final DeferredBlock<BloodIcebergBlock> TEMPLE_LANTERN = temple("blood_temple_lantern", MapColor.GOLD, SoundType.LANTERN, 15);

    // --- Blood ---

    public static final DeferredBlock<BloodLiquidBlock> BLOOD = BLOCKS.register("blood",
            () -> new BloodLiquidBlock(SanguineFluids.BLOOD.get(), BlockBehaviour.Properties.ofFullCopy(Blocks.WATER)
                    .mapColor(MapColor.CRIMSON_NYLIUM)
                    .noLootTable()));

    private SanguineBlocks() {
    }

    private static DeferredBlock<BloodIcebergBlock> temple(String name, MapColor color, SoundType sound, int lightLevel) {
        // Hardness -1 makes the block unbreakable by mining, and the resistance matches bedrock's.
        // The light lambda ignores the state, so every state emits the same level.
        return BLOCKS.register(name, () -> new BloodIcebergBlock(BlockBehaviour.Properties.of()
                .mapColor(color)
                .strength(-1.0F, 3_600_000.0F)
                .sound(sound)
                .lightLevel(state -> lightLevel)
                .noLootTable()
                .pushReaction(PushReaction.BLOCK)
                .isValidSpawn((state, level, pos, type) -> false)));
    }

    /** Block + fluid registration, hooked off the mod bus. */
    public static void register(IEventBus modBus) {
        // The fluid registers are hooked here because SanguineFluids.register is package-private
        // and the blood block depends on the fluid holder.
        SanguineFluids.register(modBus);
        BLOCKS.register(modBus);
    }
}
