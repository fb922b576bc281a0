/*
 * Keeps one plant as a block whose state holds a species index and a growth stage, paired with a
 * PlantCropBlockEntity that holds its purity and drives its animations. The plant may stand only
 * on ground its species suits, and it is turned to air once that stops holding. Each random tick
 * calls grow, which reads light, warmth and water through conditions, rolls against a PlantGrowth
 * chance, raises the stage and then tells the block entity. Using a mature plant harvests it
 * through harvest, then removes it or sets it back to young; shift-use shows a status line
 * instead, and breaking a mature plant drops the same harvest.
 */
package com.peldevex.world.plant;

import com.mojang.serialization.MapCodec;
import com.peldevex.cultivation.CultivationRules;
import com.peldevex.cultivation.CultivationService;
import com.peldevex.world.block.MurimPlantBlock;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A growable plant for one species: three growth stages plus a spirit form. Grows on
 * the ground it suits, tick by tick, and reads its surroundings.
 */
public class PlantCropBlock extends BaseEntityBlock implements BonemealableBlock {

    public static final MapCodec<PlantCropBlock> CODEC = simpleCodec(PlantCropBlock::new);

    /**
     * Index into PlantCatalog.byIndex; a species whose index falls outside 0 to 63 cannot be
     * stored in the state.
     */
    public static final IntegerProperty SPECIES =
            IntegerProperty.create("species", 0, 63);
    /**
     * Ranges over 0 to PlantGrowth.SPIRIT (0 to 3) and is used directly as an index into SHAPES.
     */
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, PlantGrowth.SPIRIT);

    /**
     * One outline per AGE value, in stage order, so the array length must match the AGE range; the
     * spirit stage reuses the mature box.
     */
    private static final VoxelShape[] SHAPES = {
            Block.box(5, 0, 5, 11, 4, 11), Block.box(3, 0, 3, 13, 8, 13),
            Block.box(2, 0, 2, 14, 13, 14), Block.box(2, 0, 2, 14, 13, 14)};

    public PlantCropBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(SPECIES, 0).setValue(AGE, 0));
    }

    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SPECIES, AGE);
    }

    /**
     * Static so the block entity can also read the species from its own block state.
     */
    public static PlantCatalog.Species species(BlockState state) {
        return PlantCatalog.byIndex(state.getValue(SPECIES));
    }

    /** The state for a freshly planted seedling of {@code species}. */
    public BlockState planted(PlantCatalog.Species species) {
        return defaultBlockState().setValue(SPECIES, species.index()).setValue(AGE, PlantGrowth.SEEDLING);
    }

    @Override protected RenderShape getRenderShape(BlockState state) {
        // The block has no baked model; the plant is drawn by its block entity's renderer, which
        // lets the GeckoLib animations play.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }
    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES[state.getValue(AGE)];
    }

    @Override @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PlantCropBlockEntity(pos, state);
    }

    /** Whether {@code pos} is ground this species suits (its soil below, or water here). */
    public static boolean mayRoot(PlantCatalog.Species species, LevelReader level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        // Water species must have water in the block below and no fluid at their own position, so
        // they sit on the water surface rather than in it.
        if (species.soil() == PlantCatalog.Soil.WATER) {
            return level.getFluidState(pos.below()).getType() == Fluids.WATER
                    && level.getFluidState(pos).isEmpty();
        }
        // Every other soil is judged only by the block below, through the mapped MurimPlantBlock
        // soil.
        return soil(species).accepts(below);
    }

    /**
     * GRASS covers every soil value not listed, including WATER, which mayRoot handles before
     * calling this.
     */
    static MurimPlantBlock.Soil soil(PlantCatalog.Species species) {
        return switch (species.soil()) {
            case SAND -> MurimPlantBlock.Soil.SAND;
            case WET -> MurimPlantBlock.Soil.WET;
            case ALPINE -> MurimPlantBlock.Soil.ALPINE;
            default -> MurimPlantBlock.Soil.GRASS;
        };
    }

    @Override protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return mayRoot(species(state), level, pos);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbour,
                                     LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Runs on each neighbour shape change, so removing the supporting ground turns the plant
        // into air.
        return state.canSurvive(level, pos)
                ? super.updateShape(state, direction, neighbour, level, pos, neighbourPos)
                : Blocks.AIR.defaultBlockState();
    }

    // ---- conditions ----

    /** Reads this plant's conditions at {@code pos}. */
    public static PlantGrowth.Condition[] conditions(PlantCatalog.Species species, Level level, BlockPos pos) {
        // Sky light less the current sky darkening, or block light, whichever is higher; at night
        // a roofed plant with sky light 10 and darkening 11 relies on torches alone.
        int light = Math.max(level.getBrightness(LightLayer.SKY, pos) - level.getSkyDarken(),
                level.getBrightness(LightLayer.BLOCK, pos));
        // By day, or under nearly open sky, the undarkened sky light counts; at night in the open
        // with sky 15, darkening 11 and no torch, the value rises from 4 to 15, which reads as
        // GOOD.
        if (level.isDay() || level.getBrightness(LightLayer.SKY, pos) >= 13) {
            light = Math.max(light, level.getBrightness(LightLayer.SKY, pos));
        }
        // Water species always count as near water, since mayRoot already requires water below
        // them.
        boolean needsWater = species.soil() == PlantCatalog.Soil.WET
                || species.soil() == PlantCatalog.Soil.WATER;
        // The order light, warmth, water matters because status reads the array by index.
        return new PlantGrowth.Condition[] {
                PlantGrowth.light(light),
                PlantGrowth.warmth(species.climate(), level.getBiome(pos).value().getBaseTemperature()),
                PlantGrowth.water(needsWater, species.soil() == PlantCatalog.Soil.WATER || waterNear(level, pos))};
    }

    static boolean waterNear(LevelReader level, BlockPos pos) {
        // Scans a 9×2×9 box, from one block below the plant up to its own level, and stops at the
        // first water found.
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-4, -1, -4), pos.offset(4, 0, 4))) {
            if (level.getFluidState(p).is(FluidTags.WATER)) return true;
        }
        return false;
    }

    /** Other plant crops close by, for crowding. */
    static int neighbours(Level level, BlockPos pos) {
        int n = 0;
        // Counts every crop block of any species or stage in a 9×5×9 box, leaving out the plant
        // itself.
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-4, -2, -4), pos.offset(4, 2, 4))) {
            if (!p.equals(pos) && level.getBlockState(p).getBlock() instanceof PlantCropBlock) n++;
        }
        return n;
    }

    // ---- growth ----

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Spirit plants stop receiving random ticks, since they have no further stage.
        return state.getValue(AGE) < PlantGrowth.SPIRIT;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The roll is in [0, 1); because grow takes it as a parameter, callers can also fix the
        // outcome.
        grow(state, level, pos, random.nextDouble());
    }

    /** One growth roll; advances the stage and purity on success. */
    public static boolean grow(BlockState state, ServerLevel level, BlockPos pos, double roll) {
        PlantCatalog.Species species = species(state);
        int age = state.getValue(AGE);
        // Guards direct callers, since random ticks never reach a spirit plant.
        if (age >= PlantGrowth.SPIRIT) return false;

        PlantGrowth.Condition[] conditions = conditions(species, level, pos);
        // The worst of the three readings decides the chance and, later, the purity change.
        PlantGrowth.Condition condition = PlantGrowth.overall(conditions);

        double chance;
        // Seedling and young plants use the plain growth chance, while a mature plant's only step
        // is the spirit bloom.
        if (age < PlantGrowth.MATURE) {
            chance = PlantGrowth.growChance(species.rarity(), condition);
        } else {
            CultivationRules.Place place = CultivationService.placeAt(level, pos, pos.getY());
            // Any place other than ORDINARY counts as qi-rich, and a POWER place also doubles the
            // chance; for a common plant in good conditions with three neighbours, that gives 0.12
            // × 0.25 = 0.03, or 0.06 at a power place.
            boolean qiRich = place != CultivationRules.Place.ORDINARY;
            chance = PlantGrowth.spiritChance(species.rarity(), condition, qiRich,
                    place == CultivationRules.Place.POWER, neighbours(level, pos));
        }
        // A chance of 0 can never pass, since the roll is never negative.
        if (roll >= chance) return false;

        // The new stage is written before the entity is told; grew receives that stage explicitly.
        level.setBlock(pos, state.setValue(AGE, age + 1), Block.UPDATE_ALL);
        // Without a block entity the stage still advances, but no purity is recorded.
        if (level.getBlockEntity(pos) instanceof PlantCropBlockEntity be) {
            be.grew(condition, age + 1);
        }
        // The chime plays only on the step into the spirit form.
        if (age + 1 == PlantGrowth.SPIRIT) {
            level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.8f, 1.4f);
        }
        return true;
    }

    @Override public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        // Bone meal only takes seedling and young plants, so it can never make a spirit plant.
        return state.getValue(AGE) < PlantGrowth.MATURE;
    }
    @Override public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        // Every application succeeds, so each one advances exactly one stage, up to MATURE; purity
        // is left unchanged.
        return true;
    }
    @Override public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        level.setBlock(pos, state.setValue(AGE, Math.min(PlantGrowth.MATURE, state.getValue(AGE) + 1)),
                Block.UPDATE_ALL);
    }

    // ---- harvest and read-out ----

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        PlantCatalog.Species species = species(state);
        int age = state.getValue(AGE);

        // The status goes to the player's action bar from the server, and both sides report
        // success, so the tap does not harvest.
        if (player.isShiftKeyDown()) {
            if (!level.isClientSide) {
                player.displayClientMessage(status(species, level, pos, age), true);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // PASS lets unripe plants fall through to other interactions.
        if (age < PlantGrowth.MATURE) return InteractionResult.PASS;
        // The client stops here, and the harvest itself runs only on the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;

        ServerLevel server = (ServerLevel) level;
        int purity = level.getBlockEntity(pos) instanceof PlantCropBlockEntity be ? be.purity() : PlantGrowth.START_PURITY;
        for (ItemStack stack : harvest(species, age, purity, server.random)) {
            popResource(level, pos, stack);
        }
        level.playSound(null, pos, SoundEvents.SWEET_BERRY_BUSH_PICK_BERRIES, SoundSource.BLOCKS,
                1.0f, 0.9f + server.random.nextFloat() * 0.2f);

        // UPROOT species are removed; all others regrow from the young stage and lose purity
        // through harvested.
        if (species.harvest() == PlantCatalog.Harvest.UPROOT) {
            level.removeBlock(pos, false);
        } else {
            // back to the young stage, to grow again
            level.setBlock(pos, state.setValue(AGE, PlantGrowth.YOUNG), Block.UPDATE_ALL);
            if (level.getBlockEntity(pos) instanceof PlantCropBlockEntity be) be.harvested();
        }
        // Reports that the interaction was handled.
        return InteractionResult.CONSUME;
    }

    /**
     * Builds the harvest drops: herbs become a HerbItem graded "spirit" or "mature" and carrying
     * purity, while other species give a plain item; e.g. a common mature plant yields 2 items
     * with a 0.6 seed chance, and a common spirit plant yields 4 items and always a seed.
     */
    public static List<ItemStack> harvest(PlantCatalog.Species species, int age, int purity, RandomSource random) {
        List<ItemStack> out = new ArrayList<>();
        int count = PlantGrowth.harvestCount(species, age);
        if (species.isHerb()) {
            out.add(HerbItem.of(MurimFlora.herb(species), count,
                    age >= PlantGrowth.SPIRIT ? "spirit" : "mature", purity));
        } else {
            out.add(new ItemStack(MurimFlora.wildItem(species), count));
        }
        if (random.nextDouble() < PlantGrowth.seedChance(species, age)) {
            out.add(new ItemStack(MurimFlora.seed(species)));
        }
        return out;
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        PlantCatalog.Species species = species(state);
        int age = state.getValue(AGE);
        // Breaking an unripe plant gives back a single seed, whatever its species.
        if (age < PlantGrowth.MATURE) return List.of(new ItemStack(MurimFlora.seed(species)));
        // The block entity may be missing from the loot context, in which case purity falls back
        // to START_PURITY.
        BlockEntity be = params.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        int purity = be instanceof PlantCropBlockEntity crop ? crop.purity() : PlantGrowth.START_PURITY;
        return harvest(species, age, purity, params.getLevel().random);
    }

    /** The status line for the shift-tap read-out. */
    static Component status(PlantCatalog.Species species, Level level, BlockPos pos, int age) {
        PlantGrowth.Condition[] c = conditions(species, level, pos);
        int purity = level.getBlockEntity(pos) instanceof PlantCropBlockEntity be ? be.purity() : PlantGrowth.START_PURITY;
        // Arguments in order: species name, stage key built from the age number, the light, warmth
        // and water words, then purity.
        return Component.translatable("message.peldevex.crop.status",
                Component.translatable(MurimFlora.nameKey(species)),
                Component.translatable("message.peldevex.crop.stage." + age),
                word(c[0]), word(c[1]), word(c[2]), purity);
    }

    private static Component word(PlantGrowth.Condition c) {
        // MISSING, or any other value, reads as "none".
        return Component.translatable("message.peldevex.crop."
                + (c == PlantGrowth.Condition.GOOD ? "good" : c == PlantGrowth.Condition.POOR ? "poor" : "none"));
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        boolean spirit = state.getValue(AGE) == PlantGrowth.SPIRIT;
        boolean legendary = species(state).rarity() == PlantCatalog.Rarity.VERY_RARE
                && state.getValue(AGE) >= PlantGrowth.MATURE;
        // A spirit plant sparkles on one tick in three, and a mature or spirit very-rare plant on
        // one in five unless it is already spirit; each particle rises slowly from the central
        // 0.6-block square, 0.4 to 0.9 blocks up.
        if ((spirit || legendary) && random.nextInt(spirit ? 3 : 5) == 0) {
            level.addParticle(ParticleTypes.END_ROD,
                    pos.getX() + 0.2 + random.nextDouble() * 0.6, pos.getY() + 0.4 + random.nextDouble() * 0.5,
                    pos.getZ() + 0.2 + random.nextDouble() * 0.6, 0, 0.012, 0);
        }
    }
}
