package com.peldevex.mob;

import com.peldevex.client.WaterBallLights;
import com.peldevex.integration.epicfight.MurimGuardSkill;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Water ball projectile.
 *
 * <p>States: 0 charging at the owner's claw, 1 flying, 2-4 splashed on ground / wall / entity.
 * A splashed ball is removed after {@value #SPLASH_TICKS} ticks of splash.
 *
 * <p>Animations: {@code form} then a looping {@code fly} while charging, a looping {@code fly}
 * in flight, and three hold-forever splashes for ground / wall / entity.
 */
public final class WaterBallEntity extends ThrowableProjectile implements GeoEntity {

    /** State machine. */
    public static final byte CHARGING = 0;
    public static final byte FLYING = 1;
    public static final byte SPLASH_GROUND = 2;
    public static final byte SPLASH_WALL = 3;
    public static final byte SPLASH_ENTITY = 4;

    /** Ball radius at scale 1. */
    public static final double RADIUS = 0.3125;
    public static final float SPEED = 0.8F;
    /** Gravity per tick. */
    public static final double GRAVITY = 0.05;
    /**
     * Full horizontal push of the big ball. It is also the divisor in the vertical push.
     */
    static final double KNOCKBACK = 0.45;
    /** State 2-4 exists for exactly this long. */
    static final int SPLASH_TICKS = 21;
    /** Longest the ball may hang charging before it sprays where it stands. */
    static final int MAX_CHARGE_TICKS = 40;

    /** Claw offset from the owner's feet, in blocks. */
    static final double CLAW_UP = 1.31;
    static final double CLAW_FORWARD = 0.93;
    static final double CLAW_RIGHT = 0.45;
    /** Orbit radius of the smaller balls around the claw. */
    static final double ORBIT = 0.44;

    /** Crab king attack-damage multipliers: the big ball's hit, its blast, and the lesser balls' hit. */
    public static final float KING_HIT = 1.1F;
    public static final float KING_BLAST = 0.7F;
    public static final float KING_LESSER = 0.3F;
    /** Blast radius around the impact point. */
    public static final double BLAST = 4.5;

    private static final EntityDataAccessor<Byte> STATE =
            SynchedEntityData.defineId(WaterBallEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Float> SCALE =
            SynchedEntityData.defineId(WaterBallEntity.class, EntityDataSerializers.FLOAT);
    /** Yaw frozen when the ball splashes. */
    private static final EntityDataAccessor<Float> SPLASH_YAW =
            SynchedEntityData.defineId(WaterBallEntity.class, EntityDataSerializers.FLOAT);
    /** 0 = the big ball; higher slots orbit the claw. */
    private static final EntityDataAccessor<Integer> ORBIT_SLOT =
            SynchedEntityData.defineId(WaterBallEntity.class, EntityDataSerializers.INT);

    /** Forms while charging, then loops the flight animation. */
    private static final RawAnimation FORM = RawAnimation.begin().thenPlay("form").thenLoop("fly");
    private static final RawAnimation FLY = RawAnimation.begin().thenLoop("fly");
    /** Hold-forever — the entity vanishes at {@link #SPLASH_TICKS}. */
    private static final RawAnimation[] SPLASH = {
            RawAnimation.begin().thenPlayAndHold("splash_ground"),
            RawAnimation.begin().thenPlayAndHold("splash_wall"),
            RawAnimation.begin().thenPlayAndHold("splash_entity")
    };

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /** Ticks in the current state. */
    private int stateTicks;
    /** Armed launch velocity, applied once {@link #launchDelay} runs out. */
    @Nullable
    private Vec3 pendingVelocity;
    /**
     * Ticks left before the armed velocity is applied. It only counts down while charging.
     */
    private int launchDelay;
    /** Entity the splash sticks to after an entity hit. */
    @Nullable
    private Entity followed;
    /**
     * Position relative to the followed entity, kept so the splash moves with it.
     */
    private Vec3 followOffset = Vec3.ZERO;

    public WaterBallEntity(EntityType<? extends WaterBallEntity> type, Level level) {
        super(type, level);
    }

    /** Creates a charging ball held at the owner's claw; slot 0 is the big ball, higher slots orbit it. */
    public static WaterBallEntity charging(LivingEntity owner, float scale, int slot) {
        WaterBallEntity ball = new WaterBallEntity(MurimEntities.WATER_BALL.get(), owner.level());
        ball.setOwner(owner);
        ball.entityData.set(SCALE, scale);
        ball.entityData.set(ORBIT_SLOT, slot);
        // Must come before followClaw, which uses the scaled box height to centre the ball.
        ball.refreshDimensions();
        ball.followClaw(owner);
        return ball;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(STATE, CHARGING);
        builder.define(SCALE, 1.0F);
        builder.define(SPLASH_YAW, 0.0F);
        builder.define(ORBIT_SLOT, 0);
    }

    public byte state() {
        return entityData.get(STATE);
    }

    /** The scale is synced so clients resize the ball too. */
    public void setBallScale(float scale) {
        entityData.set(SCALE, scale);
    }

    public float ballScale() {
        return entityData.get(SCALE);
    }

    public float splashYaw() {
        return entityData.get(SPLASH_YAW);
    }

    /** Slot 0 is the big ball. */
    public boolean isBig() {
        return entityData.get(ORBIT_SLOT) == 0;
    }

    /** Orbit slot, kept for the entity's lifetime. */
    public int slot() {
        return entityData.get(ORBIT_SLOT);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (SCALE.equals(key)) {
            // Clients receive the scale here and resize the box to match.
            refreshDimensions();
        }
        if (STATE.equals(key)) {
            // Runs on both sides, so each side times the new state from 0.
            stateTicks = 0;
            // Splash effects run on the client.
            if (level().isClientSide && state() >= SPLASH_GROUND) {
                WaterBallLights.burst(this);
            }
        }
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // The box scales with the ball, so placement and hit tests use the scaled size.
        return super.getDimensions(pose).scale(ballScale());
    }

    @Override
    protected double getDefaultGravity() {
        return GRAVITY;
    }

    @Override
    public void tick() {
        stateTicks++;
        byte state = state();
        if (state == CHARGING) {
            // The ball hangs on the claw until launched.
            baseTick();
            Entity owner = getOwner();
            if (owner == null || !owner.isAlive()) {
                if (!level().isClientSide) {
                    // Only the server removes the ball; clients drop it when the removal syncs.
                    discard();
                }
                return;
            }
            followClaw(owner);
            // The countdown only runs while a launch is armed. A delay of 0 or 1 launches on the
            // first charging tick. Only the server sets the velocity and state; clients follow the
            // synced state.
            if (pendingVelocity != null && --launchDelay <= 0) {
                if (!level().isClientSide) {
                    setDeltaMovement(pendingVelocity);
                    hasImpulse = true;
                    pendingVelocity = null;
                    entityData.set(STATE, FLYING);
                }
            } else if (stateTicks > (owner instanceof CrabKingEntity ? 60 : MAX_CHARGE_TICKS) && !level().isClientSide) {
                // Never let a charge hang around forever — it sprays where it stands.
                splash(SPLASH_GROUND, getYRot(), null);
            }
            return;
        }
        if (state >= SPLASH_GROUND) {
            baseTick();
            setDeltaMovement(Vec3.ZERO);
            if (followed != null && followed.isAlive()) {
                setPos(followed.position().add(followOffset));
            }
            if (stateTicks >= SPLASH_TICKS && !level().isClientSide) {
                discard();
            }
            return;
        }
        super.tick();
        // Flight lifetime cap.
        if (!level().isClientSide && tickCount > 200) {
            discard();
        }
    }

    /** Holds the ball at the owner's claw; slots above 0 orbit around it. A crab king supplies its own point. */
    void followClaw(Entity owner) {
        if (owner instanceof CrabKingEntity king) {
            Vec3 at = king.orbPoint(entityData.get(ORBIT_SLOT), stateTicks);
            setPos(at.x, at.y - getBbHeight() / 2.0F, at.z);
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        float yaw = owner instanceof LivingEntity living ? living.yBodyRot : owner.getYRot();
        double rad = Math.toRadians(yaw);
        Vec3 forward = new Vec3(-Math.sin(rad), 0, Math.cos(rad));
        // Yaw 0 gives forward (0, 0, 1) and right (-1, 0, 0).
        Vec3 right = new Vec3(-forward.z, 0, forward.x);
        Vec3 claw = owner.position().add(0, CLAW_UP, 0)
                .add(forward.scale(CLAW_FORWARD)).add(right.scale(CLAW_RIGHT));
        int slot = entityData.get(ORBIT_SLOT);
        if (slot > 0) {
            // Each slot starts 90 degrees apart, offset by -70, and advances 18 degrees per tick,
            // so a full turn takes 20 ticks. The circle lies in the plane of the owner's right and
            // up axes.
            double a = Math.toRadians(slot * 90 - 70 + (owner.tickCount + stateTicks) * 18);
            claw = claw.add(right.scale(Math.cos(a) * ORBIT)).add(0, Math.sin(a) * ORBIT, 0);
        }
        // Lowered by half the box height so the ball's centre sits on the claw point.
        setPos(claw.x, claw.y - getBbHeight() / 2.0F, claw.z);
        setDeltaMovement(Vec3.ZERO);
    }

    /**
     * Arms a launch: the velocity is applied once {@code delayTicks} ticks have passed while charging.
     * Without a target the ball flies along the owner's facing, slightly upward.
     *
     * @param speed launch speed
     * @param yawSpreadDegrees direction offset so launches fan instead of stacking
     */
    public void launch(@Nullable LivingEntity target, float speed, float yawSpreadDegrees, int delayTicks) {
        Entity owner = getOwner();
        Vec3 from = position().add(0, getBbHeight() / 2.0F, 0);
        Vec3 velocity;
        if (target != null) {
            // Aims at 60% of the target's height, but never lower than the ball's own half height.
            Vec3 to = target.position().add(0, Math.max(target.getBbHeight() * 0.6, getBbHeight() / 2.0F), 0);
            velocity = aim(from, to, speed);
        } else {
            float yaw = owner != null ? owner.getYRot() : getYRot();
            // A pitch of -4 tilts the launch slightly upward.
            velocity = Vec3.directionFromRotation(-4.0F, yaw).scale(speed);
        }
        if (yawSpreadDegrees != 0.0F) {
            velocity = velocity.yRot((float) Math.toRadians(yawSpreadDegrees));
        }
        this.pendingVelocity = velocity;
        this.launchDelay = delayTicks;
    }

    /**
     * A lob with the exact horizontal speed, the vertical solved for this tick integrator
     * (drag 0.99, gravity {@link #GRAVITY}) so it arrives at {@code to}.
     */
    public static Vec3 aim(Vec3 from, Vec3 to, float speed) {
        double dx = to.x - from.x;
        double dz = to.z - from.z;
        double dy = to.y - from.y;
        double d = Math.sqrt(dx * dx + dz * dz);
        // With no horizontal distance there is no direction to scale and d would divide by zero,
        // so the ball drops straight down at the given speed.
        if (d < 1.0E-4) {
            return new Vec3(0, -speed, 0);
        }
        // Horizontal speed decays by 0.99 each tick, so after n ticks the ball has covered speed *
        // (1 - 0.99^n) / 0.01 blocks. Solving that for n gives the flight time. For example, speed
        // 0.8 over 16 blocks gives k = 0.8 and about 22.2 ticks.
        double k = 1.0 - 0.01 * d / speed;
        // At k of 0.05 or less, drag stops the ball short of the target, so a fixed 60-tick time
        // is used instead.
        double ticks = k > 0.05 ? Math.log(k) / Math.log(0.99) : 60.0;
        // Bisect the initial vy landing the tick integrator on dy.
        double low = -2.0;
        double high = 2.0;
        for (int i = 0; i < 40; i++) {
            double mid = (low + high) / 2.0;
            if (heightAfter(mid, ticks) < dy) {
                low = mid;
            } else {
                high = mid;
            }
        }
        return new Vec3(dx / d * speed, (low + high) / 2.0, dz / d * speed);
    }

    /**
     * Moves first, then applies drag and gravity. The fractional part of the last tick is added
     * linearly.
     */
    static double heightAfter(double vy, double ticks) {
        double y = 0;
        int whole = (int) ticks;
        for (int i = 0; i < whole; i++) {
            y += vy;
            vy = vy * 0.99 - GRAVITY;
        }
        return y + vy * (ticks - whole);
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        // Only a flying ball hits, and never the crabs.
        if (target instanceof WaterBallEntity || target instanceof CrabManEntity
                || target instanceof ArmoredCrabEntity
                || target instanceof CrabKingEntity || target instanceof CrabPincerEntity) {
            return false;
        }
        return state() == FLYING && super.canHitEntity(target);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        if (level().isClientSide || state() != FLYING) {
            return;
        }
        Entity target = result.getEntity();
        Vec3 dir = horizontalDirection();
        Entity owner = getOwner();
        boolean big = isBig();
        // A crab king's balls hit for a multiple of its attack damage.
        float damage = owner instanceof CrabKingEntity king
                ? (float) king.getAttributeValue(Attributes.ATTACK_DAMAGE) * (big ? KING_HIT : KING_LESSER)
                : (big ? 4.0F : 1.0F);
        target.hurt(damageSources().mobProjectile(this, owner instanceof LivingEntity living ? living : null), damage);
        // A parry cancels the slow and the push; a guard drops the slow and halves the push.
        boolean parried = target instanceof LivingEntity l && MurimGuardSkill.parriedThisTick(l);
        boolean guarded = target instanceof LivingEntity l && MurimGuardSkill.guardedThisTick(l);
        if (target instanceof LivingEntity living && !parried) {
            if (!guarded) {
                living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, big ? 60 : 40, 0), owner);
            }
            double resist = living.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
            // With no knockback resistance, an unguarded big ball pushes 0.45 and a lesser ball
            // 0.15. Resistance of 1 or more stops the push entirely.
            double push = (big ? KNOCKBACK : 0.15) * Math.max(0.0, 1.0 - resist)
                    * (guarded ? 0.5 : 1.0);
            if (push > 0) {
                // Lift scales with the push: 0.1 for an unguarded big ball, about 0.033 for a
                // lesser one.
                living.push(dir.x * push, 0.1 * push / KNOCKBACK, dir.z * push);
                // Marks the changed velocity so it is sent to clients.
                living.hurtMarked = true;
            }
        }
        target.clearFire();
        // Centre the splash on the target's torso, pulled back along the flight direction.
        double s = ballScale();
        // Torso height is 70% of the target's height, capped at 1.25 blocks above its feet.
        Vec3 centre = new Vec3(target.getX(),
                target.getY() + Math.min(1.25, target.getBbHeight() * 0.7), target.getZ())
                .subtract(dir.scale(0.59375 * s));
        splash(SPLASH_ENTITY, yawOf(dir), target);
        placeCentre(centre);
        kingBlast(centre, target);
        this.followed = target;
        // Taken after placeCentre so the offset keeps the re-centred position as the ball follows
        // the target.
        this.followOffset = position().subtract(target.position());
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        // Called before the state check, so the base block-hit handling also runs for a ball that
        // is not flying.
        super.onHitBlock(result);
        if (level().isClientSide || state() != FLYING) {
            return;
        }
        Direction face = result.getDirection();
        double r = RADIUS * ballScale();
        if (face == Direction.UP) {
            splash(SPLASH_GROUND, yawOf(horizontalDirection()), null);
            // Lifted one radius so the splash rests on the surface instead of sinking into it.
            placeCentre(result.getLocation().add(0, r, 0));
            kingBlast(result.getLocation(), null);
        } else {
            // The wall splash sits one radius off the wall, facing into it.
            Vec3 normal = face.getAxis().isHorizontal()
                    ? Vec3.atLowerCornerOf(face.getNormal())
                    : horizontalDirection().scale(-1);
            splash(SPLASH_WALL, yawOf(normal.scale(-1)), null);
            placeCentre(result.getLocation().add(normal.scale(r)));
            kingBlast(result.getLocation(), null);
        }
    }

    /** A crab king's big ball also damages, slows and pushes every other living entity within
     * {@link #BLAST} of the impact, other than the crab king, crab men and armored crabs. */
    private void kingBlast(Vec3 at, @Nullable Entity struck) {
        if (!(getOwner() instanceof CrabKingEntity king) || !isBig()
                || !(level() instanceof ServerLevel server)) {
            return;
        }
        float damage = (float) king.getAttributeValue(Attributes.ATTACK_DAMAGE) * KING_BLAST;
        for (LivingEntity victim : server.getEntitiesOfClass(LivingEntity.class,
                new AABB(at, at).inflate(BLAST),
                e -> e != struck && e.isAlive() && !(e instanceof CrabKingEntity)
                        && !(e instanceof CrabManEntity) && !(e instanceof ArmoredCrabEntity) && e.distanceToSqr(at) <= BLAST * BLAST)) {
            victim.invulnerableTime = 0; // an earlier hit's cooldown must not block the blast
            boolean hurt = victim.hurt(damageSources().mobProjectile(this, king), damage);
            victim.clearFire();
            // A parried foe takes no push and no slow; a guarded one no slow and half the push.
            if (hurt && !MurimGuardSkill.parriedThisTick(victim)) {
                boolean guarded = MurimGuardSkill.guardedThisTick(victim);
                if (!guarded) {
                    // Amplifier 1, which is slowness II, for 80 ticks.
                    victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 1), king);
                }
                Vec3 away = victim.position().subtract(at).multiply(1, 0, 1);
                // A victim standing on the impact point has no direction away from it, so it is
                // pushed along the ball's travel direction.
                if (away.lengthSqr() < 1.0E-4) {
                    away = horizontalDirection();
                } else {
                    away = away.normalize();
                }
                double push = 1.1 * Math.max(0.0, 1.0 - victim.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE))
                        * (guarded ? 0.5 : 1.0);
                victim.push(away.x * push, 0.35 * push, away.z * push);
                victim.hurtMarked = true;
            }
        }
        // These sounds play even when nothing is caught in the blast.
        server.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_SPLASH, SoundSource.HOSTILE, 3.0F, 0.5F);
        server.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.2F, 1.4F);
    }

    private void splash(byte state, float yaw, @Nullable Entity target) {
        entityData.set(SPLASH_YAW, yaw);
        entityData.set(STATE, state);
        stateTicks = 0; // the splash's own clock
        pendingVelocity = null;
        setDeltaMovement(Vec3.ZERO);
        setNoGravity(true); // the splash hangs in place
    }

    /** Re-centre the body so the centred burst mesh lands ON {@code centre}. */
    private void placeCentre(Vec3 centre) {
        setPos(centre.x, centre.y - getBbHeight() / 2.0F, centre.z);
    }

    private Vec3 horizontalDirection() {
        Vec3 v = getDeltaMovement().multiply(1, 0, 1);
        if (v.lengthSqr() < 1.0E-6) {
            // Without horizontal motion, as in a vertical drop, the ball's facing gives the
            // direction. This vector is never zero, so normalize always has a length to divide by.
            v = Vec3.directionFromRotation(0.0F, getYRot()).multiply(1, 0, 1);
        }
        return v.normalize();
    }

    /** Yaw (degrees) a horizontal travel vector points at — the splash jet's aim. */
    static float yawOf(Vec3 dir) {
        // Travel (0, 0, 1) gives 180 degrees; (1, 0, 0) gives -90.
        return (float) Math.toDegrees(Mth.atan2(-dir.x, -dir.z));
    }

    @Override
    public boolean shouldBeSaved() {
        // Balls are never written to disk, which is why the save and load methods are empty; a
        // ball in an unloading chunk is gone.
        return false;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "main", 0, state -> {
            byte s = state.getAnimatable().state();
            if (s >= SPLASH_GROUND) {
                // States 2-4 map to SPLASH indices 0-2; any higher state would index past the
                // array.
                return state.setAndContinue(SPLASH[s - SPLASH_GROUND]);
            }
            return state.setAndContinue(s == CHARGING ? FORM : FLY);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
