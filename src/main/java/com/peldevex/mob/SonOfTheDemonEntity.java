package com.peldevex.mob;

import com.peldevex.integration.epicfight.EpicFightMobSupport;
import com.peldevex.mob.majin.MajinFist;
import com.peldevex.world.structure.site.ArenaCollapse;
import com.peldevex.world.structure.site.WarlordTransformation;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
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

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Son of the Demon — an arena boss. While {@link #awakening} is true he stands frozen: no AI, no target,
 * boss bar hidden, and only damage that bypasses invulnerability hurts him. Once awake he fights with his
 * {@link MajinFist} art and keeps players inside his arena. {@code The One} is a one-time move during whose
 * rise he is invulnerable as well.
 */
public class SonOfTheDemonEntity extends Monster {
    /**
     * Synced so clients see the frozen state. Only setAwakening also turns off his AI, stops his
     * navigation and hides the bar.
     */
    private static final EntityDataAccessor<Boolean> AWAKENING =
            SynchedEntityData.defineId(SonOfTheDemonEntity.class, EntityDataSerializers.BOOLEAN);
    /** Ticks into {@code The One}, or 0 — synced to clients. */
    private static final EntityDataAccessor<Integer> THE_ONE =
            SynchedEntityData.defineId(SonOfTheDemonEntity.class, EntityDataSerializers.INT);

    /**
     * Kept on the server only and saved as TheOneUsed.
     */
    private boolean theOneUsed;
    /** Gold dust for his aura. */
    private static final DustParticleOptions GOLD =
            new DustParticleOptions(new Vector3f(1.0f, 0.82f, 0.25f), 2.0f);

    /** His translated title, gold and bold, as shown on the boss bar. */
    public static Component title() {
        return Component.translatable("bossbar.peldevex.son_of_the_demon")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);
    }

    /** Server-owned boss bar; players are added as they start seeing him. */
    private final ServerBossEvent bossBar = new ServerBossEvent(
            title(), BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.NOTCHED_10);

    /** Camp anchor — saved and loaded, not otherwise used here. */
    @Nullable private Long camp;
    /** Center of his arena, or null when he has none. */
    @Nullable private BlockPos arena;
    /** State of his MajinFist art. */
    private final MajinFist.State art = new MajinFist.State();

    /** How far below the arena floor a player must fall before being brought back. */
    public static final int FALLEN = 24;
    /** Damage dealt to a player brought back after such a fall. */
    public static final float FALL_COST = 6.0f;

    public SonOfTheDemonEntity(EntityType<? extends SonOfTheDemonEntity> type, Level level) {
        super(type, level);
        this.xpReward = 200;
        this.setCanPickUpLoot(false);
        // Never despawns.
        this.setPersistenceRequired();
    }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        // Monster attributes plus Epic Fight's humanoid set, with extra stun armor and impact on top.
        return EpicFightMobSupport.humanoidAttributes(
                net.minecraft.world.entity.monster.Monster.createMonsterAttributes()
                        .add(Attributes.MAX_HEALTH, 420.0D)
                        .add(Attributes.ARMOR, 10.0D).add(Attributes.ARMOR_TOUGHNESS, 4.0D)
                        .add(Attributes.ATTACK_DAMAGE, 9.0D)
                        .add(Attributes.MOVEMENT_SPEED, 0.24D)
                        .add(Attributes.FOLLOW_RANGE, 64.0D)
                        .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                        .add(Attributes.STEP_HEIGHT, 1.5D))
                .add(yesman.epicfight.registry.entries.EpicFightAttributes.STUN_ARMOR, 14.0D)
                .add(yesman.epicfight.registry.entries.EpicFightAttributes.IMPACT, 3.0D);
    }

    @Override
    protected void registerGoals() {
        // Floats, strolls and looks around; targets whoever hurts him, then the nearest player.
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6D));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 24.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(AWAKENING, false);
        builder.define(THE_ONE, 0);
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData groupData) {
        // Persistence is set again here, whatever the spawn type.
        this.setPersistenceRequired();
        return super.finalizeSpawn(level, difficulty, spawnType, groupData);
    }

    @Override
    public boolean removeWhenFarAway(double distanceSq) {
        // He is never removed for distance, in addition to the persistence set at spawn.
        return false;
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

    public boolean awakening() {
        return this.entityData.get(AWAKENING);
    }

    /**
     * While true he is frozen: AI off, navigation stopped, target dropped and boss bar hidden.
     * Setting it false turns his AI back on and shows the bar.
     */
    public void setAwakening(boolean awakening) {
        // The flag is set first so that the setTarget override and isInvulnerableTo below already
        // see the new state.
        this.entityData.set(AWAKENING, awakening);
        this.setNoAi(awakening);
        if (awakening) this.getNavigation().stop();
        this.bossBar.setVisible(!awakening);
        if (awakening) this.setTarget(null);
    }

    /** Makes the boss bar visible. */
    public void revealBar() {
        // Shows the bar without waking him, so his AI stays off.
        this.bossBar.setVisible(true);
    }

    /** His MajinFist state. */
    public MajinFist.State art() {
        return this.art;
    }

    /** Ticks into {@code The One}, or 0. */
    public int theOneTicks() {
        return this.entityData.get(THE_ONE);
    }

    /** True once {@code The One} has been begun; saved with him. */
    public boolean theOneUsed() {
        return this.theOneUsed;
    }

    /** Begin {@code The One}: marks it used, sets the tick count to 1 and stops moving. */
    public void beginTheOne() {
        this.theOneUsed = true;
        // The count starts at 1 because 0 means "not in The One". This also makes the invulnerable
        // window start at once.
        this.entityData.set(THE_ONE, 1);
        this.getNavigation().stop();
    }

    /** Advance {@code The One} a tick; returns the new count. */
    public int advanceTheOne() {
        // There is no upper bound; the count keeps rising until endTheOne resets it.
        int t = theOneTicks() + 1;
        this.entityData.set(THE_ONE, t);
        return t;
    }

    /**
     * Resets only the tick count; theOneUsed is left set.
     */
    public void endTheOne() {
        this.entityData.set(THE_ONE, 0);
    }

    public void setCamp(@Nullable Long camp) { this.camp = camp; }

    public void setArena(@Nullable BlockPos arena) { this.arena = arena; }

    @Nullable
    public BlockPos arena() { return this.arena; }

    /** Dying in an arena starts its collapse. */
    @Override
    public void die(DamageSource source) {
        super.die(source);
        // The collapse starts only on the server, only if he has an arena, and only if he is still
        // dead or dying after super.die has run.
        if (level() instanceof ServerLevel server && arena != null && isDeadOrDying()) {
            ArenaCollapse.begin(server, arena);
        }
    }

    /**
     * Every 5 ticks, players within 160 blocks of the arena who fell more than {@link #FALLEN} below its
     * floor are sent back to a firm spot on the arena and take {@link #FALL_COST} damage. He himself is
     * put back on the floor if he drops more than 10 below it.
     */
    private void keepInArena(ServerLevel server) {
        // Does nothing when he has no arena, and runs only on ticks divisible by 5.
        if (arena == null || tickCount % 5 != 0) return;
        int floor = arena.getY();
        for (ServerPlayer p : server.players()) {
            // Offsets are measured from the center of the arena block. With an arena at x=100, a
            // player at x=130.5 gives dx=30.
            double dx = p.getX() - arena.getX() - 0.5, dz = p.getZ() - arena.getZ() - 0.5;
            // Squared distances avoid a square root: 160 blocks becomes 25600.
            boolean inside = dx * dx + dz * dz <= 160.0 * 160.0;
            // A player is brought back only at or below floor minus FALLEN. With a floor of 64,
            // that means y of 40 or less. Spectators are skipped.
            if (!inside || p.getY() > floor - FALLEN || p.isSpectator()) continue;
            // The bearing from atan2(dx, dz) keeps the return spot on the same side of the arena
            // the player fell from.
            BlockPos back = WarlordTransformation
                    .firm(server, arena, 30, 44, Math.atan2(dx, dz), 0);
            p.teleportTo(server, back.getX() + 0.5, back.getY(), back.getZ() + 0.5, p.getYRot(), p.getXRot());
            // Clearing the fall distance keeps the accumulated fall from being charged when the
            // player lands at the return spot. FALL_COST is then the only damage taken.
            p.fallDistance = 0;
            p.hurt(damageSources().fellOutOfWorld(), FALL_COST);
            server.playSound(null, back, net.minecraft.sounds.SoundEvents.ENDER_DRAGON_FLAP,
                    net.minecraft.sounds.SoundSource.HOSTILE, 1.5f, 0.6f);
            server.sendParticles(net.minecraft.core.particles.ParticleTypes.CLOUD,
                    back.getX() + 0.5, back.getY() + 0.5, back.getZ() + 0.5, 30, 0.6, 0.6, 0.6, 0.05);
        }
        // His own limit is 10, tighter than the players' 24. He goes back to the arena center at
        // floor height, not to a firm spot.
        if (getY() < floor - 10) teleportTo(arena.getX() + 0.5, floor, arena.getZ() + 0.5);
    }

    /** No target while awakening. */
    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // Whatever the goals choose, no target is kept while he is awakening.
        super.setTarget(awakening() ? null : target);
    }

    /**
     * While awakening, and during the first 60 ticks of {@code The One}, only damage tagged
     * {@link net.minecraft.tags.DamageTypeTags#BYPASSES_INVULNERABILITY} gets through.
     */
    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Invulnerable on ticks 1 through 59 of The One. A count of 0 means the move is not
        // running, so endTheOne also ends this window. If the count goes past 59 without ending,
        // he can be hurt again while the move is still running.
        boolean rising = theOneTicks() > 0 && theOneTicks() < MajinFist.ONE_RISE;
        if ((this.awakening() || rising) && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY))
            return true;
        return super.isInvulnerableTo(source);
    }

    @Override
    public void tick() {
        super.tick();
        // Fights and holds the arena only once awake.
        if (level() instanceof ServerLevel server && !awakening()) {
            MajinFist.tick(this, server, art);
            keepInArena(server);
        }

        if (awakening()) {
            // Body and head held to his yaw while frozen.
            this.yBodyRot = this.yBodyRotO = this.getYRot();
            this.yHeadRot = this.yHeadRotO = this.getYRot();
        }

        // Gold aura every other tick, with flames over his head every sixth.
        if (!(level() instanceof ServerLevel server) || (tickCount & 1) != 0) return;
        double h = getBbHeight(), w = getBbWidth();
        server.sendParticles(GOLD, getX(), getY() + h * 0.5, getZ(), 6, w * 0.6, h * 0.45, w * 0.6, 0.02);
        server.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
                getX(), getY() + h * 0.4, getZ(), 2, w * 0.7, h * 0.4, w * 0.7, 0.04);
        if ((tickCount % 6) == 0) {
            server.sendParticles(net.minecraft.core.particles.ParticleTypes.FLAME,
                    getX(), getY() + h * 0.95, getZ(), 3, 0.6, 0.3, 0.6, 0.02);
        }
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Players join the bar as they start seeing him, even while it is hidden. Visibility is
        // controlled separately.
        this.bossBar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossBar.removePlayer(player);
    }

    /** True if the player is on the boss bar and the bar is visible. */
    public boolean showsBossBarTo(ServerPlayer player) {
        // Being on the bar's player list is not enough; the bar must also be visible.
        return this.bossBar.getPlayers().contains(player) && this.bossBar.isVisible();
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Progress is his share of max health: 210 of 420 gives 0.5.
        this.bossBar.setProgress(getHealth() / getMaxHealth());
        // Aggressive whenever he has a target.
        setAggressive(getTarget() != null);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (awakening()) tag.putBoolean("Awakening", true);
        if (camp != null) tag.putLong("Camp", camp);
        // Packed with asLong and read back with BlockPos.of.
        if (arena != null) tag.putLong("Arena", arena.asLong());
        if (theOneUsed) tag.putBoolean("TheOneUsed", true);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Loading always leaves him awake; the saved Awakening flag is not read back.
        setAwakening(false);
        // Missing tags leave camp and arena null. A missing TheOneUsed reads as false.
        camp = tag.contains("Camp") ? tag.getLong("Camp") : null;
        arena = tag.contains("Arena") ? BlockPos.of(tag.getLong("Arena")) : null;
        theOneUsed = tag.getBoolean("TheOneUsed");
    }

    @Override protected SoundEvent getAmbientSound() { return SoundEvents.WARDEN_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource d) { return SoundEvents.RAVAGER_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.WARDEN_DEATH; }
    /**
     * His voice is pitched at 55% of the normal pitch.
     */
    @Override public float getVoicePitch() { return super.getVoicePitch() * 0.55f; }
}
