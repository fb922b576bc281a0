package com.peldevex.martial;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A raven familiar that hovers by its owner's shoulder and perches beside them once
 * they stand still. It can be {@link #sendTo sent} to a spot for a while, and the
 * server steps it a little closer to its target every tick. It is discarded as soon
 * as its owner is gone, dead, or in another level.
 */
public class RavenFamiliarEntity extends Entity implements GeoEntity {

    /**
     * Stored as a UUID and resolved each server tick. An empty value finds no owner, so the raven
     * is discarded on its first server tick.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.defineId(RavenFamiliarEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final EntityDataAccessor<Boolean> PERCHED =
            SynchedEntityData.defineId(RavenFamiliarEntity.class, EntityDataSerializers.BOOLEAN);

    private static final RawAnimation PERCH = RawAnimation.begin().thenLoop("animation.raven_familiar.perch");
    private static final RawAnimation FLY = RawAnimation.begin().thenLoop("animation.raven_familiar.fly");

    /** Ticks the owner must stand still before the raven lands instead of hovering. */
    static final int LAND_AFTER = 50;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /** Where it was sent, if it is on an errand rather than with its owner. */
    @Nullable
    private Vec3 sentTo;
    /**
     * Absolute tickCount at which the errand ends, including the 10 waiting ticks.
     */
    private int sentUntil;
    /**
     * Consecutive ticks the owner has stayed put on the ground. Any move or airborne tick resets
     * it to 0.
     */
    private int still;
    @Nullable
    private Vec3 ownerWas;

    public RavenFamiliarEntity(EntityType<? extends RavenFamiliarEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OWNER, Optional.empty()).define(PERCHED, false);
    }

    public RavenFamiliarEntity owner(UUID owner) {
        this.entityData.set(OWNER, Optional.of(owner));
        return this;
    }

    public Optional<UUID> ownerId() {
        return this.entityData.get(OWNER);
    }

    public boolean perched() {
        return this.entityData.get(PERCHED);
    }

    /** Resolved on the server. */
    @Nullable
    LivingEntity owner() {
        if (this.level() instanceof ServerLevel level) {
            UUID id = ownerId().orElse(null);
            if (id == null) {
                return null;
            }
            // The player list is checked first and can return a player in another level. tick()
            // then discards the raven because the levels differ.
            Player player = level.getServer().getPlayerList().getPlayer(id);
            if (player != null) {
                return player;
            }
            return level.getEntity(id) instanceof LivingEntity living ? living : null;
        }
        return null;
    }

    /**
     * Send the raven to fly to {@code at}, arriving in about {@code travelTicks}
     * ticks, and wait there briefly before returning to its owner.
     */
    public void sendTo(Vec3 at, int travelTicks) {
        this.sentTo = at;
        // For example, at tickCount 100 with travelTicks 20, sentUntil is 130. The raven aims to
        // arrive by tick 120 and waits until 130. Zero or negative travel counts as 1.
        this.sentUntil = this.tickCount + Math.max(1, travelTicks) + 10;
        this.entityData.set(PERCHED, false);
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.PARROT_FLY, SoundSource.NEUTRAL, 0.8f, 0.7f);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide) {
            return;
        }
        LivingEntity owner = owner();
        if (owner == null || !owner.isAlive() || owner.level() != this.level()) {
            // No owner to be with means no raven.
            discard();
            return;
        }
        boolean sent = this.sentTo != null && this.tickCount < this.sentUntil;
        boolean landing = false;
        Vec3 hold;
        double pace;
        if (sent) {
            // Fly just above the target, paced to arrive 10 ticks before the errand ends.
            hold = this.sentTo.add(0, 0.6, 0);
            // Remaining distance spread over the ticks left before the wait, never below 0.6 a
            // tick. The divisor is at least 1 once the wait has begun.
            pace = Math.max(0.6, position().distanceTo(hold) / Math.max(1, this.sentUntil - 10 - this.tickCount));
        } else {
            this.sentTo = null;
            Vec3 at = owner.position();
            // 0.0004 is 0.02 blocks squared, so tiny drift still counts as standing still.
            this.still = (this.ownerWas != null && this.ownerWas.distanceToSqr(at) < 0.0004 && owner.onGround())
                    ? this.still + 1 : 0;
            this.ownerWas = at;

            float yaw = owner.getYRot() * ((float) Math.PI / 180f);
            // right and ahead follow the owner's yaw. At yaw 0, ahead is +Z and right is -X.
            Vec3 right = new Vec3(-Math.cos(yaw), 0.0, -Math.sin(yaw));
            Vec3 ahead = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
            // It lands only on the 51st still tick. The landing spot is at foot level beside the
            // owner and a little ahead.
            if (this.still > LAND_AFTER) {
                hold = at.add(right.scale(1.3)).add(ahead.scale(0.4));
                landing = true;
            } else {
                double bob = Math.sin(this.tickCount * 0.12) * 0.15;
                hold = at.add(right.scale(0.95)).add(ahead.scale(-0.35))
                        .add(0, owner.getBbHeight() + 0.25 + bob, 0);
            }
            // Covers 30% of the gap each tick, at least 0.12, so it slows as it closes in.
            pace = Math.max(0.12, position().distanceTo(hold) * 0.3);
        }

        Vec3 to = hold.subtract(position());
        double dist = to.length();
        if (dist > 24.0) {
            // Too far to fly: jump there in a puff of feathers.
            RavenFx.feathers((ServerLevel) level(), hold, 8, 0.4);
            setPos(hold.x, hold.y, hold.z);
        } else if (dist > 0.01) {
            // The step is capped at the full distance, so it never overshoots.
            Vec3 step = to.scale(Math.min(1.0, pace / dist));
            setPos(getX() + step.x, getY() + step.y, getZ() + step.z);
            // Only turns when the horizontal step exceeds 0.05 blocks. Subtracting 90 converts the
            // atan2 angle into a yaw.
            if (step.horizontalDistanceSqr() > 0.0025) {
                setYRot((float) (Mth.atan2(step.z, step.x) * Mth.RAD_TO_DEG) - 90.0f);
            }
        }

        // Perched once it has reached its landing spot; it then faces the owner's way.
        boolean shoulder = landing && dist < 0.15;
        if (shoulder) {
            setYRot(owner.getYRot());
        }
        // Written only on change, to avoid resyncing the same value.
        if (shoulder != perched()) {
            this.entityData.set(PERCHED, shoulder);
        }
        if (!shoulder && this.random.nextInt(400) == 0) {
            RavenFx.feathers((ServerLevel) level(), position().add(0, 0.3, 0), 1, 0.1);
        }
        if (this.random.nextInt(900) == 0) {
            level().playSound(null, getX(), getY(), getZ(), SoundEvents.PARROT_AMBIENT, SoundSource.NEUTRAL,
                    0.5f, 0.45f);
        }
    }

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
        return distance < 64.0 * 64.0;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Switches between perch and fly with a 4-tick transition.
        controllers.add(new AnimationController<>(this, "main", 4,
                state -> state.setAndContinue(perched() ? PERCH : FLY)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
