/*
 * A hostile mob that, when its spawn is finalized, places up to two armored crab escorts beside
 * itself, and that can stage a water-ball volley in two calls. chargeWaterBalls creates one
 * full-size ball in slot 0 and one smaller ball per VOLLEY row in slots 1 to 4, and keeps them in
 * chargingBalls. releaseWaterBalls later launches every ball that is still alive and still
 * charging, reads each small ball's launch arguments by its slot, and then empties the list. A
 * charge must come before a release. A second charge does nothing while any ball of the current
 * round is alive. Natural spawns are rejected on peaceful difficulty, and outside spawners and
 * structures they also require ArmoredCrabEntity.isNearWater to pass.
 */
package com.peldevex.mob;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jetbrains.annotations.Nullable;

/**
 * <b>蟹人</b> — 生成时附带两只装甲蟹随从；可蓄力一轮水球（一个大球加 {@link #VOLLEY} 个小球）并一起发射。
 * 在水中时获得速度效果。
 */
public final class CrabManEntity extends Monster {
    /** 随从数量。 */
    static final int ESCORT_SIZE = 2;

    /** 随从的候选位置偏移 {x, z}，按顺序尝试。 */
    private static final double[][] ESCORT_OFFSETS = {
        {+1.5, 0}, {-1.5, 0}, {0, +1.5}, {0, -1.5}, {+1.5, +1.5}, {-1.5, -1.5}, {+1.5, -1.5}, {-1.5, +1.5}
    };

    /** 小球齐射：每行为 {蓄力大小, 以及 launch 的三个参数}。 */
    static final float[][] VOLLEY = {
        {0.42f, 0.76f, -4, 1},
        {0.34f, 0.73f, +5, 2},
        {0.38f, 0.7f, -2, 3},
        {0.3f, 0.67f, +3, 4}
    };

    /** 服务端当前蓄力中的水球。 */
    private final List<WaterBallEntity> chargingBalls = new ArrayList<>();

    public CrabManEntity(EntityType<? extends CrabManEntity> type, Level level) {
        super(type, level);
        this.xpReward = 10;
    }

    public static AttributeSupplier.Builder createCrabManAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 20.0)
            .add(Attributes.ARMOR, 8.0)
            .add(Attributes.ARMOR_TOUGHNESS, 2.0)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.4)
            .add(Attributes.ATTACK_DAMAGE, 5.0)
            .add(Attributes.ATTACK_KNOCKBACK, 1.0)
            .add(Attributes.MOVEMENT_SPEED, 0.23)
            .add(Attributes.FOLLOW_RANGE, 24.0)
            .add(Attributes.WATER_MOVEMENT_EFFICIENCY, 0.33);
    }

    /**
     * Lower numbers run first. Floating in water outranks wandering and looking around. For
     * targets, it first retaliates against whoever hurt it, then picks the nearest player, and the
     * true flag requires line of sight.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(6, new RandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 10.0f));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // 在水中时定期刷新速度效果
        if (!this.level().isClientSide && this.isInWater() && this.tickCount % 10 == 0) {
            this.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 40, 0, false, false, true));
        }
    }

    /** 服务端开始一轮蓄力；上一轮仍有存活的球时不重复。 */
    public void chargeWaterBalls() {
        // Pruning dead balls first means a round whose balls have all died or been discarded no
        // longer blocks a new charge.
        this.chargingBalls.removeIf(b -> !b.isAlive());
        if (!this.chargingBalls.isEmpty()) {
            return;
        }
        // Slot 0 marks the big ball at size 1.0. Slots 1 to VOLLEY.length map back to VOLLEY rows
        // as slot - 1 when the balls are released.
        this.chargingBalls.add(WaterBallEntity.charging(this, 1.0f, 0));
        for (int i = 0; i < VOLLEY.length; i++) {
            this.chargingBalls.add(WaterBallEntity.charging(this, VOLLEY[i][0], i + 1));
        }
        // All five balls join the world only after they have been created. The list keeps the
        // references so that release can reach them.
        this.chargingBalls.forEach(this.level()::addFreshEntity);
    }

    /** 发射本轮所有仍在蓄力的水球。 */
    public void releaseWaterBalls(@Nullable LivingEntity target) {
        for (WaterBallEntity ball : this.chargingBalls) {
            // Balls that died or have already left the charging state are skipped. A null target
            // is passed straight through to launch.
            if (!ball.isAlive() || ball.state() != WaterBallEntity.CHARGING) {
                continue;
            }
            if (ball.isBig()) {
                ball.launch(target, 0.8f, 0.0f, 0);
            } else {
                // Slot 1 maps to row 0. For example, slot 2 launches with 0.73f and +5, and the
                // last value, 2, is cast back to int.
                float[] v = VOLLEY[ball.slot() - 1];
                ball.launch(target, v[1], v[2], (int) v[3]);
            }
        }
        // The list is cleared even when balls were skipped, so each round is released at most once
        // and the next charge starts fresh.
        this.chargingBalls.clear();
    }

    @Override
    public float getWalkTargetValue(BlockPos pos, LevelReader level) {
        // Every position scores zero, so wandering prefers no block over another.
        return 0.0f;
    }

    @Override
    public int getMaxSpawnClusterSize() {
        // A natural spawn cluster holds only one of these. Escorts are added separately through
        // finalizeSpawn.
        return 1;
    }

    public static boolean checkCrabManSpawnRules(EntityType<CrabManEntity> type,
                                                 ServerLevelAccessor level,
                                                 MobSpawnType reason,
                                                 BlockPos pos,
                                                 RandomSource random) {
        if (level.getDifficulty() == Difficulty.PEACEFUL) {
            return false;
        }
        if (!Monster.checkMobSpawnRules(type, level, reason, pos, random)) {
            return false;
        }
        // 刷怪笼和结构生成不受限，其余只在水边生成
        boolean controlledSpawn = reason == MobSpawnType.SPAWNER || reason == MobSpawnType.STRUCTURE;
        return controlledSpawn || ArmoredCrabEntity.isNearWater(level, pos);
    }

    /**
     * 生成时附带随从；结构生成时随从设为持久。
     */
    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                        @Nullable SpawnGroupData spawnGroupData) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, spawnGroupData);
        // Only the STRUCTURE reason makes the escorts persistent. Every other reason produces
        // escorts that can despawn.
        this.spawnEscort(level, difficulty, reason == MobSpawnType.STRUCTURE);
        return result;
    }

    /** 生成非持久的随从。 */
    public int spawnEscort(ServerLevelAccessor level, DifficultyInstance difficulty) {
        return spawnEscort(level, difficulty, false);
    }

    /** @param persistent true = 随从设为持久，不会自然消失 */
    public int spawnEscort(ServerLevelAccessor level, DifficultyInstance difficulty, boolean persistent) {
        int spawned = 0;
        // 先在周围有空间的位置放置
        for (double[] off : ESCORT_OFFSETS) {
            // Offsets are tried in array order until two crabs fit. For example, if +x is blocked
            // but -x and +z are clear, the escorts land at x-1.5 and z+1.5, and the remaining
            // offsets are never tried.
            if (spawned == ESCORT_SIZE) {
                break;
            }
            if (placeCrab(level, difficulty, this.getX() + off[0], this.getZ() + off[1], true, persistent)) {
                spawned++;
            }
        }
        // 不够时直接放在自身位置
        for (; spawned < ESCORT_SIZE; spawned++) {
            // This fallback skips the space check and stacks the remaining crabs on this mob's own
            // x and z. It stops only when creation returns null, so the result is ESCORT_SIZE
            // unless the entity type fails to create a crab.
            if (!placeCrab(level, difficulty, this.getX(), this.getZ(), false, persistent)) {
                break;
            }
        }
        return spawned;
    }

    /** @return 是否成功放置 */
    private boolean placeCrab(ServerLevelAccessor level, DifficultyInstance difficulty,
                              double x, double z, boolean needSpace, boolean persistent) {
        // When the type yields null, the method returns false and nothing is spawned.
        ArmoredCrabEntity kid = MurimEntities.ARMORED_CRAB.get().create(level.getLevel());
        if (kid == null) {
            return false;
        }
        // The position has to be set before the collision test because the bounding box follows
        // it. Y is taken from this mob, yaw is random and pitch is 0.
        kid.moveTo(x, this.getY(), z, this.random.nextFloat() * 360, 0);
        // Only the first pass in spawnEscort asks for this block-collision test. Overlap with
        // other entities is not checked.
        if (needSpace && !level.noBlockCollision(kid, kid.getBoundingBox())) {
            return false;
        }
        // Escorts are finalized as MOB_SUMMONED with no group data. Persistence is applied
        // afterwards, only when the caller asked for it.
        kid.finalizeSpawn(level, difficulty, MobSpawnType.MOB_SUMMONED, null);
        if (persistent) {
            kid.setPersistenceRequired();
        }
        // This adds the crab together with any passengers it gained during finalizeSpawn.
        level.addFreshEntityWithPassengers(kid);
        return true;
    }
}
