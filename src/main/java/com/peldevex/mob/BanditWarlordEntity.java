package com.peldevex.mob;

import com.peldevex.world.structure.site.WarlordCrater;
import com.peldevex.world.structure.site.WarlordTransformation;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

// The Bandit Warlord: a boss that arrives as a meteor falling onto a camp,
// throws everything near the impact back and opens a crater there. When a
// killing blow lands that does not bypass invulnerability he does not die but
// begins a transformation (WarlordTransformation).
//
// Skill kit, each effect fired once per animation at its strike frame:
//   • EARTH BREAKER: a shockwave a little ahead of him
//   • COLLAPSE: a fissure that runs out ahead of him, breaking the ground
//   • LEAP: a jump toward the target, cratering the ground where he lands
//   • SKY BREAKER: launches whoever he just struck into the air
// Below half health he enrages: a roar and a speed boost.
public class BanditWarlordEntity extends Monster {
    // shockwave tuning
    public static final double SHOCKWAVE_RADIUS = 5.5;
    /**
     * At 12 attack damage this is 8.4 per shockwave.
     */
    public static final float SHOCKWAVE_DAMAGE = 0.7f;           // × his attack damage
    // ticks after one of his hits in which a victim counts as just struck
    private static final int BLOW_WINDOW = 12;
    // sky breaker tuning
    public static final double SKY_LAUNCH = 1.35;                // upward launch on the struck
    // meteor fall speed cap
    public static final double FALL_SPEED = 1.15;                // blocks/tick cap
    // anyone inside this radius of the meteor impact is thrown back
    public static final double IMPACT_REACH = 10.0;
    /**
     * A fixed id lets quicken tell whether the boost is already applied.
     */
    private static final net.minecraft.resources.ResourceLocation ENRAGED_SPEED =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("peldevex", "warlord_enraged");
    // collapse tuning
    public static final int FISSURE_LENGTH = 14;                 // blocks the crack runs
    /**
     * Columns run from -1 to +1 across the heading.
     */
    public static final int FISSURE_HALF_WIDTH = 1;              // → 3 wide
    /**
     * At 12 attack damage this is 10.8 per fissure victim.
     */
    public static final float FISSURE_DAMAGE = 0.9f;             // × his attack damage
    // leap tuning
    public static final double LEAP_UP = 1.25;                   // launch y-velocity
    public static final double LEAP_CRATER = 5.0;                // landing crater radius
    public static final double LEAP_REACH = 8.0;                 // how far his crater hurts
    /**
     * At 12 attack damage this is 12 at the centre and 6 at LEAP_REACH.
     */
    public static final float LEAP_DAMAGE = 1.0f;                // × his attack damage, at the centre

    /**
     * Synced so clients know he is still a falling meteor.
     */
    private static final EntityDataAccessor<Boolean> METEOR =
            SynchedEntityData.defineId(BanditWarlordEntity.class, EntityDataSerializers.BOOLEAN);
    // Transformation ticks: >= 0 while the transformation plays, -1 otherwise.
    // Synced so clients can show it; advanced by WarlordTransformation.
    private static final EntityDataAccessor<Integer> TRANSFORM =
            SynchedEntityData.defineId(BanditWarlordEntity.class, EntityDataSerializers.INT);

    private final ServerBossEvent bossBar = new ServerBossEvent(
            getDisplayName(), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * Cleared once the crater opens, so the crater opens only once.
     */
    @Nullable private Long camp;            // the crater he falls onto
    /**
     * Kept after landing and returned by camp().
     */
    @Nullable private Long home;            // the camp he came to
    private int landing;                    // ticks left in the landing, while he cannot be hurt or target
    private boolean enraged;                // below half health: roars once and goes faster
    private boolean shockwaveSent;          // once per earth breaker animation (server, transient)
    private boolean launched;               // once per sky breaker animation (server, transient)
    // footstep pacing
    private int stepIn;
    // collapse bookkeeping (server, transient)
    @Nullable private Vec3 fissureFrom;
    @Nullable private Vec3 fissureDir;     // level unit heading, captured at cast
    /**
     * -1 means no fissure is running. fissureStep sets it back to -1 after FISSURE_LENGTH steps.
     */
    private int fissureAt = -1;    // next step along the fissure ( >= 0 while live)
    /**
     * Holds each victim struck by the current fissure. It is cleared at every cast.
     */
    private final Set<LivingEntity> fissureStruck = new HashSet<>();
    private boolean collapseSent;
    private boolean leapt;         // leap fired for the current animation (server, transient)
    // horizontal velocity held during the leap; airborne = -1 when not leaping,
    // 0 on the launch tick, counting up after
    private Vec3 leapAlong = Vec3.ZERO;
    /**
     * Reset to -1 by leapLand and beginTransformation.
     */
    private int airborne = -1;

    public BanditWarlordEntity(EntityType<? extends BanditWarlordEntity> type, Level level) {
        super(type, level);
        this.xpReward = 100;            // a boss pays like one
        this.setCanPickUpLoot(false);   // never picks up loot
        // Set here and again in finalizeSpawn. Together with removeWhenFarAway, he is never
        // despawned for distance.
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createWarlordAttributes() {
        return com.peldevex.integration.epicfight.EpicFightMobSupport.humanoidAttributes(
                Monster.createMonsterAttributes()
                        .add(Attributes.MAX_HEALTH, 400.0)              // 200 hearts (a phase at half)
                        .add(Attributes.ARMOR, 12.0)
                        .add(Attributes.ARMOR_TOUGHNESS, 4.0)
                        .add(Attributes.ATTACK_DAMAGE, 12.0)
                        .add(Attributes.MOVEMENT_SPEED, 0.24)
                        .add(Attributes.FOLLOW_RANGE, 40.0)
                        .add(Attributes.KNOCKBACK_RESISTANCE, 0.95)
                        .add(Attributes.STEP_HEIGHT, 1.0))              // steps up full blocks
                // Epic Fight's stun armor and impact
                .add(yesman.epicfight.registry.entries.EpicFightAttributes.STUN_ARMOR, 16.0)
                .add(yesman.epicfight.registry.entries.EpicFightAttributes.IMPACT, 3.0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 14.0f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // false: he targets players he cannot see directly.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                                  MobSpawnType reason, @Nullable SpawnGroupData spawnData) {
        this.setPersistenceRequired();
        return super.finalizeSpawn(level, difficulty, reason, spawnData);
    }

    @Override
    public boolean removeWhenFarAway(double distanceSq) {
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(METEOR, false);
        b.define(TRANSFORM, -1);
    }

    /** Begin the fall as a meteor onto the given camp. */
    public void fallFromSky(@Nullable Long camp) {
        this.camp = camp;
        this.home = camp;
        this.entityData.set(METEOR, true);
        // The meteor flag is set first, so the overridden setTarget forces null here whatever is
        // passed.
        setTarget(null);
        setDeltaMovement(0.0, -0.5, 0.0);
    }

    public boolean isMeteor() {
        return this.entityData.get(METEOR);
    }

    /** Falling, landing or transforming — he can neither be hurt nor target. */
    public boolean isArriving() {
        // setTarget and isInvulnerableTo both depend on this. All three phases block targeting and
        // all damage that does not bypass invulnerability.
        return isMeteor() || landing > 0 || transforming();
    }

    /** The camp he came to. */
    public @Nullable Long camp() {
        return home;
    }

    /** True while his transformation is playing. */
    public boolean transforming() {
        return this.entityData.get(TRANSFORM) >= 0;
    }

    /** Synced ticks into the current transformation (-1 while not). */
    public int transformTicks() {
        return this.entityData.get(TRANSFORM);
    }

    public void setTransformTicks(int ticks) {
        this.entityData.set(TRANSFORM, ticks);
    }

    /** Starts the transformation: AI off, health at 1, bar hidden, any running
     *  fissure or leap stopped. */
    public void beginTransformation() {
        this.entityData.set(TRANSFORM, 0);
        setNoAi(true);
        // Health 1 keeps him alive for the whole transformation.
        setHealth(1.0f);
        setTarget(null);
        getNavigation().stop();
        setDeltaMovement(Vec3.ZERO);
        // The bar is hidden, but its progress is still updated by customServerAiStep.
        bossBar.setVisible(false);
        // blowsTick and airTick stop running while he is arriving. Without these resets, a stale
        // fissure or leap would pick up where it left off once the transformation ends.
        fissureAt = -1;         // a fissure mid-run stops
        airborne = -1;          // so does a leap
    }

    @Override
    public void die(DamageSource source) {
        // a killing blow that doesn't bypass invulnerability starts the transformation instead
        if (level() instanceof ServerLevel server && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            // Each lethal blow that reaches this point sets health back to 1. A second one during
            // the transformation does not restart it.
            if (!transforming()) WarlordTransformation.begin(server, this);
            // At health 1 he is no longer dead or dying. Returning without super.die keeps him in
            // the world.
            setHealth(1.0f);
            return;
        }
        super.die(source);
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Damage that bypasses invulnerability still reaches him while arriving.
        return (isArriving() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY))
                || super.isInvulnerableTo(source);
    }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // While arriving, any target the goals try to set is dropped.
        super.setTarget(isArriving() ? null : target);
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        // Neither the meteor fall nor the leap ever hurts him.
        return false;
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        // while transforming, hold body and head on his yaw
        if (transforming()) {
            // The previous-tick values are set too, so clients do not interpolate a turn.
            yBodyRot = yBodyRotO = getYRot();
            yHeadRot = yHeadRotO = getYRot();
        }
        // Everything below runs on the server only.
        if (!(level() instanceof ServerLevel server)) return;
        if (isMeteor()) {
            meteorTick(server);
        } else if (landing > 0) {
            landing--;
        }
        // Footsteps are silent while he falls, lands or transforms.
        if (!isArriving()) steps(server);
    }

    // ─── the fall ─────────────────────────────────────────────────────────────

    private void meteorTick(ServerLevel server) {
        // accelerate the fall up to a capped speed until impact
        Vec3 v = getDeltaMovement();
        // Upward velocity is clamped to zero, then 0.08 more downward is added each tick, capped
        // at FALL_SPEED. From the -0.5 set in fallFromSky, the added steps alone reach the cap in
        // nine ticks (0.5 + 9 × 0.08 = 1.22, held at 1.15).
        setDeltaMovement(0.0, Math.max(-FALL_SPEED, Math.min(v.y, 0.0) - 0.08), 0.0);
        // Fall distance is kept at zero through the whole fall.
        fallDistance = 0.0f;
        // the meteor's trail — fire, lava, rising smoke
        server.sendParticles(ParticleTypes.FLAME, getX(), getY() + 1.0, getZ(), 24, 0.9, 1.2, 0.9, 0.04);
        server.sendParticles(ParticleTypes.LAVA, getX(), getY() + 1.5, getZ(), 4, 0.6, 1.0, 0.6, 0.0);
        server.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 4.5, getZ(), 12, 0.7, 2.0, 0.7, 0.02);
        server.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, getX(), getY() + 6.0, getZ(), 3, 0.4, 1.0, 0.4, 0.02);
        if (tickCount % 6 == 0) {
            server.playSound(null, getX(), getY(), getZ(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 3.0f, 0.5f);
        }
        // Water ends the fall the same way ground does.
        if (onGround() || isInWater()) land(server);
    }

    /** The meteor impact: landing animation, effects, knockback around him and
     *  the camp crater. */
    public void land(ServerLevel server) {
        // Clearing the meteor flag first lets isArriving rely on landing alone from here on.
        entityData.set(METEOR, false);
        // ticks he stays untouchable after landing
        landing = Math.round(55.6f);
        fallDistance = 0.0f;
        setDeltaMovement(Vec3.ZERO);
        var impactPatch = yesman.epicfight.world.capabilities.EpicFightCapabilities
                .getEntityPatch(this, yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch.class);
        if (impactPatch != null) impactPatch.playAnimationSynchronized(com.peldevex.integration.epicfight.BanditWarlordAnimations.LAND, 0f);

        BlockPos below = blockPosition().below();
        BlockState ground = server.getBlockState(below);
        if (!ground.isAir())
            server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                    getX(), getY() + 0.2, getZ(), 200, 4.0, 0.3, 4.0, 0.3);
        server.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                getX(), getY() + 0.5, getZ(), 2, 1.5, 0.2, 1.5, 0.0);
        // a ring of flame off the impact site
        server.sendParticles(ParticleTypes.FLAME, getX(), getY() + 0.3, getZ(), 160, 5.0, 0.2, 5.0, 0.12);
        server.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 1.0, getZ(), 80, 6.0, 1.0, 6.0, 0.05);
        server.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 0.3, getZ(), 120, 8.0, 0.2, 8.0, 0.08);
        server.playSound(null, getX(), getY(), getZ(), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 6.0f, 0.5f);
        server.playSound(null, getX(), getY(), getZ(), SoundEvents.LIGHTNING_BOLT_THUNDER,
                SoundSource.HOSTILE, 6.0f, 0.6f);
        server.playSound(null, getX(), getY(), getZ(), SoundEvents.RAVAGER_ROAR,
                SoundSource.HOSTILE, 3.0f, 0.5f);

        double impactRadius = IMPACT_REACH;
        for (LivingEntity e : server.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(impactRadius), en -> en != this && en.isAlive())) {
            Vec3 away = e.position().subtract(position()).multiply(1, 0, 1);
            double dist = away.length();
            // The inflated box reaches into its corners. This keeps the effect to a circle of
            // IMPACT_REACH.
            if (dist > impactRadius) continue;
            // Someone standing on his exact spot has no direction away, so they are pushed along
            // his facing instead of dividing by nearly zero.
            Vec3 push = dist < 1.0E-3 ? Vec3.directionFromRotation(0.0f, getYRot())
                    : away.scale(1.0 / dist);
            // no damage on landing, only knockback, stronger the closer to the impact
            double k = 1.6 * (1.0 - dist / impactRadius) + 0.4;
            e.push(push.x * k, 0.5 + 0.4 * k, push.z * k);
            // hurtMarked makes the server send the new velocity to the client.
            e.hurtMarked = true;
        }

        // The crater opens once, at the block below his feet. camp is cleared afterwards while
        // home is kept, so camp() still reports the camp.
        if (camp != null) WarlordCrater.open(server, BlockPos.of(camp), getBlockY() - 1);
        camp = null;
    }

    // ─── his skill kit ─────────────────────────────────────────────────────────

    @Override
    public void aiStep() {
        super.aiStep();
        // No skill effect fires or continues while he is falling, landing or transforming.
        if (!(level() instanceof ServerLevel server) || isArriving()) return;
        blowsTick(server);
    }

    /** Fire each blow's effect exactly once per animation, at its strike frame,
     *  read from Epic Fight's animator on the server. */
    private void blowsTick(ServerLevel server) {
        var patch = yesman.epicfight.world.capabilities.EpicFightCapabilities.getEntityPatch(
                this, yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch.class);
        yesman.epicfight.api.animation.AnimationPlayer main =
                patch == null ? null : patch.getAnimator().getPlayerFor(null);
        yesman.epicfight.api.asset.AssetAccessor<? extends yesman.epicfight.api.animation.types.StaticAnimation> playing =
                main == null || main.isEnd() ? null : main.getRealAnimation();

        // EARTH BREAKER — the shockwave at the animation's strike frame
        if (playing != com.peldevex.integration.epicfight.BanditWarlordAnimations.EARTH_BREAKER) shockwaveSent = false;
        else if (!shockwaveSent && main.getElapsedTime() >= 0.78f) {
            shockwaveSent = true;
            earthShockwave(server);
        }
        // COLLAPSE — starts the fissure, which then advances one step per tick
        if (playing != com.peldevex.integration.epicfight.BanditWarlordAnimations.COLLAPSE) collapseSent = false;
        else if (!collapseSent && main.getElapsedTime() >= 0.70f) {
            collapseSent = true;
            startFissure(server);
        }
        // Once started, the fissure runs to its end even if the animation is interrupted.
        if (fissureAt >= 0) fissureStep(server);
        // LEAP — stays set while still airborne after the animation ends
        if (playing != com.peldevex.integration.epicfight.BanditWarlordAnimations.LEAP) leapt = airborne >= 0 && leapt;
        else if (!leapt && main.getElapsedTime() >= 0.30f) {
            leapt = true;
            leap();
        }
        if (airborne >= 0) airTick(server);
        // SKY BREAKER — the launch at the animation's strike frame
        if (playing != com.peldevex.integration.epicfight.BanditWarlordAnimations.SKY_BREAKER) launched = false;
        else if (!launched && main.getElapsedTime() >= 0.60f) {
            launched = true;
            skyLaunch();
        }
    }

    /** EARTH BREAKER effect — a shockwave two blocks ahead of him. Bandits are
     *  spared, and so is anyone he just struck or who just parried. */
    public void earthShockwave(ServerLevel server) {
        Vec3 look = Vec3.directionFromRotation(0.0f, getYRot());
        Vec3 at = position().add(look.scale(2.0));
        // At 12 attack damage this is 8.4.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * SHOCKWAVE_DAMAGE;
        // The box is only ±2 high. The distance filter then trims it to a 5.5 sphere around the
        // point ahead.
        net.minecraft.world.phys.AABB area = new net.minecraft.world.phys.AABB(at, at)
                .inflate(SHOCKWAVE_RADIUS, 2.0, SHOCKWAVE_RADIUS);
        for (LivingEntity e : server.getEntitiesOfClass(LivingEntity.class, area,
                en -> en != this && en.isAlive()
                        && !(en instanceof com.peldevex.mob.MountainBanditEntity)
                        && !(en instanceof com.peldevex.mob.BanditChiefEntity)
                        && en.distanceToSqr(at) <= SHOCKWAVE_RADIUS * SHOCKWAVE_RADIUS)) {
            // already hit by him within the blow window
            boolean struck = e.getLastHurtByMob() == this
                    && e.tickCount - e.getLastHurtByMobTimestamp() <= BLOW_WINDOW;
            // A victim he struck within BLOW_WINDOW is skipped, so the swing and the shockwave do
            // not both land.
            if (!struck && !com.peldevex.integration.epicfight.MurimGuardSkill.parriedWithin(e, 12)
                    && e.hurt(damageSources().mobAttack(this), damage)) {
                Vec3 away = e.position().subtract(at).multiply(1, 0, 1);
                // A victim exactly at the centre is pushed along his facing.
                Vec3 push = away.lengthSqr() < 1e-4 ? look : away.normalize();
                e.push(push.x * 0.9, 0.8, push.z * 0.9);
                e.hurtMarked = true;
            }
        }
        BlockState ground = server.getBlockState(BlockPos.containing(at.x, at.y - 0.5, at.z));
        if (!ground.isAir())
            server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                    at.x, at.y + 0.1, at.z, 120, 2.6, 0.1, 2.6, 0.2);
        server.sendParticles(ParticleTypes.EXPLOSION, at.x, at.y + 0.3, at.z,
                4, 1.4, 0.1, 1.4, 0.0);
        server.sendParticles(ParticleTypes.CLOUD, at.x, at.y + 0.1, at.z,
                40, 3.0, 0.05, 3.0, 0.05);
        server.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 1.4f, 0.8f);
        server.playSound(null, at.x, at.y, at.z, SoundEvents.ANVIL_LAND,
                SoundSource.HOSTILE, 1.0f, 0.5f);
    }

    /** COLLAPSE effect — captures the fissure's start and heading, level along
     *  his facing; fissureStep then runs it out. */
    public void startFissure(ServerLevel server) {
        // The heading is captured once, so turning during the run does not bend the fissure.
        fissureDir = Vec3.directionFromRotation(0.0f, getYRot()).multiply(1, 0, 1).normalize();
        // Steps 0 to 13 put the crack from 2 to 15 blocks ahead of where he stood at the cast.
        fissureFrom = position().add(fissureDir.scale(2.0));
        fissureAt = 0;
        fissureStruck.clear();
        server.playSound(null, fissureFrom.x, fissureFrom.y, fissureFrom.z,
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.6f, 0.6f);
    }

    /** One fissure step per tick: smashes the ground at this step, throws up
     *  dust and hurts each victim at most once per fissure. */
    public void fissureStep(ServerLevel server) {
        if (fissureFrom == null || fissureDir == null || fissureAt >= FISSURE_LENGTH) {
            fissureAt = -1;
            return;
        }
        Vec3 at = fissureFrom.add(fissureDir.scale(fissureAt));
        // This is the horizontal perpendicular to the heading, used to spread the crack sideways.
        Vec3 across = new Vec3(-fissureDir.z, 0.0, fissureDir.x);
        // The surface is found again at every step from his own height. The crack follows the
        // terrain rather than staying at the start height.
        int ground = surface(server, BlockPos.containing(at.x, getY(), at.z));
        // break the ground across the fissure's width, from two above the surface to one below
        for (int w = -FISSURE_HALF_WIDTH; w <= FISSURE_HALF_WIDTH; w++) {
            Vec3 p = at.add(across.scale(w));
            // Four blocks are smashed per column, from ground+2 down to ground-1, across three
            // columns.
            for (int y = ground + 2; y >= ground - 1; y--)
                com.peldevex.combat.ShatteredGround.smash(server, BlockPos.containing(p.x, y, p.z));
        }
        // The dust particle shows the block just under the smashed range.
        BlockState dust = server.getBlockState(BlockPos.containing(at.x, ground - 2.0, at.z));
        if (!dust.isAir())
            server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, dust),
                    at.x, ground + 0.5, at.z, 30, 0.8, 0.4, 0.8, 0.35);
        // a blast and sound every third step
        if (fissureAt % 3 == 0) {
            server.sendParticles(ParticleTypes.EXPLOSION, at.x, ground + 0.6, at.z,
                    1, 0.2, 0.1, 0.2, 0.0);
            server.playSound(null, at.x, ground, at.z, SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.HOSTILE, 0.9f, 0.7f);
        }
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * FISSURE_DAMAGE;
        for (LivingEntity e : server.getEntitiesOfClass(LivingEntity.class,
                new net.minecraft.world.phys.AABB(at, at).inflate(1.7, 2.5, 1.7),
                en -> en != this && en.isAlive()
                        && !(en instanceof com.peldevex.mob.MountainBanditEntity)
                        && !(en instanceof com.peldevex.mob.BanditChiefEntity)
                        && !fissureStruck.contains(en))) {
            // The victim is recorded before the parry check and before hurt. A parry, or a hit
            // that fails, therefore exempts them for the rest of this fissure.
            fissureStruck.add(e);
            if (com.peldevex.integration.epicfight.MurimGuardSkill.parriedWithin(e, 12)) continue;
            // thrown up and nudged along the fissure
            if (e.hurt(damageSources().mobAttack(this), damage)) {
                // Vertical velocity is replaced, not added to, so every victim rises at 0.95
                // however they were moving.
                e.setDeltaMovement(e.getDeltaMovement().x * 0.4 + fissureDir.x * 0.3,
                        0.95,
                        e.getDeltaMovement().z * 0.4 + fissureDir.z * 0.3);
                e.hurtMarked = true;
            }
        }
        fissureAt++;
    }

    /** Topmost block with a collision shape from three above to five below
     *  `near`, else one below it. */
    private static int surface(ServerLevel server, BlockPos near) {
        // Nine heights are scanned, from three above to five below. The y of the first block with
        // collision wins.
        for (int y = near.getY() + 3; y >= near.getY() - 5; y--) {
            BlockPos p = new BlockPos(near.getX(), y, near.getZ());
            if (!server.getBlockState(p).getCollisionShape(server, p).isEmpty())
                return y;
        }
        // On open air or a deep drop, the block below `near` is used.
        return near.getY() - 1;
    }

    /** LEAP — launch him up and toward the target (or ahead, without one). */
    public void leap() {
        LivingEntity target = getTarget();
        // With no target he aims LEAP_REACH ahead: 8 / 28.125 ≈ 0.28 per tick.
        Vec3 to = target != null ? target.position()
                : position().add(Vec3.directionFromRotation(0.0f, getYRot()).scale(LEAP_REACH));
        Vec3 flat = to.subtract(position()).multiply(1, 0, 1);
        // horizontal speed that covers the distance over this many ticks of flight
        double flight = 28.125;
        leapAlong = flat.scale(1.0 / flight);
        // cap the horizontal speed
        if (leapAlong.length() > 0.9) leapAlong = leapAlong.normalize().scale(0.9);
        setDeltaMovement(leapAlong.x, LEAP_UP, leapAlong.z);
        hurtMarked = true;
        // 0 marks the launch tick. airTick increments it before checking for a landing.
        airborne = 0;
        getNavigation().stop();
        if (level() instanceof ServerLevel server) {
            BlockState ground = server.getBlockState(blockPosition().below());
            if (!ground.isAir())
                server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                        getX(), getY() + 0.1, getZ(), 40, 1.0, 0.1, 1.0, 0.2);
            server.playSound(null, getX(), getY(), getZ(), SoundEvents.RAVAGER_ROAR,
                    SoundSource.HOSTILE, 1.5f, 0.6f);
        }
    }

    /** Mid-leap: hold the horizontal velocity and land once he touches ground
     *  or water, or after 120 ticks. */
    private void airTick(ServerLevel server) {
        airborne++;
        fallDistance = 0.0f;
        getNavigation().stop();
        Vec3 v = getDeltaMovement();
        // vertical velocity left to gravity
        setDeltaMovement(leapAlong.x, v.y, leapAlong.z);
        server.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 1.0, getZ(),
                2, 0.4, 0.4, 0.4, 0.01);
        // && binds tighter than ||. He lands on ground or water only after the fourth air tick,
        // because on the launch tick he is still standing. After 120 ticks he lands wherever he
        // is.
        if (airborne > 4 && (onGround() || isInWater()) || airborne > 120) leapLand(server);
    }

    /** LEAP landing — landing animation, a crater under him and damage around. */
    public void leapLand(ServerLevel server) {
        airborne = -1;
        // Clearing leapt here lets the next LEAP animation launch him again.
        leapt = false;
        setDeltaMovement(Vec3.ZERO);
        var patch = yesman.epicfight.world.capabilities.EpicFightCapabilities
                .getEntityPatch(this, yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch.class);
        if (patch != null) patch.playAnimationSynchronized(
                com.peldevex.integration.epicfight.BanditWarlordAnimations.LEAP_LAND, 0f);

        // the crater under his landing
        BlockPos ground = blockPosition().below();
        BlockState state = server.getBlockState(ground);
        // The crater is centred on the block under his feet at landing.
        com.peldevex.combat.ShatteredGround.crater(server, ground, LEAP_CRATER, 3);
        if (!state.isAir())
            server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                    getX(), getY() + 0.2, getZ(), 160, 3.0, 0.3, 3.0, 0.35);
        server.sendParticles(ParticleTypes.EXPLOSION_EMITTER, getX(), getY() + 0.5, getZ(), 1, 0, 0, 0, 0);
        server.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 0.3, getZ(), 80, 5.0, 0.2, 5.0, 0.08);
        server.playSound(null, getX(), getY(), getZ(), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 3.0f, 0.6f);
        server.playSound(null, getX(), getY(), getZ(), SoundEvents.ANVIL_LAND,
                SoundSource.HOSTILE, 1.4f, 0.5f);

        // the crater hurts: full at the centre, falling to half at the rim, and
        // every victim flung radially outward
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * LEAP_DAMAGE;
        for (LivingEntity e : server.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(LEAP_REACH, 3.0, LEAP_REACH),
                en -> en != this && en.isAlive()
                        && !(en instanceof com.peldevex.mob.MountainBanditEntity)
                        && !(en instanceof com.peldevex.mob.BanditChiefEntity)
                        && en.distanceToSqr(this) <= LEAP_REACH * LEAP_REACH)) {
            // a recent parry avoids both damage and throw
            if (com.peldevex.integration.epicfight.MurimGuardSkill.parriedWithin(e, 12)) continue;
            // This is a 3D distance, so height above or below him also lowers the share.
            double dist = Math.sqrt(e.distanceToSqr(this));
            // share runs from 1.0 at his centre to 0.5 at LEAP_REACH. At 12 attack, that is 12
            // damage at the centre and 6 at 8 blocks. It also scales the throw: horizontal 1.1
            // down to 0.55, vertical 0.9 down to 0.55.
            float share = (float) (1.0 - 0.5 * dist / LEAP_REACH);
            if (e.hurt(damageSources().mobAttack(this), damage * share)) {
                Vec3 away = e.position().subtract(position()).multiply(1, 0, 1);
                Vec3 push = away.lengthSqr() < 1e-4 ? Vec3.directionFromRotation(0.0f, getYRot()) : away.normalize();
                e.push(push.x * 1.1 * share, 0.7 * share + 0.2, push.z * 1.1 * share);
                e.hurtMarked = true;
            }
        }
    }

    /** SKY BREAKER's launch — throws everyone near him that he just struck up
     *  into the air. */
    public void skyLaunch() {
        // This deals no damage and spares no faction. It only lifts those he struck within
        // BLOW_WINDOW and within 4.5 blocks.
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(4.5),
                en -> en != this && en.isAlive() && en.getLastHurtByMob() == this
                        && en.tickCount - en.getLastHurtByMobTimestamp() <= BLOW_WINDOW)) {
            // Horizontal motion is damped to 30% so the launch is almost straight up.
            e.setDeltaMovement(e.getDeltaMovement().x * 0.3, SKY_LAUNCH, e.getDeltaMovement().z * 0.3);
            e.hurtMarked = true;
        }
    }

    /** Footsteps while walking: a heavy step sound and block dust every 12 ticks. */
    private void steps(ServerLevel server) {
        // 0.0004 is squared speed, so walking means moving faster than 0.02 blocks per tick.
        boolean walking = onGround() && getDeltaMovement().horizontalDistanceSqr() > 0.0004;
        // Standing still primes the first step 4 ticks after he starts walking. Steps then come
        // every 12 ticks.
        if (!walking) { stepIn = 4; return; }
        if (--stepIn > 0) return;
        stepIn = 12;
        server.playSound(null, getX(), getY(), getZ(),
                SoundEvents.RAVAGER_STEP, SoundSource.HOSTILE, 1.3f, 0.6f);
        BlockState ground = server.getBlockState(BlockPos.containing(getX(), getY() - 0.5, getZ()));
        if (!ground.isAir())
            server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                    getX(), getY() + 0.05, getZ(), 12, 0.6, 0.02, 0.6, 0.05);
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Players see the bar when they start tracking him and lose it when they stop.
        bossBar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bossBar.removePlayer(player);
    }

    // whether this player is currently shown his boss bar
    public boolean showsBossBarTo(net.minecraft.server.level.ServerPlayer p) {
        return this.bossBar.getPlayers().contains(p);
    }

    public boolean isEnraged() {
        return enraged;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // The bar tracks health each server AI step, even while hidden.
        bossBar.setProgress(getHealth() / getMaxHealth());
        setAggressive(getTarget() != null);
        // enraged is saved, so after a reload he neither roars again nor enrages twice.
        if (!enraged && getHealth() < getMaxHealth() / 2.0f && level() instanceof ServerLevel server) {
            enrage(server);
        }
    }

    /** At half health he roars once and gets faster. */
    public void enrage(ServerLevel server) {
        enraged = true;
        quicken();
        var patch = yesman.epicfight.world.capabilities.EpicFightCapabilities.getEntityPatch(
                this, yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch.class);
        if (patch != null)
            patch.playAnimationSynchronized(com.peldevex.integration.epicfight.BanditWarlordAnimations.ROAR, 0f);
        server.playSound(null, getX(), getY(), getZ(),
                SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 2.0f, 0.5f);
    }

    private void quicken() {
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        // The check stops a second add when the saved attributes already carry this modifier.
        if (speed != null && !speed.hasModifier(ENRAGED_SPEED))
            speed.addPermanentModifier(new AttributeModifier(ENRAGED_SPEED, 0.25,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only non-default values are written. On read, absent keys come back as false or 0.
        if (isMeteor()) tag.putBoolean("Meteor", true);
        if (camp != null) tag.putLong("Camp", camp);
        if (home != null) tag.putLong("Home", home);
        if (transforming()) tag.putBoolean("Transforming", true);
        if (landing > 0) tag.putInt("Landing", landing);
        if (enraged) tag.putBoolean("Enraged", true);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A meteor saved mid-fall resumes falling on load.
        this.entityData.set(METEOR, tag.getBoolean("Meteor"));
        // getLong gives 0 for a missing key. The contains check keeps an absent camp as null.
        this.camp = tag.contains("Camp") ? tag.getLong("Camp") : null;
        this.home = tag.contains("Home") ? tag.getLong("Home") : null;
        if (tag.getBoolean("Transforming")) setNoAi(false);   // a saved transformation doesn't resume; AI back on
        this.landing = tag.getInt("Landing");
        this.enraged = tag.getBoolean("Enraged");
        // The speed boost is reapplied on load. The guard in quicken prevents a double add.
        if (enraged) quicken();
    }

    @Override
    public void setCustomName(@Nullable net.minecraft.network.chat.Component name) {
        super.setCustomName(name);
        bossBar.setName(getDisplayName());
    }

    @Override
    protected net.minecraft.sounds.SoundEvent getAmbientSound() { return SoundEvents.VINDICATOR_AMBIENT; }
    @Override
    protected net.minecraft.sounds.SoundEvent getHurtSound(DamageSource source) { return SoundEvents.RAVAGER_HURT; }
    @Override
    protected net.minecraft.sounds.SoundEvent getDeathSound() { return SoundEvents.RAVAGER_DEATH; }
    @Override
    public float getVoicePitch() { return super.getVoicePitch() * 0.6f; } // a huge body — low voice
}
