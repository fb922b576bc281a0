/*
 * A needle projectile that flies straight along its own facing at a fixed speed, with no gravity
 * or physics. throwFan spawns a spread of needles on the server, each carrying a share of the
 * thrower's attack damage. Each server tick sweeps the next step, stops at the first solid block
 * and strikes the nearest living entity crossing that path. The needle is discarded on a hit, on a
 * wall, or once its range or 20 ticks run out. Clients move it themselves, snapping only to
 * distant server positions, and needles are never saved.
 */
package com.peldevex.mob;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class FlyingNeedleEntity extends Projectile {
    public static final double SPEED = 1.8;
    public static final double RANGE = 16.0;
    /**
     * With 10 attack damage, each needle deals 4.
     */
    public static final float DAMAGE_SHARE = 0.4f;

    private double travelled;
    private float damage;

    public FlyingNeedleEntity(EntityType<? extends FlyingNeedleEntity> type, Level level) {
        super(type, level);
        // Movement is done by setPos in tick, not by physics.
        this.noPhysics = true;
    }

    /** Throws {@code count} needles spread evenly across {@code spreadDegrees} of yaw, pitched by {@code pitchOffset}. */
    public static void throwFan(LivingEntity thrower, int count, float spreadDegrees, float pitchOffset) {
        if (thrower.level().isClientSide) return;
        float damage = (float) thrower.getAttributeValue(Attributes.ATTACK_DAMAGE) * DAMAGE_SHARE;
        // Clamped at 90, which is straight down; there is no upward clamp.
        float pitch = Math.min(90.0f, thrower.getXRot() + pitchOffset);
        for (int i = 0; i < count; i++) {
            // With count 3 and 30 degrees of spread, the offsets are -15, 0 and +15. The count ==
            // 1 case avoids dividing by zero.
            float yaw = thrower.getYRot() + (count == 1 ? 0.0f
                    : spreadDegrees * ((float) i / (count - 1) - 0.5f));
            FlyingNeedleEntity needle = new FlyingNeedleEntity(MurimEntities.FLYING_NEEDLE.get(),
                    thrower.level());
            needle.setOwner(thrower);
            needle.damage = damage;
            Vec3 direction = Vec3.directionFromRotation(pitch, yaw);
            // Starts 0.3 below the eyes and half a block forward.
            Vec3 from = thrower.getEyePosition().add(0, -0.3, 0).add(direction.scale(0.5));
            needle.moveTo(from.x, from.y, from.z, yaw, pitch);
            needle.setDeltaMovement(direction.scale(SPEED));
            thrower.level().addFreshEntity(needle);
        }
    }

    public Vec3 heading() {
        return Vec3.directionFromRotation(getXRot(), getYRot());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 from = position();
        // Motion comes from the rotation, not from the delta movement.
        Vec3 motion = heading().scale(SPEED);
        Vec3 to = from.add(motion);
        // Clients advance without collision checks; only the server decides hits.
        if (level().isClientSide) {
            setPos(to);
            return;
        }
        // stop at the first block with a collision shape
        HitResult wall = level().clip(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (wall.getType() == HitResult.Type.BLOCK) {
            // Shortening the segment to the wall keeps entities behind it from being hit.
            to = wall.getLocation();
        }
        // the nearest living thing along the segment
        LivingEntity hit = null;
        double nearest = Double.MAX_VALUE;
        for (Entity candidate : level().getEntities(this,
                new AABB(from, to).inflate(0.3), this::canHitEntity)) {
            if (!(candidate instanceof LivingEntity living)) continue;
            // Boxes are grown by 0.15 so thin targets are easier to hit. The squared distance to
            // the clip point picks the closest one.
            Optional<Vec3> clip = living.getBoundingBox().inflate(0.15).clip(from, to);
            if (clip.isEmpty()) continue;
            double d = clip.get().distanceToSqr(from);
            if (d < nearest) {
                nearest = d;
                hit = living;
            }
        }
        if (hit != null) {
            strike(hit);
            discard();
            return;
        }
        // Checked after entities, so a target standing in front of the wall is struck first.
        if (wall.getType() == HitResult.Type.BLOCK) {
            discard();
            return;
        }
        setPos(to);
        travelled += SPEED;
        // At 1.8 per tick, travelled reaches 16.2 on the ninth move, so range normally ends the
        // needle before the tick cap does.
        if (travelled >= RANGE || tickCount > 20) discard();
    }

    @Override
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        // Server positions apply only when more than 3 blocks off (9 squared); otherwise the
        // client's own movement stands.
        if (this.position().distanceToSqr(x, y, z) > 9.0) {
            setPos(x, y, z);
        }
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        // Excludes the owner and anything riding the same vehicle as the owner.
        return target.isAlive() && target != getOwner() && target.isPickable()
                && !target.isSpectator()
                && (getOwner() == null || !target.isPassengerOfSameVehicle(getOwner()));
    }

    private void strike(LivingEntity target) {
        Entity owner = getOwner();
        // Clearing the hurt cooldown lets every needle of a fan land in the same tick.
        target.invulnerableTime = 0;
        target.hurt(damageSources().mobProjectile(this, owner instanceof LivingEntity living
                ? living : null), damage);
    }

    @Override
    public boolean shouldBeSaved() {
        // Needles are never written to chunk data, so they vanish on unload.
        return false;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }
}
