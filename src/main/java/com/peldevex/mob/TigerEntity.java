/*
 * Defines the Tiger monster: attributes, goals that hunt players and answer attackers, a pounce
 * impulse and its spawn check. leapAt only sets the tiger's velocity; the ordinary entity movement
 * then carries it through the jump. The spawn check applies to every spawn reason, with no
 * exception for spawners or structures.
 */
package com.peldevex.mob;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The Tiger: a big cat of the wilds. Its swipes, bite, maul and pounce come from its Epic Fight
 * patch; the pounce calls {@link #leapAt}.
 */
public class TigerEntity extends Monster {
    /** Horizontal and upward speed of a pounce. */
    private static final double LEAP_SPEED = 1.1;
    /**
     * Set as the absolute vertical speed rather than added, so a pounce rises by the same amount
     * whatever the tiger's current vertical motion.
     */
    private static final double LEAP_LIFT = 0.45;

    public TigerEntity(EntityType<? extends TigerEntity> type, Level level) {
        super(type, level);
        this.xpReward = 12;
    }

    public static AttributeSupplier.Builder createTigerAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 36.0)
            .add(Attributes.ARMOR, 2.0)
            .add(Attributes.ATTACK_DAMAGE, 6.0)
            .add(Attributes.MOVEMENT_SPEED, 0.3)
            .add(Attributes.FOLLOW_RANGE, 24.0)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.4);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 10.0f));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** The pounce: a jump toward the target, or straight ahead without one. */
    public void leapAt(@Nullable LivingEntity target) {
        // multiply(1, 0, 1) drops the height difference so the leap stays level in direction; with
        // no target, directionFromRotation at pitch 0 gives a unit vector along the tiger's
        // facing.
        Vec3 toward = target != null
                ? target.position().subtract(this.position()).multiply(1, 0, 1)
                : Vec3.directionFromRotation(0, this.getYRot());
        // A horizontal offset under 0.01 blocks (target straight above or below) has no usable
        // direction, so no leap is made.
        if (toward.lengthSqr() < 1.0E-4) return;
        // A target 3 blocks east and 4 south gives (3, 0, 4), normalized to (0.6, 0, 0.8) and
        // scaled to (0.66, 0, 0.88).
        Vec3 push = toward.normalize().scale(LEAP_SPEED);
        this.setDeltaMovement(push.x, LEAP_LIFT, push.z);
        // Flags the changed motion so it is sent to watching clients.
        this.hasImpulse = true;
    }

    /** Natural spawns on the surface, in light enough to hunt by. */
    public static boolean checkTigerSpawnRules(EntityType<TigerEntity> type, ServerLevelAccessor level,
                                               MobSpawnType reason, BlockPos pos, RandomSource random) {
        // checkAnyLightMonsterSpawnRules keeps the usual monster spawn checks but not the darkness
        // requirement; canSeeSky then limits spawns to blocks open to the sky.
        return level.getDifficulty() != Difficulty.PEACEFUL
                && Monster.checkAnyLightMonsterSpawnRules(type, level, reason, pos, random)
                && level.canSeeSky(pos);
    }
}
