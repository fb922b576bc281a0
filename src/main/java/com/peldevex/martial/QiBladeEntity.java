package com.peldevex.martial;

import com.peldevex.integration.epicfight.MurimGuardSkill;
import com.peldevex.mob.MurimEntities;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.StunType;

/**
 * A thrown blade of qi. It flies flat along its owner's facing, sweeps a lane each
 * tick, hurts every living thing in it once, and unravels at a wall, at its range,
 * or after 40 ticks.
 *
 * <ul>
 *   <li>{@link #WAVE} stops at the first thing it strikes.</li>
 *   <li>{@link #NEEDLE} is fast and thin, passes through what it strikes and does not stun.</li>
 *   <li>{@link #CRESCENT} rises from the owner's feet and is the tallest and longest-reaching.</li>
 * </ul>
 */
public final class QiBladeEntity extends Projectile {

    /**
     * Kinds index every per-kind array below. A kind outside 0..2 throws, and a new kind needs an
     * entry in each array.
     */
    public static final byte WAVE = 0;
    public static final byte NEEDLE = 1;
    public static final byte CRESCENT = 2;

    /** Blocks per tick. */
    private static final double[] SPEED = {1.1, 1.6, 1.2};

    /** Blocks travelled before the qi unravels. */
    private static final double[] RANGE = {8.0, 8.0, 10.0};

    /**
     * Passed to TechniquePower.damage at launch. The result is fixed for the blade's whole flight.
     */
    private static final double[] DAMAGE = {0.8, 0.5, 1.0};

    /** Half-width of the lane swept each tick. */
    private static final double[] HALF_WIDTH = {0.45, 0.25, 0.5};

    /** Height of the swept lane above the blade's base. */
    private static final double[] HEIGHT = {0.9, 0.4, 2.2};

    private static final DustParticleOptions AZURE =
            new DustParticleOptions(new Vector3f(0.62f, 0.85f, 1.0f), 1.0f);
    private static final DustParticleOptions AZURE_BRIGHT =
            new DustParticleOptions(new Vector3f(0.85f, 0.95f, 1.0f), 0.7f);

    private static final EntityDataAccessor<Byte> KIND =
            SynchedEntityData.defineId(QiBladeEntity.class, EntityDataSerializers.BYTE);

    /**
     * Server-side only: the sum of each tick's motion length, compared against RANGE.
     */
    private double travelled;
    private float damage;

    /** The technique that loosed this, told about each hit. */
    @Nullable
    private ResourceLocation technique;

    /**
     * UUIDs already struck, so a target that stays in the lane over several ticks is hit only
     * once.
     */
    private final Set<UUID> struck = new HashSet<>();

    public QiBladeEntity(EntityType<? extends QiBladeEntity> type, Level level) {
        super(type, level);

        // The blade checks walls and targets itself each tick.
        this.noPhysics = true;
    }

    /**
     * Loose a blade of qi from {@code owner}, along the owner's facing.
     */
    public static QiBladeEntity send(ServerPlayer owner, byte kind, @Nullable ResourceLocation technique) {
        QiBladeEntity blade = new QiBladeEntity(MurimEntities.QI_BLADE.get(), owner.level());
        blade.setOwner(owner);
        blade.entityData.set(KIND, kind);
        blade.technique = technique;
        blade.damage = TechniquePower.damage(owner, MartialArts.AZURE_CLOUD_SWORD, DAMAGE[kind]);

        // Pitch 0 keeps the blade level whatever the owner's vertical look.
        Vec3 to = Vec3.directionFromRotation(0.0f, owner.getYRot());
        // Other kinds centre their lane at 55% of the owner's height. The crescent's lane starts
        // at the feet and rises 2.2.
        double y = kind == CRESCENT
                ? owner.getY()
                : owner.getY() + owner.getBbHeight() * 0.55 - HEIGHT[kind] / 2.0;
        double reach = kind == WAVE ? 1.2 : 0.8;
        blade.moveTo(owner.getX() + to.x * reach, y, owner.getZ() + to.z * reach,
                owner.getYRot(), 0.0f);
        blade.setDeltaMovement(to.scale(SPEED[kind]));

        owner.level().addFreshEntity(blade);
        return blade;
    }

    /** Ticks one of these needs to cover its full {@link #RANGE}. */
    public static int lifetime(byte kind) {
        // For example, a wave needs ceil(8 / 1.1) = 8 ticks, a needle 5 and a crescent 9, all
        // under the 40-tick cap in tick().
        return (int) Math.ceil(RANGE[kind] / SPEED[kind]);
    }

    /** Height of the lane this kind sweeps. */
    public static double sweptHeight(byte kind) {
        return HEIGHT[kind];
    }

    public byte kind() {
        return this.entityData.get(KIND);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(KIND, WAVE);
    }

    @Override
    public void tick() {
        super.tick();
        byte kind = kind();
        Vec3 from = position();
        Vec3 motion = getDeltaMovement();

        if (this.level().isClientSide) {
            // The client moves it along its facing at the kind's speed and draws the trail.
            motion = Vec3.directionFromRotation(0.0f, getYRot()).scale(SPEED[kind]);
            Vec3 to = from.add(motion);
            specks(kind, to, motion);
            setPos(to);
            return;
        }

        Vec3 to = from.add(motion);

        // Walls are checked at the middle of the blade's height.
        HitResult wall = this.level().clip(new ClipContext(
                from.add(0.0, HEIGHT[kind] / 2.0, 0.0),
                to.add(0.0, HEIGHT[kind] / 2.0, 0.0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // A wall anywhere along this tick's path ends the blade before any entity in the lane is
        // checked.
        if (wall.getType() == HitResult.Type.BLOCK) {
            discard();
            return;
        }

        // The lane runs from the start to the end of this tick's move, widened by the half-width
        // on both horizontal axes and extended up by the kind's height.
        AABB swept = new AABB(from, to)
                .inflate(HALF_WIDTH[kind], 0.0, HALF_WIDTH[kind])
                .expandTowards(0.0, HEIGHT[kind], 0.0);
        for (Entity e : this.level().getEntities(this, swept, this::canHitEntity)) {
            // add() returns false for a UUID already struck, which skips repeat targets.
            if (e instanceof LivingEntity target && this.struck.add(target.getUUID())) {
                strike(target);
                // A wave ends on its first new living target, so later entities in the same lane
                // are never hit.
                if (kind == WAVE) {
                    discard();
                    return;
                }
            }
        }

        setPos(to);
        this.travelled += motion.length();
        // The 40-tick limit is a backstop in case range is never reached.
        if (this.travelled >= RANGE[kind] || this.tickCount > 40) {
            discard();
        }
    }

    /** The client moves the blade itself; only snap to the server when far off. */
    @Override
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        // 9.0 is 3 blocks squared. Smaller corrections are ignored so the client's own motion
        // stays smooth.
        if (position().distanceToSqr(x, y, z) > 9.0) {
            setPos(x, y, z);
        }
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        // The owner, and anything riding the same vehicle as the owner, are never hit.
        return target.isAlive()
                && target != getOwner()
                && target.isPickable()
                && !target.isSpectator()
                && (getOwner() == null || !target.isPassengerOfSameVehicle(getOwner()));
    }

    private void strike(LivingEntity target) {
        Entity owner = getOwner();
        boolean hurt = target.hurt(
                damageSources().mobProjectile(this, owner instanceof LivingEntity o ? o : null),
                this.damage);
        // A refused hit gives no stun and no technique callback, yet the target stays in struck.
        if (!hurt) {
            return;
        }

        // Guarded or parried hits, and needles, do not stun.
        boolean guarded = MurimGuardSkill.parriedThisTick(target)
                || MurimGuardSkill.guardedThisTick(target);
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(target, LivingEntityPatch.class);
        if (patch != null && kind() != NEEDLE && !guarded) {
            // A wave gives a short 0.4 stun; a crescent gives a long 0.6 stun.
            patch.applyStun(kind() == WAVE ? StunType.SHORT : StunType.LONG, kind() == WAVE ? 0.4f : 0.6f);
        }

        // Let the technique react to the hit.
        if (owner instanceof ServerPlayer player && this.technique != null) {
            MartialCombat.qiBladeHit(player, target, this.technique);
        }
    }

    /** The trail of dust particles, client-side. */
    private void specks(byte kind, Vec3 at, Vec3 motion) {
        // Zero motion would not normalize, so it falls back to +Z.
        Vec3 dir = motion.lengthSqr() < 1e-6 ? new Vec3(0.0, 0.0, 1.0) : motion.normalize();
        Vec3 across = new Vec3(-dir.z, 0.0, dir.x);
        switch (kind) {
            case NEEDLE -> {
                // a short tail streaming behind the tip
                for (int i = 0; i < 4; i++) {
                    Vec3 p = at.subtract(dir.scale(i * 0.4)).add(0.0, HEIGHT[kind] * 0.5, 0.0);
                    this.level().addParticle(i == 0 ? AZURE_BRIGHT : AZURE, p.x, p.y, p.z, 0, 0, 0);
                }
            }
            case WAVE ->
                // the wave leaves no specks
                { return; }
            default -> {
                // a vertical curve, bowed backwards at the middle
                for (int i = -5; i <= 5; i++) {
                    // t runs from -1 to 1. At t = 0 the speck sits 0.4 behind at half height; at
                    // the ends it sits on the blade at the base or the top.
                    double t = i / 5.0;
                    Vec3 p = at.add(dir.scale(-0.4 * (1.0 - t * t)))
                            .add(0.0, HEIGHT[kind] * (0.5 + 0.5 * t), 0.0);
                    this.level().addParticle(Mth.abs(i) % 2 == 0 ? AZURE : AZURE_BRIGHT,
                            p.x, p.y, p.z, 0, 0, 0);
                }
            }
        }
    }

    /** Short-lived; there is nothing to put into the world file. */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }
}
