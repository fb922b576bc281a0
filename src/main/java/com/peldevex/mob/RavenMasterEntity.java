/*
 * Runs a boss mob that idles in a watching mood under three orbiting raven entities and turns to
 * hunting when the player it watches stares at it or damages it. Each server AI tick runs the
 * watch or hunt logic, then advances any raven swarm and discards ravens that were sent away. It
 * then adds or removes a speed-modifier second phase at half and at full health, and syncs the
 * boss bar. Hunting schedules shadow-step teleports and swarm attacks through countdown fields:
 * each starts an Epic Fight animation and takes effect a few ticks later. A fleeting Master, set
 * up by watch, is never saved and removes itself rather than going back to watching.
 */
package com.peldevex.mob;

import com.peldevex.integration.epicfight.EpicFightMobSupport;
import com.peldevex.integration.epicfight.MurimAnimations;
import com.peldevex.integration.epicfight.MurimGuardSkill;
import com.peldevex.item.MurimItems;
import com.peldevex.martial.RavenFamiliarEntity;
import com.peldevex.martial.RavenFx;
import com.peldevex.martial.RavenParticles;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.registry.entries.EpicFightAttributes;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * The Raven Master: a boss that watches from under a ring of circling ravens until a player
 * stares at it or strikes it, then hunts that player with shadow steps and raven swarms.
 */
public class RavenMasterEntity extends Monster {

    /**
     * WATCHING idles, orbits ravens and waits to be stared at or hit; HUNTING chases the target
     * with steps and swarms. The mood is not written to save data, so a reloaded Master starts out
     * WATCHING.
     */
    public enum Mood { WATCHING, HUNTING }

    /**
     * Id of the movement-speed modifier; its presence on the attribute is the only second-phase
     * flag, so secondPhase and the enter/leave methods must all use this id.
     */
    private static final ResourceLocation SECOND_PHASE_SPEED = ResourceLocation.fromNamespaceAndPath("peldevex",
            "raven_master_second_phase");

    public static final int WATCH_MIN = 400;
    public static final int WATCH_MAX = 600;
    public static final double APPROACH = 20.0;
    public static final double STARE_RANGE = 64.0;
    /**
     * Scales the stare cone in staredAtBy: the allowed dot product is 1 minus this value divided
     * by the distance.
     */
    public static final double STARE_TOLERANCE = 0.025;
    /**
     * Number of hunt ticks in a row without line of sight after which the hunt is dropped; the
     * check is strictly greater, so the hunt ends on the 201st such tick.
     */
    public static final int LOST_SIGHT = 200;
    public static final double FLED = 48.0;
    public static final float SECOND_PHASE = 0.5f;
    static final float RECOVERY = 2.0f;

    static final int CIRCLING = 3;
    static final int SWARM_RAVENS = 5;
    static final int SWARM_RAVENS_EARNEST = 8;
    static final int PECKS = 4;
    static final int PECK_EVERY = 6;
    static final double SWARM_SPEED = 0.8;
    static final double SWARM_REACH = 1.9;
    public static final float PECK_DAMAGE = 0.35f;
    /**
     * Ticks between starting the step animation and the actual teleport.
     */
    static final int STEP_THROUGH = 4;
    /**
     * Ticks between starting the swarm animation and the ravens appearing.
     */
    static final int SWARM_OFF = 6;

    /**
     * Built with the display name at construction; setCustomName renames it, and players join it
     * as they start tracking the Master.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(getDisplayName(),
            BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_10);

    private Mood mood = Mood.WATCHING;
    /** Summoned for a single watcher; vanishes when its time runs out or the watcher comes close. */
    private boolean fleeting;
    @Nullable private UUID watched;
    /**
     * Only counts down for fleeting Masters; watch replaces this default with the caller's tick
     * count.
     */
    private int watchLeft = WATCH_MAX;
    /**
     * Consecutive hunt ticks with no line of sight to the target; reset on sight, on engage and on
     * disperse.
     */
    private int unseen;
    /**
     * Countdowns to the next shadow step and swarm; engage overwrites both starting values.
     */
    private int doorIn = 80;
    private int swarmIn = 160;
    /**
     * Tick at which a started shadow step teleports; -1 means none pending.
     */
    private int stepAt = -1;
    private final List<RavenFamiliarEntity> circling = new ArrayList<>();
    private final List<RavenFamiliarEntity> swarm = new ArrayList<>();
    /**
     * Tick at which a started swarm spawns its ravens; -1 means none pending.
     */
    private int swarmOffAt = -1;
    /**
     * Ticks since the swarm's ravens spawned; -1 means no swarm is active.
     */
    private int swarmTicks = -1;
    /**
     * Peck rounds in the current swarm, reset when it spawns; pecksLanded counts individual hits
     * that did damage, and nothing in this class resets it.
     */
    private int pecksDealt;
    private int pecksLanded;
    /**
     * Moving centre the swarm ravens orbit; null whenever no swarm is active.
     */
    @Nullable private Vec3 swarmHeart;
    /**
     * Ravens already sent flying off; they are discarded together once tickCount reaches
     * leavingUntil.
     */
    private final List<RavenFamiliarEntity> leaving = new ArrayList<>();
    private int leavingUntil;

    public RavenMasterEntity(EntityType<? extends RavenMasterEntity> type, Level level) {
        super(type, level);
        xpReward = 100;
        setCanPickUpLoot(false);
        // Hidden until the first AI tick sets visibility from the mood.
        bossBar.setVisible(false);
    }

    public static AttributeSupplier.Builder createRavenMasterAttributes() {
        // Vanilla monster attributes are wrapped by the integration helper, whose result still
        // takes the two Epic Fight attributes chained after it.
        return EpicFightMobSupport.humanoidAttributes(Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 300.0)
                .add(Attributes.ARMOR, 10.0)
                .add(Attributes.ARMOR_TOUGHNESS, 4.0)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.9)
                .add(Attributes.STEP_HEIGHT, 1.0))
                .add(EpicFightAttributes.STUN_ARMOR, 16.0)
                .add(EpicFightAttributes.IMPACT, 2.2);
    }

    @Override
    protected void registerGoals() {
        // No locomotion goals: the Master moves by teleporting.
        goalSelector.addGoal(1, new FloatGoal(this));
    }

    public Mood mood() {
        return mood;
    }

    public boolean hunting() {
        return mood == Mood.HUNTING;
    }

    /** Whether this Master was summoned for one watcher and leaves on its own. */
    public boolean fleeting() {
        return fleeting;
    }

    /**
     * Makes this Master fleeting and has it watch {@code player}: it vanishes once {@code ticks}
     * run out, when the player comes within {@link #APPROACH} blocks, or when the player is gone.
     */
    public void watch(ServerPlayer player, int ticks) {
        fleeting = true;
        watched = player.getUUID();
        watchLeft = ticks;
        mood = Mood.WATCHING;
    }

    public boolean secondPhase() {
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        // True only while the named modifier is present. It is transient, so after a reload the
        // health check in customServerAiStep re-adds it if health is still at or below half.
        return speed != null && speed.hasModifier(SECOND_PHASE_SPEED);
    }

    /**
     * Is {@code player} looking straight at the Master within {@link #STARE_RANGE} and with line
     * of sight? The allowed cone narrows as the distance grows.
     */
    public boolean staredAtBy(Player player) {
        // Spectators, creative players and dead players can never trigger the ambush.
        if (player.isSpectator() || player.isCreative() || !player.isAlive()) {
            return false;
        }
        Vec3 look = player.getViewVector(1.0f).normalize();
        // Measured eye to eye, so looking at the Master's feet from close range may fall outside
        // the cone.
        Vec3 toMe = new Vec3(getX() - player.getX(), getEyeY() - player.getEyeY(), getZ() - player.getZ());
        double distance = toMe.length();
        // The lower bound avoids dividing by a near-zero distance below.
        if (distance > STARE_RANGE || distance < 0.001) {
            return false;
        }
        // The cone narrows with distance. At 10 blocks the allowed dot is 0.9975, about 4 degrees
        // off-centre; at 64 blocks it is about 0.99961, roughly 1.6 degrees; at 1 block it is
        // 0.975, about 12.8 degrees.
        double allowed = 1.0 - STARE_TOLERANCE / distance;
        // The dot test runs first, so the costlier line-of-sight raycast only happens when the
        // player is already aimed at the Master.
        return look.dot(toMe.scale(1.0 / distance)) > allowed && player.hasLineOfSight(this);
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // All of this logic spawns entities and sends packets, so it needs a server level.
        if (!(level() instanceof ServerLevel level)) {
            return;
        }

        if (mood == Mood.WATCHING) {
            watchTick(level);
        } else {
            huntTick(level);
        }
        // watchTick, huntTick or disperse can vanish the Master; stop here so no swarm or phase
        // work runs on a discarded entity.
        if (isRemoved()) {
            return;
        }
        swarmTick(level);
        if (!leaving.isEmpty() && tickCount >= leavingUntil) {
            leaving.forEach(Entity::discard);
            leaving.clear();
        }

        // Below half health the Master speeds up and steps and swarms come more often; full
        // health ends the second phase.
        if (!secondPhase() && getHealth() <= getMaxHealth() * SECOND_PHASE) {
            enterSecondPhase(level);
        } else if (secondPhase() && getHealth() >= getMaxHealth()) {
            leaveSecondPhase();
        }

        bossBar.setProgress(getHealth() / getMaxHealth());
        bossBar.setVisible(mood == Mood.HUNTING);
        // Marks the mob aggressive only while it is hunting an actual target.
        setAggressive(mood == Mood.HUNTING && getTarget() != null);
    }

    /**
     * The player being watched: the recorded watcher for a fleeting Master if it is in this level,
     * else the nearest non-spectator, non-creative player within {@link #STARE_RANGE}.
     */
    @Nullable
    private ServerPlayer watchedPlayer(ServerLevel level) {
        if (fleeting) {
            // A fleeting Master only follows its recorded player, and only while that player is in
            // the same level. Any other case returns null, which makes watchTick vanish it.
            ServerPlayer target = watched == null ? null
                    : level.getServer().getPlayerList().getPlayer(watched);
            return (target != null && target.level() == level) ? target : null;
        }
        // The cast is needed because the predicate receives an Entity; spectators and creative
        // players are skipped here as they are in staredAtBy.
        Player near = level.getNearestPlayer(getX(), getY(), getZ(), STARE_RANGE,
                player -> !player.isSpectator() && !((Player) player).isCreative());
        return near instanceof ServerPlayer sp ? sp : null;
    }

    private void watchTick(ServerLevel level) {
        // Navigation is stopped and the target cleared every tick, so the Master stays put and
        // never attacks while watching.
        getNavigation().stop();
        setTarget(null);
        ServerPlayer watchedPlayer = watchedPlayer(level);

        // A fleeting Master whose watcher is gone leaves.
        if (fleeting && (watchedPlayer == null || !watchedPlayer.isAlive())) {
            vanish(level);
            return;
        }

        if (watchedPlayer != null) {
            getLookControl().setLookAt(watchedPlayer.getX(), watchedPlayer.getEyeY(), watchedPlayer.getZ(),
                    10.0f, 10.0f);
            // Turns the body at most 4 degrees per tick toward the head's yaw, so it follows the
            // gaze slowly.
            yBodyRot = Mth.approachDegrees(yBodyRot, yHeadRot, 4.0f);
        }

        circleTick(level);

        // Being stared at triggers the ambush.
        if (watchedPlayer != null && staredAtBy(watchedPlayer)) {
            ambush(level, watchedPlayer);
            return;
        }

        if (!fleeting) {
            // Anchored Masters regenerate while watching.
            if (tickCount % 20 == 0 && getHealth() < getMaxHealth()) {
                heal(2.0f);
            }
            return;
        }

        // Fleeting Masters leave when their time runs out or the watcher walks close.
        watchLeft--;
        // Compared squared: within 20 blocks means a squared distance under 400.
        if (watchLeft <= 0 || watchedPlayer.distanceToSqr(this) < APPROACH * APPROACH) {
            vanish(level);
        }
    }

    private void circleTick(ServerLevel level) {
        // Replaces ravens that were removed elsewhere. Spawning stops early if creation fails, so
        // the ring can hold fewer than three.
        circling.removeIf(Entity::isRemoved);
        while (circling.size() < CIRCLING) {
            RavenFamiliarEntity raven = raven(level, getEyePosition().add(0.0, 1.5, 0.0));
            if (raven == null) {
                break;
            }
            circling.add(raven);
        }
        if (tickCount % 8 != 0) {
            return;
        }
        // Ravens orbit above the Master, each sent toward where the orbit will be 8 ticks ahead.
        for (int i = 0; i < circling.size(); i++) {
            // The ravens are spaced 120 degrees apart and advance 0.07 radians per tick; adding 8
            // aims at where the orbit will be when the next 8-tick update comes.
            double angle = (tickCount + 8) * 0.07 + i * Math.PI * 2.0 / CIRCLING;
            // The radius swings between 2.2 and 3.0, and the height between 2.9 and 3.9 blocks
            // above the Master's feet.
            double radius = 2.6 + 0.4 * Math.sin(tickCount * 0.05 + i);
            circling.get(i).sendTo(position().add(
                    Math.cos(angle) * radius,
                    3.4 + 0.5 * Math.sin(angle * 2.0 + i),
                    Math.sin(angle) * radius), 8);
        }
    }

    /** Bursts away, reappears beside the player, faces them and starts hunting. */
    public void ambush(ServerLevel level, ServerPlayer player) {
        // The first burst marks the spot being left; a second burst and a door effect only appear
        // when a landing spot was found. Otherwise the Master turns and engages without moving.
        burst(level, position().add(0.0, 1.0, 0.0));
        Vec3 landing = besidePlayer(level, player);
        if (landing != null) {
            teleportTo(landing.x, landing.y, landing.z);
            burst(level, landing.add(0.0, 1.0, 0.0));
            RavenFx.door(level, landing, player.getYRot() + 180.0f, 14);
        }
        faceTowards(player);
        engage(player);
        player.displayClientMessage(Component.translatable("message.peldevex.raven_master.met_eyes"),
                true);
    }

    /** Sends the circling ravens off and starts hunting {@code target}. */
    public void engage(LivingEntity target) {
        // Ravens already removed are skipped; the rest are sent upward and outward and join
        // leaving, which discards them 18 ticks later.
        for (RavenFamiliarEntity raven : circling) {
            if (!raven.isRemoved()) {
                raven.sendTo(raven.position().add(random.nextGaussian() * 6.0, 5.0 + random.nextDouble() * 5.0,
                        random.nextGaussian() * 6.0), 16);
                leaving.add(raven);
            }
        }
        leavingUntil = tickCount + 18;
        circling.clear();
        mood = Mood.HUNTING;
        unseen = 0;
        // The first step comes in 60 to 99 ticks and the first swarm in 100 to 159.
        doorIn = 60 + random.nextInt(40);
        swarmIn = 100 + random.nextInt(60);
        setTarget(target);
    }

    /** First standable spot around the player's facing, trying several distances and angles. */
    @Nullable
    Vec3 besidePlayer(ServerLevel level, LivingEntity player) {
        // The unit vector of the player's horizontal facing, so an angle of 0 puts the spot in
        // front of the player and 180 behind.
        Vec3 side = Vec3.directionFromRotation(0.0f, player.getYRot());
        // Tries 18 candidates in order: every angle at 3.5 blocks, then at 2.5, then at 5. It
        // returns the first one where standAt finds room.
        for (double out : new double[] {3.5, 2.5, 5.0}) {
            for (int degrees : new int[] {0, 35, -35, 70, -70, 180}) {
                Vec3 spot = player.position().add(side.yRot((float) Math.toRadians(degrees)).scale(out));
                Vec3 ground = standAt(level, spot, (int) Math.floor(player.getY()));
                if (ground != null) {
                    return ground;
                }
            }
        }
        return null;
    }

    @Nullable
    private Vec3 standAt(ServerLevel level, Vec3 spot, int nearY) {
        // Scans six heights from two above down to three below the given level, so higher ground
        // is preferred.
        for (int drop = 2; drop >= -3; drop--) {
            BlockPos foot = BlockPos.containing(spot.x, nearY + drop, spot.z);
            // The block under the feet must have a collision shape; otherwise the Master would
            // land in the air.
            if (level.getBlockState(foot.below()).getCollisionShape(level, foot.below()).isEmpty()) {
                continue;
            }
            Vec3 feet = new Vec3(foot.getX() + 0.5, foot.getY(), foot.getZ() + 0.5);
            // Sized from the Master's own dimensions; the spot also has to be free of collisions
            // and of any liquid.
            AABB box = getDimensions(getPose()).makeBoundingBox(feet);
            if (level.noCollision(this, box) && !level.containsAnyLiquid(box)) {
                return feet;
            }
        }
        return null;
    }

    private void faceTowards(Entity target) {
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        // Converts atan2 to Minecraft yaw, where 0 faces +Z. A target straight along +Z gives
        // atan2 of 90 degrees, minus 90, which is yaw 0.
        float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0f;
        setYRot(yaw);
        setYHeadRot(yaw);
        yBodyRot = yaw;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The ambush only follows a hit that landed. The isAlive check keeps a killing blow from
        // teleporting the corpse, and hunting Masters do not re-ambush.
        boolean hit = super.hurt(source, amount);
        if (hit && mood == Mood.WATCHING && isAlive() && source.getEntity() instanceof ServerPlayer player
                && level() instanceof ServerLevel level) {
            // Being hit while watching also triggers the ambush.
            ambush(level, player);
        }
        return hit;
    }

    private void huntTick(ServerLevel level) {
        LivingEntity target = getTarget();
        // Evaluated first so that the distance check on the next condition is short-circuited and
        // never reads a null target.
        boolean lost = target == null || !target.isAlive() || target.level() != level
                || (target instanceof Player player && (player.isCreative() || player.isSpectator()));
        if (!lost) {
            unseen = hasLineOfSight(target) ? 0 : unseen + 1;
        }
        // FLED squared is 2304; past 48 blocks the hunt ends even with line of sight.
        if (lost || unseen > LOST_SIGHT || distanceToSqr(target) > FLED * FLED) {
            disperse(level);
            return;
        }

        getLookControl().setLookAt(target, 30.0f, 30.0f);

        boolean early = secondPhase();
        // A pending step resolves regardless of the current animation.
        if (stepAt >= 0 && tickCount >= stepAt) {
            stepAt = -1;
            shadowStep(level, target);
        }
        double range = distanceTo(target);
        // The countdown only runs while no step is pending. Once it reaches zero it waits for the
        // Master to be free, and then steps if the target is over 6 blocks away or on a 1-in-3
        // roll.
        if (stepAt < 0 && --doorIn <= 0 && free() && (range > 6.0 || random.nextInt(3) == 0)) {
            // In the second phase the next step comes after 60 to 109 ticks, otherwise after 120
            // to 199.
            doorIn = early ? 60 + random.nextInt(50) : 120 + random.nextInt(80);
            startShadowStep();
        }
        // Only counts down while no swarm is pending or active; firing also needs the Master free,
        // the target within 16 blocks and in sight. The next swarm comes after 180 to 239 ticks in
        // the second phase, otherwise 300 to 399.
        if (swarmOffAt < 0 && swarmTicks < 0 && --swarmIn <= 0 && free()
                && range < 16.0 && hasLineOfSight(target)) {
            swarmIn = early ? 180 + random.nextInt(60) : 300 + random.nextInt(100);
            startSwarm();
        }
    }

    private boolean free() {
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(this, LivingEntityPatch.class);
        // An entity with no Epic Fight patch always counts as free.
        return patch == null || !patch.getEntityState().inaction();
    }

    /**
     * Does nothing when either the animation or the patch is missing, so the timed steps and
     * swarms still happen without the animation.
     */
    private void play(@Nullable AnimationManager.AnimationAccessor<? extends StaticAnimation> clip) {
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(this, LivingEntityPatch.class);
        if (patch != null && clip != null) {
            patch.playAnimationSynchronized(clip, 0.0f);
        }
    }

    public void startShadowStep() {
        play(MurimAnimations.RAVEN_HALLS_STEP);
        stepAt = tickCount + STEP_THROUGH;
    }

    /** Teleports behind {@code target}, or beside it if there is no room; false if no spot was found. */
    public boolean shadowStep(ServerLevel level, LivingEntity target) {
        // 2.2 blocks opposite the target's facing, so behind it; besidePlayer is the fallback when
        // that spot has no room.
        Vec3 spot = target.position().add(Vec3.directionFromRotation(0.0f, target.getYRot()).scale(-2.2));
        Vec3 ground = standAt(level, spot, (int) Math.floor(target.getY()));
        if (ground == null) {
            ground = besidePlayer(level, target);
        }
        if (ground == null) {
            return false;
        }
        RavenFx.door(level, position(), getYRot(), 12);
        teleportTo(ground.x, ground.y, ground.z);
        RavenFx.door(level, ground, target.getYRot(), 12);
        faceTowards(target);
        return true;
    }

    public void startSwarm() {
        play(MurimAnimations.RAVEN_EXCHANGE);
        swarmOffAt = tickCount + SWARM_OFF;
        // Played with a low pitch as the wind-up cue; the ravens only appear SWARM_OFF ticks later
        // in swarmTick.
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.PARROT_AMBIENT, SoundSource.HOSTILE,
                1.6f, 0.45f);
    }

    public boolean swarming() {
        return swarmTicks >= 0;
    }

    public int pecksLanded() {
        return pecksLanded;
    }

    private void swarmTick(ServerLevel level) {
        if (swarmOffAt >= 0 && tickCount >= swarmOffAt) {
            swarmOffAt = -1;
            swarmTicks = 0;
            pecksDealt = 0;
            // The swarm gathers at the Master's eyes.
            swarmHeart = getEyePosition();
            // Five ravens normally, eight in the second phase; failed creations are simply left
            // out.
            int size = secondPhase() ? SWARM_RAVENS_EARNEST : SWARM_RAVENS;
            for (int i = 0; i < size; i++) {
                RavenFamiliarEntity raven = raven(level, swarmHeart.add(random.nextGaussian() * 0.3,
                        random.nextGaussian() * 0.3, random.nextGaussian() * 0.3));
                if (raven != null) {
                    swarm.add(raven);
                }
            }
            RavenFx.feathers(level, swarmHeart, 14, 0.8);
        }

        // Returns once endSwarm has cleared the heart, and whenever no swarm is running.
        if (swarmTicks < 0 || swarmHeart == null) {
            return;
        }
        LivingEntity target = getTarget();
        swarmTicks++;

        if (target != null && target.isAlive()) {
            Vec3 aim = target.position().add(0.0, target.getBbHeight() * 0.6, 0.0);
            Vec3 gap = aim.subtract(swarmHeart);
            // Rush in for the first peck, then follow slowly.
            double speed = pecksDealt == 0 && gap.length() > 1.2 ? SWARM_SPEED : 0.22;
            if (gap.length() > 0.001) {
                // The scale is capped at 1 to avoid overshoot: with a gap of 0.5 and speed 0.8 the
                // heart lands exactly on the aim point.
                swarmHeart = swarmHeart.add(gap.scale(Math.min(1.0, speed / gap.length())));
            }
        }
        for (int i = 0; i < swarm.size(); i++) {
            // Each raven is re-aimed only every third tick, staggered by index, which spreads the
            // calls across ticks.
            if ((swarmTicks + i) % 3 != 0) {
                continue;
            }
            double angle = swarmTicks * 0.45 + i * Math.PI * 2.0 / swarm.size();
            // Orbit radius 0.35 to 1.05 around the heart, sitting about 0.4 below it.
            double radius = 0.7 + 0.35 * Math.sin(swarmTicks * 0.3 + i * 1.7);
            swarm.get(i).sendTo(swarmHeart.add(Math.cos(angle) * radius,
                    Math.sin(angle * 1.5 + i) * 0.5 - 0.4,
                    Math.sin(angle) * radius), 3);
        }
        level.sendParticles(RavenParticles.FEATHER.get(), swarmHeart.x, swarmHeart.y, swarmHeart.z,
                2, 0.5, 0.4, 0.5, 0.03);

        // Aimed at 60 percent of the target's height, the same point the heart moves toward.
        boolean onTarget = target != null
                && swarmHeart.distanceTo(target.position().add(0.0, target.getBbHeight() * 0.6, 0.0))
                < SWARM_REACH;
        // At most one round every 6 swarm ticks. Each round hits every living entity near the
        // heart except Raven Masters, for 2.1 damage at the base attack value of 6.
        if (onTarget && swarmTicks % PECK_EVERY == 0) {
            pecksDealt++;
            boolean parried = false;
            for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(swarmHeart, swarmHeart).inflate(SWARM_REACH),
                    victim -> victim != this && victim.isAlive() && !(victim instanceof RavenMasterEntity))) {
                if (hit.hurt(damageSources().mobAttack(this),
                        (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * PECK_DAMAGE)) {
                    pecksLanded++;
                }
                // A parry by any victim scatters the swarm.
                if (MurimGuardSkill.parriedThisTick(hit)) {
                    parried = true;
                }
            }
            level.playSound(null, swarmHeart.x, swarmHeart.y, swarmHeart.z,
                    SoundEvents.PARROT_HURT, SoundSource.HOSTILE, 1.0f, 0.5f);
            // The swarm ends after four rounds or on any parry. On ticks without a round it ends
            // once it has run past 80 ticks, which also covers a swarm that never reaches its
            // target.
            if (parried || pecksDealt >= PECKS) {
                endSwarm(level);
            }
        } else if (swarmTicks > 80) {
            endSwarm(level);
        }
    }

    private void endSwarm(ServerLevel level) {
        if (swarmHeart != null) {
            RavenFx.feathers(level, swarmHeart, 12, 1.2);
        }
        for (RavenFamiliarEntity raven : swarm) {
            if (!raven.isRemoved()) {
                raven.sendTo(raven.position().add(random.nextGaussian() * 4.0,
                        6.0 + random.nextDouble() * 4.0, random.nextGaussian() * 4.0), 14);
                leaving.add(raven);
            }
        }
        // This resets the shared deadline, so every raven in leaving, including any added earlier,
        // is discarded 16 ticks from now.
        leavingUntil = tickCount + 16;
        swarm.clear();
        swarmTicks = -1;
        swarmHeart = null;
    }

    private void enterSecondPhase(ServerLevel level) {
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            // Adds 40 percent of base speed: 0.32 becomes 0.448 when no other modifiers apply.
            // Add-or-update keeps repeated calls from stacking.
            speed.addOrUpdateTransientModifier(new AttributeModifier(
                    SECOND_PHASE_SPEED, 0.4, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
        // A watching Master only gains the speed; the burst and message come only during a hunt.
        if (mood != Mood.HUNTING) {
            return;
        }
        burst(level, position().add(0.0, 1.0, 0.0));
        Component crack = Component.translatable("message.peldevex.raven_master.second_phase");
        for (ServerPlayer nearby : level.getEntitiesOfClass(ServerPlayer.class, getBoundingBox().inflate(32.0))) {
            nearby.sendSystemMessage(crack);
        }
    }

    private void leaveSecondPhase() {
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.removeModifier(SECOND_PHASE_SPEED);
        }
    }

    /** Drops the hunt: ends any swarm, then vanishes if fleeting or goes back to watching. */
    public void disperse(ServerLevel level) {
        LivingEntity target = getTarget();
        // Only a living player target gets the message.
        if (target instanceof ServerPlayer player && player.isAlive()) {
            player.displayClientMessage(Component.translatable("message.peldevex.raven_master.dispersed"),
                    true);
        }
        if (swarmTicks >= 0) {
            endSwarm(level);
        }
        // Clears any swarm or step still waiting on its delay, so none fires after the hunt ends.
        swarmOffAt = -1;
        stepAt = -1;
        setTarget(null);
        if (fleeting) {
            // A fleeting Master does not return to watching.
            vanish(level);
            return;
        }
        mood = Mood.WATCHING;
        unseen = 0;
    }

    /** Bursts into feathers and smoke and removes the Master. */
    public void vanish(ServerLevel level) {
        burst(level, position().add(0.0, 1.0, 0.0));
        discard();
    }

    /**
     * Sends particles only to players within 160 blocks, using the long-distance flag, and 104
     * particles per player.
     */
    public static void burst(ServerLevel level, Vec3 pos) {
        for (ServerPlayer near : level.players()) {
            if (near.distanceToSqr(pos) > 160.0 * 160.0) {
                continue;
            }
            level.sendParticles(near, RavenParticles.FEATHER.get(), true, pos.x, pos.y, pos.z,
                    50, 0.7, 0.9, 0.7, 0.12);
            level.sendParticles(near, ParticleTypes.LARGE_SMOKE, true,
                    pos.x, pos.y, pos.z, 30, 0.5, 0.8, 0.5, 0.03);
            level.sendParticles(near, ParticleTypes.SQUID_INK, true,
                    pos.x, pos.y, pos.z, 24, 0.5, 0.8, 0.5, 0.08);
        }
        level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.PARROT_FLY, SoundSource.HOSTILE,
                4.0f, 0.55f);
        level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE,
                1.5f, 0.6f);
    }

    @Nullable
    private RavenFamiliarEntity raven(ServerLevel level, Vec3 pos) {
        // Creation can fail and return null; callers skip such ravens.
        RavenFamiliarEntity raven = MurimEntities.RAVEN_FAMILIAR.get().create(level);
        if (raven == null) {
            return null;
        }
        // Each raven records this Master's UUID as its owner before it is added to the world.
        raven.owner(getUUID()).setPos(pos.x, pos.y, pos.z);
        level.addFreshEntity(raven);
        return raven;
    }

    @Override
    public void die(DamageSource source) {
        // Runs the normal death handling first; the source's entity is the responsible one, so a
        // kill by a player's projectile also counts.
        super.die(source);
        // Records the kill for the player who landed it.
        if (source.getEntity() instanceof ServerPlayer player) {
            RavenMasterSightings.markBeaten(player);
        }
    }

    @Override
    public void remove(RemovalReason reason) {
        // Ravens do not outlive their Master.
        circling.forEach(Entity::discard);
        swarm.forEach(Entity::discard);
        leaving.forEach(Entity::discard);
        super.remove(reason);
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        bossBar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bossBar.removePlayer(player);
    }

    public boolean showsBossBarTo(ServerPlayer player) {
        // Visible only while hunting, and only to players who are tracking the Master.
        return bossBar.isVisible() && bossBar.getPlayers().contains(player);
    }

    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
        // An iron fan that is never dropped.
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(MurimItems.IRON_FAN.get()));
        setDropChance(EquipmentSlot.MAINHAND, 0.0f);
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, data);
        // The fan is given after super on every finalizeSpawn, whatever the spawn type.
        populateDefaultEquipmentSlots(level.getRandom(), difficulty);
        return result;
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // Never despawns for distance; fleeting Masters leave only through vanish.
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // Fleeting Masters are not saved with the world.
        return !fleeting && super.shouldBeSaved();
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Rendered out to 128 blocks.
        return distance < 128.0 * 128.0;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the fleeting flag is saved; mood, watcher, timers and ravens all start fresh after
        // loading.
        tag.putBoolean("Fleeting", fleeting);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        fleeting = tag.getBoolean("Fleeting");
    }

    @Override
    public void setCustomName(@Nullable Component name) {
        super.setCustomName(name);
        // Keeps the boss bar title in step with a renamed Master.
        bossBar.setName(getDisplayName());
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Null means no ambient sound, so the Master is silent until it hunts.
        return mood == Mood.WATCHING ? null // silent while watching
                : SoundEvents.PARROT_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.PLAYER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PLAYER_DEATH;
    }
}
