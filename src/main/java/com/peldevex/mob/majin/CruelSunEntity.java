/*
 * A server-driven fireball with three exclusive modes chosen in tick. A burst (burstTicks above
 * zero) wins first, then held (flight below zero), then flying. hold must run before the first
 * server tick, or the null owner discards the sun at once. hurl keeps the owner set by hold, and
 * that owner decides which sun burst fires on landing. Size and fade reach clients as synced data,
 * and there tick only spawns flame and lava particles scaled by size.
 */
package com.peldevex.mob.majin;

import com.peldevex.martial.MajinFistArt;
import com.peldevex.mob.SonOfTheDemonEntity;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A burning sun that carries each phase of the Majin fist. {@link #hold}
 * parks it behind its owner and lets it grow; {@link #hurl} flies it along an
 * arc to a landing point and triggers a sun burst there; {@link #burst} pops it
 * in place. The entity itself deals no damage.
 */
public class CruelSunEntity extends Entity {

    /**
     * Synced to clients so the particle cloud follows the server's size; starts at 0.3.
     */
    private static final EntityDataAccessor<Float> SIZE =
            SynchedEntityData.defineId(CruelSunEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Synced opacity; starts at 1 and only the burst branch of tick lowers it.
     */
    private static final EntityDataAccessor<Float> FADE =
            SynchedEntityData.defineId(CruelSunEntity.class, EntityDataSerializers.FLOAT);

    // Burst — the sun pops in place.
    private int burstTicks = -1;
    /**
     * Ticks elapsed since burst was called; burstTicks stays at -1 until burst makes it positive.
     */
    private int bursting;
    /**
     * Size reached when the burst finishes.
     */
    private float burstTo;

    // Held — parked behind the owner, growing over time.
    private @Nullable LivingEntity owner;
    /**
     * Offsets from the owner's feet: up is added to Y, back is the horizontal distance behind the
     * owner's facing.
     */
    private double heldUp, heldBack;
    /**
     * Size is interpolated linearly from growFrom to growTo.
     */
    private float growFrom, growTo;
    /**
     * growTicks is the grow length, clamped to at least 1 so the division never hits zero; held
     * counts ticks since hold.
     */
    private int growTicks, held;

    // In flight toward a target.
    private @Nullable Vec3 from, to;
    /**
     * Peak height of the flight arc above the straight line from start to target.
     */
    private double arc;
    /**
     * flight is the total flight length in ticks, -1 while not thrown; flown counts ticks already
     * flown.
     */
    private int flight = -1, flown;
    /**
     * Passed unchanged to the sun burst on landing.
     */
    private double burstRadius;
    private float burstShare;

    public CruelSunEntity(EntityType<? extends CruelSunEntity> type, Level level) {
        super(type, level);
        // With no physics and no gravity, only setPos moves the sun.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(SIZE, 0.3f);
        builder.define(FADE, 1f);
    }

    public float size() { return this.entityData.get(SIZE); }
    public void setSize(float size) { this.entityData.set(SIZE, size); }
    /** 1 while whole, fading to 0 as a burst opens. */
    public float fade() { return this.entityData.get(FADE); }

    /**
     * The pop length is clamped to at least 1 tick; clearing flight and owner means a popped sun
     * never lands or triggers a sun burst.
     */
    public void burst(float pop, int ticks) {
        this.burstTo = pop;
        this.burstTicks = Math.max(1, ticks);
        this.bursting = 0;
        this.flight = -1;
        this.owner = null;
    }

    public void hold(LivingEntity owner, double up, double back, float size, int ticks) {
        this.owner = owner;
        this.heldUp = up;
        this.heldBack = back;
        // Grows from whatever size it has now, so a repeated hold continues from the current size.
        this.growFrom = this.size();
        this.growTo = size;
        this.growTicks = Math.max(1, ticks);
        this.held = 0;
        this.flight = -1;
        // Placed at once so it does not sit at its spawn spot until the next tick.
        follow();
    }

    public void hurl(Vec3 to, double arc, int ticks, double burstRadius, float burstShare) {
        // The arc starts at the current position, which is behind the owner if hold ran first.
        this.from = this.position();
        this.to = to;
        this.arc = arc;
        this.flight = Math.max(1, ticks);
        this.flown = 0;
        this.burstRadius = burstRadius;
        this.burstShare = burstShare;
    }

    /**
     * True only between hurl and the end of flight; hold and burst reset flight to -1.
     */
    public boolean thrown() { return this.flight > 0; }
    /** Where a hurl is heading, null if never hurled. */
    public @Nullable Vec3 target() { return this.to; }

    private void follow() {
        if (this.owner == null) return;
        // Yaw-only direction, flattened and normalised, then scaled by minus heldBack to land that
        // many blocks behind where the owner faces.
        Vec3 back = Vec3.directionFromRotation(0f, this.owner.getYRot())
                .multiply(1, 0, 1).normalize().scale(-this.heldBack);
        this.setPos(this.owner.getX() + back.x,
                this.owner.getY() + this.heldUp,
                this.owner.getZ() + back.z);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide) {
            float s = this.size();
            // One flame per half block of size, at least one: size 0.3 gives 1, size 3 gives 6,
            // scattered on a sphere of radius size/2.
            for (int i = 0; i < Math.max(1, (int) (s * 2f)); i++) {
                double a = this.random.nextDouble() * Math.PI * 2;
                double b = this.random.nextDouble() * Math.PI;
                double r = s * 0.5;
                this.level().addParticle(ParticleTypes.FLAME,
                        this.getX() + Math.cos(a) * Math.sin(b) * r,
                        this.getY() + Math.cos(b) * r,
                        this.getZ() + Math.sin(a) * Math.sin(b) * r,
                        0, 0.02, 0);
            }
            if (this.random.nextInt(3) == 0) {
                this.level().addParticle(ParticleTypes.LAVA,
                        this.getX(), this.getY(), this.getZ(), 0, 0, 0);
            }
            return;
        }
        // The cast holds because the client side returned above.
        ServerLevel sl = (ServerLevel) this.level();

        if (this.burstTicks > 0) {
            this.bursting++;
            float progress = Math.min(1f, (float) this.bursting / this.burstTicks);
            // Ease-out growth: with burstTicks 4, tick 2 gives progress 0.5, size 0.75 of burstTo
            // and fade 0.75; tick 4 reaches full size and discards.
            this.setSize(this.burstTo * (1f - (1f - progress) * (1f - progress)));
            this.entityData.set(FADE, 1f - progress * progress);
            if (progress >= 1f) this.discard();
            return;
        }

        // A sun that was never given an owner by hold ends up here and is discarded.
        if (this.flight < 0) {
            // Held behind the owner: grows toward its target size; discarded
            // once the owner is gone or dead.
            if (this.owner == null || !this.owner.isAlive()) {
                this.discard();
                return;
            }
            this.held++;
            // With growFrom 0.3, growTo 3 and growTicks 20, size is 1.65 after 10 ticks and stays
            // at 3 from tick 20 on.
            this.setSize(this.growFrom + (this.growTo - this.growFrom)
                    * Math.min(1f, (float) this.held / this.growTicks));
            follow();
            if (this.tickCount % 10 == 0) {
                sl.playSound(null, this.getX(), this.getY(), this.getZ(),
                        SoundEvents.BLAZE_BURN, SoundSource.HOSTILE, 2f, 0.5f);
            }
            // Hard cap of 1200 ticks, counted from spawn rather than from hold.
            if (this.tickCount > 20 * 60) this.discard();
            return;
        }

        // In flight: rides an arc to the landing point, then bursts.
        this.flown++;
        double k = Math.min(1.0, (double) this.flown / this.flight);
        // The bump arc*4*k*(1-k) is 0 at both ends and equals arc at k 0.5; with arc 6, k 0.25
        // lifts the sun by 4.5.
        Vec3 at = this.from.lerp(this.to, k).add(0, this.arc * 4 * k * (1 - k), 0);
        this.setPos(at.x, at.y, at.z);
        if (this.tickCount % 4 == 0) {
            sl.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 1.5f, 0.6f);
        }
        if (k >= 1.0) {
            // The owner's type picks the burst; a dead player or a null owner gets none, and the
            // sun is discarded either way.
            if (this.owner instanceof SonOfTheDemonEntity demon) {
                MajinFist.sunBurst(demon, sl, this.to, this.burstRadius, this.burstShare, this.size());
            } else if (this.owner instanceof ServerPlayer player && player.isAlive()) {
                MajinFistArt.sunBurst(player, sl, this.to, this.burstRadius, this.burstShare, this.size());
            }
            this.discard();
        }
    }

    @Override
    public boolean isPickable() { return false; }

    /**
     * Renders out to 256 blocks.
     */
    @Override
    public boolean shouldRenderAtSqrDistance(double dist) { return dist < 256.0 * 256.0; }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { }

    /**
     * Never written to disk, so the sun vanishes on unload; the empty save methods match this.
     */
    @Override
    public boolean shouldBeSaved() { return false; }
}
