// Stand-in for Minecraft's Block: its state definition, default state, and the shared block helpers.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    public static final MapCodec<Block> CODEC = simpleCodec(Block::new);

    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_NONE = UPDATE_INVISIBLE;
    public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;
    public static final int UPDATE_ALL_IMMEDIATE = UPDATE_ALL | UPDATE_IMMEDIATE;

    /** Every block state made so far; a state's id is its index here. */
    private static final List<BlockState> STATES_BY_ID = new ArrayList<>();
    private static final java.util.Map<BlockState, Integer> IDS = new java.util.IdentityHashMap<>();

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;
    private Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        // Numbers every state as its block is constructed, unregistered blocks included, so ids
        // follow construction order; the game numbers the states of registered blocks once
        // registration is done.
        synchronized (STATES_BY_ID) {
            for (BlockState state : stateDefinition.getPossibleStates()) {
                IDS.put(state, STATES_BY_ID.size());
                STATES_BY_ID.add(state);
            }
        }
        registerDefaultState(stateDefinition.any());
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    /** A shape from pixel coordinates (0 to 16). */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    public static int getId(BlockState state) {
        if (state == null) return 0;
        synchronized (STATES_BY_ID) {
            Integer id = IDS.get(state);
            return id == null ? 0 : id;
        }
    }

    public static BlockState stateById(int id) {
        synchronized (STATES_BY_ID) {
            if (id < 0 || id >= STATES_BY_ID.size()) return Blocks.AIR.defaultBlockState();
            return STATES_BY_ID.get(id);
        }
    }

    /** Asks the state to adapt to each of its six neighbours in turn. */
    public static BlockState updateFromNeighbourShapes(BlockState state, LevelAccessor level, BlockPos pos) {
        BlockState result = state;
        // Walks the directions in Direction.values() order (down, up, north, south, west, east).
        // The game uses west, east, north, south, down, up, so a state whose result depends on
        // that order can come out different.
        for (Direction direction : Direction.values()) {
            BlockPos neighbourPos = pos.relative(direction);
            result = result.updateShape(direction, level.getBlockState(neighbourPos), level, pos, neighbourPos);
        }
        return result;
    }

    /** Drops the stack as an item entity at the block's centre (server side only). */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (level.isClientSide || stack.isEmpty()) return;
        // Always drops at the exact block centre and ignores the block-drops game rule; the game
        // jitters the spot by up to a quarter block and skips the drop when that rule is off.
        ItemEntity entity = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
        entity.setDefaultPickUpDelay();
        level.addFreshEntity(entity);
    }

    /** The drops of a block broken on the server (empty on a client). */
    public static List<ItemStack> getDrops(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity,
                                           @Nullable Entity breaker) {
        if (!(level instanceof ServerLevel server)) return List.of();
        LootParams.Builder params = new LootParams.Builder(server)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .withParameter(LootContextParams.BLOCK_STATE, state);
        if (blockEntity != null) params.withParameter(LootContextParams.BLOCK_ENTITY, blockEntity);
        if (breaker != null) params.withParameter(LootContextParams.THIS_ENTITY, breaker);
        return state.getDrops(params);
    }

    /** After a living entity placed the block (from an item). */
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable net.minecraft.world.entity.LivingEntity placer,
                            ItemStack stack) {
    }

    /** Client-side visual tick; draws nothing here. */
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
    }

    public float getExplosionResistance() {
        return explosionResistance;
    }

    public Holder<Block> builtInRegistryHolder() {
        return BuiltInRegistries.BLOCK.wrapAsHolder(this);
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public net.minecraft.network.chat.MutableComponent getName() {
        return Component.translatable(getDescriptionId());
    }

    /** The item whose BlockItem places this block, or air. */
    @Override
    public Item asItem() {
        // Scans the item registry for a BlockItem of this block and caches the first match. With
        // no match it answers air but caches nothing, so the next call scans again; the game
        // caches its lookup result even when it is air.
        if (item == null) {
            for (Item candidate : BuiltInRegistries.ITEM) {
                if (candidate instanceof BlockItem blockItem && blockItem.getBlock() == this) {
                    item = candidate;
                    break;
                }
            }
        }
        return item == null ? Items.AIR : item;
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return "Block{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }
}
