package com.peldevex.mob;

import com.peldevex.integration.epicfight.EpicFightMobSupport;
import com.peldevex.integration.epicfight.PeakCaptainPatch;
import com.peldevex.item.MurimItems;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.TimeUtil;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.ResetUniversalAngerTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import yesman.epicfight.registry.entries.EpicFightAttributes;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

/**
 * Peak Captain boss (180 HP, Impact + Stun Armor) that guards its post and shows a boss bar.
 * At half health it retreats to the post, shrugs off ordinary damage, calls down waves of
 * spear guards and then takes up its art.
 */
public class PeakCaptainEntity extends PathfinderMob implements NeutralMob {
    /**
     * Both ranges are in ticks: anger lasts 600–1000.
     */
    private static final UniformInt ANGER_TIME = TimeUtil.rangeOfSeconds(30, 50);
    private static final UniformInt ALERT_INTERVAL = TimeUtil.rangeOfSeconds(4, 6);

    /** The stages of the fight. */
    public enum Phase { SPEAR, RETREAT, ART }

    /** Health fraction at which the captain retreats. */
    public static final float RETREAT_AT = 0.5F;

    /** Soldiers per wave, in calling order. */
    public static final int[] WAVES = {3, 4};
    /** The captain holds the line for a beat before the first wave is called. */
    public static final int FIRST_CALL = 20; // ticks, ~1s
    /** After this many ticks a wave counts as down even if some of its men still live. */
    public static final int WAVE_PATIENCE = 600; // 30s
    /** Hard bound on the retreat: after this the art is taken up regardless of the waves. */
    public static final int RETREAT_LONGEST = 1200; // 60s

    /** Radius of the ring around the post that a wave is dropped into. */
    static final double DROP_RING = 6.0;
    /** How far above the floor a soldier may be dropped from, at most. */
    static final int DROP_HEIGHT = 18;

    /**
     * The name is first taken here, from the display name at construction.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(this.getDisplayName(), BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.NOTCHED_10);
    private int angerTime;
    private int ticksUntilNextAlert;
    @Nullable
    private UUID angerTarget;

    // Fight state.
    private Phase phase = Phase.SPEAR;
    /** Ticks since the retreat began. */
    private int retreatTicks;
    /** Waves called so far; doubles as the next wave's index into {@link #WAVES}. */
    private int wavesCalled;
    /** Ticks since the current wave was called, for {@link #WAVE_PATIENCE}. */
    private int waveTicks;
    /** The men of the current wave. Cleared when the next wave is called. */
    private final List<UUID> waveMen = new ArrayList<>();
    /** Who the captain is stepping back from. Saved so a half-finished retreat survives a chunk unload. */
    @Nullable
    private UUID foe;
    /** Ticks a leap is planned to last. */
    static final int LEAP_TICKS = 16;

    public PeakCaptainEntity(EntityType<? extends PeakCaptainEntity> type, Level level) {
        super(type, level);
        this.xpReward = 50;
        this.setCanPickUpLoot(false);
        this.setPersistenceRequired(); // a boss doesn't despawn because nobody watched it
    }

    public static AttributeSupplier.Builder createCaptainAttributes() {
        return EpicFightMobSupport.humanoidAttributes(PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 180.0)
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6)
                .add(Attributes.STEP_HEIGHT, 1.0))
                .add(EpicFightAttributes.STUN_ARMOR, 8.0)
                .add(EpicFightAttributes.IMPACT, 1.8);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(5, new ReturnToPostGoal(this));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // Hits back at attackers, players it is angry at, and tigers.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Players are picked only while the captain is angry at them.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, this::isAngryAt));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, TigerEntity.class, 5, true, false, null));
        // The false turns off spreading anger to every nearby player.
        this.targetSelector.addGoal(3, new ResetUniversalAngerTargetGoal<>(this, false));
    }

    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
        this.setItemSlot(EquipmentSlot.HEAD, new ItemStack(MurimItems.PEAK_GUARD_HELM.get()));
        this.setItemSlot(EquipmentSlot.CHEST, new ItemStack(MurimItems.PEAK_GUARD_LAMELLAR.get()));
        this.setItemSlot(EquipmentSlot.LEGS, new ItemStack(MurimItems.PEAK_GUARD_TASSETS.get()));
        this.setItemSlot(EquipmentSlot.FEET, new ItemStack(MurimItems.PEAK_GUARD_GREAVES.get()));
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(MurimItems.CRIMSON_DRAGON_SPEAR.get()));
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Zero for every slot, so none of the boss's gear drops.
            this.setDropChance(slot, 0.0F);
        }
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData spawnData) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, spawnData);
        this.populateDefaultEquipmentSlots(level.getRandom(), difficulty);
        // The post is set only on a fresh spawn; a loaded captain gets it from its save.
        this.post = this.blockPosition();
        return result;
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        this.bossBar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossBar.removePlayer(player);
    }

    /** Whether the player currently sees this captain's boss bar. */
    public boolean showsBossBarTo(ServerPlayer player) {
        return this.bossBar.getPlayers().contains(player);
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Health as a fraction, 1.0 at full and 0.5 when the retreat starts.
        this.bossBar.setProgress(this.getHealth() / this.getMaxHealth());
        this.updatePersistentAnger((ServerLevel) this.level(), true);
        if (this.getTarget() != null) {
            this.maybeAlertSoldiers();
        }
        if (this.phase == Phase.RETREAT) {
            this.retreatTick((ServerLevel) this.level());
        }
        // Runs after the steps above, so the flag matches any target set this tick.
        this.setAggressive(this.getTarget() != null);
    }

    public Phase phase() {
        return this.phase;
    }

    /** The living soldiers of the current wave; empty on the client. */
    public List<AllianceSoldierEntity> waveMen() {
        if (!(this.level() instanceof ServerLevel server)) {
            return List.of();
        }
        return this.waveMen.stream()
                .map(server::getEntity)
                .filter(e -> e instanceof AllianceSoldierEntity s && s.isAlive())
                .map(AllianceSoldierEntity.class::cast)
                .toList();
    }

    public int wavesCalled() {
        return this.wavesCalled;
    }

    /** Ignores ordinary damage while retreating; the first hit that brings it to half health starts the retreat. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage tagged to bypass invulnerability (kill commands, the void) still lands, so the
        // captain can always be removed.
        if (this.phase == Phase.RETREAT && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            if (!this.level().isClientSide) {
                this.playSound(SoundEvents.SHIELD_BLOCK, 1.0F, 0.8F);
            }
            return false;
        }
        boolean hurt = super.hurt(source, amount);
        // Only SPEAR moves to RETREAT, so the retreat happens once per fight; a killing blow
        // doesn't start it.
        if (hurt && this.isAlive() && this.phase == Phase.SPEAR
                && this.getHealth() <= this.getMaxHealth() * RETREAT_AT
                && this.level() instanceof ServerLevel server) {
            // Damage with no living source falls back to the current target, which may itself be
            // null.
            LivingEntity from = source.getEntity() instanceof LivingEntity attacker ? attacker : this.getTarget();
            this.retreat(server, from);
        }
        return hurt;
    }

    /**
     * Phase one ends. The captain holds back from {@code from}, leaps back to its post
     * (or away from the attacker if it has none) and sounds the horn for the waves.
     */
    public void retreat(ServerLevel server, @Nullable LivingEntity from) {
        this.phase = Phase.RETREAT;
        this.retreatTicks = 0;
        // Clears the wave state so a repeated call starts with no waves and no men.
        this.wavesCalled = 0;
        this.waveMen.clear();
        this.foe = from != null ? from.getUUID() : null;
        this.withPatch(PeakCaptainPatch::holdBack);
        this.getNavigation().stop();
        if (this.post != null) {
            // A post more than 12 blocks away is not reached in one leap.
            this.leapTo(Vec3.atBottomCenterOf(this.post));
        } else {
            // No post: hop away from the attacker, or backwards if there is none.
            Vec3 away = from != null ? this.position().subtract(from.position()).multiply(1, 0, 1) : Vec3.ZERO;
            // With no usable direction from the attacker, leap backwards along the flattened look
            // vector; looking straight up or down leaves it zero and the hop is straight up.
            away = away.lengthSqr() < 1.0E-4 ? this.getLookAngle().reverse().multiply(1, 0, 1).normalize() : away.normalize();
            this.setDeltaMovement(away.x * 0.6, 0.5, away.z * 0.6);
            this.hurtMarked = true;
        }
        server.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.RAID_HORN.value(),
                SoundSource.HOSTILE, 4.0F, 1.0F);
        // Compared squared: players within 48 blocks get the message.
        for (ServerPlayer player : server.getPlayers(p -> p.distanceToSqr(this) < 48.0 * 48.0)) {
            player.displayClientMessage(Component.translatable("entity.peldevex.peak_captain.call"), true);
        }
    }

    private void retreatTick(ServerLevel server) {
        this.retreatTicks++;
        // waveTicks is not written to the save, so a reloaded wave starts its patience count over.
        this.waveTicks++;
        // The saved foe only counts while it is loaded and alive.
        LivingEntity enemy = this.foe != null && server.getEntity(this.foe) instanceof LivingEntity e && e.isAlive() ? e : null;
        if (enemy != null) {
            this.getLookControl().setLookAt(enemy, 30.0F, 30.0F);
        }
        // A wave is down once all its men are dead or it has outlasted WAVE_PATIENCE.
        boolean waveDown = this.waveMen().isEmpty() || this.waveTicks > WAVE_PATIENCE;
        // The first wave waits only for FIRST_CALL; later waves wait for the one before to be
        // down.
        if (this.wavesCalled == 0 && this.retreatTicks >= FIRST_CALL) {
            this.callWave(server, WAVES[0], enemy);
        } else if (this.wavesCalled > 0 && this.wavesCalled < WAVES.length && waveDown) {
            this.callWave(server, WAVES[this.wavesCalled], enemy);
        } else if (this.wavesCalled == WAVES.length && waveDown || this.retreatTicks > RETREAT_LONGEST) {
            this.takeUpTheArt(server, enemy);
        }
    }

    /**
     * Drops {@code count} spear guards from above into a ring around the post (or the
     * captain), each facing and angry at the enemy.
     */
    private void callWave(ServerLevel server, int count, @Nullable LivingEntity enemy) {
        // Counted before spawning, so wavesCalled indexes the next entry of WAVES even if some men
        // fail to spawn.
        this.wavesCalled++;
        this.waveTicks = 0;
        this.waveMen.clear();
        // Without a known enemy, send them at the nearest player.
        if (enemy == null) {
            enemy = server.getNearestPlayer(this, 24.0);
        }
        Vec3 centre = this.post != null ? Vec3.atBottomCenterOf(this.post) : this.position();
        // A random start angle, then even spacing: a wave of 4 lands 90° apart around the ring.
        double start = this.getRandom().nextDouble() * Math.PI * 2.0;
        for (int i = 0; i < count; i++) {
            double a = start + i * Math.PI * 2.0 / count;
            Vec3 at = dropPoint(server, centre.x + Math.cos(a) * DROP_RING, centre.y,
                    centre.z + Math.sin(a) * DROP_RING);
            if (at == null) {
                // No floor on the ring: try right beside the captain.
                at = dropPoint(server, this.getX() + Math.cos(a) * 1.5, this.getY(), this.getZ() + Math.sin(a) * 1.5);
            }
            if (at == null) {
                at = this.position().add(0.0, 1.0, 0.0);
            }
            AllianceSoldierEntity man = MurimEntities.ALLIANCE_SPEAR_GUARD.get().create(server);
            // A soldier that can't be created is skipped, so a wave can be smaller than its count.
            if (man == null) {
                continue;
            }
            // Face the fight the whole way down.
            float yaw = enemy != null
                    ? (float) Math.toDegrees(Math.atan2(-(enemy.getX() - at.x), enemy.getZ() - at.z))
                    : this.getYRot();
            man.moveTo(at.x, at.y, at.z, yaw, 0.0F);
            man.finalizeSpawn(server, server.getCurrentDifficultyAt(BlockPos.containing(at)), MobSpawnType.MOB_SUMMONED, null);
            man.dropFromSky();
            if (enemy != null) {
                // Both the target and the NeutralMob anger.
                man.setTarget(enemy);
                man.setPersistentAngerTarget(enemy.getUUID());
                man.startPersistentAngerTimer();
            }
            // The UUID is recorded after the soldier is added, so waveMen only lists men that were
            // sent into the level.
            server.addFreshEntity(man);
            this.waveMen.add(man.getUUID());
        }
        server.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.RAID_HORN.value(),
                SoundSource.HOSTILE, 4.0F, 1.2F);
    }

    /**
     * Searches down from {@code (x, y+4, z)} for a sturdy floor with two blocks of room, then
     * returns the highest point up to {@link #DROP_HEIGHT} above it with open air below.
     * Null if no floor is found within 12 blocks.
     */
    @Nullable
    static Vec3 dropPoint(ServerLevel server, double x, double y, double z) {
        // The search starts 4 blocks above the given height and checks 12 positions down, each
        // needing a sturdy floor below and two collision-free blocks.
        BlockPos.MutableBlockPos p = BlockPos.containing(x, y + 4.0, z).mutable();
        int lowest = p.getY() - 12;
        while (p.getY() > lowest
                && (!server.getBlockState(p.below()).isFaceSturdy(server, p.below(), Direction.UP)
                || !server.getBlockState(p).getCollisionShape(server, p).isEmpty()
                || !server.getBlockState(p.above()).getCollisionShape(server, p.above()).isEmpty())) {
            p.move(0, -1, 0);
        }
        if (p.getY() <= lowest) {
            return null;
        }
        // Climb while two blocks of air are open above.
        int ground = p.getY();
        int top = ground;
        // Each step up keeps two free blocks at the new top, and the climb stops at DROP_HEIGHT,
        // so the result stands at most 18 blocks above the floor.
        while (top - ground < DROP_HEIGHT
                && server.getBlockState(p.setY(top + 1)).getCollisionShape(server, p).isEmpty()
                && server.getBlockState(p.setY(top + 2)).getCollisionShape(server, p).isEmpty()) {
            top++;
        }
        // x and z snap to the centre of the block that was checked.
        return new Vec3(Math.floor(x) + 0.5, top, Math.floor(z) + 0.5);
    }

    /** Ends the retreat: the captain takes up its art and turns on the enemy. */
    public void takeUpTheArt(ServerLevel server, @Nullable LivingEntity enemy) {
        this.phase = Phase.ART;
        this.withPatch(PeakCaptainPatch::takeUpTheArt);
        if (enemy != null) {
            this.setTarget(enemy);
        }
        server.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.TRIDENT_RIPTIDE_3.value(),
                SoundSource.HOSTILE, 1.2F, 0.8F);
    }

    /** Runs the action on this captain's {@link PeakCaptainPatch}, if it has one. */
    private void withPatch(Consumer<PeakCaptainPatch> action) {
        PeakCaptainPatch patch = EpicFightCapabilities.getEntityPatch(this, PeakCaptainPatch.class);
        if (patch != null) {
            action.accept(patch);
        }
    }

    /**
     * Every few seconds, sets idle Alliance soldiers within follow range on the captain's
     * target, as long as the captain can see it and they are not allied to it.
     */
    private void maybeAlertSoldiers() {
        if (this.ticksUntilNextAlert > 0) {
            this.ticksUntilNextAlert--;
            return;
        }
        LivingEntity foe = this.getTarget();
        if (foe != null && this.getSensing().hasLineOfSight(foe)) {
            double range = this.getAttributeValue(Attributes.FOLLOW_RANGE);
            // The box reaches follow range horizontally but only 10 blocks up and down.
            this.level().getEntitiesOfClass(AllianceSoldierEntity.class, AABB.unitCubeFromLowerCorner(this.position()).inflate(range, 10.0, range), EntitySelector.NO_SPECTATORS).stream()
                    .filter(soldier -> soldier.getTarget() == null && !soldier.isAlliedTo(foe))
                    .forEach(soldier -> soldier.setTarget(foe));
        }
        // Resampled after every check, whether or not anyone was alerted: 4–6 seconds, 80–120
        // ticks.
        this.ticksUntilNextAlert = ALERT_INTERVAL.sample(this.getRandom());
    }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        if (this.getTarget() == null && target != null) {
            // Zero makes the very next AI step alert the soldiers.
            this.ticksUntilNextAlert = 0; // first pull alerts the soldiers right away
        }
        if (target instanceof Player player) {
            // A player target counts as the last attacker even without a hit, for player-kill
            // drops and experience.
            this.setLastHurtByPlayer(player);
        }
        super.setTarget(target);
    }

    // ---- NeutralMob ----

    @Override
    public int getRemainingPersistentAngerTime() {
        return this.angerTime;
    }

    @Override
    public void setRemainingPersistentAngerTime(int time) {
        this.angerTime = time;
    }

    @Nullable
    @Override
    public UUID getPersistentAngerTarget() {
        return this.angerTarget;
    }

    @Override
    public void setPersistentAngerTarget(@Nullable UUID target) {
        this.angerTarget = target;
    }

    @Override
    public void startPersistentAngerTimer() {
        this.setRemainingPersistentAngerTime(ANGER_TIME.sample(this.getRandom()));
    }

    // ---- Home post ----

    @Nullable
    private BlockPos post;

    // NBT keys for the fight state.
    private static final String KEY_PHASE = "Phase";
    private static final String KEY_RETREAT_TICKS = "RetreatTicks";
    private static final String KEY_WAVES_CALLED = "WavesCalled";
    private static final String KEY_WAVE_MEN = "WaveMen";
    private static final String KEY_FOE = "Foe";

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        this.addPersistentAngerSaveData(tag);
        if (this.post != null) {
            tag.put("Post", NbtUtils.writeBlockPos(this.post));
        }
        tag.putString(KEY_PHASE, this.phase.name());
        tag.putInt(KEY_RETREAT_TICKS, this.retreatTicks);
        tag.putInt(KEY_WAVES_CALLED, this.wavesCalled);
        ListTag men = new ListTag();
        this.waveMen.forEach(id -> men.add(NbtUtils.createUUID(id)));
        // The list is written even when empty, so a reload clears any old men.
        tag.put(KEY_WAVE_MEN, men);
        if (this.foe != null) {
            tag.putUUID(KEY_FOE, this.foe);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.readPersistentAngerSaveData(this.level(), tag);
        // No saved post leaves it null, and ReturnToPostGoal then never runs.
        this.post = NbtUtils.readBlockPos(tag, "Post").orElse(null);
        try {
            // A missing key also starts in SPEAR.
            this.phase = tag.contains(KEY_PHASE) ? Phase.valueOf(tag.getString(KEY_PHASE)) : Phase.SPEAR;
        } catch (IllegalArgumentException e) {
            // A phase from a save this build doesn't recognise: start it clean.
            this.phase = Phase.SPEAR;
        }
        this.retreatTicks = tag.getInt(KEY_RETREAT_TICKS);
        this.wavesCalled = tag.getInt(KEY_WAVES_CALLED);
        this.waveMen.clear();
        // UUIDs are written as int arrays; entries of any other type are skipped.
        for (Tag man : tag.getList(KEY_WAVE_MEN, Tag.TAG_INT_ARRAY)) {
            this.waveMen.add(NbtUtils.loadUUID(man));
        }
        this.foe = tag.hasUUID(KEY_FOE) ? tag.getUUID(KEY_FOE) : null;
        if (this.hasCustomName()) {
            // The bar's name is taken at construction, before the custom name is read, so it is
            // set again here.
            this.bossBar.setName(this.getDisplayName());
        }
    }

    @Override
    public void setCustomName(@Nullable Component name) {
        super.setCustomName(name);
        this.bossBar.setName(this.getDisplayName());
    }

    /** Null until set at spawn or loaded from a save. */
    @Nullable
    public BlockPos post() {
        return this.post;
    }

    /** Walks back to the post when idle or retreating, leaping there if stuck. */
    static final class ReturnToPostGoal extends Goal {
        private final PeakCaptainEntity captain;
        /** Ticks without getting meaningfully closer to the post. */
        private int stuck;
        private double best;

        ReturnToPostGoal(PeakCaptainEntity captain) {
            this.captain = captain;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // During the retreat the captain heads home even with a target; 2.5 blocks from the
            // post counts as arrived.
            return this.captain.post != null
                    && (this.captain.getTarget() == null || this.captain.phase == Phase.RETREAT)
                    && this.captain.post.distToCenterSqr(this.captain.position()) > 2.5 * 2.5;
        }

        @Override
        public boolean canContinueToUse() {
            return this.canUse();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void start() {
            this.stuck = 0;
            this.best = Double.MAX_VALUE;
            this.walk();
        }

        private void walk() {
            this.captain.getNavigation().moveTo(this.captain.post.getX() + 0.5, this.captain.post.getY(), this.captain.post.getZ() + 0.5, 0.8);
        }

        @Override
        public void tick() {
            double now = this.captain.post.distToCenterSqr(this.captain.position());
            // Only an improvement of more than 0.25 in squared distance resets the stuck count.
            if (now < best - 0.25) {
                best = now;
                stuck = 0;
            } else {
                stuck++;
            }
            // Re-paths only when the path has finished, at most once every 10 stuck ticks; stuck 0
            // also matches.
            if (this.captain.getNavigation().isDone() && this.stuck % 10 == 0) {
                walk();
            }
            // Leaps only from the ground, so it won't chain leaps in mid-air.
            if (this.stuck >= 40 && this.captain.onGround()) {
                // Stuck for two seconds: leap to the post instead.
                this.captain.leapTo(Vec3.atBottomCenterOf(this.captain.post));
                this.stuck = 0;
                this.best = Double.MAX_VALUE;
            }
        }
    }

    /**
     * Minimum upward speed of a leap.
     *
     * {@link #leapTo} launches toward {@code to}, aiming to land in about {@link #LEAP_TICKS}
     * ticks: the horizontal speed accounts for 0.91 air drag and is capped at 12 blocks of
     * reach, the vertical speed covers the rise plus the fall under 0.08 gravity.
     */
    static final double JUMP_UP = 0.42;

    public void leapTo(Vec3 to) {
        Vec3 across = to.subtract(this.position()).multiply(1.0, 0.0, 1.0);
        double far = Math.min(across.length(), 12.0);
        double rise = to.y - this.getY();
        // Sum of horizontal speed over LEAP_TICKS ticks with 0.91 drag each tick: (1 - 0.91^16) /
        // 0.09 ≈ 8.65, so a 12-block leap starts at about 12 / 8.65 ≈ 1.39 blocks per tick.
        double spread = (1.0 - Math.pow(0.91, LEAP_TICKS)) / 0.09;
        // Vertical speed to gain the rise in LEAP_TICKS ticks under 0.08 gravity; on level ground
        // (rise 0) that is 10.24 / 16 = 0.64, and it never drops below JUMP_UP.
        double vy = Math.max(JUMP_UP, (rise + 0.5 * LEAP_TICKS * LEAP_TICKS * 0.08) / LEAP_TICKS);
        // A target almost straight below or above gives no direction to normalise, so the leap
        // goes straight up.
        Vec3 v = across.lengthSqr() < 1.0E-4 ? Vec3.ZERO : across.normalize().scale(far / spread);
        this.getNavigation().stop();
        this.setDeltaMovement(v.x, vy, v.z);
        // Marks the motion so it is sent to clients; without it the leap would only show after the
        // next position sync.
        this.hurtMarked = true;
        this.hasImpulse = true;
    }

    // Vindicator voice, pitched down.
    @Override protected SoundEvent getAmbientSound(){return SoundEvents.VINDICATOR_AMBIENT;}
    @Override protected SoundEvent getHurtSound(DamageSource s){return SoundEvents.VINDICATOR_HURT;}
    @Override protected SoundEvent getDeathSound(){return SoundEvents.VINDICATOR_DEATH;}
    @Override public float getVoicePitch(){return super.getVoicePitch()*0.85f;}
}
