package com.peldevex.martial;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Quaternionf;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A cosmetic piece entity: its kind, width, length, rotation and block look are synced data,
 * and its length can be eased towards a new value over a number of ticks ({@link #grow}). A
 * piece may also be marked as a limb ({@link #limb}) of an owner, with a {@link #part}. No
 * collision, never saved, cannot be picked or attacked.
 */
public class ScarletPieceEntity extends Entity implements GeoEntity {

    // --- Piece kinds, see {@link #kind}. ---

    public static final byte SPIKE = 0;
    /**
     * Kinds and limb parts reuse the same numbers (SPIKE and HEAD are both 0); they are read from
     * separate fields.
     */
    public static final byte ROD = 1;
    public static final byte SHARD = 2;
    public static final byte BLOOM = 3;
    public static final byte STONE = 4;
    public static final byte LIMB = 5;
    public static final byte BLOOD = 6;
    public static final byte PUDDLE = 7;

    // --- Limb parts, see {@link #part}. ---
    public static final byte HEAD = 0;
    public static final byte TORSO = 1;
    public static final byte RIGHT_ARM = 2;
    public static final byte LEFT_ARM = 3;
    public static final byte RIGHT_LEG = 4;
    public static final byte LEFT_LEG = 5;

    /**
     * LENGTH_FROM, LENGTH_TO, GROW_START and GROW_TICKS together describe one eased grow. Syncing
     * all four lets the client compute the length each frame with no per-tick updates.
     */
    private static final EntityDataAccessor<Byte> KIND =
            SynchedEntityData.defineId(ScarletPieceEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Float> WIDTH =
            SynchedEntityData.defineId(ScarletPieceEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> LENGTH_FROM =
            SynchedEntityData.defineId(ScarletPieceEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> LENGTH_TO =
            SynchedEntityData.defineId(ScarletPieceEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> GROW_START =
            SynchedEntityData.defineId(ScarletPieceEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> GROW_TICKS =
            SynchedEntityData.defineId(ScarletPieceEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Quaternionf> TURN =
            SynchedEntityData.defineId(ScarletPieceEntity.class, EntityDataSerializers.QUATERNION);
    /**
     * Stored as a numeric block state id and turned back into a state by Block.stateById.
     */
    private static final EntityDataAccessor<Integer> BLOCK =
            SynchedEntityData.defineId(ScarletPieceEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.defineId(ScarletPieceEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final EntityDataAccessor<Byte> PART =
            SynchedEntityData.defineId(ScarletPieceEntity.class, EntityDataSerializers.BYTE);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public ScarletPieceEntity(EntityType<? extends ScarletPieceEntity> type, Level level) {
        super(type, level);
        // No physics: the piece neither collides nor gets moved by blocks.
        this.noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults: a dirt-looking spike, 0.25 wide and 1 long, with no grow running.
        builder.define(KIND, SPIKE)
                .define(WIDTH, 0.25f)
                .define(LENGTH_FROM, 1.0f)
                .define(LENGTH_TO, 1.0f)
                .define(GROW_START, 0)
                .define(GROW_TICKS, 0)
                .define(TURN, new Quaternionf())
                .define(BLOCK, Block.getId(Blocks.DIRT.defaultBlockState()))
                .define(OWNER, Optional.empty())
                .define(PART, HEAD);
    }

    /** Configures the piece: kind, width, a fixed length and rotation. */
    public ScarletPieceEntity shape(byte kind, float width, float length, Quaternionf turn) {
        this.entityData.set(KIND, kind);
        this.entityData.set(WIDTH, width);
        // Setting both ends equal keeps length() constant even if an old grow window is still set.
        this.entityData.set(LENGTH_FROM, length);
        this.entityData.set(LENGTH_TO, length);
        // Stores a copy, so later changes to the caller's quaternion cannot alter the synced value
        // behind its back.
        this.entityData.set(TURN, new Quaternionf(turn));
        return this;
    }

    /** Sets the block state this piece looks like. */
    public ScarletPieceEntity block(BlockState state) {
        this.entityData.set(BLOCK, Block.getId(state));
        return this;
    }

    /** Marks this piece as {@code owner}'s limb {@code part}. */
    public ScarletPieceEntity limb(java.util.UUID owner, byte part) {
        // Does not change KIND; a piece is of kind LIMB only if shape() set it.
        this.entityData.set(OWNER, Optional.of(owner));
        this.entityData.set(PART, part);
        return this;
    }

    /** @return the owner this limb belongs to, if any. */
    public Optional<java.util.UUID> owner() {
        return this.entityData.get(OWNER);
    }

    /** @return which part this limb is ({@link #HEAD}…{@link #LEFT_LEG}). */
    public byte part() {
        return this.entityData.get(PART);
    }

    /** Grows the piece from its current length to {@code to} over {@code ticks}. */
    public void grow(float to, int ticks) {
        // Starts from the eased length at the start of this tick, so a grow cut short carries on
        // without a jump.
        this.entityData.set(LENGTH_FROM, this.length(0.0f));
        this.entityData.set(LENGTH_TO, to);
        this.entityData.set(GROW_START, (int) this.level().getGameTime());
        // A negative tick count clamps to 0, which makes the target length apply at once.
        this.entityData.set(GROW_TICKS, Math.max(0, ticks));
    }

    /** Sets the piece's rotation. */
    public void turn(Quaternionf turn) {
        this.entityData.set(TURN, new Quaternionf(turn));
    }

    public byte kind() {
        return this.entityData.get(KIND);
    }

    public float width() {
        return this.entityData.get(WIDTH);
    }

    public Quaternionf turn() {
        // Returns a copy, so callers cannot mutate the synced quaternion.
        return new Quaternionf(this.entityData.get(TURN));
    }

    /** @return the block state this piece looks like. */
    public BlockState blockState() {
        return Block.stateById(this.entityData.get(BLOCK));
    }

    /**
     * @return the piece's current length, eased out from the start length to the target over
     * the grow window. With no window the target length is returned directly.
     */
    public float length(float partialTick) {
        int ticks = this.entityData.get(GROW_TICKS);
        float from = this.entityData.get(LENGTH_FROM);
        float to = this.entityData.get(LENGTH_TO);
        // No window means no easing; this also avoids dividing by zero.
        if (ticks <= 0) {
            return to;
        }
        // Example: growing from 1 to 3 over 4 ticks, 2 ticks in gives k = 0.5, ease 0.75, length
        // 2.5.
        int elapsed = (int) this.level().getGameTime() - this.entityData.get(GROW_START);
        float k = Math.min(1.0f, Math.max(0.0f, (elapsed + partialTick) / ticks));
        float ease = 1.0f - (1.0f - k) * (1.0f - k);
        return from + (to - from) * ease;
    }

    @Override
    public boolean shouldBeSaved() {
        // Never saved, so pieces do not survive unloading, and the save hooks stay empty.
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distanceSqr) {
        // Renders out to 96 blocks.
        return distanceSqr < 96.0 * 96.0;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
