/*
 * Boss mob that is restricted to 6 blocks around a home, strolls only rarely and targets only what
 * hurts it. Each server AI step heals 2 health every 20 ticks while it has no target, adds a 50%
 * base movement-speed modifier once health drops to half or less, removes it only at full health,
 * and copies health into a ten-notch boss bar. The presence of that modifier is the phase state;
 * because it is transient, after a reload the phase is worked out again from health on the next
 * step. The home position is saved and restored, and the boss bar shows to the players who
 * currently track the entity.
 */
package com.peldevex.mob;

import com.peldevex.integration.epicfight.EpicFightMobSupport;
import com.peldevex.item.MurimItems;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jetbrains.annotations.Nullable;

import yesman.epicfight.registry.entries.EpicFightAttributes;

/**
 * The Azure Cloud Sect's master, a boss with a boss bar. He keeps near his
 * home, heals out of a fight, and below half health enters a faster second
 * phase until he is fully healed again.
 */
public class AzureSenseiEntity extends PathfinderMob {

    /** Radius he is restricted to around his home. */
    public static final int HOME_RADIUS = 6;

    /**
     * Given to the stroll goal as its interval, so an idle stroll starts with a chance of about 1
     * in 240 on each check.
     */
    static final int STROLL_INTERVAL = 240;
    /** Second phase begins at this fraction of his health. */
    public static final float SECOND_PHASE = 0.5f;
    /** Health regained per second while he has no target. */
    static final float RECOVERY = 2.0f;

    /**
     * Id of the speed modifier; secondPhase tests for this id, so it also serves as the phase
     * flag.
     */
    private static final ResourceLocation SECOND_PHASE_SPEED = ResourceLocation.fromNamespaceAndPath(
            "peldevex", "sensei_second_phase");

    /**
     * At 300 max health each of the ten notches stands for 30 health; the bar's name is refreshed
     * in setCustomName.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(getDisplayName(),
            BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.NOTCHED_10);

    public AzureSenseiEntity(EntityType<? extends AzureSenseiEntity> type, Level level) {
        super(type, level);
        this.xpReward = 100;
        // He cannot pick up loot, so his main-hand sword is not swapped for items he walks over.
        this.setCanPickUpLoot(false);
    }

    public static AttributeSupplier.Builder createSenseiAttributes() {
        // Vanilla mob defaults plus the values below pass through Epic Fight's humanoid
        // attributes, and Epic Fight stun armor and impact are added after that.
        return EpicFightMobSupport.humanoidAttributes(PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 300.0)
                .add(Attributes.ARMOR, 12.0)
                .add(Attributes.ARMOR_TOUGHNESS, 4.0)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.9)
                .add(Attributes.STEP_HEIGHT, 1.0))
                .add(EpicFightAttributes.STUN_ARMOR, 20.0)
                .add(EpicFightAttributes.IMPACT, 2.5);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        // Lower numbers take priority: floating comes first, then returning inside the home radius
        // comes before strolling, so he walks back before wandering again.
        this.goalSelector.addGoal(5, new MoveTowardsRestrictionGoal(this, 0.8));
        WaterAvoidingRandomStrollGoal stroll = new WaterAvoidingRandomStrollGoal(this, 0.6);
        stroll.setInterval(STROLL_INTERVAL);
        this.goalSelector.addGoal(6, stroll);
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // Only targets what hurts him.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();

        // Out of a fight, he heals.
        if (getTarget() == null && tickCount % 20 == 0 && getHealth() < getMaxHealth()) {
            // Two health per 20 ticks is 2 per second; going from half health (150) back to full
            // takes 75 seconds.
            heal(RECOVERY);
        }

        // Phase handling.
        if (!secondPhase() && getHealth() <= getMaxHealth() * SECOND_PHASE) {
            enterSecondPhase();
        } else if (secondPhase() && getHealth() >= getMaxHealth()) {
            leaveSecondPhase();
        }

        bossBar.setProgress(getHealth() / getMaxHealth());
        // Aggression mirrors whether he has a target, and mobInteract reads it to refuse the
        // challenge line during a fight.
        setAggressive(getTarget() != null);
    }

    public boolean secondPhase() {
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        return speed != null && speed.hasModifier(SECOND_PHASE_SPEED);
    }

    private void enterSecondPhase() {
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            // ADD_MULTIPLIED_BASE with 0.5 adds half the base speed: 0.30 base becomes 0.45. The
            // modifier is transient, so it is not saved.
            speed.addOrUpdateTransientModifier(new AttributeModifier(
                    SECOND_PHASE_SPEED, 0.5, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
        // Announce the second phase to players nearby.
        Component words = Component.translatable("message.peldevex.sensei.second_phase");
        // Sent once on each entry, because this method runs only when the phase is not already on;
        // players within 32 blocks of his bounding box receive it.
        for (ServerPlayer player : level().getEntitiesOfClass(ServerPlayer.class,
                getBoundingBox().inflate(32.0))) {
            player.sendSystemMessage(words);
        }
    }

    private void leaveSecondPhase() {
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.removeModifier(SECOND_PHASE_SPEED);
        }
    }

    /* ---- Boss bar ---------------------------------------------------------------------- */

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Boss bar viewers follow entity tracking, so players who stop tracking him lose the bar.
        bossBar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bossBar.removePlayer(player);
    }

    public boolean showsBossBarTo(ServerPlayer player) {
        return bossBar.getPlayers().contains(player);
    }

    public float bossBarProgress() {
        return bossBar.getProgress();
    }

    /* ---- Interaction -------------------------------------------------------------------
     * Right-clicking him outside a fight gets a challenge line. */

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only the main hand counts, so one click gives one message; during a fight the click is
        // passed on.
        if (hand != InteractionHand.MAIN_HAND || isAggressive()) {
            return InteractionResult.PASS;
        }
        if (player instanceof ServerPlayer server) {
            getLookControl().setLookAt(player);
            server.sendSystemMessage(Component.translatable("message.peldevex.sensei.challenge"));
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server, so the click is used
        // up on both sides.
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    /* ---- Home -------------------------------------------------------------------------- */

    /** Restricts him to {@link #HOME_RADIUS} blocks around {@code home}. */
    public void setHome(BlockPos home) {
        restrictTo(home, HOME_RADIUS);
    }

    /* ---- Equipment ---------------------------------------------------------------------- */

    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
        // His sword is never dropped.
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(MurimItems.AZURE_CLOUD_SWORD.get()));
        // A drop chance of 0 keeps the sword out of his death drops.
        setDropChance(EquipmentSlot.MAINHAND, 0.0f);
    }

    /** He never despawns. */
    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData spawnData) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, spawnData);
        populateDefaultEquipmentSlots(level.getRandom(), difficulty);
        // A home set before this call is kept; otherwise the spawn position becomes his home.
        if (!hasRestriction()) {
            setHome(blockPosition());
        }
        // Persistence is set on spawn as well as despawning being refused.
        setPersistenceRequired();
        return result;
    }

    /* ---- Save data ---------------------------------------------------------------------- */

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (hasRestriction()) {
            // Written only when a restriction exists; when the Home entry is missing on load, no
            // home is restored.
            tag.put("Home", NbtUtils.writeBlockPos(getRestrictCenter()));
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        NbtUtils.readBlockPos(tag, "Home").ifPresent(this::setHome);
    }

    @Override
    public void setCustomName(@Nullable Component name) {
        super.setCustomName(name);
        // Keeps the boss bar's name in step with the displayed name.
        bossBar.setName(getDisplayName());
    }

    /* ---- Sounds ------------------------------------------------------------------------ */

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        // He uses the player hurt and death sounds.
        return SoundEvents.PLAYER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PLAYER_DEATH;
    }
}
