/*
 * A boss mob that runs one cast (an Art) at a time. customServerAiStep picks an art by health
 * thresholds and target distance, and tryArt checks the gates and starts it. tickArt then advances
 * it by the age counter until finishCast or cancelCast returns art to NONE and sets a 24-tick
 * cooldown in nextAction. Dorsal crystals live only while the synced FORM flag is set:
 * replenishCrystal fills free slots and endForm discards them all. The one-use FORM and ICEBERG
 * flags are saved to NBT and reset after 200 ticks without a valid target, and a server boss bar
 * mirrors health.
 */
package com.peldevex.mob;

import com.peldevex.bloodsect.ninja.BloodNinja;
import com.peldevex.integration.epicfight.EpicFightMobSupport;
import com.peldevex.integration.epicfight.MurimAnimations;
import com.peldevex.integration.epicfight.ScarletGuardianAnimations;
import com.peldevex.integration.epicfight.ScarletGuardianPatch;
import com.peldevex.martial.BloodCrystalEntity;
import com.peldevex.martial.BloodIceberg;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.model.armature.HumanoidArmature;
import yesman.epicfight.registry.entries.EpicFightAttributes;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

/** Boss that casts blood-crystal arts. Below 60% health it takes a one-time dorsal crystal form,
 *  and below 35% it raises the blood iceberg if there is open room around it. */
public final class ScarletGuardianEntity extends Monster
{
    /**
     * Multiplies the armature-space hand offset in handPosition before the model matrix is
     * applied.
     */
    public static final float SCALE = 2.2F;
    /**
     * NONE means idle; any other value marks the cast that tickArt is stepping each server tick.
     */
    public enum Art { NONE, CRYSTAL, SWORD, FORM, BARRAGE, ICEBERG }

    /**
     * Synced so crystalForm reads the same on clients; set true only by the FORM art and cleared
     * by endForm.
     */
    private static final EntityDataAccessor<Boolean> FORM =
    		SynchedEntityData.defineId(ScarletGuardianEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Progress is refreshed every server tick by updateBossBar, and players are added as they
     * start seeing the entity.
     */
    private final ServerBossEvent bar =
    		new ServerBossEvent(getDisplayName(), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);
    /**
     * May hold stale entries until the next AI step prunes crystals that were removed or are no
     * longer dorsal.
     */
    private final List<BloodCrystalEntity> dorsal = new ArrayList<>();
    /**
     * The crystal or sword in hand for the current cast; it is nulled once launched, or discarded
     * by cancelCast.
     */
    private BloodCrystalEntity held;
    private Art art = Art.NONE;
    /**
     * age counts ticks since the current art began, the next* fields and formUntil are tickCount
     * deadlines, and quietTicks counts consecutive ticks without a valid target.
     */
    private int age, nextAction,
    nextCrystal, nextSword, nextBarrage, nextTempleCheck, formUntil, quietTicks;
    /**
     * Keep the one-time arts from repeating; both are persisted and cleared by the 200-tick quiet
     * reset.
     */
    private boolean formUsed, icebergUsed;

    public ScarletGuardianEntity(EntityType<? extends ScarletGuardianEntity> type, Level level)
    { super(type, level); xpReward = 80; setPersistenceRequired(); setCanPickUpLoot(false); }

    public static AttributeSupplier.Builder attributes()
    {
        return EpicFightMobSupport.humanoidAttributes(Monster.createMonsterAttributes()
        .add(Attributes.MAX_HEALTH, 1000).add(Attributes.ARMOR, 16).add(Attributes.ARMOR_TOUGHNESS, 6)
        .add(Attributes.ATTACK_DAMAGE, 6).add(Attributes.MOVEMENT_SPEED, 0.24)
        .add(Attributes.FOLLOW_RANGE, 32).add(Attributes.STEP_HEIGHT, 1)
        .add(Attributes.KNOCKBACK_RESISTANCE, 0.95))
        .add(EpicFightAttributes.STUN_ARMOR, 20).add(EpicFightAttributes.IMPACT, 2);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder b) { super.defineSynchedData(b); b.define(FORM, false); }
    /**
     * Only floating, looking and targeting goals are registered; casts are started from
     * customServerAiStep instead.
     */
    @Override protected void registerGoals()
    {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 16));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Other guardians and BloodNinja count as allies, and canAttack uses this to refuse them as
     * targets.
     */
    @Override public boolean isAlliedTo(Entity other) { return other instanceof ScarletGuardianEntity || other instanceof BloodNinja || super.isAlliedTo(other); }
    @Override public boolean canAttack(LivingEntity other) { return !isAlliedTo(other) && super.canAttack(other); }
    public ScarletGuardianPatch patch() { return EpicFightCapabilities.getEntityPatch(this, ScarletGuardianPatch.class); }
    public Art currentArt() { return art; }
    public boolean crystalForm() { return entityData.get(FORM); }
    /**
     * Filters again because the list can hold removed or detached crystals until the next prune.
     */
    public int crystals() { return (int) dorsal.stream().filter(c -> c.dorsal() && !c.isRemoved()).count(); }
    /**
     * False while casting, during the cooldown, when the sword is ready and a visible target is
     * within 10 blocks (100 squared), or while the form is due (unused and health at or below 60%,
     * e.g. 600 of 1000).
     */
    public boolean canMelee()
    { return art == Art.NONE && tickCount >= nextAction && validTarget() && !(tickCount >= nextSword && distanceToSqr(getTarget()) <= 100 && hasLineOfSight(getTarget())) && !(!formUsed && getHealth() <= getMaxHealth() * 0.6F); }
    /**
     * 1600 is 40 squared, so targets beyond 40 blocks, allies, and creative or spectator players
     * are dropped.
     */
    private boolean validTarget()
    { var t = getTarget(); return t != null && t.isAlive() && !t.isSpectator() && !isAlliedTo(t) && distanceToSqr(t) < 1600 && !(t instanceof Player p && (p.isCreative() || p.isSpectator())); }
    /**
     * The held crystal always counts; dorsal ones count only while the form is active.
     */
    public boolean ownsCrystal(BloodCrystalEntity c) { return c == held || crystalForm() && dorsal.contains(c); }

    private void play(AnimationManager.AnimationAccessor<? extends StaticAnimation> a)
    { var p = patch(); if (p != null) p.playAnimationSynchronized(a, 0); }

    /**
     * Yaw comes from atan2(-dx, dz): a target straight along +z gives 0 degrees, one along +x
     * gives -90. Both current and previous patch yaw are set, so the turn lands within one tick.
     */
    private void faceTarget()
    {
        var t = getTarget();
        if (t == null) return;
        getLookControl().setLookAt(t, 30, 30);
        double dx = t.getX() - getX(), dz = t.getZ() - getZ();
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        setYRot(yaw); yBodyRot = yaw; setYHeadRot(yaw);
        var p = patch(); if (p != null) { p.setYRot(yaw); p.setYRotO(yaw); }
    }

    public Vec3 handPosition(float partial)
    {
        // Without an Epic Fight patch there is no armature, so the eye position stands in.
        var p = patch(); if (p == null) return getEyePosition();
        HumanoidArmature a = p.getArmature();
        Joint j = a.searchJointByName("Tool_R");
        // The offset is taken in the Tool_R joint's space for the pose at this partial tick, then
        // scaled by SCALE.
        Vec3 v = OpenMatrix4f.transform(a.getBoundTransformFor(p.getAnimator().getPose(partial), j), new Vec3(0, .08, -.08)).scale(SCALE);
        v = OpenMatrix4f.transform(p.getModelMatrix(partial), v);
        // X and Z are negated before adding to the interpolated position, while Y is added as is.
        return getPosition(partial).add(-v.x, v.y, -v.z);
    }

    public boolean tryArt(Art c)
    {
        // Shared gates: server only, alive, idle, cooldown over, patch present and a valid target.
        if (level().isClientSide || !isAlive() || !validTarget() || art != Art.NONE || tickCount < nextAction || patch() == null) return false;
        if (!hasLineOfSight(getTarget())) return false;
        if (c == Art.NONE) return false;
        // Each of these two arts keeps its own cooldown on top of the shared nextAction.
        if (c == Art.CRYSTAL && tickCount < nextCrystal || c == Art.SWORD && tickCount < nextSword) return false;
        if (c == Art.FORM && (formUsed || getHealth() > getMaxHealth() * 0.6F)) return false;
        // Barrage needs the form active, at least one dorsal crystal and its own 160-tick
        // cooldown.
        if (c == Art.BARRAGE && (!crystalForm() || crystals() == 0 || tickCount < nextBarrage)) return false;
        if (c == Art.ICEBERG)
        {
            // The iceberg is single-use and only at or below 35% health (350 of 1000).
            if (icebergUsed || getHealth() > getMaxHealth() * 0.35F || tickCount < nextTempleCheck) return false;
            // A failed room scan is throttled to one retry per 20 ticks because the scan reads
            // tens of thousands of blocks.
            if (!templeRoom()) { nextTempleCheck = tickCount + 20; return false; }
        }
        // Committing resets age so tickArt's timeline starts at 1 on the next step.
        art = c; age = 0; getNavigation().stop(); faceTarget();
        switch (c)
        {
            case CRYSTAL -> { nextCrystal = tickCount + 160; held = BloodCrystalEntity.attached(this, (byte) 0, 0); play(MurimAnimations.SANGUINE_CRYSTAL_CHARGE); }
            case SWORD -> { nextSword = tickCount + 240; held = BloodCrystalEntity.sword(this); play(MurimAnimations.SANGUINE_SWORD_SUMMON); }
            // The form lasts 600 ticks; customServerAiStep ends it once tickCount reaches
            // formUntil.
            case FORM -> { formUsed = true; formUntil = tickCount + 600; entityData.set(FORM, true); play(MurimAnimations.SANGUINE_CRYSTAL_FORM); }
            case BARRAGE -> { nextBarrage = tickCount + 160; play(MurimAnimations.SANGUINE_CRYSTAL_BARRAGE); }
            // Marked used at once, but tickArt gives it back if the cast is hit within 8 ticks or
            // the room is gone at tick 8.
            case ICEBERG -> { icebergUsed = true; play(MurimAnimations.SANGUINE_ICEBERG); }
        }
        playSound(SoundEvents.AMETHYST_BLOCK_RESONATE, 1, 0.6F);
        return true;
    }

    private boolean templeRoom()
    {
        var c = blockPosition(); var pos = new BlockPos.MutableBlockPos();
        // The column height clears 15 blocks plus the rounded-up hitbox height plus one; a
        // 4.3-high box gives 15 + 5 + 1 = 21.
        int top = 15 + Mth.ceil(getBbHeight()) + 1;
        if (c.getY() + top >= level().getMaxBuildHeight()) return false;
        // Scans a 45 by 45 square; any unloaded chunk or any non-air block above the base layer
        // fails the check.
        for (int x = -22; x <= 22; x++) for (int z = -22; z <= 22; z++)
        {
            pos.set(c.getX() + x, c.getY(), c.getZ() + z);
            if (!level().hasChunkAt(pos)) return false;
            for (int y = 1; y <= top; y++) { pos.setY(c.getY() + y); if (!level().getBlockState(pos).isAir()) return false; }
        }
        return true;
    }

    @Override public void tick() { super.tick(); if (!level().isClientSide) updateBossBar(); }
    /**
     * Progress is clamped to 0..1 so health above max or below zero cannot overflow the bar.
     */
    private void updateBossBar()
    { bar.setName(getDisplayName()); bar.setProgress(Mth.clamp(getHealth()/getMaxHealth(),0,1)); bar.setVisible(isAlive()); }

    @Override protected void customServerAiStep()
    {
        // The iceberg is ticked before any early return, so it updates even while idle.
        super.customServerAiStep(); BloodIceberg.tick(this);
        dorsal.removeIf(c -> c.isRemoved() || !c.dorsal());
        if (crystalForm() && tickCount >= formUntil) endForm();
        if (!validTarget())
        {
            setTarget(null); setAggressive(false); cancelCast();
            // Comparing with == makes the reset fire once per quiet spell; quietTicks returns to 0
            // on the next valid target.
            if (++quietTicks == 200) { endForm(); formUsed = icebergUsed = false; BloodIceberg.collapse(this); }
            return;
        }
        quietTicks = 0; setAggressive(true);
        // A running art takes the whole step, so no new art starts until finishCast.
        if (art != Art.NONE) { tickArt(); return; }
        var p = patch(); if (p == null || p.getEntityState().inaction() || tickCount < nextAction) return;
        // Priority runs form, iceberg, barrage, then range picks: at 7 blocks the crystal is tried
        // first, then the sword; at 4 blocks the sword first, then the crystal; below 3.5 only the
        // sword.
        if (!formUsed && getHealth() <= getMaxHealth() * 0.6F && tryArt(Art.FORM)) return;
        if (!icebergUsed && getHealth() <= getMaxHealth() * 0.35F && tryArt(Art.ICEBERG)) return;
        if (crystals() > 0 && tryArt(Art.BARRAGE)) return;
        double d = distanceTo(getTarget());
        if (d >= 5 && tryArt(Art.CRYSTAL)) return;
        if (d <= 10 && tryArt(Art.SWORD)) return;
        if (d >= 3.5) tryArt(Art.CRYSTAL);
    }

    private void tickArt()
    {
        age++; getNavigation().stop();
        var p = patch();
        // Being hurt interrupts any cast; an iceberg hit within its first 8 ticks, before the
        // raise, is refunded.
        if (p != null && p.getEntityState().hurt()) { if (art == Art.ICEBERG && age <= 8) icebergUsed = false; cancelCast(); return; }
        // Tracks the target only early in a cast, so later swings and throws keep their heading.
        if (age < 12 || art == Art.CRYSTAL && age < 28) faceTarget();
        switch (art)
        {
            case CRYSTAL ->
            {
                // Charge ramps from 0.6 to 3.4 over 32 ticks; at age 16 it is 0.6 + 0.5 × 2.8 =
                // 2.0.
                if (held != null) held.charge(.6F + Math.min(1, age/32F) * 2.8F, 20);
                if (age == 32) play(MurimAnimations.SANGUINE_CRYSTAL_THROW);
                // The crystal leaves at age 38, six ticks after the throw animation starts, and
                // the cast ends at 55.
                if (age == 38 && held != null) { held.launch(4, false); held = null; }
                if (age >= 55) finishCast();
            }
            case SWORD ->
            {
                // Two sword swings, then the summoned blade is thrown.
                if (age == 26) { faceTarget(); play(Animations.SWORD_AUTO1); }
                if (age == 46) { faceTarget(); play(Animations.SWORD_AUTO2); }
                if (age == 72) { faceTarget(); play(MurimAnimations.SANGUINE_SWORD_THROW); }
                // The blade leaves 17 ticks after the throw animation starts, and the cast ends at
                // 104.
                if (age == 89 && held != null) { held.launch(5, false); held = null; }
                if (age >= 104) finishCast();
            }
            case FORM ->
            {
                // Fires at ages 22, 26, 30, 34, 38 and 42, so six crystals per form cast, still
                // capped at ten by replenishCrystal.
                if (age >= 22 && age <= 42 && age % 4 == 2) replenishCrystal();
                if (age >= 44) finishCast();
            }
            case BARRAGE ->
            {
                // Iterates a snapshot of the list and staggers each crystal by two more ticks: 0,
                // 2, 4 and so on.
                if (age == 14) { int i = 0; for (var c : List.copyOf(dorsal)) c.queue(2 * i++, 4); }
                if (age >= 40) finishCast();
            }
            case ICEBERG ->
            {
                if (age == 8)
                {
                    // The room is rechecked because blocks may have changed in the 8 ticks since
                    // tryArt; on failure the use is refunded.
                    if (!templeRoom()) { icebergUsed = false; nextTempleCheck = tickCount + 20; finishCast(); return; }
                    BloodIceberg.raise(this);
                }
                if (age >= 45) finishCast();
            }
        }
    }

    public void replenishCrystal()
    {
        // Also called from the damage event, so it repeats the client, form and ten-crystal checks
        // itself.
        if (level().isClientSide || !crystalForm() || crystals() >= 10) return;
        int slot = 0;
        // Picks the lowest free slot: with slots 0, 1 and 3 taken, slot 2 is used.
        while (slot < 10)
        {
            int s = slot;
            if (dorsal.stream().noneMatch(c -> c.dorsal() && c.slot() == s)) break;
            slot++;
        }
        dorsal.add(BloodCrystalEntity.attached(this, (byte) 1, slot));
    }

    /**
     * Every cast end, normal or cancelled, leads here, so the 24-tick cooldown always follows.
     */
    private void finishCast() { art = Art.NONE; nextAction = tickCount + 24; play(ScarletGuardianAnimations.IDLE); }
    /**
     * The held crystal or sword is discarded first, so an interrupted cast never leaves it behind.
     */
    private void cancelCast()
    { if (held != null) { held.discard(); held = null; } if (art != Art.NONE) finishCast(); }

    /**
     * Discards every tracked crystal, dorsal or not, and empties the list.
     */
    private void endForm() { entityData.set(FORM, false); for (var c : dorsal) c.discard(); dorsal.clear(); }
    /**
     * Cuts damage by 30% during the form (100 becomes 70) unless the source bypasses
     * invulnerability.
     */
    @Override public boolean hurt(DamageSource source, float damage)
    { return super.hurt(source, crystalForm() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) ? damage * 0.7F : damage); }

    /**
     * Cast, form and iceberg are cleaned up before the vanilla death runs, and the bar is cleared
     * afterwards.
     */
    @Override public void die(DamageSource source)
    { cancelCast(); endForm(); BloodIceberg.collapse(this); super.die(source); bar.removeAllPlayers(); }
    /**
     * Cleanup runs only on the server, before the entity leaves the level.
     */
    @Override public void remove(RemovalReason reason)
    { if (!level().isClientSide) { cancelCast(); endForm(); BloodIceberg.collapse(this); bar.removeAllPlayers(); } super.remove(reason); }
    /**
     * The bar is refreshed first so a new viewer sees current health and name.
     */
    @Override public void startSeenByPlayer(ServerPlayer p) { super.startSeenByPlayer(p); updateBossBar(); bar.addPlayer(p); }
    @Override public void stopSeenByPlayer(ServerPlayer p) { super.stopSeenByPlayer(p); bar.removePlayer(p); }

    /**
     * The key "GuardianTempleUsed" stores icebergUsed.
     */
    @Override public void addAdditionalSaveData(CompoundTag tag)
    { super.addAdditionalSaveData(tag); tag.putBoolean("GuardianFormUsed", formUsed); tag.putBoolean("GuardianTempleUsed", icebergUsed); }
    /**
     * Missing keys read as false, so older saves allow both one-time arts again.
     */
    @Override public void readAdditionalSaveData(CompoundTag tag)
    { super.readAdditionalSaveData(tag); formUsed = tag.getBoolean("GuardianFormUsed"); icebergUsed = tag.getBoolean("GuardianTempleUsed"); }
}
