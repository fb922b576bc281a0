// Stand-in for Minecraft's BlockState: a block with one value per property; asks its block for behaviour.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * isSolidRender ignores canOcclude, so a noOcclusion block with a solid, model-rendered shape
 * counts as solid render here, unlike Minecraft. isFaceSturdy needs one collision box to cover the
 * whole face, where Minecraft also accepts a face covered by several boxes together. getOffset
 * hashes x and z with its own mix instead of the game's position seed, so a plant sits at a
 * different offset than it would in Minecraft.
 */
public class BlockState extends StateHolder<Block, BlockState> {
    /** {"Name": block id, "Properties": {property: value}}; unknown properties are skipped on reading. */
    public static final Codec<BlockState> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(BlockState state, DynamicOps<T> ops, T prefix) {
            Map<T, T> map = new LinkedHashMap<>();
            map.put(ops.createString("Name"), ops.createString(String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock()))));
            if (!state.getValues().isEmpty()) {
                Map<T, T> props = new LinkedHashMap<>();
                for (Map.Entry<Property<?>, Comparable<?>> e : state.getValues().entrySet()) {
                    props.put(ops.createString(e.getKey().getName()), ops.createString(valueName(e.getKey(), e.getValue())));
                }
                map.put(ops.createString("Properties"), ops.createMap(props));
            }
            return DataResult.success(ops.createMap(map));
        }

        @Override
        public <T> DataResult<Pair<BlockState, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<String> name = ops.get(input, "Name").flatMap(ops::getStringValue);
            if (name.result().isEmpty()) return DataResult.error(() -> "Block state without a Name: " + input);
            ResourceLocation id = ResourceLocation.tryParse(name.result().get());
            if (id == null || !BuiltInRegistries.BLOCK.containsKey(id)) return DataResult.error(() -> "Unknown block " + name.result().get());
            Block block = BuiltInRegistries.BLOCK.get(id);
            BlockState state = block.defaultBlockState();
            Optional<Stream<Pair<T, T>>> props = ops.get(input, "Properties").flatMap(ops::getMapValues).result();
            if (props.isPresent()) {
                for (Pair<T, T> p : props.get().toList()) {
                    Optional<String> key = ops.getStringValue(p.getFirst()).result();
                    Optional<String> value = ops.getStringValue(p.getSecond()).result();
                    if (key.isEmpty() || value.isEmpty()) continue;
                    Property<?> property = block.getStateDefinition().getProperty(key.get());
                    if (property != null) state = withParsed(state, property, value.get());
                }
            }
            return DataResult.success(Pair.of(state, input));
        }
    };

    @SuppressWarnings("unchecked")
    private static <V extends Comparable<V>> String valueName(Property<V> property, Comparable<?> value) {
        return property.getName((V) value);
    }

    private static <V extends Comparable<V>> BlockState withParsed(BlockState state, Property<V> property, String text) {
        Optional<V> value = property.getValue(text);
        return value.isPresent() ? state.setValue(property, value.get()) : state;
    }

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    public Block getBlock() {
        return owner;
    }

    public Holder<Block> getBlockHolder() {
        return owner.builtInRegistryHolder();
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean is(TagKey<Block> tag) {
        return owner.builtInRegistryHolder().is(tag);
    }

    public boolean is(Holder<Block> holder) {
        return holder.value() == owner;
    }

    public boolean isAir() {
        return owner.properties().isAir;
    }

    public boolean liquid() {
        return owner.properties().liquid;
    }

    public boolean ignitedByLava() {
        return owner.properties().ignitedByLava;
    }

    private Boolean solid;

    /**
     * Solid: forced solid, or a collidable non-liquid block whose shape is at least a block tall or
     * fills most of its cube on average.
     */
    public boolean isSolid() {
        if (solid == null) {
            BlockBehaviour.Properties p = owner.properties();
            if (p.forceSolidOn) {
                solid = true;
            } else if (!p.hasCollision || p.liquid || p.isAir) {
                solid = false;
            } else {
                VoxelShape shape = getShape(null, BlockPos.ZERO);
                if (shape.isEmpty()) {
                    solid = false;
                } else {
                    net.minecraft.world.phys.AABB b = shape.bounds();
                    double average = (b.getXsize() + b.getYsize() + b.getZsize()) / 3.0;
                    solid = average >= 0.75 || b.getYsize() >= 1.0;
                }
            }
        }
        return solid;
    }

    public boolean blocksMotion() {
        BlockBehaviour.Properties p = owner.properties();
        return p.hasCollision && !p.isAir && !p.liquid;
    }

    public boolean isSolidRender(BlockGetter level, BlockPos pos) {
        return isSolid() && getRenderShape() == RenderShape.MODEL;
    }

    public boolean canBeReplaced() {
        return owner.canBeReplaced(this);
    }

    public boolean hasBlockEntity() {
        return owner instanceof EntityBlock;
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return owner.properties().destroyTime;
    }

    /** The share of the block one tick of the player's digging breaks: dig speed over hardness, over 30 with the right tool, 100 without. */
    public float getDestroyProgress(net.minecraft.world.entity.player.Player player, BlockGetter level, BlockPos pos) {
        float hardness = getDestroySpeed(level, pos);
        if (hardness == -1.0F) return 0.0F;
        float speed = player.getDigSpeed(this, pos);
        if (speed <= 0.0F) return 0.0F;
        return speed / hardness / (player.hasCorrectToolForDrops(this) ? 30.0F : 100.0F);
    }

    public boolean requiresCorrectToolForDrops() {
        return owner.properties().requiresCorrectToolForDrops;
    }

    public int getLightEmission() {
        return owner.properties().lightEmission.applyAsInt(this);
    }

    public SoundType getSoundType() {
        return owner.properties().soundType;
    }

    public NoteBlockInstrument instrument() {
        return owner.properties().instrument;
    }

    public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) {
        return owner.properties().isRedstoneConductor.test(this, level, pos);
    }

    public boolean isSuffocating(BlockGetter level, BlockPos pos) {
        return owner.properties().isSuffocating.test(this, level, pos);
    }

    public boolean isViewBlocking(BlockGetter level, BlockPos pos) {
        return owner.properties().isViewBlocking.test(this, level, pos);
    }

    public boolean isValidSpawn(BlockGetter level, BlockPos pos, EntityType<?> type) {
        return owner.properties().isValidSpawn.test(this, level, pos, type);
    }

    public java.util.List<net.minecraft.world.item.ItemStack> getDrops(net.minecraft.world.level.storage.loot.LootParams.Builder params) {
        return owner.getDrops(this, params);
    }

    /** Using an item on this block (the block's useItemOn). */
    public net.minecraft.world.ItemInteractionResult useItemOn(net.minecraft.world.item.ItemStack stack, Level level,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand,
            net.minecraft.world.phys.BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    /** Using this block with an empty hand or after the item passed (the block's useWithoutItem). */
    public net.minecraft.world.InteractionResult useWithoutItem(Level level, net.minecraft.world.entity.player.Player player,
            net.minecraft.world.phys.BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    /** Whether the collision shape fully covers the given face of the block. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        VoxelShape shape = getCollisionShape(level, pos);
        final double e = 1.0E-7;
        for (net.minecraft.world.phys.AABB box : shape.toAabbs()) {
            boolean onFace = switch (face) {
                case DOWN -> box.minY <= e;
                case UP -> box.maxY >= 1.0 - e;
                case NORTH -> box.minZ <= e;
                case SOUTH -> box.maxZ >= 1.0 - e;
                case WEST -> box.minX <= e;
                case EAST -> box.maxX >= 1.0 - e;
            };
            if (!onFace) continue;
            boolean full = switch (face.getAxis()) {
                case Y -> box.minX <= e && box.maxX >= 1.0 - e && box.minZ <= e && box.maxZ >= 1.0 - e;
                case X -> box.minY <= e && box.maxY >= 1.0 - e && box.minZ <= e && box.maxZ >= 1.0 - e;
                case Z -> box.minX <= e && box.maxX >= 1.0 - e && box.minY <= e && box.maxY >= 1.0 - e;
            };
            if (full) return true;
        }
        return false;
    }

    public RenderShape getRenderShape() {
        return owner.getRenderShape(this);
    }

    public FluidState getFluidState() {
        return owner.getFluidState(this);
    }

    public boolean isRandomlyTicking() {
        return owner.isRandomlyTicking(this);
    }

    public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
        owner.tick(this, level, pos, random);
    }

    public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) {
        owner.randomTick(this, level, pos, random);
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return owner.getShape(this, level, pos, CollisionContext.empty());
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getShape(this, level, pos, context);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return owner.getCollisionShape(this, level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getCollisionShape(this, level, pos, context);
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) {
        return owner.canSurvive(this, level, pos);
    }

    public BlockState updateShape(Direction direction, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        return owner.updateShape(this, direction, neighbour, level, pos, neighbourPos);
    }

    public BlockState rotate(Rotation rotation) {
        return owner.rotate(this, rotation);
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        owner.onPlace(this, level, pos, oldState, movedByPiston);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        owner.onRemove(this, level, pos, newState, movedByPiston);
    }

    public void entityInside(Level level, BlockPos pos, Entity entity) {
        owner.entityInside(this, level, pos, entity);
    }

    /** The per-position sideways (and for XYZ, vertical) offset of plants with an offset type. */
    public Vec3 getOffset(BlockGetter level, BlockPos pos) {
        BlockBehaviour.OffsetType type = owner.properties().offsetType;
        if (type == BlockBehaviour.OffsetType.NONE) return Vec3.ZERO;
        long h = pos.getX() * 0x9E3779B97F4A7C15L ^ pos.getZ() * 0xC2B2AE3D27D4EB4FL;
        h ^= h >>> 29;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 32;
        double x = ((h & 15L) / 15.0 - 0.5) * 0.5;
        double z = ((h >> 8 & 15L) / 15.0 - 0.5) * 0.5;
        double y = type == BlockBehaviour.OffsetType.XYZ ? ((h >> 4 & 15L) / 15.0 - 1.0) * 0.2 : 0.0;
        return new Vec3(x, y, z);
    }
}
