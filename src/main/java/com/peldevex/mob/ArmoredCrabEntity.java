package com.peldevex.mob;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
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
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * The Armored Crab: a small shore monster. Its claw swipes come from its Epic Fight patch; here
 * are its body, its targets and where it may spawn.
 */
public class ArmoredCrabEntity extends Monster {
    /** How far around a spawn point water is looked for. */
    private static final int WATER_REACH = 4;

    public ArmoredCrabEntity(EntityType<? extends ArmoredCrabEntity> type, Level level) {
        super(type, level);
        this.xpReward = 5;
    }

    /** The claws deal the attack damage. */
    public static AttributeSupplier.Builder createCrabAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 14.0)
            .add(Attributes.ARMOR, 6.0)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.3)
            .add(Attributes.ATTACK_DAMAGE, 3.0)
            .add(Attributes.MOVEMENT_SPEED, 0.22)
            .add(Attributes.FOLLOW_RANGE, 16.0)
            .add(Attributes.WATER_MOVEMENT_EFFICIENCY, 0.5);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(6, new RandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** Natural spawns only near water; spawners and structures anywhere. */
    public static boolean checkCrabSpawnRules(EntityType<ArmoredCrabEntity> type, ServerLevelAccessor level,
                                              MobSpawnType reason, BlockPos pos, RandomSource random) {
        if (level.getDifficulty() == Difficulty.PEACEFUL
                || !Monster.checkMobSpawnRules(type, level, reason, pos, random)) {
            return false;
        }
        return reason == MobSpawnType.SPAWNER || reason == MobSpawnType.STRUCTURE || isNearWater(level, pos);
    }

    /** Water within a few blocks around and a little above or below the position. */
    public static boolean isNearWater(ServerLevelAccessor level, BlockPos pos) {
        for (BlockPos at : BlockPos.betweenClosed(pos.offset(-WATER_REACH, -2, -WATER_REACH),
                pos.offset(WATER_REACH, 1, WATER_REACH))) {
            if (level.getFluidState(at).is(FluidTags.WATER)) return true;
        }
        return false;
    }
}
