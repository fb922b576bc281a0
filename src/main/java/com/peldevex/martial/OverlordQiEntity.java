package com.peldevex.martial;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.joml.Quaternionf;
import org.joml.Quaternionfc;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A visible shape of qi with no physics and no saved state. It carries only a kind,
 * a width, a rotation and a length that grows from one value to another over a
 * number of ticks, and it discards itself once its {@link #life() life} tick is
 * reached, fading out over the last {@link #FADE_TICKS} ticks.
 *
 * <p>The length is evaluated per render frame ({@link #length(float)}), easing out so
 * it grows fast at first and settles softly at its target.
 */
public class OverlordQiEntity extends Entity implements GeoEntity {

    /** A beam-shaped qi. */
    public static final byte BEAM = 0;

    /** A spear-shaped qi. */
    public static final byte SPEAR = 1;

    /**
     * Synced so the client renderer reads the same kind, width, lengths, rotation and life as the
     * server. Nothing is ever saved, because shouldBeSaved returns false.
     */
    private static final EntityDataAccessor<Byte> KIND =
            SynchedEntityData.defineId(OverlordQiEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Float> WIDTH =
            SynchedEntityData.defineId(OverlordQiEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> LENGTH_FROM =
            SynchedEntityData.defineId(OverlordQiEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> LENGTH_TO =
            SynchedEntityData.defineId(OverlordQiEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> GROW_TICKS =
            SynchedEntityData.defineId(OverlordQiEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> LIFE =
            SynchedEntityData.defineId(OverlordQiEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Quaternionf> TURN =
            SynchedEntityData.defineId(OverlordQiEntity.class, EntityDataSerializers.QUATERNION);

    /** How many ticks the tail of a qi's life takes to fade out. */
    public static final int FADE_TICKS = 6;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public OverlordQiEntity(EntityType<? extends OverlordQiEntity> type, Level level) {
        super(type, level);
        // Pure visual; no collision with blocks.
        this.noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(KIND, BEAM).define(WIDTH, 1.0f).define(LENGTH_FROM, 1.0f)
                .define(LENGTH_TO, 1.0f)
                .define(GROW_TICKS, 0).define(LIFE, 20)
                .define(TURN, new Quaternionf());
    }

    /**
     * Fill the shape in, ideally before the qi enters the world.
     */
    public OverlordQiEntity shape(byte kind, float width, float lengthFrom, float lengthTo,
            int growTicks, Quaternionf turn, int life) {
        this.entityData.set(KIND, kind);
        this.entityData.set(WIDTH, width);
        this.entityData.set(LENGTH_FROM, lengthFrom);
        this.entityData.set(LENGTH_TO, lengthTo);
        // A negative grow time is clamped to zero, and then length() returns lengthTo at once.
        this.entityData.set(GROW_TICKS, Math.max(0, growTicks));
        // Stored as a copy, so changing the caller's quaternion afterwards leaves the shape
        // unchanged.
        this.entityData.set(TURN, new Quaternionf(turn));
        // life is an absolute tickCount, not a duration. A life of 20 discards the qi at its 20th
        // tick.
        this.entityData.set(LIFE, life);
        return this;
    }

    /**
     * Keep the existing shape and let it live for this many more ticks from now.
     */
    public void liveFor(int ticksToLive) {
        // For example, at tickCount 30, liveFor(10) sets life to 40, and the fade then runs from
        // tick 34 to tick 40.
        this.entityData.set(LIFE, this.tickCount + ticksToLive);
    }

    public byte kind() {
        return this.entityData.get(KIND);
    }

    /** Side to side. */
    public float width() {
        return this.entityData.get(WIDTH);
    }

    /** A copy of the shape's rotation. */
    public Quaternionf turn() {
        // Copied so callers can rotate the result without touching the synced value.
        return new Quaternionf((Quaternionfc) this.entityData.get(TURN));
    }

    /** The tick at which this shape is discarded. */
    public int life() {
        return this.entityData.get(LIFE);
    }

    /**
     * The current length, evaluated at the frame's own partial tick.
     */
    public float length(float partialTick) {
        int grow = this.entityData.get(GROW_TICKS);
        float from = this.entityData.get(LENGTH_FROM);
        float to = this.entityData.get(LENGTH_TO);
        if (grow <= 0) {
            return to;
        }
        // Clamped to 0..1, so the length holds at lengthTo after the grow time. With grow 10, from
        // 1, to 5 and tick 5, t is 0.5, the eased value is 0.75 and the length is 4.
        float t = Math.min(1.0f, Math.max(0.0f, (this.tickCount + partialTick) / grow));
        // Ease-out: fast at first, settling at the target length.
        return from + (to - from) * (1.0f - (1.0f - t) * (1.0f - t));
    }

    public float alpha(float partialTick) {
        // With life 20, alpha is 1 up to tick 14, 0.5 at tick 17 and 0 at tick 20.
        float left = life() - this.tickCount - partialTick;
        return Math.max(0.0f, Math.min(1.0f, left / (float) FADE_TICKS));
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server discards, so the removal reaches clients from there.
        if (!this.level().isClientSide && this.tickCount >= life()) {
            this.discard();
        }
    }

    /**
     * A qi's shape reaches far outside its hitbox. Cull on where it actually reaches.
     */
    @Override
    public AABB getBoundingBoxForCulling() {
        // Inflated on every side because the rotation can point the shape anywhere. Taking the
        // larger of the current and target lengths keeps a growing shape from being culled early.
        // The extra 1 is margin.
        double reach = Math.max(length(0.0f), this.entityData.get(LENGTH_TO)) + 1.0f;
        return getBoundingBox().inflate(reach);
    }

    // Transient; never written to the world file.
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
        // The distance is squared, so this renders out to 160 blocks.
        return distance < 160.0 * 160.0;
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
