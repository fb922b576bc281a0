package com.peldevex.martial;

import com.peldevex.client.RavenFxClient;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A passive, non-physical gate entity: a pit, a sky gate or a door.
 *
 * The shape is synced data (kind, radius, facing and the tick at which it dies). It opens over
 * {@link #OPEN_TICKS}, closes over {@link #CLOSE_TICKS} before its life runs out, is never saved
 * and cannot be picked or attacked.
 */
public class RavenGateEntity extends Entity implements GeoEntity {

    /** {@link #kind()}: a pit. */
    public static final byte PIT = 0;
    /** {@link #kind()}: a sky gate. */
    public static final byte SKY = 1;
    /** {@link #kind()}: a door. */
    public static final byte DOOR = 2;

    /** Ticks the gate takes to open fully after spawning. */
    public static final int OPEN_TICKS = 5;
    /** Ticks the gate takes to close fully at the end of its life. */
    public static final int CLOSE_TICKS = 6;

    /**
     * These four values are synced so the client can draw the gate from them; shape() and
     * liveFor() are the only setters.
     */
    private static final EntityDataAccessor<Byte> KIND =
            SynchedEntityData.defineId(RavenGateEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Float> SIZE =
            SynchedEntityData.defineId(RavenGateEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> FACING =
            SynchedEntityData.defineId(RavenGateEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> LIFE =
            SynchedEntityData.defineId(RavenGateEntity.class, EntityDataSerializers.INT);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public RavenGateEntity(EntityType<? extends RavenGateEntity> type, Level level) {
        super(type, level);
        // No physics: the gate neither collides nor gets moved by blocks.
        this.noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Until shape() is called, the gate is a pit of radius 1 that is discarded at tick 20.
        builder.define(KIND, PIT).define(SIZE, 1.0f).define(FACING, 0.0f).define(LIFE, 20);
    }

    /**
     * Configures a gate once after spawning. {@code life} is the tick count at which the gate
     * is discarded.
     */
    public RavenGateEntity shape(byte kind, float radius, float facing, int life) {
        this.entityData.set(KIND, kind);
        this.entityData.set(SIZE, radius);
        this.entityData.set(FACING, facing);
        // LIFE is an absolute tickCount, not a duration: shape(..., 40) called at tick 10 leaves
        // 30 ticks.
        this.entityData.set(LIFE, life);
        return this;
    }

    /** Re-times the gate to end {@code ticks} from now. */
    public void liveFor(int ticks) {
        // Turns a duration into an absolute tick: at tick 30, liveFor(10) sets LIFE to 40.
        this.entityData.set(LIFE, this.tickCount + ticks);
    }

    public byte kind() {
        return this.entityData.get(KIND);
    }

    /** Radius of the gate. */
    public float size() {
        return this.entityData.get(SIZE);
    }

    public float facing() {
        return this.entityData.get(FACING);
    }

    public int life() {
        return this.entityData.get(LIFE);
    }

    /**
     * How open the gate is at {@code partialTick}: 0 when closed, 1 when fully open. Rises over
     * {@link #OPEN_TICKS}, falls over the last {@link #CLOSE_TICKS} of its life, eased out.
     */
    public float openness(float partialTick) {
        float t = this.tickCount + partialTick;
        // Goes negative once the life has passed; fade clamps it to 0.
        float until = this.life() - t;
        float rise = Math.min(1.0f, t / (float) OPEN_TICKS);
        float fade = Math.min(1.0f, Math.max(0.0f, until / (float) CLOSE_TICKS));
        // The smaller of the opening and closing envelopes, then an ease-out curve.
        float k = Math.min(rise, fade);
        // Example with life 20: at t = 2.5, rise is 0.5 and the result is 0.75; at t = 17, fade is
        // 0.5, also 0.75. With life under OPEN_TICKS + CLOSE_TICKS the envelopes overlap and the
        // gate never fully opens.
        return 1.0f - (1.0f - k) * (1.0f - k);
    }

    /** Spin angle at {@code partialTick}, advancing 6 per tick. */
    public float spin(float partialTick) {
        // Not wrapped; grows without bound with tickCount.
        return (this.tickCount + partialTick) * 6.0f;
    }

    @Override
    public void tick() {
        super.tick();
        // The client only runs effects; discarding is left to the server.
        if (this.level().isClientSide) {
            RavenFxClient.gateTick(this);
            return;
        }
        // Uses >= so a life already in the past, as from liveFor(0), discards on the next server
        // tick.
        if (this.tickCount >= this.life()) {
            this.discard();
        }
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // Culling box scaled with the gate's radius.
        return this.getBoundingBox().inflate(this.size() * 1.6 + 1.0);
    }

    @Override
    public boolean shouldBeSaved() {
        // Never saved, so a gate does not survive unloading, and the save hooks below stay empty.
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
        // Renders out to 128 blocks.
        return distanceSqr < 128.0 * 128.0;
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
