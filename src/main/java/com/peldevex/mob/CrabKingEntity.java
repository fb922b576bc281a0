package com.peldevex.mob;

import com.peldevex.integration.epicfight.CrabKingAnimations;
import com.peldevex.integration.epicfight.CrabKingGrip;
import com.peldevex.integration.epicfight.EpicFightMobSupport;
import com.peldevex.integration.epicfight.MurimGuardSkill;
import com.peldevex.world.structure.CrabLairPlacement;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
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
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

import org.jetbrains.annotations.Nullable;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.model.armature.HumanoidArmature;
import yesman.epicfight.registry.entries.EpicFightAttributes;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.StunType;

/**
 * The Crab King boss: a slam shockwave, a grab-and-throw, burrowing pincers, a hiding
 * mist and a water-ball volley. Below half health it calls two armored crabs.
 */
public class CrabKingEntity extends Monster {

  /** Shockwave radius, blocks. */
  public static final double SHOCKWAVE_RADIUS = 4.6;

  /** Shockwave damage as a fraction of attack damage. */
  public static final float SHOCKWAVE_DAMAGE = 0.6f;

  /**
   * A victim the king hit, or that parried, within this many ticks is spared by the
   * shockwave.
   */
  private static final int SLAM_WINDOW = 12;

  /** Crabs called at half health. */
  public static final int CRABS_CALLED = 2;

  /**
   * Built with the name at construction, before saved data loads; readAdditionalSaveData applies a
   * custom name later.
   */
  private final ServerBossEvent bossBar = new ServerBossEvent(
      getDisplayName(), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);

  private boolean shockwaveSent;
  private boolean enraged;

  public CrabKingEntity(EntityType<? extends CrabKingEntity> type, Level level) {
    super(type, level);
    this.xpReward = 60;
    this.setCanPickUpLoot(false);
    this.setPersistenceRequired();
  }

  public static AttributeSupplier.Builder createCrabKingAttributes() {
    return EpicFightMobSupport.humanoidAttributes(
        Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 260.0)
            .add(Attributes.ARMOR, 14.0)
            .add(Attributes.ARMOR_TOUGHNESS, 4.0)
            .add(Attributes.ATTACK_DAMAGE, 11.0)
            .add(Attributes.MOVEMENT_SPEED, 0.23) // heavy
            .add(Attributes.FOLLOW_RANGE, 32.0)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.9)
            .add(Attributes.STEP_HEIGHT, 1.0)
            // wades like the other crabs
            .add(Attributes.WATER_MOVEMENT_EFFICIENCY, 0.33))
        // Epic Fight stun armor and impact
        .add(EpicFightAttributes.STUN_ARMOR, 14.0)
        .add(EpicFightAttributes.IMPACT, 2.8);
  }

  @Override
  protected void registerGoals() {
    this.goalSelector.addGoal(1, new FloatGoal(this));
    this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
    this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0f));
    this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    // Retaliates and alerts nearby armored crabs and Crab Men; hunts players. The plain alert
    // reaches only the king's own kind, so the crabs and Crab Men are alerted here instead.
    this.targetSelector.addGoal(1, new HurtByTargetGoal(this) {
      @Override
      protected void alertOthers() {
        double reach = this.getFollowDistance();
        for (Mob other : level().getEntitiesOfClass(Mob.class, getBoundingBox().inflate(reach, 10.0, reach),
            m -> (m instanceof ArmoredCrabEntity || m instanceof CrabManEntity) && m.getTarget() == null)) {
          other.setTarget(getLastHurtByMob());
        }
      }
    }.setAlertOthers());
    // The target must be visible to be picked.
    this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
  }

  @Nullable
  @Override
  public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
      MobSpawnType spawnType, @Nullable SpawnGroupData data) {
    this.setPersistenceRequired();
    return super.finalizeSpawn(level, difficulty, spawnType, data);
  }

  @Override
  public boolean removeWhenFarAway(double distSq) {
    // Never despawns by distance, in line with the persistence set at construction and spawn.
    return false;
  }

  @Override
  public void tick() {
    super.tick();
    if (level() instanceof ServerLevel server) {
      // a short speed boost while in water
      if (isInWater() && tickCount % 20 == 0) {
        // 40 ticks renewed every 20, so the boost never lapses in water. Amplifier 0 is level I,
        // and the false flags hide its particles.
        addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 40, 0, false, false));
      }
      // heavy footsteps with ground dust while walking
      boolean walking = onGround() && getDeltaMovement().horizontalDistanceSqr() > 0.0004;
      if (!walking) {
        // Not walking re-arms the first footstep at 4 ticks; while walking, steps then come every
        // 16. 0.0004 is a horizontal speed of 0.02 blocks per tick.
        stepIn = 4;
      } else if (--stepIn <= 0) {
        stepIn = 16;
        server.playSound(null, getX(), getY(), getZ(),
            SoundEvents.RAVAGER_STEP, SoundSource.HOSTILE, 1.3f, 0.55f);
        BlockState ground = server.getBlockState(BlockPos.containing(getX(), getY() - 0.5, getZ()));
        if (!ground.isAir()) {
          server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
              getX(), getY() + 0.05, getZ(), 12, 0.6, 0.02, 0.6, 0.05);
        }
      }
    }
  }

  @Override
  public void startSeenByPlayer(ServerPlayer player) {
    super.startSeenByPlayer(player);
    // The bar shows to exactly the players tracking the king.
    bossBar.addPlayer(player);
  }

  @Override
  public void stopSeenByPlayer(ServerPlayer player) {
    super.stopSeenByPlayer(player);
    bossBar.removePlayer(player);
  }

  /** Whether this player currently sees the boss bar. */
  public boolean showsBossBarTo(ServerPlayer player) {
    return bossBar.getPlayers().contains(player);
  }

  public boolean isEnraged() {
    return enraged;
  }

  @Override
  protected void customServerAiStep() {
    super.customServerAiStep();
    bossBar.setProgress(getHealth() / getMaxHealth());
    this.setAggressive(getTarget() != null);

    if (!enraged && getHealth() < getMaxHealth() / 2f && level() instanceof ServerLevel serverLevel) {
      enrage(serverLevel);
    }
  }

  /** Below half health: a synchronized roar and two armored crabs called to the king's sides. */
  public void enrage(ServerLevel server) {
    // Set first and saved, so the call-up happens once per king, even across reloads. Calling
    // enrage directly skips the half-health check.
    enraged = true;
    var crabPatch = EpicFightCapabilities.getEntityPatch(this, LivingEntityPatch.class);
    if (crabPatch != null) {
      crabPatch.playAnimationSynchronized(CrabKingAnimations.ROAR, 0);
    }
    server.playSound(null, getX(), getY(), getZ(), SoundEvents.RAVAGER_ROAR,
        SoundSource.HOSTILE, 1.2f, 0.6f);
    for (int i = 0; i < CRABS_CALLED; i++) {
      // ±1.6 rad (about 92°) from the yaw puts one crab on each side, 2.5 blocks out. -sin/cos is
      // Minecraft's facing vector for a yaw.
      double angle = getYRot() * Math.PI / 180.0 + (i == 0 ? 1.6 : -1.6);
      Vec3 at = position().add(-Math.sin(angle) * 2.5, 0.0, Math.cos(angle) * 2.5);
      // create may return null; that crab is skipped.
      ArmoredCrabEntity crab = MurimEntities.ARMORED_CRAB.get().create(server);
      if (crab != null) {
        crab.moveTo(at.x, getY(), at.z, getYRot(), 0.0f);
        // Finalized before it is added, with the difficulty at the crab's spot.
        crab.finalizeSpawn(server, server.getCurrentDifficultyAt(BlockPos.containing(at)),
            MobSpawnType.MOB_SUMMONED, null);
        if (getTarget() != null) {
          crab.setTarget(getTarget());
        }
        server.addFreshEntity(crab);
        // The dust uses the king's height, not the crab's column.
        BlockState ground = server.getBlockState(BlockPos.containing(at.x, getY() - 0.5, at.z));
        if (!ground.isAir()) {
          server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
              at.x, getY() + 0.1, at.z, 30, 0.5, 0.1, 0.5, 0.1);
        }
      }
    }
  }

  @Override
  public void aiStep() {
    super.aiStep();
    if (level() instanceof ServerLevel serverLevel) {
      shockwaveTick(serverLevel);
      grabTick(serverLevel);
      burrowTick(serverLevel);
      mistTick(serverLevel);
      orbTick(serverLevel);
    }
  }

  // -- Water ball ---------------------------------------------------------------------------

  /**
   * Small orbs by slot: scale, launch speed, and the two further launch arguments.
   */
  static final float[][] ORB_VOLLEY = {
      {2.0f, 0.74f, -7f, 3f},
      {1.7f, 0.72f, 8f, 5f},
      {1.9f, 0.70f, -3f, 7f},
      {1.6f, 0.68f, 4f, 9f}};

  /** Height of the orbs above the king. */
  static final double ORB_UP = 5.9;
  /** Forward offset of the orbs. */
  static final double ORB_AHEAD = 0.4;
  /** Radius a small orb circles the big one at. */
  static final double ORB_CIRCLE = 2.6;
  /** Throw speed of the big ball. */
  public static final float ORB_SPEED = 0.62f;
  /** Final scale of the big ball. */
  public static final float ORB_SCALE = 6.0f;

  private final List<WaterBallEntity> orbs = new ArrayList<>();
  private boolean orbFormed;
  private boolean orbThrown;

  private void orbTick(ServerLevel server) {
    AnimationPlayer main = mainPlayer();
    boolean playing = main != null && main.getRealAnimation() == CrabKingAnimations.WATER_BALL
        && !main.isEnd();
    // Any other animation, or the end of this one, re-arms the volley. Orbs already spawned are
    // only forgotten here, not removed.
    if (!playing) {
      orbThrown = false;
      orbFormed = false;
      orbs.clear();
      return;
    }
    float t = main.getElapsedTime();

    if (!orbFormed && t >= 0.35f) {
      orbFormed = true;
      formOrb(server);
    }
    if (orbFormed && !orbThrown) {
      // grow while charging
      float grow = Math.min(1f, (t - 0.35f) / 0.9499999f);
      for (WaterBallEntity o : orbs) {
        if (o.isAlive() && o.state() == WaterBallEntity.CHARGING) {
          // slot() - 1 indexes ORB_VOLLEY, so small orbs must carry slots 1 to 4. They start at
          // 0.3 of their volley scale, matching formOrb.
          o.setBallScale(o.isBig() ? 1f + (ORB_SCALE - 1f) * grow : ORB_VOLLEY[o.slot() - 1][0] * (0.3f + 0.7f * grow));
        }
      }

      // The throw comes at 1.5 s, after full growth. hurlOrb empties the list, which ends the
      // growth loop too.
      if (t >= 1.5f) {
        orbThrown = true;
        hurlOrb(server, getTarget());
      }
    }
  }

  /** Spawns the charging big orb and the small volley orbs. */
  public void formOrb(ServerLevel server) {
    // Earlier orbs leave the list but are not discarded.
    orbs.clear();
    // the big one, slot 0
    orbs.add(WaterBallEntity.charging(this, 1.0f, 0));
    for (int i = 0; i < ORB_VOLLEY.length; i++) {
      orbs.add(WaterBallEntity.charging(this, ORB_VOLLEY[i][0] * 0.3f, i + 1));
    }
    orbs.forEach(server::addFreshEntity);
    server.playSound(null, getX(), getY() + ORB_UP, getZ(),
        SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT, SoundSource.HOSTILE, 2.0f, 0.5f);
    server.playSound(null, getX(), getY() + ORB_UP, getZ(),
        SoundEvents.ELDER_GUARDIAN_AMBIENT_LAND, SoundSource.HOSTILE, 1.4f, 0.6f);
  }

  /** Throws every still-charging orb at the target. */
  public void hurlOrb(ServerLevel server, @Nullable LivingEntity target) {
    // Only orbs still in state 0 are thrown, and a null target is passed on as is. The fourth
    // volley value is truncated to int.
    for (WaterBallEntity o : orbs) {
      if (o.isAlive() && o.state() == WaterBallEntity.CHARGING) {
        if (o.isBig()) {
          o.setBallScale(ORB_SCALE);
          o.launch(target, ORB_SPEED, 0f, 0);
        } else {
          float[] v = ORB_VOLLEY[o.slot() - 1];
          o.setBallScale(v[0]);
          o.launch(target, v[1], v[2], (int) v[3]);
        }
      }
    }
    orbs.clear();
    server.playSound(null, getX(), getY() + ORB_UP, getZ(),
        SoundEvents.PLAYER_SPLASH_HIGH_SPEED, SoundSource.HOSTILE, 2.0f, 0.5f);
  }

  /**
   * Where a charging orb floats: above and ahead of the king, following its body facing;
   * small orbs circle the big one.
   */
  public Vec3 orbPoint(int slot, int age) {
    // Follows the body rotation, as the grip points do.
    double yaw = Math.toRadians(yBodyRot);
    Vec3 forward = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
    Vec3 right = new Vec3(-forward.z, 0.0, forward.x);
    Vec3 center = position().add(0.0, ORB_UP, 0.0).add(forward.scale(ORB_AHEAD));
    if (slot == 0) {
      return center; // the big one holds the centre
    }
    // Small orbs start 90° apart by slot and turn 12° per tick, a full circle every 30 ticks.
    // Scaling the forward axis by 0.6 makes the path an ellipse, and the bob runs at twice the
    // orbit rate, ±0.5 blocks.
    double a = Math.toRadians(slot * 90 + (tickCount + age) * 12);
    return center
        .add(right.scale(Math.cos(a) * ORB_CIRCLE))
        .add(forward.scale(Math.sin(a) * ORB_CIRCLE * 0.6))
        .add(0.0, Math.sin(a * 2) * 0.5, 0.0);
  }

  // -- Mist: breathes cover, hides, reappears to strike ------------------------------------

  private boolean misted;
  private boolean hidden;
  @Nullable
  private CrabMistEntity mist;
  @Nullable
  private BlockPos lair;
  private int stepIn;

  private void mistTick(ServerLevel server) {
    AnimationPlayer main = mainPlayer();
    var anim = main == null ? null : main.getRealAnimation();
    boolean breathing = anim == CrabKingAnimations.MIST && !main.isEnd();

    if (!breathing) {
      misted = false;
    } else {
      float t = main.getElapsedTime();
      if (!misted && t >= 0.75f) {
        misted = true;
        breatheMist(server);
      }
      // Hiding needs this animation's mist: the mist comes at 0.75 s and the vanish at 1.2 s.
      if (!hidden && misted && t >= 1.2f) {
        hide(server);
      }
    }

    if (hidden) {
      // an attack, the mist being gone, or an old mist ends the hiding
      boolean striking = anim != null && anim != CrabKingAnimations.MIST && main != null && !main.isEnd()
          && (anim.get() instanceof AttackAnimation
              || anim == CrabKingAnimations.GRAB
              || anim == CrabKingAnimations.BURROW);
      if (striking || mist == null || mist.isRemoved()
          || mist.tickCount > 210) {
        reveal(server);
      }
    }
  }

  /** Breathes the mist cloud: at the king, or filling the lair when the king is inside it. */
  public void breatheMist(ServerLevel server) {
    // One mist per king; a new breath discards the old one.
    if (mist != null && !mist.isRemoved()) {
      mist.discard();
    }
    mist = new CrabMistEntity(MurimEntities.CRAB_MIST.get(), server);
    @Nullable BlockPos home = inLair(server);
    if (home == null) {
      mist.moveTo(getX(), getY(), getZ(), 0, 0);
    } else {
      // Centred on the lair block, one block up. The 46 matches the horizontal radius in within.
      mist.moveTo(home.getX() + 0.5, home.getY() + 1, home.getZ() + 0.5, 0, 0);
      mist.setSize(46.0, 44.0);
    }
    server.addFreshEntity(mist);
    server.sendParticles(ParticleTypes.CLOUD,
        getX(), getY() + 2.0, getZ(), 80, 2.5, 1.5, 2.5, 0.12);
    server.playSound(null, getX(), getY(), getZ(),
        SoundEvents.ELDER_GUARDIAN_AMBIENT, SoundSource.HOSTILE, 1.4f, 0.5f);
    server.playSound(null, getX(), getY(), getZ(),
        SoundEvents.FIRE_EXTINGUISH, SoundSource.HOSTILE, 1.4f, 0.4f);
  }

  /** Vanishes into the mist. */
  public void hide(ServerLevel server) {
    hidden = true;
    setInvisible(true);
    server.sendParticles(ParticleTypes.CLOUD,
        getX(), getY() + 2.0, getZ(), 40, 1.2, 1.5, 1.2, 0.05);
  }

  public void reveal(ServerLevel server) {
    if (!hidden) {
      return;
    }
    hidden = false;
    setInvisible(false);
    server.sendParticles(ParticleTypes.CLOUD,
        getX(), getY() + 2.0, getZ(), 50, 1.2, 1.6, 1.2, 0.15);
    server.sendParticles(ParticleTypes.SPLASH,
        getX(), getY() + 2.0, getZ(), 40, 1.0, 1.4, 1.0, 0.2);
    server.playSound(null, getX(), getY(), getZ(),
        SoundEvents.TURTLE_AMBIENT_LAND, SoundSource.HOSTILE, 1.6f, 0.4f);
  }

  /**
   * The lair centre if the king is within it; looked up once from the lair placement in
   * the overworld, or set directly.
   */
  @Nullable
  private BlockPos inLair(ServerLevel server) {
    // Looked up only in the overworld and only while no lair is known. A centre is cached only
    // when the king is within it, so an out-of-range lookup repeats on the next breath.
    if (lair == null && server.dimension() == Level.OVERWORLD) {
      BlockPos found = CrabLairPlacement.get(server).centre();
      if (found != null && within(found)) {
        lair = found;
      }
    }
    // A cached or set lair counts only while the king is in range.
    return lair != null && within(lair) ? lair : null;
  }

  private boolean within(BlockPos p) {
    // within 46 blocks horizontally and 34 vertically of the lair centre
    double dx = getX() - (p.getX() + 0.5);
    double dz = getZ() - (p.getZ() + 0.5);
    // Horizontal distance is to the block centre and vertical distance to the block's lower Y; the
    // vertical bound is strict.
    return dx * dx + dz * dz <= Math.pow(46.0, 2)
        && Math.abs(getY() - p.getY()) < 34.0;
  }

  public void setLair(@Nullable BlockPos pos) {
    this.lair = pos;
  }

  public boolean isHidden() {
    return hidden;
  }

  /** Taking damage ends the hiding. */
  @Override
  public boolean hurt(DamageSource source, float amount) {
    boolean hurt = super.hurt(source, amount);
    // Reveals only when the damage went through.
    if (hurt && hidden && level() instanceof ServerLevel server) {
      reveal(server);
    }
    return hurt;
  }

  // -- Burrow + pincers --------------------------------------------------------------------

  private boolean burrowed;
  /**
   * Each entry is {Integer due tick, Vec3 ground point, Vec3 aim}, and the casts in burrowTick
   * rely on that order. The queue is not saved.
   */
  private final List<Object[]> pincersToCome = new ArrayList<>();

  public static final double PINCER_BEFORE = 2.0;
  public static final double PINCER_AHEAD = 8.0;
  /** Stagger between the two pincers breaking ground, ticks. */
  public static final int PINCER_EVERY = 6;

  /**
   * The burrow animation calls the pincers once; each queued pincer {tick, position, aim}
   * rises when its tick comes.
   */
  private void burrowTick(ServerLevel server) {
    AnimationPlayer main = mainPlayer();
    boolean digging = main != null
        && main.getRealAnimation() == CrabKingAnimations.BURROW
        && !main.isEnd();
    if (!digging) {
      burrowed = false;
    } else {
      if (!burrowed && main.getElapsedTime() >= 0.62f) {
        burrowed = true;
        callPincers(server, getTarget());
      }
    }

    // Drains every tick, even after the burrow animation ends or is cut short, so queued pincers
    // still rise. Due ticks are compared with this king's tickCount.
    Iterator<Object[]> it = pincersToCome.iterator();
    while (it.hasNext()) {
      Object[] p = it.next();
      if (tickCount < (int) p[0]) {
        continue;
      }
      it.remove();
      CrabPincerEntity.call(server, this, (Vec3) p[1], (Vec3) p[2]);
    }
  }

  /** Queues two pincers flanking the target, a little short of it. */
  public void callPincers(ServerLevel server, @Nullable LivingEntity target) {
    // Horizontal only. No target, or one straight above or below, falls back to the body facing.
    Vec3 dir = target != null
        ? target.position().subtract(position()).multiply(1, 0, 1)
        : ahead();
    dir = dir.lengthSqr() < 1E-4 ? ahead() : dir.normalize();
    // Without a target the aim is 8 blocks ahead.
    Vec3 aim = target != null ? target.position() : position().add(dir.scale(PINCER_AHEAD));
    Vec3 side = new Vec3(-dir.z, 0, dir.x);
    server.playSound(null, getX(), getY(), getZ(),
        SoundEvents.WARDEN_DIG, SoundSource.HOSTILE, 1.4f, 0.6f);
    // The pincers sit 2 blocks short of the aim, so this puts each one 4.8 blocks to the side
    // (sqrt(27.04 - 4)). Both then land 5.2 blocks from the aim point; the 4.0 is PINCER_BEFORE
    // squared.
    double spread = Math.sqrt(Math.max(0, 5.2 * 5.2 - 4.0));
    for (int i = 0; i < 2; i++) {
      Vec3 raw = aim.subtract(dir.scale(PINCER_BEFORE)).add(side.scale(i == 0 ? spread : -spread));
      Vec3 at = ground(server, raw);
      if (at != null) {
        // The first pincer is due at once and the second 6 ticks later. A side with no ground near
        // is dropped, so one or none may be queued.
        pincersToCome.add(new Object[] { tickCount + i * PINCER_EVERY, at, aim });
      }
    }
  }

  /** Drops a candidate point to the surface at its column, or null if none is near. */
  @Nullable
  private Vec3 ground(ServerLevel server, Vec3 near) {
    // Scans 9 blocks down, from 3 above the king's feet to 5 below, in the candidate's column. It
    // takes the first air block resting on a block with a collision shape; the returned Y is that
    // air block's floor.
    BlockPos.MutableBlockPos pos = BlockPos.containing(near.x, getY() + 3.0, near.z).mutable();
    for (int i = 0; i < 9; i++) {
      if (server.getBlockState(pos).isAir()
          && !server.getBlockState(pos.below()).getCollisionShape(server, pos.below()).isEmpty()) {
        return new Vec3(near.x, pos.getY(), near.z);
      }
      pos.move(0, -1, 0);
    }
    return null;
  }

  /** Number of pincers still queued. */
  public int pincersToCome() {
    return pincersToCome.size();
  }

  private AnimationPlayer mainPlayer() {
    var patch = EpicFightCapabilities.getEntityPatch(this, LivingEntityPatch.class);
    // Null when the king has no Epic Fight patch; every animation-driven tick then does nothing.
    return patch == null ? null : patch.getAnimator().getPlayerFor(null);
  }

  // -- Grab-throw: catch, squeeze while held, throw, and a second hit on landing -----------

  /** Per-victim flight: ticks since release. */
  private final Map<LivingEntity, Integer> thrown = new HashMap<>();

  /** Grab damage as fractions of attack damage. */
  public static final float GRAB_CATCH_DAMAGE = 0.3f;
  public static final float GRAB_SQUEEZE_DAMAGE = 0.25f;
  public static final float GRAB_THROW_DAMAGE = 0.5f;
  public static final float GRAB_LANDING_DAMAGE = 0.4f;
  /** Seconds into the hold animation at which the squeezes land. */
  public static final float[] SQUEEZES = { 0.85f, 1.25f, 1.6f };
  private int squeezesDealt;

  private static final double CATCH_REACH = 1.4;
  private static final double THROW_AHEAD = 1.35;
  private static final double THROW_UP = 0.62;

  /** Players currently held or thrown, by UUID. */
  private static final Map<UUID, WeakReference<CrabKingEntity>> HOLDERS = new ConcurrentHashMap<>();

  private @Nullable LivingEntity held;
  private int holdTicks;
  private boolean grabShut;
  private boolean slammedDown;

  /** Whether a Crab King is holding or has thrown this player; server side only. */
  public static boolean isHeld(Player player) {
    // The map is only filled on the server, so the client always gets false.
    if (player.level().isClientSide) {
      return false;
    }
    WeakReference<CrabKingEntity> ref = HOLDERS.get(player.getUUID());
    CrabKingEntity king = ref == null ? null : ref.get();
    // Identity check against the current hold, or a tracked flight; anything else is a stale
    // entry.
    if (king != null && king.isAlive() && !king.isRemoved()
        && (king.held == player || king.thrown.containsKey(player))) {
      return true;
    }
    if (ref != null) {
      HOLDERS.remove(player.getUUID());
    }
    return false;
  }

  /** The victim's patch if it has a humanoid armature. */
  @Nullable
  private static LivingEntityPatch<?> humanoid(LivingEntity victim) {
    LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(victim, LivingEntityPatch.class);
    // Only humanoid armatures get the victim and thrown animations.
    return patch != null && patch.getArmature() instanceof HumanoidArmature ? patch : null;
  }

  private void pin(LivingEntity victim) {
    // Dismounted so the per-tick moves in holdAt take effect.
    victim.stopRiding();
    if (victim instanceof Player player) {
      HOLDERS.put(player.getUUID(), new WeakReference<>(this));
    }
    LivingEntityPatch<?> patch = humanoid(victim);
    if (patch != null) {
      patch.playAnimationSynchronized(CrabKingAnimations.VICTIM, 0);
    }
  }

  /**
   * Closes the claw during the grab animation, then keeps the held entity in the claw,
   * squeezes it and throws it at the end of the hold; anything else breaks the hold.
   */
  private void grabTick(ServerLevel server) {
    flightTick(server);

    AnimationPlayer main = mainPlayer();
    var anim = main == null ? null : main.getRealAnimation();
    boolean grabbing = anim == CrabKingAnimations.GRAB && !main.isEnd();

    // close the claw partway through the grab
    if (grabbing) {
      // The claw closes once per grab, at 0.55 s; grabShut re-arms only while no grab plays.
      if (!grabShut && main.getElapsedTime() >= 0.55f) {
        grabShut = true;
        if (catchBefore(server)) {
          // catchBefore has just started GRAB_HOLD; holding begins next tick.
          return; // a catch starts the hold
        }
      }
    } else {
      grabShut = false; // re-arm for the next grab
    }

    if (held == null) {
      return;
    }
    // the hold lasts while the hold animation plays, or briefly while the grab still does
    boolean ours = anim == CrabKingAnimations.GRAB_HOLD && !main.isEnd();
    // Keeps the hold alive for the first two hold ticks (holdTicks 0 and 1) while the real
    // animation still reads GRAB, with phase treated as 0.
    boolean theirs = holdTicks < 2 && anim == CrabKingAnimations.GRAB;
    // && binds tighter than ||, so this breaks the hold, with a stun, when neither ours nor theirs
    // holds, when either side is dead, or when they are in different levels.
    if (!ours && !theirs || !held.isAlive() || !isAlive() || held.level() != level()) {
      letGo(true);
      return;
    }

    holdTicks++;
    float phase = ours ? main.getElapsedTime() : 0f;
    // end of the hold: throw
    if (phase >= 2.45f) {
      if (!slammedDown) {
        throwAway(server);
      }
    } else {
      holdAt(phase);
      // At most one squeeze per tick. At base attack 11 each deals 2.75, or 8.25 for all three.
      if (ours && squeezesDealt < SQUEEZES.length && phase >= SQUEEZES[squeezesDealt]) {
        squeezesDealt++;
        // Cleared so the previous hit's invulnerability frames don't absorb this one.
        held.invulnerableTime = 0;
        held.hurt(damageSources().mobAttack(this),
            (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * GRAB_SQUEEZE_DAMAGE);
        server.playSound(null, held.getX(), held.getY(), held.getZ(),
            SoundEvents.TURTLE_EGG_CRACK, SoundSource.HOSTILE, 1.4f, 0.5f);
        server.playSound(null, held.getX(), held.getY(), held.getZ(),
            SoundEvents.PLAYER_HURT_SWEET_BERRY_BUSH,
            SoundSource.HOSTILE, 1.0f, 0.6f);
      }
    }
  }

  // -- Grip points relative to the king's body ---------------------------------------------

  private Vec3 grip(float[] point) {
    return position()
        .add(right().scale(point[0]))
        .add(ahead().scale(point[1]))
        .add(0.0, point[2], 0.0);
  }

  private Vec3 ahead() {
    return Vec3.directionFromRotation(0f, yBodyRot);
  }

  private Vec3 right() {
    Vec3 f = ahead();
    return new Vec3(-f.z, 0.0, f.x);
  }

  /** Where the claw closes. */
  public Vec3 catchPoint() {
    return grip(CrabKingGrip.CATCH);
  }

  /**
   * Closes the claw: the nearest entity at the catch point is hurt and, unless it parried
   * or died, held. Returns whether something was caught.
   */
  public boolean catchBefore(ServerLevel server) {
    Vec3 mouth = catchPoint();
    LivingEntity victim = null;
    double best = Double.MAX_VALUE;
    // The box reaches CATCH_REACH sideways and the mouth's height above the feet vertically. No
    // radius filter follows; the entity nearest the mouth wins.
    for (LivingEntity e : server.getEntitiesOfClass(
        LivingEntity.class, new AABB(mouth, mouth)
            .inflate(CATCH_REACH, mouth.y - getY(), CATCH_REACH),
        // spares the king's crabs and invulnerable players
        e -> e != this && e.isAlive() && !e.isSpectator()
            && !(e instanceof ArmoredCrabEntity)
            && !(e instanceof CrabManEntity)
            && !(e instanceof Player p && p.getAbilities().invulnerable))) {
      double d = e.distanceToSqr(mouth);
      if (d < best) {
        best = d;
        victim = e;
      }
    }
    // the claw snaps audibly whether or not it caught anything
    server.playSound(null, mouth.x, mouth.y, mouth.z,
        SoundEvents.ARMOR_EQUIP_IRON.value(), SoundSource.HOSTILE, 1.4f, 0.5f);
    if (victim == null) {
      return false;
    }
    // The hit lands before the parry check, so parriedThisTick covers a parry of this same hit. A
    // parried or killing catch holds nothing.
    victim.hurt(damageSources().mobAttack(this),
        (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * GRAB_CATCH_DAMAGE);
    // a parried claw catches nobody
    if (!MurimGuardSkill.parriedThisTick(victim) && victim.isAlive()) {
      held = victim;
      holdTicks = 0;
      squeezesDealt = 0;
      slammedDown = false;
      pin(victim);
      var crabPatch = EpicFightCapabilities.getEntityPatch(this, LivingEntityPatch.class);
      if (crabPatch != null) {
        crabPatch.playAnimationSynchronized(CrabKingAnimations.GRAB_HOLD, 0);
      }
      return true;
    }
    return false;
  }

  /** Keeps the held entity at the claw, facing away from the king, with no motion or fall. */
  private void holdAt(float elapsed) {
    // Lowered by half its height so the victim's middle sits at the claw.
    Vec3 at = grip(CrabKingGrip.at(elapsed)).add(0.0, -held.getBbHeight() / 2f, 0.0);
    float facing = yBodyRot + 180f;
    if (held instanceof ServerPlayer player) {
      // players are moved through their connection
      player.connection.teleport(at.x, at.y, at.z, facing, player.getXRot());
    } else {
      held.teleportTo(at.x, at.y, at.z);
      held.setYRot(facing);
      held.setYBodyRot(facing);
      held.setYHeadRot(facing);
    }
    // Cleared every held tick, so the hold builds no fall damage.
    held.setDeltaMovement(Vec3.ZERO);
    held.fallDistance = 0f;
  }

  /** Hurts the held entity and throws it ahead and up. */
  private void throwAway(ServerLevel server) {
    // Set first so the throw runs once even if the hold animation keeps playing past 2.45 s.
    slammedDown = true;
    LivingEntity victim = held;
    // held is copied first because letGo nulls it. letGo(false) leaves a thrown player in HOLDERS,
    // so isHeld stays true through the flight.
    letGo(false);

    victim.invulnerableTime = 0;
    victim.hurt(damageSources().mobAttack(this),
        (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * GRAB_THROW_DAMAGE);
    // A throw that kills tracks no flight.
    if (!victim.isAlive()) {
      if (victim instanceof Player p) {
        HOLDERS.remove(p.getUUID());
      }
      return;
    }

    Vec3 launch = ahead().scale(THROW_AHEAD).add(0.0, THROW_UP, 0.0);
    victim.setDeltaMovement(launch);
    // hurtMarked syncs the new motion; a player is also sent it directly.
    victim.hurtMarked = true;
    victim.fallDistance = 0f;
    if (victim instanceof ServerPlayer player) {
      player.connection.send(new ClientboundSetEntityMotionPacket(player));
    }
    var flightPatch = humanoid(victim);
    if (flightPatch != null) {
      flightPatch.playAnimationSynchronized(CrabKingAnimations.THROWN, 0);
    }
    thrown.put(victim, 0); // flightTick tracks it until it lands

    server.playSound(null, victim.getX(), victim.getY(), victim.getZ(),
        SoundEvents.PLAYER_ATTACK_KNOCKBACK,
        SoundSource.HOSTILE, 1.4f, 0.6f);
    server.playSound(null, getX(), getY(), getZ(),
        SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE,
        0.8f, 0.8f);
  }

  /** Releases the held entity; when broken off, it stops being tracked and is briefly stunned. */
  private void letGo(boolean stunned) {
    // Cleared before anything else, so a second call does nothing.
    LivingEntity victim = held;
    held = null;
    if (victim == null) {
      return;
    }
    if (stunned) {
      if (victim instanceof Player p) {
        HOLDERS.remove(p.getUUID());
      }
      var patch = EpicFightCapabilities.getEntityPatch(victim, LivingEntityPatch.class);
      if (patch != null && victim.isAlive()) {
        patch.applyStun(StunType.SHORT, 0.3f);
      }
    }
  }

  @Override
  public void remove(Entity.RemovalReason reason) {
    // Releases any hold and forgets every flight, so no HOLDERS entry outlives the king. die only
    // releases the hold.
    letGo(true);
    for (LivingEntity v : thrown.keySet()) {
      if (v instanceof Player p) {
        HOLDERS.remove(p.getUUID());
      }
    }
    thrown.clear();
    super.remove(reason);
  }

  @Override
  public void die(DamageSource source) {
    letGo(true);
    super.die(source);
  }

  @Nullable
  public LivingEntity held() {
    return held;
  }

  /**
   * Tracks thrown entities. Hitting a wall, touching ground or water after the first few
   * ticks, or 100 ticks in the air ends the flight with landing damage and a knockdown.
   */
  private void flightTick(ServerLevel server) {
    if (thrown.isEmpty()) {
      return;
    }
    var it = thrown.entrySet().iterator();
    while (it.hasNext()) {
      var e = it.next();
      LivingEntity victim = e.getKey();
      // Airtime is counted before the checks, so the first tracked tick sees 1.
      int airtime = e.getValue() + 1;
      e.setValue(airtime);
      if (!victim.isAlive() || victim.isRemoved() || victim.level() != level()) {
        if (victim instanceof Player p) {
          HOLDERS.remove(p.getUUID());
        }
        it.remove();
        continue;
      }
      victim.fallDistance = 0f;

      boolean wall = victim.horizontalCollision;
      boolean hit = wall
          || airtime > 3 && (victim.onGround() || victim.isInWater())
          || airtime >= 100;
      if (!hit) {
        continue;
      }
      // Untracked before the landing hit, so each flight deals landing damage once.
      it.remove();
      if (victim instanceof Player p) {
        HOLDERS.remove(p.getUUID());
      }

      victim.invulnerableTime = 0;
      victim.hurt(damageSources().mobAttack(this),
          (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * GRAB_LANDING_DAMAGE);
      var patch = EpicFightCapabilities.getEntityPatch(victim, LivingEntityPatch.class);
      if (patch != null && victim.isAlive()) {
        patch.applyStun(StunType.KNOCKDOWN, 1.8f);
      }
      impact(server, victim, wall);
    }
  }

  /**
   * Impact effects where a thrown entity lands; against a wall, a crater is also blasted
   * into it when mob griefing is allowed.
   */
  private void impact(ServerLevel server, LivingEntity victim, boolean wall) {
    Vec3 centre = victim.position().add(0.0, victim.getBbHeight() * (wall ? 0.5 : 0.1), 0.0);
    if (wall) {
      // the direction into the wall: the victim's motion, else away from the king
      Vec3 intoWall = victim.getDeltaMovement().multiply(1, 0, 1);
      if (intoWall.lengthSqr() < 1E-4) {
        intoWall = victim.position().subtract(position()).multiply(1, 0, 1);
      }
      Vec3 inward = intoWall.lengthSqr() < 1E-4 ? ahead() : intoWall.normalize();
      // The crater is centred 0.9 blocks into the wall, and the effects sit 0.6 back toward the
      // victim.
      Vec3 splat = centre.add(inward.scale(0.9));
      // Honors the mob griefing rule and its event.
      if (EventHooks.canEntityGrief(server, this)) {
        crater(server, splat);
      }
      centre = splat.subtract(inward.scale(0.6));
    }
    var landOn = server.getBlockState(BlockPos.containing(
        centre.x, victim.getY() - 0.5, centre.z));
    if (!landOn.isAir()) {
      server.sendParticles(
          new BlockParticleOption(ParticleTypes.BLOCK, landOn),
          centre.x, centre.y, centre.z, 70, 1.0, 0.4, 1.0, 0.25);
    }
    server.sendParticles(ParticleTypes.EXPLOSION,
        centre.x, centre.y, centre.z, 3, 0.5, 0.3, 0.5, 0.0);
    server.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
        centre.x, centre.y, centre.z, 14, 0.9, 0.4, 0.9, 0.03);
    server.sendParticles(ParticleTypes.CLOUD,
        centre.x, centre.y, centre.z, 30, 1.4, 0.1, 1.4, 0.12);
    server.playSound(null, centre.x, centre.y, centre.z,
        SoundEvents.GENERIC_EXPLODE.value(),
        SoundSource.HOSTILE, 1.0f, 0.9f);
    server.playSound(null, centre.x, centre.y, centre.z,
        SoundEvents.PLAYER_BIG_FALL,
        SoundSource.HOSTILE, 1.4f, 0.7f);
  }

  /** Radius of the wall crater, blocks. */
  public static final double CRATER_RADIUS = 1.7;

  private void crater(ServerLevel server, Vec3 centre) {
    // r is 2, so 125 positions are tested, each by distance from its block centre.
    int r = (int) Math.ceil(CRATER_RADIUS);
    BlockPos c = BlockPos.containing(centre);
    for (BlockPos p : BlockPos.betweenClosed(c.offset(-r, -r, -r), c.offset(r, r, r))) {
      double d = Math.sqrt(p.distToCenterSqr(centre));
      if (d > CRATER_RADIUS) {
        continue;
      }
      // roughen the edge so it is not a perfect ball
      if (d > CRATER_RADIUS * 0.75 && (p.getX() * 31 + p.getY() * 17 + p.getZ() * 7 & 1) == 0) {
        continue;
      }
      var state = server.getBlockState(p);
      // Skips air, unbreakable blocks (destroy speed below 0) and liquids.
      if (state.isAir() || state.getDestroySpeed(server, p) < 0 || state.getBlock() instanceof LiquidBlock) {
        continue;
      }
      // Nothing is dropped.
      server.destroyBlock(p, false, this);
    }
  }

  public boolean isFlying(LivingEntity victim) {
    return thrown.containsKey(victim);
  }

  /** Fires the shockwave once per slam animation, partway through it. */
  private void shockwaveTick(ServerLevel server) {
    var patch = EpicFightCapabilities.getEntityPatch(this, LivingEntityPatch.class);
    AnimationPlayer main = patch == null ? null : patch.getAnimator().getPlayerFor(null);
    boolean slamming = main != null && main.getRealAnimation() == CrabKingAnimations.SLAM
        && !main.isEnd();
    if (!slamming) {
      shockwaveSent = false;
      return;
    }
    // Fires at 0.74 s.
    if (!shockwaveSent && main.getElapsedTime() >= 0.74f) {
      shockwaveSent = true;
      shockwave(server);
    }
  }

  /** The slam's shockwave ahead of the king: hurts and pushes away everything but its crabs. */
  public void shockwave(ServerLevel server) {
    // Uses the yaw rather than the body rotation. At base attack 11 the wave deals 6.6.
    Vec3 facing = Vec3.directionFromRotation(0f, getYRot());
    Vec3 center = position().add(facing.scale(2.9));
    float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * SHOCKWAVE_DAMAGE;

    // box query, then filtered to the radius
    AABB reach = new AABB(center, center)
        .inflate(SHOCKWAVE_RADIUS, 1.5, SHOCKWAVE_RADIUS);

    for (LivingEntity victim : server.getEntitiesOfClass(LivingEntity.class, reach,
        // the king's crabs are spared
        e -> e != this && e.isAlive()
            && !(e instanceof ArmoredCrabEntity) && !(e instanceof CrabManEntity)
            && e.distanceToSqr(center) <= SHOCKWAVE_RADIUS * SHOCKWAVE_RADIUS)) {

      // already struck by the king just before
      boolean canceled = victim.getLastHurtByMob() == this
          && victim.tickCount - victim.getLastHurtByMobTimestamp() <= SLAM_WINDOW;
      if (canceled) {
        continue;
      }
      // a recent parry
      if (MurimGuardSkill.parriedWithin(victim, SLAM_WINDOW)) {
        continue;
      }

      // Pushed only when hit: 0.8 outward and 0.45 up, added to its motion. A victim at the centre
      // goes along the facing.
      if (victim.hurt(damageSources().mobAttack(this), damage)) {
        Vec3 push = victim.position().subtract(center).multiply(1, 0, 1);
        push = push.lengthSqr() < 1E-4 ? facing : push.normalize();
        victim.push(push.x * 0.8, 0.45, push.z * 0.8);
        victim.hurtMarked = true;
      }
    }

    BlockState ground = server.getBlockState(BlockPos.containing(
        center.x, center.y - 0.5, center.z));
    if (!ground.isAir()) {
      server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
          center.x, center.y + 0.1, center.z, 70, 1.6, 0.1, 1.6, 0.15);
    }
    // water splash and a thin low cloud
    server.sendParticles(ParticleTypes.SPLASH,
        center.x, center.y + 0.3, center.z, 40, 1.4, 0.2, 1.4, 0.2);
    server.sendParticles(ParticleTypes.CLOUD,
        center.x, center.y + 0.1, center.z, 20, 1.8, 0.05, 1.8, 0.04);
    server.playSound(null, center.x, center.y, center.z,
        SoundEvents.GENERIC_EXPLODE.value(),
        SoundSource.HOSTILE, 0.7f, 1.2f);
    server.playSound(null, center.x, center.y, center.z,
        SoundEvents.TURTLE_EGG_CRACK,
        SoundSource.HOSTILE, 1.4f, 0.5f);
  }

  @Override
  public void addAdditionalSaveData(CompoundTag tag) {
    super.addAdditionalSaveData(tag);
    // Only the rage and the lair are saved; hiding, holds, flights, orbs, pincers and the mist
    // start fresh.
    tag.putBoolean("Enraged", enraged);
    if (lair != null) {
      tag.putLong("Lair", lair.asLong());
    }
  }

  @Override
  public void readAdditionalSaveData(CompoundTag tag) {
    super.readAdditionalSaveData(tag);
    enraged = tag.getBoolean("Enraged");
    // No saved lair leaves it null, so it is looked up again.
    lair = tag.contains("Lair") ? BlockPos.of(tag.getLong("Lair")) : null;
    // never load hidden
    this.setInvisible(false);
    // a custom name is shown on the boss bar
    if (this.hasCustomName()) {
      bossBar.setName(getDisplayName());
    }
  }

  @Override
  public void setCustomName(@Nullable Component name) {
    super.setCustomName(name);
    bossBar.setName(getDisplayName());
  }

  // -- Sounds ------------------------------------------------------------------------------

  @Override
  protected SoundEvent getAmbientSound() {
    return SoundEvents.TURTLE_AMBIENT_LAND;
  }

  @Override
  protected SoundEvent getHurtSound(DamageSource source) {
    return SoundEvents.TURTLE_HURT;
  }

  @Override
  protected SoundEvent getDeathSound() {
    return SoundEvents.TURTLE_DEATH;
  }

  /** Half the usual voice pitch. */
  @Override
  public float getVoicePitch() {
    return super.getVoicePitch() * 0.5f;
  }
}
