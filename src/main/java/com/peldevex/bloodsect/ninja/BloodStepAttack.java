/*
 * Runs a ninja's straight-line lunge strike: start validates the target and fixes a horizontal
 * direction, then tick, called once per game tick, waits out the wind-up and moves the ninja in
 * short collision-checked sub-steps during the dash window. Each travelled segment goes to
 * cutAlong for damage. The animation age read from the ninja drives every phase, so the attack
 * only advances while the cloud-step clip is playing. Per-dash state (attempted victims, hit
 * count, heal flag, blocked flag) is cleared in start, and reset also clears the cooldown.
 */
package com.peldevex.bloodsect.ninja;

import com.peldevex.bloodsect.BloodSect;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class BloodStepAttack {
    /**
     * Age at which the lunge is committed; before it the strike is still cancelled by a target
     * change. Same value as DaoAttackMotion.WINDUP.
     */
    static final int WINDUP = 10;
    /**
     * Number of ticks the ninja is moved; with DISTANCE 5 each tick covers 1.25 blocks in five
     * 0.25-block sub-steps.
     */
    static final int DASH_TICKS = 4;
    /**
     * Cooldown in game ticks, counted from the start of a strike whether or not it connects.
     */
    static final int COOLDOWN = 110;
    static final int MAX_TARGETS = 4;
    static final double DISTANCE = 5;
    private static final ResourceKey<DamageType> DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("peldevex", "dao_cut"));

    private final BloodNinja ninja;
    /**
     * UUIDs already given a damage attempt this dash, so a victim swept by several sub-steps is
     * struck at most once.
     */
    private final Set<UUID> attempted = new HashSet<>();
    private LivingEntity target;
    private Vec3 direction = Vec3.ZERO;
    /**
     * Game time before which start refuses a new strike; reset sets it to 0.
     */
    private long readyAt;
    /**
     * Dash ticks spent so far; also limits the sweep sound to the first one.
     */
    private int movementTicks;
    private int hits;
    /**
     * Set once the path is obstructed; the rest of the dash then stays in place.
     */
    private boolean blocked;
    /**
     * Whether this dash has already healed the ninja.
     */
    private boolean drained;

    BloodStepAttack(BloodNinja ninja) {
        this.ninja = ninja;
    }

    boolean start(LivingEntity target) {
        Level world = ninja.level();
        double distance = ninja.distanceToSqr(target);
        // Squared distance 36 limits range to 6 blocks; the target must also be within 1.25 blocks
        // vertically and visible, and the ninja grounded, out of water and holding
        // BloodSect.BLOOD_DAO.
        if (ninja.isDaoAttacking() || world.getGameTime() < readyAt || !ninja.onGround()
                || ninja.isInWaterOrBubble() || !ninja.getMainHandItem().is(BloodSect.BLOOD_DAO.get())
                || !ninja.canAttack(target) || !target.isAlive() || distance > 36
                || Math.abs(target.getY() - ninja.getY()) > 1.25 || !ninja.hasLineOfSight(target)) {
            return false;
        }
        // Turn-then-lunge: the path commits to the target's position when the strike
        // starts, on the horizontal plane only.
        Vec3 delta = target.position().subtract(ninja.position()).multiply(1, 0, 1);
        // Under 0.1 blocks of horizontal offset there is no usable direction, so the strike is
        // refused before any state changes.
        if (delta.lengthSqr() < 0.01) {
            return false;
        }
        this.direction = delta.normalize();
        this.target = target;
        attempted.clear();
        movementTicks = 0;
        hits = 0;
        drained = false;
        blocked = false;
        // The cooldown starts here, so a strike aborted later still costs the full 110 ticks.
        readyAt = world.getGameTime() + COOLDOWN;
        // Yaw follows the atan2(-x, z) convention: direction (0, 0, 1) gives 0°, (1, 0, 0) gives
        // -90°.
        float yaw = (float) Math.toDegrees(Math.atan2(-direction.x, direction.z));
        ninja.beginDaoAnimation(yaw);
        ninja.getNavigation().stop();
        ninja.playSound(SoundEvents.ARMOR_EQUIP_LEATHER.value(), 0.65F, 0.65F);
        return true;
    }

    void tick() {
        if (target == null) {
            return;
        }
        // Only the cloud-step variant belongs to this attack; drop the target if
        // anything else is playing.
        if (ninja.getDaoAttackVariant() != DaoAttackMotion.CLOUD_STEP) {
            target = null;
            return;
        }
        float age = ninja.getDaoAttackAge(0);
        // Before WINDUP the strike is dropped if the ninja switched targets or the target became
        // invalid; after that the dash runs regardless of the target.
        if (!ninja.isAlive() || ninja.isRemoved() || !ninja.getMainHandItem().is(BloodSect.BLOOD_DAO.get())
                || age < WINDUP && (ninja.getTarget() != target || !target.isAlive() || !ninja.canAttack(target))) {
            resetAnimation();
            return;
        }
        // Clip finished: only the target is forgotten; endDaoAnimation is not called on this path.
        if (age >= DaoAttackMotion.DURATION) {
            target = null;
            return;
        }
        ninja.getNavigation().stop();
        // Movement happens only in the window [WINDUP, DASH_END); navigation is still stopped
        // during wind-up and glide so pathfinding cannot drag the ninja.
        if (age < WINDUP || age >= DaoAttackMotion.DASH_END || blocked) {
            return;
        }
        if (movementTicks == 0) {
            ninja.playSound(
                    net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_SWEEP,
                    0.95F,
                    0.62F);
        }
        // Post-increment: the counter is 0 to 3 on moving ticks, so at most DASH_TICKS ticks move
        // even if the age window lasts longer.
        if (movementTicks++ >= DASH_TICKS) {
            return;
        }
        // A full-stride bounding box jumps far enough to skip a one-block wall, and
        // manual entity movement bypasses navigation/pathfinding penalties. Travel in
        // small sub-steps and stop at the first invalid world/boundary/guard-leash/block
        // collision instead of charging blindly against geometry.
        for (int step = 0; step < 5; step++) {
            Vec3 before = ninja.position();
            // 5 / 4 / 5 = 0.25 blocks per sub-step.
            Vec3 stride = direction.scale(DISTANCE / DASH_TICKS / 5);
            AABB next = ninja.getBoundingBox().move(stride);
            Vec3 destination = before.add(stride);
            // Thin slab from 0.22 below to 0.01 above the next box's base, inset 0.04 on each
            // side; it must touch a block collision, so the dash halts at a ledge instead of
            // running off it.
            AABB feet = new AABB(next.minX + 0.04, next.minY - 0.22, next.minZ + 0.04,
                    next.maxX - 0.04, next.minY + 0.01, next.maxZ - 0.04);
            // 784 is 28 squared: each destination must stay within 28 blocks of the guard post's
            // bottom centre.
            if (!ninja.level().hasChunkAt(BlockPos.containing(destination))
                    || !ninja.level().getWorldBorder().isWithinBounds(next)
                    || destination.distanceToSqr(ninja.getGuardPost().getBottomCenter()) > 784.0
                    || !ninja.level().noCollision(ninja, next)
                    || !ninja.level().getBlockCollisions(ninja, feet).iterator().hasNext()
                    || ninja.level().containsAnyLiquid(next)) {
                blocked = true;
                break;
            }
            ninja.move(MoverType.SELF, stride);
            Vec3 after = ninja.position();
            // Movement under 0.0001 blocks means move() was fully stopped.
            if (after.distanceToSqr(before) < 1.0E-8) {
                blocked = true;
                break;
            }
            // Hits are resolved on the ground actually covered, before the partial-move check
            // below.
            cutAlong(before, after);
            // Forces an entity-motion packet for the server-driven dash.
            ninja.hasImpulse = true;
            // A displacement more than about 0.003 blocks off the intended stride means move()
            // clipped it; the partial step still cut, but the dash ends.
            if (after.subtract(before).distanceToSqr(stride) > 1.0E-5) {
                blocked = true;
                break;
            }
        }
    }

    /** Hits living entities along the dash segment just travelled. */
    private void cutAlong(Vec3 from, Vec3 to) {
        // hits counts successful damage across the whole dash, capping it at MAX_TARGETS victims.
        if (hits >= MAX_TARGETS) {
            return;
        }
        // Swept volume covering the segment from the feet up to head height.
        AABB sweep = new AABB(from.x, from.y + 0.15, from.z, to.x, to.y + 1.75, to.z)
                .inflate(0.65, 0, 0.65);
        // Broad phase: candidates exclude the ninja itself, other BloodNinja, allies and anything
        // already attempted.
        List<LivingEntity> victims = ninja.level()
                .getEntitiesOfClass(LivingEntity.class, sweep,
                        e -> e != ninja && !(e instanceof BloodNinja) && e.isAlive()
                                && !ninja.isAlliedTo(e) && ninja.canAttack(e)
                                && !attempted.contains(e.getUUID()));
        // Nearest to the segment start first, so when the cap is reached the closest victims are
        // the ones struck.
        victims.sort(Comparator.comparingDouble(e -> e.position().distanceToSqr(from)));
        Holder.Reference<DamageType> damageType = ninja.level().registryAccess()
                .registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(DAMAGE);

        for (LivingEntity victim : victims) {
            if (hits >= MAX_TARGETS) {
                break;
            }
            // Narrow phase: a segment 0.9 blocks above the feet must start inside or pass through
            // the victim's box, enlarged 0.55 sideways and 0.4 vertically.
            Vec3 low = from.add(0, 0.9, 0);
            Vec3 high = to.add(0, 0.9, 0);
            AABB targetBox = victim.getBoundingBox().inflate(0.55, 0.4, 0.55);
            if (!targetBox.contains(low) && targetBox.clip(low, high).isEmpty()
                    || !ninja.hasLineOfSight(victim)) {
                continue;
            }
            // Recorded before hurt so a rejected hit is not retried on later sub-steps.
            attempted.add(victim.getUUID());
            float before = victim.getHealth();
            // 1.5 times attack damage, e.g. 6 attack damage deals 9.
            float damage = (float) ninja.getAttributeValue(Attributes.ATTACK_DAMAGE) * 1.5f;
            boolean hurt = victim.hurt(new DamageSource(damageType, ninja), damage);
            // Only a hit that actually lowered the victim's health counts.
            if (!hurt || victim.getHealth() >= before) {
                continue;
            }
            hits++;
            ninja.setLastHurtMob(victim);
            // Only the first successful hit of a dash heals the ninja.
            if (!drained) {
                drained = true;
                float oldHealth = ninja.getHealth();
                // Heals 15% of max health, e.g. 6 on a 40-health ninja; the entity event is
                // broadcast only if health actually rose.
                ninja.heal(ninja.getMaxHealth() * 0.15f);
                if (ninja.getHealth() > oldHealth) {
                    ninja.level().broadcastEntityEvent(ninja, (byte) 78);
                }
            }
        }
    }

    /**
     * Cancels the strike and its animation but keeps readyAt, so the cooldown still applies.
     */
    private void resetAnimation() {
        target = null;
        ninja.endDaoAnimation();
    }

    /**
     * Full reset: cancels the animation and clears the cooldown and victim set, allowing an
     * immediate new start.
     */
    void reset() {
        target = null;
        readyAt = 0;
        attempted.clear();
        ninja.endDaoAnimation();
    }
}
