/*
 * A short-lived attack entity made by call for a crab king. It breaks out of the ground, then on
 * fixed ticks of its own age sweeps around itself, strikes along one side, pinches at a point
 * ahead, and discards itself at tick 92. call sets the owner, the damage base and the horizontal
 * aim once. tick drives the whole timeline on the server: sweep runs every tick from 28 to 44,
 * strike at 57 and pinch at 74. All three hit through blow, which scales attack by a per-stage
 * share, and through stun, which applies an Epic Fight stun when the victim has a living-entity
 * patch. The client does nothing past the base tick apart from the GeckoLib attack animation, and
 * nothing is saved.
 */
package com.peldevex.mob;

import com.peldevex.integration.epicfight.MurimGuardSkill;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.StunType;

/**
 * 螃蟹钳——螃蟹王召唤的巨钳：破土而出后依次横扫（{@link #sweep}）、侧砸（{@link #strike}）、
 * 上夹（{@link #pinch}），到 {@link #END} 刻消失。
 */
public final class CrabPincerEntity extends Entity implements GeoEntity {
    /** 节拍（tick）。 */
    public static final int EMERGE = 12;
    public static final int SWEEP_FROM = 28;
    public static final int SWEEP_TO = 44;
    public static final int STRIKE = 57;
    public static final int PINCH = 74;
    /**
     * The entity is discarded on the first tick at or past this age.
     */
    public static final int END = 92;

    /**
     * This is the length of the strike band along the side direction, and of the dust line that
     * goes with it.
     */
    public static final double REACH = 6.0;
    public static final double SWEEP_REACH = 6.2;      // 横扫半径

    /** 各段伤害占攻击力的比例。 */
    public static final float SWEEP_SHARE = 0.6f;
    /**
     * With the default attack of 10, the strike deals 10, the sweep 6 and the pinch 9. call
     * replaces attack with the king's ATTACK_DAMAGE.
     */
    public static final float STRIKE_SHARE = 1.0f;
    public static final float PINCH_SHARE = 0.9f;

    static final int PINCH_SIDE = -1;
    /**
     * -1 flips the left vector. For aim (0,0,-1), front is (0,0,1), left is (1,0,0), and the
     * strike runs along (-1,0,0).
     */
    static final int STRIKE_SIDE = -1;    // 侧砸方向相对左侧的倍数

    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("attack");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * The owner is set only in call. While it is null, blows use the generic damage source and
     * foe() excludes no particular entity as owner.
     */
    @Nullable private LivingEntity owner;
    /** 伤害基数（召唤时取螃蟹王的攻击力）。 */
    private float attack = 10.0F;
    /** 召唤时的朝向（水平、归一），之后不再改变。 */
    private Vec3 aim = new Vec3(0, 0, 1);
    /**
     * This holds the UUIDs of entities the sweep has already tried to hit. It is never cleared, so
     * each entity gets at most one sweep hit from a given pincer.
     */
    private final Set<UUID> swept = new HashSet<>();

    public CrabPincerEntity(EntityType<? extends CrabPincerEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /** @param at 落脚点（地面）；@param toward 朝向的目标点，与 at 重合时用螃蟹王的朝向。 */
    public static CrabPincerEntity call(ServerLevel level, CrabKingEntity king, Vec3 at, Vec3 toward) {
        CrabPincerEntity pincer = new CrabPincerEntity(MurimEntities.CRAB_PINCER.get(), level);
        Vec3 d = toward.subtract(at).multiply(1, 0, 1);
        // The direction is flattened to the horizontal plane. If toward lies within 0.01 blocks of
        // at horizontally (a squared length below 1e-4), the king's yaw supplies the direction
        // instead of normalizing a near-zero vector.
        pincer.aim = d.lengthSqr() < 1.0E-4 ? Vec3.directionFromRotation(0, king.getYRot()) : d.normalize();
        // 实体朝向与 aim 相反
        Vec3 front = pincer.aim.scale(-1);
        // atan2(-x, z) inverts Minecraft's yaw-to-direction mapping. For example, front (0,0,1)
        // gives yaw 0 and front (-1,0,0) gives 90.
        float yaw = (float) Math.toDegrees(Math.atan2(-front.x, front.z));
        pincer.moveTo(at.x, at.y, at.z, yaw, 0);
        pincer.owner = king;
        // The damage base is read once here, so later changes to the king's attack do not affect
        // this pincer.
        pincer.attack = (float) king.getAttributeValue(Attributes.ATTACK_DAMAGE);
        level.addFreshEntity(pincer);
        return pincer;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        // All damage, particles and sounds come from the server side. On a client the method
        // returns right after the base tick.
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }
        int t = this.tickCount;
        // This samples the block half a block below the base to use for dust. An air block
        // produces no dust particles.
        BlockState ground = level.getBlockState(BlockPos.containing(this.getX(), this.getY() - 0.5, this.getZ()));

        // 破土阶段
        if (t < EMERGE) {
            // Before EMERGE, small dust bursts appear on even ticks, with sounds on ticks 1 and 6.
            // Tick 12 then fires one large burst of dust and cloud particles.
            if (!ground.isAir() && t % 2 == 0) {
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                        this.getX(), this.getY() + 0.05, this.getZ(), 16, 1.6, 0.02, 1.6, 0.05);
            }
            if (t == 1) {
                level.playSound(null, this.getX(), this.getY(), this.getZ(),
                        SoundEvents.ROOTED_DIRT_BREAK, SoundSource.HOSTILE, 2.0F, 0.4F);
            }
            if (t == 6) {
                level.playSound(null, this.getX(), this.getY(), this.getZ(),
                        SoundEvents.WARDEN_DIG, SoundSource.HOSTILE, 1.4F, 0.8F);
            }
        } else if (t == EMERGE) {
            if (!ground.isAir()) {
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                        this.getX(), this.getY() + 0.5, this.getZ(), 120, 1.6, 1.2, 1.6, 0.3);
            }
            level.sendParticles(ParticleTypes.CLOUD,
                    this.getX(), this.getY() + 0.3, this.getZ(), 30, 1.6, 0.2, 1.6, 0.06);
            level.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, SoundSource.HOSTILE, 1.4F, 0.5F);
            level.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 1.0F, 0.5F);
        }

        // 攻击阶段
        if (t == SWEEP_FROM) {
            level.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.RAVAGER_ATTACK, SoundSource.HOSTILE, 1.6F, 0.5F);
        }
        // This range is inclusive, so sweep runs on 17 ticks. Because of swept, later ticks can
        // only hit entities that arrive late or were skipped earlier.
        if (t >= SWEEP_FROM && t <= SWEEP_TO) {
            sweep(level);
        }
        if (t == STRIKE) {
            strike(level);
        }
        if (t == PINCH) {
            pinch(level);
        }
        if (t >= END) {
            this.discard();
        }
    }

    /**
     * Dead or spectating entities are excluded, along with the owner, any CrabKingEntity and both
     * crab types. Other pincers extend Entity, not LivingEntity, so the queries never collect
     * them.
     */
    private Predicate<LivingEntity> foe() {
        return e -> e.isAlive() && !e.isSpectator() && e != owner
                && !(e instanceof CrabKingEntity)
                // 不伤害螃蟹一方的怪物
                && !(e instanceof ArmoredCrabEntity) && !(e instanceof CrabManEntity);
    }

    /** 造成伤害；返回是否命中且未被弹反。 */
    private boolean blow(LivingEntity victim, float share) {
        // Resetting invulnerableTime lets a blow land even within the victim's immunity window
        // from an earlier stage, such as a strike 13 ticks after the last sweep tick.
        victim.invulnerableTime = 0;
        boolean hurt = victim.hurt(owner != null ? this.damageSources().mobAttack(owner)
                : this.damageSources().generic(), attack * share);
        // A blow counts only when hurt succeeded and MurimGuardSkill.parriedThisTick returns false
        // for the victim. Callers skip knockback and stun otherwise.
        return hurt && !MurimGuardSkill.parriedThisTick(victim);
    }

    private static void stun(LivingEntity victim, yesman.epicfight.world.damagesource.StunType type, float time) {
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(victim, LivingEntityPatch.class);
        // Nothing happens for entities without a LivingEntityPatch or for victims the blow has
        // just killed.
        if (patch != null && victim.isAlive()) {
            patch.applyStun(type, time);
        }
    }

    /** 横扫：每个目标只命中一次；高于地面 1.2 格且未着地的目标躲得过。 */
    public void sweep(ServerLevel level) {
        // The box reaches 6.2 blocks each way, from 0.5 below to 2.4 above the base. The loop then
        // cuts its corners with a true horizontal distance check.
        AABB round = new AABB(this.getX() - SWEEP_REACH, this.getY() - 0.5, this.getZ() - SWEEP_REACH,
                this.getX() + SWEEP_REACH, this.getY() + 2.4, this.getZ() + SWEEP_REACH);
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, round, foe())) {
            Vec3 away = victim.position().subtract(this.position()).multiply(1, 0, 1);
            // swept.add is evaluated last, so a target that is out of range or airborne above 1.2
            // is not marked and can still be hit on a later tick. Once marked, a parried or failed
            // hit has used its one chance.
            if (away.length() > SWEEP_REACH || victim.getY() > this.getY() + 1.2 && !victim.onGround()
                    || !swept.add(victim.getUUID())) {
                continue;
            }
            if (blow(victim, SWEEP_SHARE)) {
                // Knockback points outward from the pincer. A victim standing at its centre is
                // pushed along aim instead.
                Vec3 push = away.lengthSqr() < 1.0E-4 ? aim : away.normalize();
                victim.push(push.x * 0.9, 0.35, push.z * 0.9);
                // Setting hurtMarked makes the changed velocity reach the client.
                victim.hurtMarked = true;
                stun(victim, StunType.SHORT, 0.4F);
            }
        }
        // 擦地尘
        if (this.tickCount % 3 == 0) {
            BlockState ground = level.getBlockState(BlockPos.containing(this.getX(), this.getY() - 0.5, this.getZ()));
            if (!ground.isAir()) {
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                        this.getX(), this.getY() + 0.1, this.getZ(), 30, SWEEP_REACH * 0.6, 0.05, SWEEP_REACH * 0.6, 0.1);
            }
        }
    }

    /** 侧砸方向（水平、归一）。 */
    public Vec3 strikeSide() {
        Vec3 front = aim.scale(-1);
        // This turns front by 90 degrees in the horizontal plane.
        Vec3 left = new Vec3(front.z, 0, -front.x);
        return left.scale(STRIKE_SIDE);
    }

    /** 侧砸：沿侧向一条宽约 1.7 格的带状区域造成伤害并击倒。 */
    public void strike(ServerLevel level) {
        Vec3 side = strikeSide();
        Vec3 from = this.position();
        level.playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.0F, 0.7F);
        level.playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 1.0F, 0.5F);
        // One dust burst is sent at each whole block from 1 to 6 along the side.
        for (double d = 1.0; d <= REACH; d += 1.0) {
            Vec3 at = from.add(side.scale(d));
            BlockState ground = level.getBlockState(BlockPos.containing(at.x, this.getY() - 0.5, at.z));
            if (!ground.isAir()) {
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                        at.x, this.getY() + 0.1, at.z, 14, 0.6, 0.1, 0.6, 0.15);
            }
        }
        // This is only a coarse box, from the base to 6 blocks along the side, widened by 1.7
        // horizontally and raised 3 blocks. The loop below measures each victim exactly.
        AABB box = new AABB(from, from.add(side.scale(REACH))).inflate(1.7, 0, 1.7).expandTowards(0, 3, 0);
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, box, foe())) {
            Vec3 rel = victim.position().subtract(from).multiply(1, 0, 1);
            double along = rel.dot(side);
            double off = rel.subtract(side.scale(along)).length();
            // along is the distance along the side and off is the perpendicular distance. A victim
            // at 3 along and 1 off is hit, while one at -0.5 along is behind the pincer and
            // skipped. The 6.5 cap allows half a block past REACH.
            if (along < 0 || along > 6.5 || off > 1.7) {
                continue;
            }
            if (blow(victim, STRIKE_SHARE)) {
                stun(victim, StunType.KNOCKDOWN, 1.4F);
            }
        }
    }

    /** 上夹的位置：沿 aim 方向 5.2 格。 */
    public Vec3 pinchPoint() {
        // Because front is aim reversed, this point lies ahead along aim, opposite the way the
        // entity itself faces.
        return this.position().add(aim.scale(5.2));
    }

    /** 上夹：在夹击点周围造成伤害，把目标向上抛起并长时间硬直。 */
    public void pinch(ServerLevel level) {
        Vec3 at = pinchPoint();
        level.playSound(null, at.x, at.y, at.z,
                SoundEvents.ARMOR_EQUIP_IRON.value(), SoundSource.HOSTILE, 2.0F, 0.4F);
        level.playSound(null, at.x, at.y, at.z,
                SoundEvents.TURTLE_EGG_CRACK, SoundSource.HOSTILE, 1.6F, 0.4F);
        // A 4 by 4 square centred on the point, from 0.5 below to 3.5 above it. Pinch runs on only
        // one tick, so no hit memory is needed.
        AABB jaws = new AABB(at.x - 2.0, at.y - 0.5, at.z - 2.0, at.x + 2.0, at.y + 3.5, at.z + 2.0);
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, jaws, foe())) {
            if (!blow(victim, PINCH_SHARE)) {
                continue;
            }
            // The victim is pushed straight up by 0.8. Unlike the sweep, there is no horizontal
            // component.
            victim.push(0, 0.8, 0);
            victim.hurtMarked = true;
            stun(victim, StunType.LONG, 0.9F);
        }
    }

    public Vec3 aim() {
        return aim;
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // The box is widened by 7 horizontally and 2 vertically, and renderers use it to decide
        // whether the entity is visible.
        return this.getBoundingBox().inflate(7.0, 2.0, 7.0);
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag nbt) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag nbt) {
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The transition length is 0 ticks. On every animation frame the controller sets the
        // attack animation and keeps it playing.
        controllers.add(new AnimationController<>(this, "main", 0, state -> state.setAndContinue(ATTACK)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
