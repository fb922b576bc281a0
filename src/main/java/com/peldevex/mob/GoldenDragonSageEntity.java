/*
 * Runs an immobile, undamageable NPC who speaks through the server-side tree in
 * GoldenDragonSageDialogue. A main-hand click on the server turns him toward the player and starts
 * the greeting, and answers come back through choose. On spawn he records a home block and his
 * facing, both saved and loaded. Once a second the server pulls him back to that block's center
 * and restores the facing when no player is within 12 blocks.
 */
package com.peldevex.mob;

import com.peldevex.dialogue.DialogueService;
import com.peldevex.integration.epicfight.EpicFightMobSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jetbrains.annotations.Nullable;

/**
 * The Golden Dragon Sage: an invulnerable, immobile NPC who stays at his
 * home spot and talks through {@link GoldenDragonSageDialogue}.
 */
public class GoldenDragonSageEntity extends PathfinderMob implements DialogueService.Speaker {

    /** The facing captured at spawn, restored when no player is near. */
    private float facing;

    /**
     * Set at construction, so entities loaded or created without finalizeSpawn keep both traits.
     */
    public GoldenDragonSageEntity(EntityType<? extends GoldenDragonSageEntity> type, Level level) {
        super(type, level);
        this.setInvulnerable(true);
        this.setPersistenceRequired();
    }

    /**
     * Zero speed and full knockback resistance keep him in place; follow range 16 covers the
     * 12-block look goal.
     */
    public static AttributeSupplier.Builder createSageAttributes() {
        return EpicFightMobSupport.humanoidAttributes(
                PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 1000.0) // moot — invulnerable
                .add(Attributes.MOVEMENT_SPEED, 0.0) // immobile
                .add(Attributes.FOLLOW_RANGE, 16.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0));
    }

    /**
     * One goal only: no floating, strolling or wandering.
     */
    @Override
    protected void registerGoals() {
        // Look toward the player, but never walk.
        this.goalSelector.addGoal(1, new LookAtPlayerGoal(this, Player.class, 12.0f, 1.0f));
    }

    // --- fixed in stone -------------------------------------------------

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Damage is ignored unless it is tagged to bypass invulnerability, such as falling out of
        // the world.
        return !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    public boolean isPushable() {
        // With doPush empty he neither gets pushed nor pushes others.
        return false;
    }

    @Override
    protected void doPush(Entity entity) {
    }

    // --- conversation ---------------------------------------------------

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (!this.level().isClientSide) {
            // Head turns toward the clicker at up to 30 degrees per step as the greeting opens.
            this.getLookControl().setLookAt(player, 30.0f, 30.0f);
            if (player instanceof ServerPlayer sp) GoldenDragonSageDialogue.greet(sp, this);
        }
        return InteractionResult.sidedSuccess(this.level().isClientSide);
    }

    // --- the dialogue --------------------------------------------------

    @Override
    public void choose(ServerPlayer player, String option) {
        // Answers relayed by the dialogue service land here; unknown options do nothing.
        GoldenDragonSageDialogue.choose(player, this, option);
    }

    // --- home -----------------------------------------------------------

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType reason, @Nullable SpawnGroupData spawnData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, reason, spawnData);
        // An existing home is kept; the spawn yaw becomes the facing tick restores.
        if (!this.hasRestriction()) this.restrictTo(this.blockPosition(), 2);
        this.facing = this.getYRot();
        this.setPersistenceRequired();
        return data;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (this.hasRestriction()) {
            tag.put("Home", net.minecraft.nbt.NbtUtils.writeBlockPos(this.getRestrictCenter()));
        }
        // Facing is always saved; a tag without it loads as 0.
        tag.putFloat("Facing", this.facing);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        net.minecraft.nbt.NbtUtils.readBlockPos(tag, "Home")
                .ifPresent(home -> this.restrictTo(home, 2));
        this.facing = tag.getFloat("Facing");
    }

    @Override
    public void tick() {
        super.tick();
        // Server only, and only once a home exists.
        if (this.level().isClientSide || !this.hasRestriction()) return;
        // Once a second: snap back to the home block center if moved, and
        // restore the spawn facing when no player is nearby.
        if (this.tickCount % 20 != 0) return;
        BlockPos home = this.getRestrictCenter();
        // Horizontal check, since his own Y is used: over 0.25 squared means more than half a
        // block off center. Standing 0.7 blocks off gives 0.49 and snaps him back with his
        // rotation kept.
        if (this.distanceToSqr(home.getX() + 0.5, this.getY(), home.getZ() + 0.5) > 0.25) {
            this.moveTo(home.getX() + 0.5, this.getY(), home.getZ() + 0.5,
                    this.getYRot(), this.getXRot());
        }
        // 12 blocks matches the look goal's range; past it yaw, body and head all return to the
        // spawn facing.
        if (this.level().getNearestPlayer(this, 12.0) == null) {
            this.setYRot(this.facing);
            this.setYBodyRot(this.facing);
            this.setYHeadRot(this.facing);
        }
    }
}
