/*
 * Runs one melee swing of the held blade for a BloodNinja. start checks readiness, footing, the
 * held item, range and sight, then fixes a flat heading and begins the synced M1 animation. The
 * server tick then plays a sweep sound at age 5 and makes a single damage attempt at age 8. The
 * target, heading and the released and attempted flags live only for one swing. readyAt stops the
 * next start until 23 game ticks after this one began.
 */
package com.peldevex.bloodsect.ninja;

import com.peldevex.bloodsect.BloodSect;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

final class BloodDaoM1Attack {
    /**
     * Ages are ticks into the animation. COOLDOWN counts from start, not from the end of the
     * animation.
     */
    private static final int RELEASE = 5, IMPACT = 8, COOLDOWN = 23;
    /**
     * Reach is compared squared. ARC_COS lets the impact land only while the target stays within
     * 55 degrees of the heading fixed at start.
     */
    private static final double REACH = 2.5, ARC_COS = Math.cos(Math.toRadians(55));

    private final BloodNinja ninja;
    private LivingEntity target;
    private Vec3 direction = Vec3.ZERO;
    private long readyAt;
    private boolean released;
    private boolean attempted;

    BloodDaoM1Attack(BloodNinja ninja) { this.ninja = ninja; }

    boolean start(LivingEntity target) {
        if (ninja.isDaoAttacking() || ninja.level().getGameTime() < readyAt || !ninja.onGround()
                || ninja.isInWaterOrBubble() || !ninja.getMainHandItem().is(BloodSect.BLOOD_DAO.get()) || !canHit(target)
                || !ninja.hasLineOfSight(target)) return false;
        // Uses the horizontal offset only, so a height difference does not tilt the heading.
        // Targets closer than 0.1 blocks give no usable direction.
        Vec3 v = target.position().subtract(ninja.position()).multiply(1, 0, 1);
        if (v.lengthSqr() < 0.01D) return false;
        direction = v.normalize();
        this.target = target;
        released = attempted = false;
        readyAt = ninja.level().getGameTime() + COOLDOWN;
        // atan2(-x, z) turns the direction into entity yaw. For example, direction (0, 0, 1) gives
        // 0 degrees and (-1, 0, 0) gives 90.
        float yaw = (float)Math.toDegrees(Math.atan2(-direction.x, direction.z));
        ninja.beginDaoAnimation(yaw, DaoAttackMotion.M1);
        ninja.getNavigation().stop();
        ninja.playSound(SoundEvents.ARMOR_EQUIP_LEATHER.value(), 0.30f, 0.85f);
        return true;
    }

    void tick() {
        if (target == null) return;
        // Another attack kind has replaced the animation, so this swing drops its target without
        // ending that animation.
        if (ninja.getDaoAttackVariant() != DaoAttackMotion.M1) { target = null; return; }
        float age = ninja.getDaoAttackAge(0f);
        // Before release, losing or changing the target cancels the swing and clears the synced
        // start tick. After release the swing plays out even if the target is lost.
        if (!ninja.isAlive() || ninja.isRemoved() || !ninja.getMainHandItem().is(BloodSect.BLOOD_DAO.get())
                || (!released && (ninja.getTarget() != target || !target.isAlive() || !ninja.canAttack(target)))) {
            target = null;
            ninja.endDaoAnimation();
            return;
        }
        // The animation has finished. The start tick is left as is, because isDaoAttacking turns
        // false from the age alone.
        if (age >= DaoAttackMotion.duration(DaoAttackMotion.M1)) {
            target = null;
            return;
        }
        ninja.getNavigation().stop();
        if (age >= RELEASE && !released) {
            released = true;
            ninja.playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 0.8f, 0.75f);
        }
        // attempted makes the damage check run once, although ticks keep arriving after IMPACT.
        if (age < IMPACT || attempted) return;
        attempted = true;
        Vec3 v = target.position().subtract(ninja.position()).multiply(1, 0, 1);
        // Re-checks at impact, so a target that moved out of reach, height, sight or the 55-degree
        // arc is missed. A target almost on top of the ninja skips the arc test.
        if (!canHit(target) || ninja.getTarget() != target || !ninja.hasLineOfSight(target)
                || (v.lengthSqr() > 0.01D && direction.dot(v.normalize()) < ARC_COS)) return;
        float before = target.getHealth();
        boolean hit = target.hurt(ninja.damageSources().mobAttack(ninja),
                (float)ninja.getAttributeValue(Attributes.ATTACK_DAMAGE));
        // Sound and particles need health to actually drop, so a hit that deals no damage stays
        // silent.
        if (hit && target.getHealth() < before) {
            ninja.playSound(SoundEvents.PLAYER_ATTACK_STRONG, 0.7f, 0.72f);
            ((ServerLevel)ninja.level()).sendParticles(BloodSect.BLOOD_DROPLET.get(), target.getX() - direction.x * .2,
                    target.getY() + target.getBbHeight() * .6, target.getZ() - direction.z * .2, 15, .14, .18, .14, .12);
        }
    }

    /**
     * Excludes every BloodNinja, soldiers included as a subclass, and allies. The candidate must
     * be within 2.5 blocks and within 1.25 blocks of height.
     */
    private boolean canHit(LivingEntity candidate) {
        return candidate.isAlive() && !(candidate instanceof BloodNinja) && !ninja.isAlliedTo(candidate)
                && ninja.canAttack(candidate) && ninja.distanceToSqr(candidate) <= REACH * REACH
                && Math.abs(candidate.getY() - ninja.getY()) <= 1.25;
    }

    /**
     * Clears the cooldown so a freshly loaded ninja can swing at once. The flags are reset by the
     * next start.
     */
    void reset() { target = null; readyAt = 0L; }
}
