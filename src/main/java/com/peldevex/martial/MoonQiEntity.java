package com.peldevex.martial;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.joml.Quaternionf;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A short-lived, unsaved visual shape of qi (a moon or a beam) with a synced
 * size, length, rotation and lifetime.
 */
public class MoonQiEntity extends Entity implements GeoEntity {

    /** Kind: a turning moon. */
    public static final byte MOON = 3;
    /** Kind: a beam. */
    public static final byte BEAM = 4;

    /**
     * The kind matches MOON or BEAM; only MOON plays the turning animation.
     */
    private static final EntityDataAccessor<Byte> KIND =
            SynchedEntityData.defineId(MoonQiEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Float> SIZE =
            SynchedEntityData.defineId(MoonQiEntity.class, EntityDataSerializers.FLOAT);
    /** A beam's length. */
    private static final EntityDataAccessor<Float> LENGTH =
            SynchedEntityData.defineId(MoonQiEntity.class, EntityDataSerializers.FLOAT);
    /** The grow-in, in ticks; zero reads as already grown. */
    private static final EntityDataAccessor<Integer> GROW_TICKS =
            SynchedEntityData.defineId(MoonQiEntity.class, EntityDataSerializers.INT);
    /** The tick count at which the entity is discarded. */
    private static final EntityDataAccessor<Integer> LIFE =
            SynchedEntityData.defineId(MoonQiEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Quaternionf> TURN =
            SynchedEntityData.defineId(MoonQiEntity.class, EntityDataSerializers.QUATERNION);

    /** Ticks over which the shape fades out before its life ends. */
    public static final int FADE_TICKS = 6;

    // Looping animation played by moons.
    private static final RawAnimation TURNING = RawAnimation.begin().thenLoop("turn");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public MoonQiEntity(EntityType<? extends MoonQiEntity> type, Level level) {
        super(type, level);
        // The shape is never pushed by or collides with the world.
        this.noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // An unshaped entity is a size-1 moon that lives 20 ticks and has no rotation.
        builder.define(KIND, MOON).define(SIZE, 1f).define(LENGTH, 1f).define(GROW_TICKS, 0)
                .define(LIFE, 20).define(TURN, new Quaternionf());
    }

    /**
     * The life value is the tick count at which the entity is discarded, not a duration. For a
     * fresh entity, whose tick count is zero, it equals the duration. A negative grow is clamped
     * to zero.
     */
    public MoonQiEntity shape(byte kind, float size, float length, int grow, Quaternionf turn, int life) {
        this.entityData.set(KIND, kind);
        this.entityData.set(SIZE, size);
        this.entityData.set(LENGTH, length);
        this.entityData.set(GROW_TICKS, Math.max(0, grow));
        // The rotation is copied, so later changes to the caller's quaternion do not reach the
        // synced value.
        this.entityData.set(TURN, new Quaternionf(turn));
        this.entityData.set(LIFE, life);
        return this;
    }

    /** Re-aim the shape in place with one synced write. */
    public void turnTo(Quaternionf turn) {
        this.entityData.set(TURN, new Quaternionf(turn));
    }

    /** Let the shape live for this many more ticks from now. */
    public void liveFor(int ticks) {
        // This is stored as an absolute tick count. At tick 30, liveFor(10) discards the entity at
        // tick 40.
        this.entityData.set(LIFE, this.tickCount + ticks);
    }

    public byte kind() {
        return this.entityData.get(KIND);
    }

    public Quaternionf turn() {
        // A copy is returned, so callers cannot change the synced rotation.
        return new Quaternionf(this.entityData.get(TURN));
    }

    public float length() {
        return this.entityData.get(LENGTH);
    }

    public int life() {
        return this.entityData.get(LIFE);
    }

    /** The shape's size now, eased against its own age. */
    public float size(float partialTick) {
        int grow = this.entityData.get(GROW_TICKS);
        float to = this.entityData.get(SIZE);
        if (grow <= 0) {
            return to;
        }
        // Quadratic ease-out over the grow ticks.
        float k = Math.min(1f, Math.max(0f, (this.tickCount + partialTick) / grow));
        return to * (1f - (1f - k) * (1f - k));
    }

    /** Full opacity until the last FADE_TICKS of life, then a linear fade. */
    public float alpha(float partialTick) {
        // With life 20 at tick 17, three ticks are left, giving an alpha of 0.5. Past the end of
        // life the alpha clamps to zero.
        float left = life() - this.tickCount - partialTick;
        return Math.max(0f, Math.min(1f, left / (float) FADE_TICKS));
    }

    @Override
    public void tick() {
        super.tick();
        // The server discards the shape once its life is over.
        if (!this.level().isClientSide && this.tickCount >= life()) {
            this.discard();
        }
    }

    @Override
    public net.minecraft.world.phys.AABB getBoundingBoxForCulling() {
        // The reach is the larger of three times the size and the length, plus 2. Size 2 and
        // length 10 give 12.
        double reach = Math.max(this.entityData.get(SIZE) * 3, this.entityData.get(LENGTH)) + 2;
        return this.getBoundingBox().inflate(reach);
    }

    /** Never saved with the world. */
    @Override
    public boolean shouldBeSaved() {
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
    public boolean shouldRenderAtSqrDistance(double distance) {
        // The entity renders within 200 blocks.
        return distance < 200d * 200d;
    }

    /**
     * There is nothing to read or write, since the entity is never saved.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "moon", 0,
                state -> switch (kind()) {
                    case MOON -> state.setAndContinue(TURNING);
                    // A beam has no animation.
                    default -> PlayState.STOP;
                }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
