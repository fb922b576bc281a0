/*
 * Registers the biped animations and custom living motions for the Murim combat styles with Epic
 * Fight. buildAnimations receives an AnimationBuilder and fills the public static accessor fields:
 * first a few shared poses, then one private build method per move group, interleaved with build
 * calls on other animation classes. The fields stay null until it runs. Attack animations combine
 * the OBBCollider constants declared beside each group, the biped root joint, and small decorators
 * (strike, fistStrike, technique, noHitPuff) that add damage, speed and particle properties.
 * Multi-hit moves turn arrays of hit times into back-to-back AttackAnimation phases that end in
 * one stronger finisher phase.
 */
package com.peldevex.integration.epicfight;

import com.peldevex.martial.SanguineParticles;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.AirSlashAnimation;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.ComboAttackAnimation;
import yesman.epicfight.api.animation.types.DashAttackAnimation;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.GuardAnimation;
import yesman.epicfight.api.animation.types.MovementAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.collider.OBBCollider;
import yesman.epicfight.api.utils.math.ValueModifier;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.model.armature.HumanoidArmature;
import yesman.epicfight.registry.entries.EpicFightSounds;
import yesman.epicfight.world.damagesource.StunType;

/**
 * Static holder with no instances. Every accessor field is written by the build methods below, and
 * any field read before buildAnimations has run is still null.
 */
public final class MurimAnimations {

    /**
     * The downed and carry poses are the first accessors requested in buildAnimations. All five
     * use the biped armature with the repeat flag set, so they loop rather than play once.
     */
    public static AnimationManager.AnimationAccessor<StaticAnimation> DOWNED_IDLE;
    public static AnimationManager.AnimationAccessor<MovementAnimation> DOWNED_CRAWL;
    public static AnimationManager.AnimationAccessor<StaticAnimation> CARRY_IDLE;
    public static AnimationManager.AnimationAccessor<MovementAnimation> CARRY_WALK;
    public static AnimationManager.AnimationAccessor<StaticAnimation> CARRIED;
    /**
     * Assigned directly in buildAnimations, not in the Azure builder. Its properties set a 1.4
     * damage multiplier, three extra strikes and a 1.6 base speed, and it does not go through
     * technique, so ATTACK_SPEED_FACTOR is left at its default.
     */
    public static AnimationManager.AnimationAccessor<DashAttackAnimation> CLOUD_STEP_SLASH;
    /**
     * Built as a HeldStance with a 0.12 transition. While it plays the entity can turn but cannot
     * move, act, combo, use skills or switch items; SANGUINE_CRYSTAL_CHARGE is built the same way.
     */
    public static AnimationManager.AnimationAccessor<StaticAnimation> CLOUD_STEP_AIM;
    /**
     * Used only by CLOUD_STEP_SLASH. Epic Fight's OBBCollider takes three half-sizes and then a
     * center offset, so with depth 2.7 at offset -2.7 the box spans z from 0 to -5.4, the same
     * reach as TIGER_LEAP_PATH.
     */
    private static final OBBCollider CLOUD_STEP_PATH =
            new OBBCollider(0.8, 0.8, 2.7, 0.0, 1.0, -2.7);
    /**
     * A plain ActionAnimation with a 0.1 transition, the same shape and transition given to each
     * FINISH_ accessor built in this class.
     */
    public static AnimationManager.AnimationAccessor<ActionAnimation> FINISH_GENERIC;

    // ===== Azure Cloud Sword =====
    public static AnimationManager.AnimationAccessor<ComboAttackAnimation> DRIFTING_CUT;
    /**
     * RETURNING_CUT, PIERCING_MIST, RISING_CLOUD and FALLING_RAIN, like DRIFTING_CUT, are
     * ComboAttackAnimations passed through strike. Unlike technique, strike leaves
     * ATTACK_SPEED_FACTOR unset.
     */
    public static AnimationManager.AnimationAccessor<ComboAttackAnimation> RETURNING_CUT;
    public static AnimationManager.AnimationAccessor<ComboAttackAnimation> PIERCING_MIST;
    public static AnimationManager.AnimationAccessor<ComboAttackAnimation> RISING_CLOUD;
    public static AnimationManager.AnimationAccessor<ComboAttackAnimation> FALLING_RAIN;
    /**
     * Air form of FALLING_RAIN with the same FALL box, 1.25 damage and KNOCKDOWN. As an
     * AirSlashAnimation it takes four time values instead of five, and its damage and 1.6 base
     * speed are added inline rather than through strike.
     */
    public static AnimationManager.AnimationAccessor<AirSlashAnimation> FALLING_RAIN_AIR;
    /**
     * Built without strike or technique. It adds its own 1.1 damage multiplier, two extra strikes
     * and a 1.6 base speed, and leaves ATTACK_SPEED_FACTOR unset.
     */
    public static AnimationManager.AnimationAccessor<DashAttackAnimation> WIND_STEP;
    public static AnimationManager.AnimationAccessor<DashAttackAnimation> CLOUD_STEP_DIVE;
    // Riposte de Cloud Step: dos golpes seguidos sobre el mismo recorrido.
    public static AnimationManager.AnimationAccessor<AttackAnimation> CLOUD_STEP_RIPOSTE;
    /**
     * SWALLOW_RETURNS has an anticipation time of 0.0 and a 0.02 transition. Its SPIN box is live
     * from 0.08 to 0.32, and it is counted at a fixed speed through technique.
     */
    public static AnimationManager.AnimationAccessor<AttackAnimation> SWALLOW_RETURNS;
    /**
     * THOUSAND_DRIZZLE and THOUSAND_DRIZZLE_STORM both come from drizzle and differ only in the
     * box passed in: DRIZZLE or the wider STORM.
     */
    public static AnimationManager.AnimationAccessor<AttackAnimation> THOUSAND_DRIZZLE;
    public static AnimationManager.AnimationAccessor<AttackAnimation> THOUSAND_DRIZZLE_STORM;
    /**
     * A phase-free ActionAnimation with a 0.06 transition; it has no collider or damage property
     * of its own here.
     */
    public static AnimationManager.AnimationAccessor<ActionAnimation> DRIZZLE_WAVE;
    public static AnimationManager.AnimationAccessor<AttackAnimation> HEAVEN_SPLITTING_CRESCENT;
    /**
     * CLOUD_SPLITTING_DESCENT uses SHOCKWAVE, which has a zero forward offset. It adds five to the
     * per-swing strike cap and knocks down.
     */
    public static AnimationManager.AnimationAccessor<AttackAnimation> CLOUD_SPLITTING_DESCENT;
    public static AnimationManager.AnimationAccessor<AttackAnimation> CRESCENT_SLAM;
    public static AnimationManager.AnimationAccessor<ActionAnimation> FINISH_AZURE;

    // ===== Azure Cloud Sword: colliders =====
    private static final OBBCollider ARC = new OBBCollider(1.3, 0.9, 1.1, 0.0, 1.0, -1.2);
    /**
     * Sword boxes are three half-sizes followed by a center offset from the root joint. PIERCE is
     * 0.5 wide and centered at z -1.9, so it spans z -0.2 to -3.6, further out than ARC, RISE or
     * FALL.
     */
    private static final OBBCollider PIERCE = new OBBCollider(0.5, 0.6, 1.7, 0.0, 1.1, -1.9);
    /**
     * RISE is 1.2 tall and centered at 1.1 for RISING_CLOUD. FALL below has the same half-height
     * but a lower center at 0.9, so it spans y -0.3 to 2.1.
     */
    private static final OBBCollider RISE = new OBBCollider(1.0, 1.2, 1.0, 0.0, 1.1, -1.2);
    private static final OBBCollider FALL = new OBBCollider(0.9, 1.2, 1.1, 0.0, 0.9, -1.3);
    /**
     * Dash box for WIND_STEP: depth 1.6 at offset -1.6 spans z 0 to -3.2, starting at the root so
     * it covers the whole path.
     */
    private static final OBBCollider WIND_STEP_PATH =
            new OBBCollider(1.0, 0.9, 1.6, 0.0, 1.0, -1.6);
    /**
     * DIVE_PATH is centered at y -0.4 with half-height 1.8, so it spans y -2.2 to 1.4 below and
     * above the root joint. In z it spans 0.1 to -4.5, for CLOUD_STEP_DIVE.
     */
    private static final OBBCollider DIVE_PATH =
            new OBBCollider(0.9, 1.8, 2.3, 0.0, -0.4, -2.2);
    /**
     * Shared by both phases of CLOUD_STEP_RIPOSTE. Center -1.5 and half-depth 1.7 give z 0.2 to
     * -3.2.
     */
    private static final OBBCollider RIPOSTE_PATH =
            new OBBCollider(0.9, 0.9, 1.7, 0.0, 1.0, -1.5);
    /**
     * SPIN is 1.5 in both half-width and half-depth with its center only -0.7 out. It reaches from
     * z 0.8, behind the root, to -2.2 in front, and 1.5 to each side.
     */
    private static final OBBCollider SPIN = new OBBCollider(1.5, 1.0, 1.5, 0.0, 1.0, -0.7);
    private static final OBBCollider DRIZZLE = new OBBCollider(0.7, 0.8, 1.4, 0.0, 1.1, -1.6);
    /**
     * STORM doubles DRIZZLE's half-width (1.4 against 0.7) and adds 0.3 depth. That widens every
     * phase drizzle builds for THOUSAND_DRIZZLE_STORM.
     */
    private static final OBBCollider STORM = new OBBCollider(1.4, 1.0, 1.7, 0.0, 1.1, -1.8);
    /**
     * CRESCENT and SLAM share a 1.5 half-height. CRESCENT is centered at 1.3 (y -0.2 to 2.8),
     * while SLAM at 0.6 reaches y -0.9 to 2.1.
     */
    private static final OBBCollider CRESCENT = new OBBCollider(1.2, 1.5, 1.2, 0.0, 1.3, -1.2);
    private static final OBBCollider SLAM = new OBBCollider(1.0, 1.5, 1.2, 0.0, 0.6, -1.2);
    // Onda expansiva alrededor del jugador.
    private static final OBBCollider SHOCKWAVE = new OBBCollider(3.0, 1.4, 3.0, 0.0, 0.4, 0.0);

    // Instantes de las seis estocadas del Drizzle.
    public static final float[] DRIZZLE_THRUSTS = {0.20F, 0.32F, 0.44F, 0.56F, 0.68F, 0.80F};
    // Remate del Drizzle.
    public static final float DRIZZLE_FINAL = 0.98F;

    // ===== Thunder Saber =====
    public static AnimationManager.AnimationAccessor<ActionAnimation> TS_DESCENDS;
    /**
     * TS_ROLLING and the accessors below, like TS_DESCENDS, are bare ActionAnimations with no
     * collider, phase or damage property set in this class.
     */
    public static AnimationManager.AnimationAccessor<ActionAnimation> TS_ROLLING;
    public static AnimationManager.AnimationAccessor<ActionAnimation> TS_ROLLING_LONG;
    public static AnimationManager.AnimationAccessor<ActionAnimation> TS_DRUM_PLANT;
    public static AnimationManager.AnimationAccessor<ActionAnimation> TS_DRUM_STRIKE;
    public static AnimationManager.AnimationAccessor<ActionAnimation> TS_FLASH_CHARGE;
    public static AnimationManager.AnimationAccessor<ActionAnimation> TS_FLASH_CUT;
    public static AnimationManager.AnimationAccessor<ActionAnimation> TS_WRATH;
    public static AnimationManager.AnimationAccessor<ActionAnimation> TS_SOVEREIGN;
    public static AnimationManager.AnimationAccessor<ActionAnimation> FINISH_THUNDER_SABER;

    // ===== Seven Star Sword =====
    public static AnimationManager.AnimationAccessor<ActionAnimation> SSS_SHOOTING_STAR;
    /**
     * The Seven Star accessors are bare ActionAnimations too. buildSevenStars varies only their
     * transition time.
     */
    public static AnimationManager.AnimationAccessor<ActionAnimation> SSS_DIPPER_THRUST;
    public static AnimationManager.AnimationAccessor<ActionAnimation> SSS_ORBIT;
    public static AnimationManager.AnimationAccessor<ActionAnimation> SSS_LINK;
    public static AnimationManager.AnimationAccessor<ActionAnimation> SSS_RAIN;
    public static AnimationManager.AnimationAccessor<ActionAnimation> SSS_POLARIS;
    public static AnimationManager.AnimationAccessor<ActionAnimation> SSS_ARRAY;
    public static AnimationManager.AnimationAccessor<ActionAnimation> FINISH_SEVEN_STARS;

    // ===== Majin Fist =====
    public static AnimationManager.AnimationAccessor<ActionAnimation> MJF_SUNFIRE;
    /**
     * The Majin accessors are bare ActionAnimations, except MJF_DIVE, which is built as
     * BanditWarlordAnimations.Airborne.
     */
    public static AnimationManager.AnimationAccessor<ActionAnimation> MJF_FLARE;
    public static AnimationManager.AnimationAccessor<ActionAnimation> MJF_CONJURE;
    public static AnimationManager.AnimationAccessor<ActionAnimation> MJF_JUDGMENT;
    public static AnimationManager.AnimationAccessor<ActionAnimation> MJF_LEAP;
    public static AnimationManager.AnimationAccessor<ActionAnimation> MJF_THE_ONE;
    public static AnimationManager.AnimationAccessor<ActionAnimation> FINISH_MAJIN;
    // Reutiliza la pose de Airborne.
    public static AnimationManager.AnimationAccessor<StaticAnimation> MJF_DIVE;
    /**
     * MJF_HURL_AT and MJF_PILLARS_AT share the value 1.60, as MJF_FLARE_AT and MJF_SPRING_AT share
     * 0.70.
     */
    public static final float MJF_SUNFIRE_IMPACT = 0.48F;
    public static final float MJF_FLARE_AT = 0.70F;
    public static final float MJF_HURL_AT = 1.60F;
    public static final float MJF_PILLARS_AT = 1.60F;
    public static final float MJF_SPRING_AT = 0.70F;

    // ===== Golden Bell =====
    public static AnimationManager.AnimationAccessor<ActionAnimation> GB_FORM;
    /**
     * Golden Bell accessors are bare ActionAnimations; GB_REBOUND has the shortest transition of
     * the group, 0.04.
     */
    public static AnimationManager.AnimationAccessor<ActionAnimation> GB_REBOUND;
    public static AnimationManager.AnimationAccessor<ActionAnimation> GB_ROOTED;
    public static AnimationManager.AnimationAccessor<ActionAnimation> FINISH_LAST_BELL;

    // ===== Iron Mountain Fist =====
    public static AnimationManager.AnimationAccessor<AttackAnimation> MSF_CRUSHER;
    public static AnimationManager.AnimationAccessor<AttackAnimation> MSF_EARTH_BREAKER;
    public static AnimationManager.AnimationAccessor<AttackAnimation> MSF_BULL_CHARGE;
    public static AnimationManager.AnimationAccessor<AttackAnimation> MSF_SKY_BREAKER;
    /**
     * MSF_FALLING_FIST and MSF_ASCEND are typed StaticAnimation because they are built as
     * BanditWarlordAnimations.Airborne, the same construction used for MJF_DIVE and
     * OVERLORD_FALLING_LEAP.
     */
    public static AnimationManager.AnimationAccessor<StaticAnimation> MSF_FALLING_FIST;
    public static AnimationManager.AnimationAccessor<StaticAnimation> MSF_ASCEND;
    public static AnimationManager.AnimationAccessor<ActionAnimation> MSF_LAND;
    public static AnimationManager.AnimationAccessor<ActionAnimation> FINISH_MOUNTAIN_BURIAL;

    /**
     * 0.45 lies inside MSF_CRUSHER's hit window, which opens at its 0.40 pre-delay and closes at
     * its 0.56 contact time.
     */
    public static final float MSF_CRUSHER_IMPACT = 0.45F;
    /**
     * 0.78 lies between MSF_EARTH_BREAKER's 0.72 pre-delay and 0.86 contact.
     */
    public static final float MSF_EARTH_IMPACT = 0.78F;
    /**
     * 0.50 lies between MSF_SKY_BREAKER's 0.42 pre-delay and 0.60 contact.
     */
    public static final float MSF_SKY_IMPACT = 0.50F;
    // Ventana de carga del Earth Breaker.
    public static final float MSF_CHARGE_FROM = 0.45F;
    /**
     * These two values equal MSF_BULL_CHARGE's 0.45 pre-delay and 1.05 contact, a 0.60 span.
     */
    public static final float MSF_CHARGE_TO = 1.05F;

    // ===== Iron Mountain Fist: colliders =====
    private static final OBBCollider MSF_FIST = new OBBCollider(0.8, 0.8, 1.4, 0.0, 1.1, -1.6);
    /**
     * MSF_QUAKE has a zero forward offset and 5.0 half-sizes, so it covers a 10 by 10 area around
     * the root. MSF_EARTH_BREAKER pairs it with a strike cap raised by ten.
     */
    private static final OBBCollider MSF_QUAKE = new OBBCollider(5.0, 1.2, 5.0, 0.0, 0.8, 0.0);
    /**
     * MSF_SHOULDER is a near-cube centered 1.0 out (z 0.1 to -1.9), for MSF_BULL_CHARGE's long
     * 0.45 to 1.05 hit window.
     */
    private static final OBBCollider MSF_SHOULDER = new OBBCollider(0.9, 1.0, 0.9, 0.0, 1.0, -1.0);
    /**
     * MSF_UPPERCUT is centered 1.2 high with half-height 1.2, so it spans y 0.0 to 2.4 for
     * MSF_SKY_BREAKER.
     */
    private static final OBBCollider MSF_UPPERCUT = new OBBCollider(0.8, 1.2, 1.0, 0.0, 1.2, -1.1);

    // ===== Long Fist =====
    public static AnimationManager.AnimationAccessor<StaticAnimation> LONG_FIST_GUARD;
    /**
     * Guard-hit reaction with a 0.05 transition; SANGUINE_GUARD_HIT is built identically.
     */
    public static AnimationManager.AnimationAccessor<GuardAnimation> LONG_FIST_GUARD_HIT;
    /**
     * TIGER_STEP_PUNCH and TIGER_STEP_PUNCH_LONG both come from tigerStep and differ only in the
     * path box.
     */
    public static AnimationManager.AnimationAccessor<DashAttackAnimation> TIGER_STEP_PUNCH;
    public static AnimationManager.AnimationAccessor<DashAttackAnimation> TIGER_STEP_PUNCH_LONG;
    public static AnimationManager.AnimationAccessor<DashAttackAnimation> TIGER_STEP_DIVE;
    /**
     * RAPID_FISTS and RAPID_FISTS_STORM both come from flurry, with 5 and 7 punches plus one
     * finisher phase.
     */
    public static AnimationManager.AnimationAccessor<AttackAnimation> RAPID_FISTS;
    public static AnimationManager.AnimationAccessor<AttackAnimation> RAPID_FISTS_STORM;
    /**
     * Built inline in buildLongFist from three fixed punch times and a hammer phase, not through
     * flurry.
     */
    public static AnimationManager.AnimationAccessor<AttackAnimation> RAPID_FISTS_AIR;
    public static AnimationManager.AnimationAccessor<AttackAnimation> WHIRLWIND_KICK;
    public static AnimationManager.AnimationAccessor<AttackAnimation> WHIRLWIND_KICK_GREAT;
    public static AnimationManager.AnimationAccessor<AttackAnimation> WHIRLWIND_DESCENT;
    /**
     * INCH_FORCE's hit window is only 0.06 long (0.08 to 0.14) at 2.0 damage, followed by recovery
     * up to 0.72.
     */
    public static AnimationManager.AnimationAccessor<AttackAnimation> INCH_FORCE;
    public static AnimationManager.AnimationAccessor<ActionAnimation> FINISH_LONG_FIST;
    public static AnimationManager.AnimationAccessor<ActionAnimation> FINISH_SCARLET_BLOOM;
    /**
     * Short 0.05-transition reaction pose; it has no collider here.
     */
    public static AnimationManager.AnimationAccessor<ActionAnimation> SCARLET_BLOOM_FLUNG;

    // Ronda de puñetazos: del golpe al siguiente = 0.10s.
    public static final float RAPID_FIST_GAP = 0.10F;
    /**
     * flurry places the finisher at RAPID_FIST_GAP × punches + RAPID_FIST_LAST, for example 0.5 +
     * 0.24 = 0.74 with five punches.
     */
    public static final float RAPID_FIST_LAST = 0.24F; // del ultimo golpe al remate
    /**
     * Five punches give RAPID_FISTS six phases, the sixth being the finisher centered on 0.74.
     */
    public static final int RAPID_FISTS_PUNCHES = 5;
    /**
     * Seven punches put the last one at 0.70 and the finisher at 0.94, eight phases in all.
     */
    public static final int RAPID_FISTS_STORM_PUNCHES = 7;

    // ===== Long Fist: colliders =====
    private static final OBBCollider TIGER_PATH = new OBBCollider(0.7, 0.8, 1.7, 0.0, 1.0, -1.7);
    /**
     * TIGER_LEAP_PATH has TIGER_PATH's width but depth 2.7 at offset -2.7, reaching z -5.4 instead
     * of -3.4.
     */
    private static final OBBCollider TIGER_LEAP_PATH = new OBBCollider(0.7, 0.8, 2.7, 0.0, 1.0, -2.7);
    /**
     * TIGER_DIVE_BOX is centered low (0.2) with half-height 1.4, spanning y -1.2 to 1.6 for the
     * downward TIGER_STEP_DIVE.
     */
    private static final OBBCollider TIGER_DIVE_BOX =
            new OBBCollider(0.9, 1.4, 1.6, 0.0, 0.2, -1.6);
    /**
     * FIST_BOX is used by every phase flurry builds, including its finisher, and by the three air
     * punches. Resizing it changes all of them.
     */
    private static final OBBCollider FIST_BOX = new OBBCollider(0.6, 0.7, 1.0, 0.0, 1.2, -1.2);
    /**
     * HAMMER_BOX is used only by the hammer phase of RAPID_FISTS_AIR; its center sits at 0.4 with
     * half-height 1.2.
     */
    private static final OBBCollider HAMMER_BOX =
            new OBBCollider(0.8, 1.2, 1.0, 0.0, 0.4, -1.1);
    /**
     * WHIRL is a ring around the root with a zero offset and half-sizes 2.5, so a 5 by 5 area for
     * WHIRLWIND_KICK.
     */
    private static final OBBCollider WHIRL =
            new OBBCollider(2.5, 1.0, 2.5, 0.0, 1.0, 0.0);
    /**
     * WHIRL_GREAT is the 7 by 7 version used by WHIRLWIND_KICK_GREAT.
     */
    private static final OBBCollider WHIRL_GREAT =
            new OBBCollider(3.5, 1.0, 3.5, 0.0, 1.0, 0.0);
    /**
     * WHIRL_LANDING is WHIRL's 5 by 5 footprint made flatter (half-height 0.8) and lower (center
     * 0.4), for WHIRLWIND_DESCENT.
     */
    private static final OBBCollider WHIRL_LANDING =
            new OBBCollider(2.5, 0.8, 2.5, 0.0, 0.4, 0.0);
    /**
     * INCH_BOX is centered 0.9 out with half-depth 0.7, so it only reaches z -0.2 to -1.6.
     */
    private static final OBBCollider INCH_BOX =
            new OBBCollider(0.6, 0.7, 0.7, 0.0, 1.2, -0.9);

    // ===== Sanguine Art =====
    public static AnimationManager.AnimationAccessor<StaticAnimation> SANGUINE_GUARD;
    /**
     * Guard-hit reaction with a 0.05 transition, matching LONG_FIST_GUARD_HIT.
     */
    public static AnimationManager.AnimationAccessor<GuardAnimation> SANGUINE_GUARD_HIT;
    /**
     * SANGUINE_STRAIGHT, SANGUINE_CROSS and SANGUINE_RISE share the local fist collider created in
     * buildSanguineArt.
     */
    public static AnimationManager.AnimationAccessor<AttackAnimation> SANGUINE_STRAIGHT;
    public static AnimationManager.AnimationAccessor<AttackAnimation> SANGUINE_CROSS;
    public static AnimationManager.AnimationAccessor<AttackAnimation> SANGUINE_RISE;
    public static AnimationManager.AnimationAccessor<ActionAnimation> SANGUINE_SWORD_SUMMON;
    public static AnimationManager.AnimationAccessor<ActionAnimation> SANGUINE_SWORD_THROW;
    /**
     * A HeldStance, like CLOUD_STEP_AIM: turning stays free while movement and other actions are
     * locked.
     */
    public static AnimationManager.AnimationAccessor<StaticAnimation> SANGUINE_CRYSTAL_CHARGE;
    public static AnimationManager.AnimationAccessor<ActionAnimation> SANGUINE_CRYSTAL_THROW;
    public static AnimationManager.AnimationAccessor<ActionAnimation> SANGUINE_CRYSTAL_FORM;
    public static AnimationManager.AnimationAccessor<ActionAnimation> SANGUINE_CRYSTAL_BARRAGE;
    public static AnimationManager.AnimationAccessor<ActionAnimation> SANGUINE_ICEBERG;

    // ===== Celestial Peak Spear =====
    public static AnimationManager.AnimationAccessor<DashAttackAnimation> CELESTIAL_PIERCING_DRAGON;
    /**
     * Same dragon helper as CELESTIAL_PIERCING_DRAGON but with DRAGON_PATH_LONG.
     */
    public static AnimationManager.AnimationAccessor<DashAttackAnimation> CELESTIAL_PIERCING_DRAGON_LONG;
    /**
     * Built inline with DRAGON_DIVE, MOVE_VERTICAL and knockdown, not through dragon.
     */
    public static AnimationManager.AnimationAccessor<DashAttackAnimation> CELESTIAL_PIERCING_DIVE;
    public static AnimationManager.AnimationAccessor<AttackAnimation> CELESTIAL_PLUM_BLOSSOM; // 5 estocadas + remate
    // 8 estocadas + remate.
    public static AnimationManager.AnimationAccessor<AttackAnimation> CELESTIAL_PLUM_RAIN;
    /**
     * Three fixed thrusts and a shaft finisher, built inline like RAPID_FISTS_AIR.
     */
    public static AnimationManager.AnimationAccessor<AttackAnimation> CELESTIAL_PLUM_AIR;
    /**
     * CELESTIAL_THOUSAND_SWEEP and CELESTIAL_TEN_THOUSAND_SWEEP share timings up to contact. The
     * larger one keeps hitting until 0.92 instead of 0.60.
     */
    public static AnimationManager.AnimationAccessor<AttackAnimation> CELESTIAL_THOUSAND_SWEEP;
    public static AnimationManager.AnimationAccessor<AttackAnimation> CELESTIAL_TEN_THOUSAND_SWEEP;
    public static AnimationManager.AnimationAccessor<AttackAnimation> CELESTIAL_SWEEP_LANDING;

    /**
     * PLUM_THRUSTS are spaced 0.10 apart. plum adds one phase per entry plus a finisher at
     * PLUM_LAST, six phases in all.
     */
    static final float[] PLUM_THRUSTS =
            {0.10F, 0.20F, 0.30F, 0.40F, 0.50F};
    /**
     * RAIN_THRUSTS are spaced 0.085 apart, eight thrusts ending at 0.68. These are
     * package-private, so other classes in this package can read them.
     */
    static final float[] RAIN_THRUSTS = {
            0.085F, 0.17F, 0.255F, 0.34F, 0.425F, 0.51F, 0.595F, 0.68F};
    /**
     * PLUM_LAST is 0.20 after the last plum thrust at 0.50.
     */
    static final float PLUM_LAST = 0.70F;
    /**
     * RAIN_LAST is also 0.20 after its last thrust, 0.68.
     */
    static final float RAIN_LAST = 0.88F;
    /**
     * DRAGON_PATH has center -2.2 and half-depth 2.4, so it spans z 0.2 to -4.6.
     */
    private static final OBBCollider DRAGON_PATH = new OBBCollider(0.6, 0.7, 2.4, 0.0, 1.1, -2.2);
    // Recorrido más largo que el del dragón comun.
    private static final OBBCollider DRAGON_PATH_LONG = new OBBCollider(0.6, 0.7, 3.2, 0.0, 1.1, -3.0);
    /**
     * DRAGON_DIVE is centered low at 0.2 (y -1.2 to 1.6) for CELESTIAL_PIERCING_DIVE.
     */
    private static final OBBCollider DRAGON_DIVE =
            new OBBCollider(0.9, 1.4, 1.4, 0.0, 0.2, -1.6);
    /**
     * THRUST_BOX is shared by every plum phase, the three CELESTIAL_PLUM_AIR thrusts and all 13
     * OVERLORD_RAMPAGE phases.
     */
    private static final OBBCollider THRUST_BOX =
            new OBBCollider(0.7, 0.7, 1.6, 0.0, 1.2, -1.9);
    /**
     * SHAFT_BOX is the lower, deeper box used only for the CELESTIAL_PLUM_AIR finisher.
     */
    private static final OBBCollider SHAFT_BOX = new OBBCollider(0.9, 1.2, 1.2, 0.0, 0.4, -1.4);
    /**
     * SWEEP_RING is a 7 by 7 ring around the root with half-height 0.7, for
     * CELESTIAL_THOUSAND_SWEEP.
     */
    private static final OBBCollider SWEEP_RING =
            new OBBCollider(3.5, 0.7, 3.5, 0.0, 0.5, 0.0);
    /**
     * SWEEP_RING_GREAT is 8 by 8 and slightly taller, for CELESTIAL_TEN_THOUSAND_SWEEP.
     */
    private static final OBBCollider SWEEP_RING_GREAT =
            new OBBCollider(4.0, 0.8, 4.0, 0.0, 0.5, 0.0);
    /**
     * SWEEP_LANDING_RING is 6 by 6 at center height 0.4, for CELESTIAL_SWEEP_LANDING.
     */
    private static final OBBCollider SWEEP_LANDING_RING =
            new OBBCollider(3.0, 0.7, 3.0, 0.0, 0.4, 0.0);

    // ===== Overlord Spear =====
    public static AnimationManager.AnimationAccessor<ActionAnimation> OVERLORD_TYRANT_CHARGE;
    /**
     * Bare ActionAnimation with a 0.02 transition, among the quickest blends in the Overlord
     * group.
     */
    public static AnimationManager.AnimationAccessor<ActionAnimation> OVERLORD_TYRANT_RELEASE;
    public static AnimationManager.AnimationAccessor<ActionAnimation> OVERLORD_FALLING_PLANT;
    public static AnimationManager.AnimationAccessor<ActionAnimation> OVERLORD_ASCEND;
    public static AnimationManager.AnimationAccessor<ActionAnimation> FINISH_OVERLORD_VERDICT;
    /**
     * Built as BanditWarlordAnimations.Airborne, hence the StaticAnimation type.
     */
    public static AnimationManager.AnimationAccessor<StaticAnimation> OVERLORD_FALLING_LEAP;
    public static AnimationManager.AnimationAccessor<AttackAnimation> OVERLORD_EARTH_SWEEP;
    // 12 estocadas y un remate.
    public static AnimationManager.AnimationAccessor<AttackAnimation> OVERLORD_RAMPAGE;
    /**
     * DashAttackAnimation built through technique with FIXED_MOVE_DISTANCE set. HOLD stun and a
     * strike cap raised by eight apply while its point box is live.
     */
    public static AnimationManager.AnimationAccessor<DashAttackAnimation> OVERLORD_CHARGE;
    public static final float OVERLORD_RELEASE_HIT = 0.10F;
    public static final float OVERLORD_SLAM = 0.34F;
    /**
     * Twelve thrusts spaced 0.15 apart. OVERLORD_RAMPAGE builds one phase per entry plus a
     * finisher, 13 phases.
     */
    public static final float[] OVERLORD_RAMPAGE_THRUSTS = {
            0.15F, 0.30F, 0.45F, 0.60F, 0.75F, 0.90F,
            1.05F, 1.20F, 1.35F, 1.50F, 1.65F, 1.80F};
    /**
     * 0.22 after the last thrust at 1.80. The finisher's hit window runs from 2.00 to 2.14.
     */
    public static final float OVERLORD_RAMPAGE_LAST = 2.02F;
    /**
     * OVERLORD_CHARGE_FROM and OVERLORD_CHARGE_TO equal OVERLORD_CHARGE's 0.26 pre-delay and 0.90
     * contact, the span in which its box can hit.
     */
    public static final float OVERLORD_CHARGE_FROM = 0.26F;
    public static final float OVERLORD_CHARGE_TO = 0.90F;
    public static final float OVERLORD_ASCEND_CALL = 2.40F;
    public static final float OVERLORD_VERDICT_LIFT = 0.90F;
    public static final float OVERLORD_VERDICT_SLAM = 1.60F;
    /**
     * OVERLORD_RING is an 8 by 8 ring around the root at center height 0.6, for
     * OVERLORD_EARTH_SWEEP.
     */
    private static final OBBCollider OVERLORD_RING = new OBBCollider(4.0, 0.8, 4.0, 0.0, 0.6, 0.0);
    /**
     * OVERLORD_CHARGE_POINT is centered 1.6 out with half-depth 1.4, spanning z -0.2 to -3.0.
     */
    private static final OBBCollider OVERLORD_CHARGE_POINT =
            new OBBCollider(0.9, 1.0, 1.4, 0.0, 1.0, -1.6);

    // ===== Crescent Moon Halberd =====
    public static AnimationManager.AnimationAccessor<AttackAnimation> HALBERD_MOONLIT_CIRCLE;
    /**
     * The halberd moves other than HALBERD_MOONLIT_CIRCLE are bare ActionAnimations here.
     */
    public static AnimationManager.AnimationAccessor<ActionAnimation> HALBERD_TIDE_HOOK;
    public static AnimationManager.AnimationAccessor<ActionAnimation> HALBERD_FALLING_CRESCENT;
    public static AnimationManager.AnimationAccessor<ActionAnimation> HALBERD_MIRROR;
    public static AnimationManager.AnimationAccessor<ActionAnimation> HALBERD_MIRROR_END;
    public static AnimationManager.AnimationAccessor<ActionAnimation> HALBERD_FULL_MOON;
    /**
     * HALBERD_CIRCLE_FROM and HALBERD_CIRCLE_TO equal HALBERD_MOONLIT_CIRCLE's 0.24 pre-delay and
     * 0.66 contact.
     */
    public static final float HALBERD_CIRCLE_FROM = 0.24F;
    public static final float HALBERD_CIRCLE_TO = 0.66F;
    public static final float HALBERD_HOOK_CATCH = 0.22F;
    public static final float HALBERD_HOOK_PULL = 0.44F;
    public static final float HALBERD_CRESCENT_SLASH = 0.34F;
    public static final float HALBERD_MOON_RISE = 0.30F;
    public static final float HALBERD_MOON_STRIKE = 1.85F;
    /**
     * HALBERD_RING is a 7.2 by 7.2 ring around the root, used only by HALBERD_MOONLIT_CIRCLE.
     */
    private static final OBBCollider HALBERD_RING =
            new OBBCollider(3.6, 0.8, 3.6, 0.0, 0.8, 0.0);

    // ===== Raven Art =====
    public static AnimationManager.AnimationAccessor<ActionAnimation> RAVEN_GATE;
    /**
     * Raven Art accessors are bare ActionAnimations with no collider in this class.
     */
    public static AnimationManager.AnimationAccessor<ActionAnimation> RAVEN_HALLS_STEP;
    public static AnimationManager.AnimationAccessor<ActionAnimation> RAVEN_EXCHANGE;
    public static AnimationManager.AnimationAccessor<ActionAnimation> RAVEN_SWALLOWING_GATE;
    public static AnimationManager.AnimationAccessor<ActionAnimation> RAVEN_CLOSED_ROOM;
    public static AnimationManager.AnimationAccessor<ActionAnimation> RAVEN_HALLS_UNFOLD;
    public static AnimationManager.AnimationAccessor<ActionAnimation> FINISH_LAST_MESSAGE;
    public static final float RAVEN_GATE_OPEN = 0.26F;
    public static final float RAVEN_STEP_THROUGH = 0.18F;
    public static final float RAVEN_EXCHANGE_SWAP = 0.30F;
    public static final float RAVEN_SWALLOW_OPEN = 0.22F;
    public static final float RAVEN_ROOM_CLAP = 0.42F;
    public static final float RAVEN_UNFOLD_CALL = 1.90F;
    public static final float RAVEN_MESSAGE_OPEN = 0.45F;
    public static final float RAVEN_MESSAGE_SHUT = 1.72F;

    // ===== Bandit Chief =====
    public static AnimationManager.AnimationAccessor<AttackAnimation> CHIEF_CLEAVE;
    /**
     * CHIEF_SWEEP, CHIEF_CLEAVE and CHIEF_SLAM go through technique with a 0.15 transition, slower
     * to blend in than the player techniques here.
     */
    public static AnimationManager.AnimationAccessor<AttackAnimation> CHIEF_SWEEP;
    public static AnimationManager.AnimationAccessor<AttackAnimation> CHIEF_SLAM;
    /**
     * BANDIT_IDLE and CHIEF_IDLE are looping StaticAnimations on the biped armature.
     */
    public static AnimationManager.AnimationAccessor<StaticAnimation> BANDIT_IDLE;
    public static AnimationManager.AnimationAccessor<StaticAnimation> CHIEF_IDLE;
    /**
     * 0.75 lies between CHIEF_SLAM's 0.68 pre-delay and 0.82 contact.
     */
    public static final float CHIEF_SLAM_IMPACT = 0.75F;

    /**
     * CHIEF_CLEAVE_BOX is centered 2.0 out, spanning z -0.3 to -3.7, and is 3.0 tall.
     */
    private static final OBBCollider CHIEF_CLEAVE_BOX = new OBBCollider(1.0, 1.5, 1.7, 0.0, 1.2, -2.0);
    /**
     * CHIEF_SWEEP_BOX is 4.8 wide overall, the widest of the chief boxes.
     */
    private static final OBBCollider CHIEF_SWEEP_BOX = new OBBCollider(2.4, 1.0, 1.7, 0.0, 1.2, -1.6);
    /**
     * CHIEF_SLAM_BOX has CHIEF_CLEAVE_BOX's reach but sits lower (center 0.9) and is wider.
     */
    private static final OBBCollider CHIEF_SLAM_BOX = new OBBCollider(1.4, 1.3, 1.6, 0.0, 0.9, -2.0);

    // ===== Sensei y Sky Drop =====
    public static AnimationManager.AnimationAccessor<StaticAnimation> SENSEI_IDLE;
    /**
     * SENSEI_WALK and RAVEN_MASTER_WALK are looping MovementAnimations, paired with looping idle
     * poses.
     */
    public static AnimationManager.AnimationAccessor<MovementAnimation> SENSEI_WALK;
    public static AnimationManager.AnimationAccessor<StaticAnimation> RAVEN_MASTER_IDLE;
    public static AnimationManager.AnimationAccessor<MovementAnimation> RAVEN_MASTER_WALK;
    /**
     * Looping pose with a 0.1 transition; ALLIANCE_SKY_LANDING follows as a 0.02-transition
     * action.
     */
    public static AnimationManager.AnimationAccessor<StaticAnimation> ALLIANCE_SKY_FALL;
    public static AnimationManager.AnimationAccessor<ActionAnimation> ALLIANCE_SKY_LANDING;

    // ===== Staff Art =====
    public static AnimationManager.AnimationAccessor<AttackAnimation> STAFF_VERTICAL_STRIKE;
    /**
     * Built inline from STAFF_THRUSTS, with the final thrust acting as finisher.
     */
    public static AnimationManager.AnimationAccessor<AttackAnimation> STAFF_POINT_FLURRY;
    /**
     * STAFF_RAMPART_START and STAFF_RAMPART_END are actions, and STAFF_RAMPART_LOOP is a looping
     * StaticAnimation.
     */
    public static AnimationManager.AnimationAccessor<ActionAnimation> STAFF_RAMPART_START;
    public static AnimationManager.AnimationAccessor<StaticAnimation> STAFF_RAMPART_LOOP;
    public static AnimationManager.AnimationAccessor<ActionAnimation> STAFF_RAMPART_END;
    /**
     * 0.30 lies between STAFF_VERTICAL_STRIKE's pre-delay (about 0.24) and contact (about 0.35).
     */
    public static final float STAFF_STRIKE_CONTACT = 0.30F;
    // Instantes de las estocadas del Point Flurry; la ultima es el remate.
    static final float[] STAFF_THRUSTS = {0.1467F, 0.2533F, 0.36F, 0.4667F, 0.5867F};
    /**
     * STAFF_STRIKE_BOX is narrow (half-width 0.45) and 1.8 tall, for a vertical strike.
     */
    private static final OBBCollider STAFF_STRIKE_BOX = new OBBCollider(0.45, 0.9, 1.2, 0.0, 1.0, -1.4);
    /**
     * STAFF_THRUST_BOX is used by every STAFF_POINT_FLURRY phase; it spans z -0.1 to -3.1.
     */
    private static final OBBCollider STAFF_THRUST_BOX = new OBBCollider(0.5, 0.7, 1.5, 0.0, 1.0, -1.6);

    // ===== Meditacion =====
    public static AnimationManager.AnimationAccessor<StaticAnimation> MEDITATE;
    /**
     * MEDITATE loops with a 0.25 transition; the sit, rise, pulse, ascend and deviation accessors
     * are one-shot actions.
     */
    public static AnimationManager.AnimationAccessor<ActionAnimation> MEDITATE_SIT;
    public static AnimationManager.AnimationAccessor<ActionAnimation> MEDITATE_RISE;
    public static AnimationManager.AnimationAccessor<ActionAnimation> MEDITATE_PULSE;
    public static AnimationManager.AnimationAccessor<ActionAnimation> MEDITATE_ASCEND;
    public static AnimationManager.AnimationAccessor<ActionAnimation> MEDITATE_DEVIATION;

    // ===== Sword Ride =====
    public static AnimationManager.AnimationAccessor<StaticAnimation> SWORD_RIDE;

    /**
     * Not instantiable; all state lives in static fields.
     */
    private MurimAnimations() {}

    // Movimientos nuevos de Murim (el resto son los vanilla de Epic Fight).
    public enum Motions implements LivingMotion {
        DOWNED,
        CRAWL,
        CARRY,
        CARRY_WALK,
        CARRIED,
        FIST_GUARD,
        MEDITATE,
        SANGUINE_GUARD,
        STAFF_RAMPART,
        DEMON_BEAST,
        DEMON_BEAST_WALK,
        DEMON_BEAST_RUN,
        SWORD_RIDE;

        /**
         * Each constant takes its id from LivingMotion's shared ENUM_MANAGER as the enum
         * initializes. universalOrdinal returns that id instead of ordinal(), so these motions are
         * numbered in one space with other LivingMotion enums.
         */
        final int id = ENUM_MANAGER.assign(this);
        @Override
        public int universalOrdinal() { return this.id; }
    }

    /** Registra los LivingMotions propios. */
    public static void registerMotions() {
        // Registers the Motions class under the "peldevex" key with the same ENUM_MANAGER that
        // hands out the ids in the enum.
        LivingMotion.ENUM_MANAGER.registerEnumCls("peldevex", Motions.class);
    }

    /**
     * Each nextAccessor call pairs a resource path under biped/murim with a factory lambda, and
     * the returned accessor is kept in a static field. The collider constants used in the lambdas
     * are static finals already set when the class loaded. The lambdas read Armatures.BIPED, which
     * must be available whenever the builder invokes them.
     */
    static void buildAnimations(AnimationManager.AnimationBuilder builder) {
        DOWNED_IDLE = builder.nextAccessor("biped/murim/downed_idle",
                (accessor) -> new StaticAnimation(true, accessor, Armatures.BIPED));
        DOWNED_CRAWL = builder.nextAccessor("biped/murim/downed_crawl",
                (accessor) -> new MovementAnimation(true, accessor, Armatures.BIPED));
        CARRY_IDLE = builder.nextAccessor("biped/murim/carry_idle",
                (accessor) -> new StaticAnimation(true, accessor, Armatures.BIPED));
        CARRY_WALK = builder.nextAccessor("biped/murim/carry_walk",
                (accessor) -> new MovementAnimation(true, accessor, Armatures.BIPED));
        CARRIED = builder.nextAccessor("biped/murim/carried",
                (accessor) -> new StaticAnimation(true, accessor, Armatures.BIPED));
        FINISH_GENERIC = builder.nextAccessor("biped/murim/finish_generic",
                (accessor) -> new ActionAnimation(0.1F, accessor, Armatures.BIPED));
        // A HeldStance locks movement and actions but leaves turning free.
        CLOUD_STEP_AIM = builder.nextAccessor("biped/murim/cloud_step_aim",
                (accessor) -> new HeldStance(0.12F, accessor));
        // Looks up the root joint inline with the same expression root() uses, so this slash's
        // collider follows the same joint as every other attack here.
        CLOUD_STEP_SLASH = builder.nextAccessor("biped/murim/cloud_step_slash",
                (accessor) -> new DashAttackAnimation(
                        0.04F, 0.02F, 0.04F, 0.22F, 0.55F, CLOUD_STEP_PATH,
                        ((HumanoidArmature) Armatures.BIPED.get()).rootJoint, accessor, Armatures.BIPED)
                        .addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER, ValueModifier.multiplier(1.4F))
                        .addProperty(AnimationProperty.AttackPhaseProperty.MAX_STRIKES_MODIFIER, ValueModifier.adder(3.0F))
                        .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, EpicFightSounds.WHOOSH_SHARP.get())
                        .addProperty(AnimationProperty.AttackAnimationProperty.BASIS_ATTACK_SPEED, 1.6F)
                        .addProperty(AnimationProperty.AttackAnimationProperty.FIXED_MOVE_DISTANCE, true));
        // Each private build method below assigns only its own group of fields and reads only
        // colliders and constants declared in this class.
        buildAzureCloudSword(builder);
        buildLongFist(builder);
        buildSanguineArt(builder);
        buildCelestialPeakSpear(builder);
        buildOverlordSpear(builder);
        buildCrescentMoonHalberd(builder);
        buildRavenArt(builder);
        buildBanditChief(builder);
        BanditWarlordAnimations.build(builder);
        ColossusAnimations.build(builder);
        buildMountainFist(builder);
        buildMajinFist(builder);
        buildSevenStars(builder);
        buildThunderSaber(builder);
        buildGoldenBell(builder);
        buildMeditation(builder);
        buildSwordRide(builder);
        buildAzureSensei(builder);
        buildSkyDrop(builder);
        buildStaffArt(builder);
        SectWeaponAnimations.build(builder);
        CrabKingAnimations.build(builder);
        DemonArtAnimations.build(builder);
    }

    /**
     * The first constructor argument is the transition time: 0.04 to 0.06 for the moves, 0.0 for
     * TS_DRUM_STRIKE and TS_FLASH_CUT, and 0.1 for the finisher.
     */
    private static void buildThunderSaber(AnimationManager.AnimationBuilder builder) {
        TS_DESCENDS = builder.nextAccessor("biped/murim/ts_descends",
                (a) -> new ActionAnimation(0.04F, a, Armatures.BIPED));
        TS_ROLLING = builder.nextAccessor("biped/murim/ts_rolling",
                (a) -> new ActionAnimation(0.04F, a, Armatures.BIPED));
        TS_ROLLING_LONG = builder.nextAccessor("biped/murim/ts_rolling_long",
                (a) -> new ActionAnimation(0.04F, a, Armatures.BIPED));
        TS_DRUM_PLANT = builder.nextAccessor("biped/murim/ts_drum_plant",
                (a) -> new ActionAnimation(0.05F, a, Armatures.BIPED));
        TS_DRUM_STRIKE = builder.nextAccessor("biped/murim/ts_drum_strike",
                (a) -> new ActionAnimation(0.0F, a, Armatures.BIPED));
        TS_FLASH_CHARGE = builder.nextAccessor("biped/murim/ts_flash_charge",
                (a) -> new ActionAnimation(0.06F, a, Armatures.BIPED));
        TS_FLASH_CUT = builder.nextAccessor("biped/murim/ts_flash_cut",
                (a) -> new ActionAnimation(0.0F, a, Armatures.BIPED));
        TS_WRATH = builder.nextAccessor("biped/murim/ts_wrath",
                (a) -> new ActionAnimation(0.06F, a, Armatures.BIPED));
        TS_SOVEREIGN = builder.nextAccessor("biped/murim/ts_sovereign",
                (a) -> new ActionAnimation(0.06F, a, Armatures.BIPED));
        FINISH_THUNDER_SABER = builder.nextAccessor("biped/murim/ts_finish",
                (a) -> new ActionAnimation(0.1F, a, Armatures.BIPED));
    }

    /**
     * Same pattern as buildThunderSaber: bare actions whose transitions range from 0.0
     * (SSS_DIPPER_THRUST, SSS_POLARIS) to 0.1 for the finisher.
     */
    private static void buildSevenStars(AnimationManager.AnimationBuilder builder) {
        SSS_SHOOTING_STAR = builder.nextAccessor("biped/murim/sss_shooting_star",
                (a) -> new ActionAnimation(0.04F, a, Armatures.BIPED));
        SSS_DIPPER_THRUST = builder.nextAccessor("biped/murim/sss_dipper_thrust",
                (a) -> new ActionAnimation(0.0F, a, Armatures.BIPED));
        SSS_ORBIT = builder.nextAccessor("biped/murim/sss_orbit",
                (a) -> new ActionAnimation(0.06F, a, Armatures.BIPED));
        SSS_LINK = builder.nextAccessor("biped/murim/sss_link",
                (a) -> new ActionAnimation(0.06F, a, Armatures.BIPED));
        SSS_RAIN = builder.nextAccessor("biped/murim/sss_rain",
                (a) -> new ActionAnimation(0.06F, a, Armatures.BIPED));
        SSS_POLARIS = builder.nextAccessor("biped/murim/sss_polaris",
                (a) -> new ActionAnimation(0.0F, a, Armatures.BIPED));
        SSS_ARRAY = builder.nextAccessor("biped/murim/sss_array",
                (a) -> new ActionAnimation(0.06F, a, Armatures.BIPED));
        FINISH_SEVEN_STARS = builder.nextAccessor("biped/murim/sss_finish",
                (a) -> new ActionAnimation(0.1F, a, Armatures.BIPED));
    }

    /**
     * Majin accessors use 0.06 to 0.08 transitions, except the 0.1 finisher and MJF_DIVE.
     */
    private static void buildMajinFist(AnimationManager.AnimationBuilder builder) {
        MJF_SUNFIRE = builder.nextAccessor("biped/murim/mjf_sunfire",
                (a) -> new ActionAnimation(0.06F, a, Armatures.BIPED));
        MJF_FLARE = builder.nextAccessor("biped/murim/mjf_flare",
                (a) -> new ActionAnimation(0.06F, a, Armatures.BIPED));
        MJF_CONJURE = builder.nextAccessor("biped/murim/mjf_conjure",
                (a) -> new ActionAnimation(0.08F, a, Armatures.BIPED));
        MJF_JUDGMENT = builder.nextAccessor("biped/murim/mjf_judgment",
                (a) -> new ActionAnimation(0.08F, a, Armatures.BIPED));
        MJF_LEAP = builder.nextAccessor("biped/murim/mjf_leap",
                (a) -> new ActionAnimation(0.06F, a, Armatures.BIPED));
        MJF_THE_ONE = builder.nextAccessor("biped/murim/mjf_the_one",
                (a) -> new ActionAnimation(0.08F, a, Armatures.BIPED));
        FINISH_MAJIN = builder.nextAccessor("biped/murim/mjf_finish",
                (a) -> new ActionAnimation(0.1F, a, Armatures.BIPED));
        // MJF_DIVE reuses the Airborne class from BanditWarlordAnimations instead of an
        // ActionAnimation.
        MJF_DIVE = builder.nextAccessor("biped/murim/mjf_dive",
                (a) -> new BanditWarlordAnimations.Airborne(a));
    }

    /**
     * Four bare ActionAnimations for Golden Bell, with only transition times set.
     */
    private static void buildGoldenBell(AnimationManager.AnimationBuilder builder) {
        GB_FORM = builder.nextAccessor("biped/murim/gb_form",
                (a) -> new ActionAnimation(0.06F, a, Armatures.BIPED));
        GB_REBOUND = builder.nextAccessor("biped/murim/gb_rebound",
                (a) -> new ActionAnimation(0.04F, a, Armatures.BIPED));
        GB_ROOTED = builder.nextAccessor("biped/murim/gb_rooted",
                (a) -> new ActionAnimation(0.06F, a, Armatures.BIPED));
        FINISH_LAST_BELL = builder.nextAccessor("biped/murim/gb_finish",
                (a) -> new ActionAnimation(0.1F, a, Armatures.BIPED));
    }

    /**
     * All four Iron Mountain punches go through technique and use BLUNT_HIT_HARD with WHOOSH_BIG.
     * Their damage multipliers are 1.6, 1.2, 1.0 and 2.0.
     */
    private static void buildMountainFist(AnimationManager.AnimationBuilder builder) {
        // Hit window 0.40 to 0.56 at 1.6 damage, with LONG stun and impact tripled.
        MSF_CRUSHER = builder.nextAccessor("biped/murim/msf_crusher",
                (a) -> technique(new AttackAnimation(0.08F, 0.30F, 0.40F, 0.56F, 0.90F,
                        MSF_FIST, root(), a, Armatures.BIPED), 1.6F)
                        .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.LONG)
                        .addProperty(AnimationProperty.AttackPhaseProperty.IMPACT_MODIFIER, ValueModifier.multiplier(3.0F))
                        .addProperty(AnimationProperty.AttackPhaseProperty.HIT_SOUND, EpicFightSounds.BLUNT_HIT_HARD.get())
                        .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, EpicFightSounds.WHOOSH_BIG.get()));
        // Long wind-up: anticipation ends at 0.60 and the quake box is live from 0.72 to 0.86. It
        // knocks down and raises the strike cap by ten.
        MSF_EARTH_BREAKER = builder.nextAccessor("biped/murim/msf_earth_breaker",
                (a) -> technique(new AttackAnimation(0.08F, 0.60F, 0.72F, 0.86F, 1.40F,
                        MSF_QUAKE, root(), a, Armatures.BIPED), 1.2F)
                        .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.KNOCKDOWN)
                        .addProperty(AnimationProperty.AttackPhaseProperty.MAX_STRIKES_MODIFIER, ValueModifier.adder(10.0F))
                        .addProperty(AnimationProperty.AttackPhaseProperty.HIT_SOUND, EpicFightSounds.BLUNT_HIT_HARD.get())
                        .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, EpicFightSounds.WHOOSH_BIG.get()));
        // The shoulder box stays live from 0.45 to 1.05, the longest window of the four. It raises
        // the strike cap by eight and knocks down.
        MSF_BULL_CHARGE = builder.nextAccessor("biped/murim/msf_bull_charge",
                (a) -> technique(new AttackAnimation(0.08F, 0.35F, 0.45F, 1.05F, 1.30F,
                        MSF_SHOULDER, root(), a, Armatures.BIPED), 1.0F)
                        .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.KNOCKDOWN)
                        .addProperty(AnimationProperty.AttackPhaseProperty.MAX_STRIKES_MODIFIER, ValueModifier.adder(8.0F))
                        .addProperty(AnimationProperty.AttackPhaseProperty.HIT_SOUND, EpicFightSounds.BLUNT_HIT_HARD.get())
                        .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, EpicFightSounds.WHOOSH_BIG.get()));
        // Highest damage of the group at 2.0, with a window of 0.42 to 0.60 and no strike cap
        // change.
        MSF_SKY_BREAKER = builder.nextAccessor("biped/murim/msf_sky_breaker",
                (a) -> technique(new AttackAnimation(0.08F, 0.35F, 0.42F, 0.60F, 0.95F,
                        MSF_UPPERCUT, root(), a, Armatures.BIPED), 2.0F)
                        .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.LONG)
                        .addProperty(AnimationProperty.AttackPhaseProperty.HIT_SOUND, EpicFightSounds.BLUNT_HIT_HARD.get())
                        .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, EpicFightSounds.WHOOSH_BIG.get()));
        MSF_FALLING_FIST = builder.nextAccessor("biped/murim/msf_falling_fist",
                (a) -> new BanditWarlordAnimations.Airborne(a));
        MSF_ASCEND = builder.nextAccessor("biped/murim/msf_ascend",
                (a) -> new BanditWarlordAnimations.Airborne(a));
        // A 0.02 transition lets the landing pose cut in almost at once.
        MSF_LAND = builder.nextAccessor("biped/murim/msf_land",
                (a) -> new ActionAnimation(0.02F, a, Armatures.BIPED));
        FINISH_MOUNTAIN_BURIAL = builder.nextAccessor("biped/murim/msf_burial",
                (a) -> new ActionAnimation(0.1F, a, Armatures.BIPED));
    }

    /**
     * The Long Fist group mixes plain guard poses, dash helpers, the flurry helper, one inline
     * multi-phase build and single-phase techniques.
     */
    private static void buildLongFist(AnimationManager.AnimationBuilder builder) {
        // Transition 0.1 with the repeat flag set, so the guard pose loops while held.
        LONG_FIST_GUARD = builder.nextAccessor("biped/murim/long_fist_guard",
                (a) -> new StaticAnimation(0.1F, true, a, Armatures.BIPED));
        LONG_FIST_GUARD_HIT = builder.nextAccessor("biped/murim/long_fist_guard_hit",
                (a) -> new GuardAnimation(0.05F, a, Armatures.BIPED));
        TIGER_STEP_PUNCH = builder.nextAccessor("biped/murim/tiger_step_punch",
                (a) -> tigerStep(a, TIGER_PATH));
        TIGER_STEP_PUNCH_LONG = builder.nextAccessor("biped/murim/tiger_step_punch_long",
                (a) -> tigerStep(a, TIGER_LEAP_PATH));
        // Hit window 0.12 to 0.30 at 1.3 damage. MOVE_VERTICAL and FIXED_MOVE_DISTANCE are set, as
        // on the other dive moves.
        TIGER_STEP_DIVE = builder.nextAccessor("biped/murim/tiger_step_dive",
                (a) -> technique(new DashAttackAnimation(0.06F, 0.08F, 0.12F,
                        0.30F, 0.60F, TIGER_DIVE_BOX, root(), a, Armatures.BIPED), 1.3F)
                        .addProperty(AnimationProperty.AttackPhaseProperty.MAX_STRIKES_MODIFIER, ValueModifier.adder(2.0F))
                        .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.KNOCKDOWN)
                        .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, EpicFightSounds.WHOOSH.get())
                        .addProperty(AnimationProperty.AttackAnimationProperty.FIXED_MOVE_DISTANCE, true)
                        .addProperty(AnimationProperty.ActionAnimationProperty.MOVE_VERTICAL, true));
        RAPID_FISTS = builder.nextAccessor("biped/murim/rapid_fists",
                (a) -> flurry(a, RAPID_FISTS_PUNCHES));
        RAPID_FISTS_STORM = builder.nextAccessor("biped/murim/rapid_fists_storm",
                (a) -> flurry(a, RAPID_FISTS_STORM_PUNCHES));
        // Aereo: tres puñetazos y un martillazo final.
        RAPID_FISTS_AIR = builder.nextAccessor("biped/murim/rapid_fists_air",
                (a) -> {
                    // Each punch hits from 0.02 before to 0.03 after its time, and the third phase
                    // ends at 0.33, where the hammer phase begins.
                    float[] punches = {0.08F, 0.18F, 0.28F};
                    // One phase per punch plus one for the hammer, four phases in all.
                    AttackAnimation.Phase[] phases =
                            new AttackAnimation.Phase[punches.length + 1];
                    // prev carries each phase's end time into the next phase's start, so the
                    // phases follow one another without gaps.
                    float prev = 0.0F;
                    for (int i = 0; i < punches.length; i++) {
                        float p = punches[i];
                        // Worked example for the second punch at 0.18: phase (0.13, 0.14, 0.16,
                        // 0.21, 0.22, 0.23), at 0.3 damage with HOLD stun.
                        phases[i] = new AttackAnimation.Phase(
                                prev, p - 0.04F, p - 0.02F, p + 0.03F, p + 0.04F, p + 0.05F,
                                root(), FIST_BOX)
                                .addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER,
                                        ValueModifier.multiplier(0.3F))
                                .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE,
                                        StunType.HOLD)
                                .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND,
                                        EpicFightSounds.WHOOSH.get());
                        // Moves prev to this punch's end so the next phase starts there.
                        prev = p + 0.05F;
                    }
                    // The hammer phase starts at 0.33, hits from 0.44 to 0.56 and recovers by
                    // 0.80. Its Float.MAX_VALUE end keeps it active until the animation ends. It
                    // deals 0.8 damage and knocks down.
                    phases[punches.length] = new AttackAnimation.Phase(
                            prev, 0.42F, 0.44F, 0.56F, 0.80F, Float.MAX_VALUE,
                            root(), HAMMER_BOX)
                            .addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER,
                                    ValueModifier.multiplier(0.8F))
                            .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE,
                                    StunType.KNOCKDOWN)
                            .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND,
                                    EpicFightSounds.WHOOSH_BIG.get());
                    // Not passed through technique, so it sets ATTACK_SPEED_FACTOR itself. Damage
                    // is set per phase rather than by one overall multiplier.
                    return new AttackAnimation(0.05F, a, Armatures.BIPED, phases)
                            .addProperty(AnimationProperty.AttackAnimationProperty.ATTACK_SPEED_FACTOR, 0.0F);
                });
        // Ring hit window 0.26 to 0.52, with the strike cap raised by five, impact tripled and
        // LONG stun.
        WHIRLWIND_KICK = builder.nextAccessor("biped/murim/whirlwind_kick",
                (a) -> technique(new AttackAnimation(
                        0.06F, 0.20F, 0.26F, 0.52F, 0.86F, WHIRL, root(), a, Armatures.BIPED), 1.0F)
                        .addProperty(AnimationProperty.AttackPhaseProperty.MAX_STRIKES_MODIFIER, ValueModifier.adder(5.0F))
                        .addProperty(AnimationProperty.AttackPhaseProperty.IMPACT_MODIFIER, ValueModifier.multiplier(3.0F))
                        .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.LONG)
                        .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, EpicFightSounds.WHOOSH_BIG.get()));
        // El mismo remolino, más amplio y con más golpes.
        WHIRLWIND_KICK_GREAT = builder.nextAccessor("biped/murim/whirlwind_kick_great",
                (a) -> technique(new AttackAnimation(
                        0.06F, 0.20F, 0.26F, 0.52F, 0.86F, WHIRL_GREAT, root(), a, Armatures.BIPED), 1.0F)
                        .addProperty(AnimationProperty.AttackPhaseProperty.MAX_STRIKES_MODIFIER, ValueModifier.adder(7.0F))
                        .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.KNOCKDOWN)
                        .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, EpicFightSounds.WHOOSH_BIG.get()));
        // Landing ring live from 0.26 to 0.42, shorter than the standing whirlwind's window.
        WHIRLWIND_DESCENT = builder.nextAccessor("biped/murim/whirlwind_descent",
                (a) -> technique(new AttackAnimation(
                        0.04F, 0.20F, 0.26F, 0.42F, 0.70F, WHIRL_LANDING, root(), a, Armatures.BIPED), 1.0F)
                        .addProperty(AnimationProperty.AttackPhaseProperty.MAX_STRIKES_MODIFIER, ValueModifier.adder(5.0F))
                        .addProperty(AnimationProperty.AttackPhaseProperty.IMPACT_MODIFIER, ValueModifier.multiplier(3.0F))
                        .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.LONG)
                        .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, EpicFightSounds.WHOOSH_BIG.get()));
        // Fast jab timing: a 0.02 transition and a 0.06 anticipation.
        INCH_FORCE = builder.nextAccessor("biped/murim/inch_force",
                (a) -> technique(new AttackAnimation(
                        0.02F, 0.06F, 0.08F, 0.14F, 0.72F, INCH_BOX, root(), a, Armatures.BIPED), 2.0F)
                        .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.LONG)
                        .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, EpicFightSounds.WHOOSH_SHARP.get()));
        FINISH_LONG_FIST = builder.nextAccessor("biped/murim/final_palm",
                (a) -> new ActionAnimation(0.1F, a, Armatures.BIPED));
        FINISH_SCARLET_BLOOM = builder.nextAccessor("biped/murim/scarlet_bloom",
                (a) -> new ActionAnimation(0.1F, a, Armatures.BIPED));
        SCARLET_BLOOM_FLUNG = builder.nextAccessor("biped/murim/scarlet_bloom_flung",
                (a) -> new ActionAnimation(0.05F, a, Armatures.BIPED));
    }

    /**
     * The Sanguine group combines looping guard poses, three fist strikes sharing one local box, a
     * HeldStance charge and bare actions.
     */
    private static void buildSanguineArt(AnimationManager.AnimationBuilder builder) {
        // Created once per call and captured by the three strike lambdas below, so they share a
        // single collider instance.
        OBBCollider fist = new OBBCollider(0.65, 0.7, 0.9, 0.0, 1.0, -0.8);
        SANGUINE_GUARD = builder.nextAccessor("biped/murim/sanguine_guard",
                (a) -> new StaticAnimation(0.1F, true, a, Armatures.BIPED));
        SANGUINE_GUARD_HIT = builder.nextAccessor("biped/murim/sanguine_guard_hit",
                (a) -> new GuardAnimation(0.05F, a, Armatures.BIPED));
        // fistStrike sets damage and a 4.0 base speed, then noHitPuff sets PARTICLE to
        // SanguineParticles.NO_HIT. Hits window 0.14 to 0.23.
        SANGUINE_STRAIGHT = builder.nextAccessor("biped/murim/sanguine_straight",
                (a) -> noHitPuff(fistStrike(new AttackAnimation(0.05F, 0.09F, 0.14F, 0.23F, 0.36F,
                        fist, root(), a, Armatures.BIPED), 1.0F)));
        SANGUINE_CROSS = builder.nextAccessor("biped/murim/sanguine_cross",
                (a) -> noHitPuff(fistStrike(new AttackAnimation(0.05F, 0.08F, 0.12F, 0.24F, 0.38F,
                        fist, root(), a, Armatures.BIPED), 1.0F)));
        // SANGUINE_RISE deals more (1.2) and recovers much later (0.80) than the straight and
        // cross.
        SANGUINE_RISE = builder.nextAccessor("biped/murim/sanguine_rise",
                (a) -> noHitPuff(fistStrike(new AttackAnimation(0.05F, 0.16F, 0.21F, 0.34F, 0.80F,
                        fist, root(), a, Armatures.BIPED), 1.2F)));
        SANGUINE_CRYSTAL_CHARGE = builder.nextAccessor("biped/murim/sanguine_crystal_charge",
                (a) -> new HeldStance(0.12F, a));
        SANGUINE_CRYSTAL_THROW = builder.nextAccessor("biped/murim/sanguine_crystal_throw",
                (a) -> new ActionAnimation(0.05F, a, Armatures.BIPED));
        SANGUINE_SWORD_SUMMON = builder.nextAccessor("biped/murim/sanguine_sword_summon",
                (a) -> new ActionAnimation(0.08F, a, Armatures.BIPED));
        SANGUINE_SWORD_THROW = builder.nextAccessor("biped/murim/sanguine_sword_throw",
                (a) -> new ActionAnimation(0.05F, a, Armatures.BIPED));
        SANGUINE_CRYSTAL_FORM = builder.nextAccessor("biped/murim/sanguine_crystal_form",
                (a) -> new ActionAnimation(0.1F, a, Armatures.BIPED));
        SANGUINE_CRYSTAL_BARRAGE = builder.nextAccessor("biped/murim/sanguine_crystal_barrage",
                (a) -> new ActionAnimation(0.06F, a, Armatures.BIPED));
        SANGUINE_ICEBERG = builder.nextAccessor("biped/murim/sanguine_iceberg",
                (a) -> new ActionAnimation(0.08F, a, Armatures.BIPED));
    }

    /**
     * Celestial Peak Spear moves: two dragon dashes, one dive, two plum flurries, an air flurry
     * and three sweeps.
     */
    private static void buildCelestialPeakSpear(AnimationManager.AnimationBuilder builder) {
        CELESTIAL_PIERCING_DRAGON = builder.nextAccessor("biped/murim/celestial_piercing_dragon",
                (a) -> dragon(a, DRAGON_PATH));
        // Mismo ataque, recorrido más amplio.
        CELESTIAL_PIERCING_DRAGON_LONG = builder.nextAccessor("biped/murim/celestial_piercing_dragon_long",
                (a) -> dragon(a, DRAGON_PATH_LONG));
        // Hit window 0.22 to 0.42 at 1.5 damage, knocking down, with vertical root motion.
        CELESTIAL_PIERCING_DIVE = builder.nextAccessor("biped/murim/celestial_piercing_dive",
                (a) -> technique(new DashAttackAnimation(0.06F, 0.16F, 0.22F,
                        0.42F, 0.70F, DRAGON_DIVE, root(), a, Armatures.BIPED), 1.5F)
                        .addProperty(AnimationProperty.AttackPhaseProperty.MAX_STRIKES_MODIFIER, ValueModifier.adder(2.0F))
                        .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.KNOCKDOWN)
                        .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, EpicFightSounds.WHOOSH_SHARP.get())
                        .addProperty(AnimationProperty.AttackAnimationProperty.FIXED_MOVE_DISTANCE, true)
                        .addProperty(AnimationProperty.ActionAnimationProperty.MOVE_VERTICAL, true));
        // plum builds five thrusts and a finisher at 0.70; the rain version builds eight thrusts
        // and a finisher at 0.88.
        CELESTIAL_PLUM_BLOSSOM = builder.nextAccessor("biped/murim/celestial_plum_blossom",
                (a) -> plum(a, PLUM_THRUSTS, PLUM_LAST));
        CELESTIAL_PLUM_RAIN = builder.nextAccessor("biped/murim/celestial_plum_rain",
                (a) -> plum(a, RAIN_THRUSTS, RAIN_LAST));
        CELESTIAL_PLUM_AIR = builder.nextAccessor("biped/murim/celestial_plum_air",
                (a) -> {
                    // Three fixed thrust times, mirroring RAPID_FISTS_AIR but using THRUST_BOX,
                    // 0.35 damage per thrust and a sharp swing sound.
                    float[] thrusts = {0.10F, 0.20F, 0.30F};
                    AttackAnimation.Phase[] phases =
                            new AttackAnimation.Phase[thrusts.length + 1];
                    // Carries each phase's end into the next phase's start, so the phases follow
                    // back to back.
                    float prev = 0.0F;
                    for (int i = 0; i < thrusts.length; i++) {
                        float p = thrusts[i];
                        // For the first thrust at 0.10 this gives (0.00, 0.06, 0.08, 0.13, 0.14,
                        // 0.15).
                        phases[i] = new AttackAnimation.Phase(
                                prev, p - 0.04F, p - 0.02F, p + 0.03F, p + 0.04F, p + 0.05F,
                                root(), THRUST_BOX)
                                .addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER,
                                        ValueModifier.multiplier(0.35F))
                                .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE,
                                        StunType.HOLD)
                                .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND,
                                        EpicFightSounds.WHOOSH_SHARP.get());
                        prev = p + 0.05F;
                    }
                    // The shaft finisher starts at 0.35, hits from 0.48 to 0.60 and runs until the
                    // animation ends.
                    phases[thrusts.length] = new AttackAnimation.Phase(
                            prev, 0.46F, 0.48F, 0.60F, 0.85F, Float.MAX_VALUE,
                            root(), SHAFT_BOX)
                            .addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER,
                                    ValueModifier.multiplier(0.8F))
                            .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE,
                                    StunType.KNOCKDOWN)
                            .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND,
                                    EpicFightSounds.WHOOSH_BIG.get());
                    // Built directly, so the fixed-speed factor is added here rather than by
                    // technique.
                    return new AttackAnimation(0.05F, a, Armatures.BIPED, phases)
                            .addProperty(AnimationProperty.AttackAnimationProperty.ATTACK_SPEED_FACTOR, 0.0F);
                });
        // Ring live from 0.26 to 0.60 with the strike cap raised by seven.
        CELESTIAL_THOUSAND_SWEEP = builder.nextAccessor("biped/murim/celestial_thousand_sweep",
                (a) -> technique(new AttackAnimation(
                        0.06F, 0.20F, 0.26F, 0.60F, 1.00F, SWEEP_RING, root(), a, Armatures.BIPED), 1.2F)
                        .addProperty(AnimationProperty.AttackPhaseProperty.MAX_STRIKES_MODIFIER, ValueModifier.adder(7.0F))
                        .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.KNOCKDOWN)
                        .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, EpicFightSounds.WHOOSH_BIG.get()));
        // El mismo barrido, más ancho y más largo.
        CELESTIAL_TEN_THOUSAND_SWEEP = builder.nextAccessor("biped/murim/celestial_ten_thousand_sweep",
                (a) -> technique(new AttackAnimation(
                        0.06F, 0.20F, 0.26F, 0.92F, 1.32F, SWEEP_RING_GREAT, root(), a, Armatures.BIPED), 1.2F)
                        .addProperty(AnimationProperty.AttackPhaseProperty.MAX_STRIKES_MODIFIER, ValueModifier.adder(9.0F))
                        .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.KNOCKDOWN)
                        .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, EpicFightSounds.WHOOSH_BIG.get()));
        // Shorter landing ring: live from 0.18 to 0.32 at 0.8 damage.
        CELESTIAL_SWEEP_LANDING = builder.nextAccessor("biped/murim/celestial_sweep_landing",
                (a) -> technique(new AttackAnimation(
                        0.04F, 0.14F, 0.18F, 0.32F, 0.62F, SWEEP_LANDING_RING, root(), a, Armatures.BIPED), 0.8F)
                        .addProperty(AnimationProperty.AttackPhaseProperty.MAX_STRIKES_MODIFIER, ValueModifier.adder(7.0F))
                        .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.KNOCKDOWN)
                        .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, EpicFightSounds.WHOOSH_BIG.get()));
    }

    /**
     * Overlord Spear: bare actions, an Airborne leap, a ring sweep, a point charge and the
     * 13-phase rampage.
     */
    private static void buildOverlordSpear(AnimationManager.AnimationBuilder builder) {
        OVERLORD_TYRANT_CHARGE = builder.nextAccessor("biped/murim/overlord_tyrant_charge",
                (a) -> new ActionAnimation(0.06F, a, Armatures.BIPED));
        OVERLORD_TYRANT_RELEASE = builder.nextAccessor("biped/murim/overlord_tyrant_release",
                (a) -> new ActionAnimation(0.02F, a, Armatures.BIPED));
        // Ring live from 0.34 to 0.84, strike cap raised by ten, LONG stun and a hard blunt hit
        // sound.
        OVERLORD_EARTH_SWEEP = builder.nextAccessor("biped/murim/overlord_earth_sweep",
                (a) -> technique(new AttackAnimation(
                        0.06F, 0.28F, 0.34F, 0.84F, 1.18F, OVERLORD_RING, root(), a, Armatures.BIPED), 1.2F)
                        .addProperty(AnimationProperty.AttackPhaseProperty.MAX_STRIKES_MODIFIER, ValueModifier.adder(10.0F))
                        .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.LONG)
                        .addProperty(AnimationProperty.AttackPhaseProperty.HIT_SOUND, EpicFightSounds.BLUNT_HIT_HARD.get())
                        .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, EpicFightSounds.WHOOSH_BIG.get()));
        OVERLORD_FALLING_LEAP = builder.nextAccessor("biped/murim/overlord_falling_leap",
                (a) -> new BanditWarlordAnimations.Airborne(a));
        OVERLORD_FALLING_PLANT = builder.nextAccessor("biped/murim/overlord_falling_plant",
                (a) -> new ActionAnimation(0.02F, a, Armatures.BIPED));
        // HOLD stun during the long 0.26 to 0.90 window keeps targets pinned while the charge
        // continues.
        OVERLORD_CHARGE = builder.nextAccessor("biped/murim/overlord_charge",
                (a) -> technique(new DashAttackAnimation(
                        0.06F, 0.20F, 0.26F, 0.90F, 1.30F, OVERLORD_CHARGE_POINT, root(), a, Armatures.BIPED), 1.0F)
                        .addProperty(AnimationProperty.AttackPhaseProperty.MAX_STRIKES_MODIFIER, ValueModifier.adder(8.0F))
                        .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.HOLD)
                        .addProperty(AnimationProperty.AttackPhaseProperty.HIT_SOUND, EpicFightSounds.BLUNT_HIT_HARD.get())
                        .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, EpicFightSounds.WHOOSH_BIG.get())
                        .addProperty(AnimationProperty.AttackAnimationProperty.FIXED_MOVE_DISTANCE, true));
        // 12 estocadas rapidas y un remate con derribo.
        OVERLORD_RAMPAGE = builder.nextAccessor("biped/murim/overlord_rampage",
                (a) -> {
                    // One phase per entry in OVERLORD_RAMPAGE_THRUSTS plus the finisher.
                    AttackAnimation.Phase[] phases =
                            new AttackAnimation.Phase[OVERLORD_RAMPAGE_THRUSTS.length + 1];
                    float prev = 0.0F;
                    // Same tiling loop as plum, but reading the public thrust times.
                    for (int i = 0; i < OVERLORD_RAMPAGE_THRUSTS.length; i++) {
                        float p = OVERLORD_RAMPAGE_THRUSTS[i];
                        // The first thrust at 0.15 gives (0.00, 0.11, 0.13, 0.18, 0.19, 0.20), and
                        // the next phase starts at 0.20.
                        phases[i] = new AttackAnimation.Phase(
                                prev, p - 0.04F, p - 0.02F, p + 0.03F, p + 0.04F, p + 0.05F,
                                root(), THRUST_BOX)
                                .addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER,
                                        ValueModifier.multiplier(0.35F))
                                .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE,
                                        StunType.HOLD)
                                .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND,
                                        EpicFightSounds.WHOOSH_SHARP.get());
                        prev = p + 0.05F;
                    }
                    // The finisher is timed from OVERLORD_RAMPAGE_LAST, so moving that constant
                    // moves the finisher's whole window.
                    float end = OVERLORD_RAMPAGE_LAST;
                    // With end 2.02 the finisher is (1.85, 1.98, 2.00, 2.14, 2.44, MAX). It deals
                    // full damage with impact ×4, knockdown and a hard blunt hit.
                    phases[OVERLORD_RAMPAGE_THRUSTS.length] = new AttackAnimation.Phase(
                            prev, end - 0.04F, end - 0.02F, end + 0.12F, end + 0.42F,
                            Float.MAX_VALUE, root(), THRUST_BOX)
                            .addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER,
                                    ValueModifier.multiplier(1.0F))
                            .addProperty(AnimationProperty.AttackPhaseProperty.IMPACT_MODIFIER,
                                    ValueModifier.multiplier(4.0F))
                            .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE,
                                    StunType.KNOCKDOWN)
                            .addProperty(AnimationProperty.AttackPhaseProperty.HIT_SOUND,
                                    EpicFightSounds.BLUNT_HIT_HARD.get())
                            .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND,
                                    EpicFightSounds.WHOOSH_BIG.get());
                    // Transition 0.06 and ATTACK_SPEED_FACTOR 0.0, matching the other multi-phase
                    // builds.
                    return new AttackAnimation(0.06F, a, Armatures.BIPED, phases)
                            .addProperty(AnimationProperty.AttackAnimationProperty.ATTACK_SPEED_FACTOR, 0.0F);
                });
        OVERLORD_ASCEND = builder.nextAccessor("biped/murim/overlord_ascend",
                (a) -> new ActionAnimation(0.08F, a, Armatures.BIPED));
        FINISH_OVERLORD_VERDICT = builder.nextAccessor("biped/murim/overlord_verdict",
                (a) -> new ActionAnimation(0.1F, a, Armatures.BIPED));
    }

    /**
     * Only HALBERD_MOONLIT_CIRCLE gets a collider here; the other halberd moves are bare actions.
     */
    private static void buildCrescentMoonHalberd(AnimationManager.AnimationBuilder builder) {
        // Ring live from 0.24 to 0.66 with the strike cap raised by ten, SHORT stun and BLADE_HIT
        // sound.
        HALBERD_MOONLIT_CIRCLE = builder.nextAccessor("biped/murim/halberd_moonlit_circle",
                (a) -> technique(new AttackAnimation(
                        0.06F, 0.20F, 0.24F, 0.66F, 0.96F, HALBERD_RING, root(), a, Armatures.BIPED), 1.0F)
                        .addProperty(AnimationProperty.AttackPhaseProperty.MAX_STRIKES_MODIFIER, ValueModifier.adder(10.0F))
                        .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.SHORT)
                        .addProperty(AnimationProperty.AttackPhaseProperty.HIT_SOUND, EpicFightSounds.BLADE_HIT.get())
                        .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, EpicFightSounds.WHOOSH_BIG.get()));
        HALBERD_TIDE_HOOK = builder.nextAccessor("biped/murim/halberd_tide_hook",
                (a) -> new ActionAnimation(0.04F, a, Armatures.BIPED));
        HALBERD_FALLING_CRESCENT = builder.nextAccessor("biped/murim/halberd_falling_crescent",
                (a) -> new ActionAnimation(0.04F, a, Armatures.BIPED));
        HALBERD_MIRROR = builder.nextAccessor("biped/murim/halberd_mirror",
                (a) -> new ActionAnimation(0.06F, a, Armatures.BIPED));
        HALBERD_MIRROR_END = builder.nextAccessor("biped/murim/halberd_mirror_end",
                (a) -> new ActionAnimation(0.02F, a, Armatures.BIPED));
        HALBERD_FULL_MOON = builder.nextAccessor("biped/murim/halberd_full_moon",
                (a) -> new ActionAnimation(0.08F, a, Armatures.BIPED));
    }

    /**
     * Seven bare ActionAnimations; transitions rise from 0.03 for halls_step to 0.1 for the
     * finisher.
     */
    private static void buildRavenArt(AnimationManager.AnimationBuilder builder) {
        RAVEN_GATE = builder.nextAccessor("biped/murim/raven_gate",
                (a) -> new ActionAnimation(0.04F, a, Armatures.BIPED));
        RAVEN_HALLS_STEP = builder.nextAccessor("biped/murim/halls_step",
                (a) -> new ActionAnimation(0.03F, a, Armatures.BIPED));
        RAVEN_EXCHANGE = builder.nextAccessor("biped/murim/raven_exchange",
                (a) -> new ActionAnimation(0.04F, a, Armatures.BIPED));
        RAVEN_SWALLOWING_GATE = builder.nextAccessor("biped/murim/swallowing_gate",
                (a) -> new ActionAnimation(0.04F, a, Armatures.BIPED));
        RAVEN_CLOSED_ROOM = builder.nextAccessor("biped/murim/closed_room",
                (a) -> new ActionAnimation(0.05F, a, Armatures.BIPED));
        RAVEN_HALLS_UNFOLD = builder.nextAccessor("biped/murim/halls_unfold",
                (a) -> new ActionAnimation(0.08F, a, Armatures.BIPED));
        FINISH_LAST_MESSAGE = builder.nextAccessor("biped/murim/last_message",
                (a) -> new ActionAnimation(0.1F, a, Armatures.BIPED));
    }

    /**
     * Shared by both piercing dragons; only the path box differs. The raw AnimationAccessor cast
     * lets the wildcard-typed accessor reach the DashAttackAnimation constructor.
     */
    private static DashAttackAnimation dragon(
            AnimationManager.AnimationAccessor<? extends DashAttackAnimation> accessor, OBBCollider path) {
        // Hit window 0.16 to 0.44 at 1.5 damage, with the strike cap raised by five and a fixed
        // travel distance.
        return technique(new DashAttackAnimation(0.06F, 0.12F, 0.16F,
                        0.44F, 0.78F, path, root(), (AnimationManager.AnimationAccessor) accessor, Armatures.BIPED), 1.5F)
                .addProperty(AnimationProperty.AttackPhaseProperty.MAX_STRIKES_MODIFIER, ValueModifier.adder(5.0F))
                .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, EpicFightSounds.WHOOSH_SHARP.get())
                .addProperty(AnimationProperty.AttackAnimationProperty.FIXED_MOVE_DISTANCE, true);
    }

    /** Estocadas rapidas en los instantes dados y un remate en {@code last}. */
    private static AttackAnimation plum(
            AnimationManager.AnimationAccessor<? extends AttackAnimation> accessor, float[] thrusts, float last) {
        // Phases are thrusts.length plus one. An empty array leaves only the finisher, which then
        // starts at 0.0.
        AttackAnimation.Phase[] phases = new AttackAnimation.Phase[thrusts.length + 1];
        float prev = 0.0F;
        for (int i = 0; i < thrusts.length; i++) {
            float p = thrusts[i];
            // The first PLUM thrust at 0.10 gives (0.00, 0.06, 0.08, 0.13, 0.14, 0.15) with 0.35
            // damage and HOLD stun.
            phases[i] = new AttackAnimation.Phase(
                            prev, p - 0.04F, p - 0.02F, p + 0.03F, p + 0.04F, p + 0.05F,
                            root(), THRUST_BOX)
                    .addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER, ValueModifier.multiplier(0.35F))
                    .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.HOLD)
                    .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, EpicFightSounds.WHOOSH_SHARP.get());
            // Each phase ends 0.05 after its thrust, and the next phase starts there.
            prev = p + 0.05F;
        }
        // For PLUM the finisher is (0.55, 0.66, 0.68, 0.80, 1.06, MAX). For RAIN it starts at 0.73
        // and hits from 0.86 to 0.98, with 0.8 damage, impact ×2.5 and LONG stun.
        phases[thrusts.length] = new AttackAnimation.Phase(
                        prev, last - 0.04F, last - 0.02F, last + 0.10F, last + 0.36F, Float.MAX_VALUE,
                        root(), THRUST_BOX)
                .addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER, ValueModifier.multiplier(0.8F))
                .addProperty(AnimationProperty.AttackPhaseProperty.IMPACT_MODIFIER, ValueModifier.multiplier(2.5F))
                .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.LONG)
                .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, EpicFightSounds.WHOOSH_BIG.get());
        return new AttackAnimation(0.06F, (AnimationManager.AnimationAccessor) accessor, Armatures.BIPED, phases)
                .addProperty(AnimationProperty.AttackAnimationProperty.ATTACK_SPEED_FACTOR, 0.0F);
    }

    /**
     * Hit window 0.10 to 0.34 at 1.3 damage, with the strike cap raised by one and a fixed travel
     * distance. Only the path box differs between callers.
     */
    private static DashAttackAnimation tigerStep(
            AnimationManager.AnimationAccessor<? extends DashAttackAnimation> accessor, OBBCollider path) {
        return technique(new DashAttackAnimation(0.06F, 0.06F, 0.10F,
                        0.34F, 0.60F, path, root(), (AnimationManager.AnimationAccessor) accessor, Armatures.BIPED), 1.3F)
                .addProperty(AnimationProperty.AttackPhaseProperty.MAX_STRIKES_MODIFIER, ValueModifier.adder(1.0F))
                .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, EpicFightSounds.WHOOSH.get())
                .addProperty(AnimationProperty.AttackAnimationProperty.FIXED_MOVE_DISTANCE, true);
    }

    /** {@code punches} puñetazos cada 0.1s y un remate tras el ultimo. */
    private static AttackAnimation flurry(
            AnimationManager.AnimationAccessor<? extends AttackAnimation> accessor, int punches) {
        // Array size is punches plus one. With punches 0 only the finisher is built, timed at 0.24
        // and starting at 0.0.
        AttackAnimation.Phase[] phases = new AttackAnimation.Phase[punches + 1];
        float prev = 0.0F;
        for (int i = 0; i < punches; i++) {
            // Punch times are multiples of RAPID_FIST_GAP: 0.1, 0.2, 0.3 and so on, up to float
            // rounding.
            float p = RAPID_FIST_GAP * (i + 1);
            phases[i] = new AttackAnimation.Phase(
                            prev, p - 0.04F, p - 0.02F, p + 0.03F, p + 0.04F, p + 0.05F,
                            root(), FIST_BOX)
                    .addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER, ValueModifier.multiplier(0.3F))
                    .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.HOLD)
                    .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, EpicFightSounds.WHOOSH.get());
            prev = p + 0.05F;
        }
        // Five punches give 0.1 × 5 + 0.24 = 0.74; seven give 0.94.
        float last = RAPID_FIST_GAP * punches + RAPID_FIST_LAST;
        // For five punches the finisher is (0.55, 0.70, 0.72, 0.82, 1.14, MAX), using the same
        // FIST_BOX at 0.8 damage, impact ×3 and LONG stun.
        phases[punches] = new AttackAnimation.Phase(
                        prev, last - 0.04F, last - 0.02F, last + 0.08F, last + 0.40F, Float.MAX_VALUE,
                        root(), FIST_BOX)
                .addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER, ValueModifier.multiplier(0.8F))
                .addProperty(AnimationProperty.AttackPhaseProperty.IMPACT_MODIFIER, ValueModifier.multiplier(3.0F))
                .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.LONG)
                .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, EpicFightSounds.WHOOSH_BIG.get());
        return new AttackAnimation(0.06F, (AnimationManager.AnimationAccessor) accessor, Armatures.BIPED, phases)
                .addProperty(AnimationProperty.AttackAnimationProperty.ATTACK_SPEED_FACTOR, 0.0F);
    }

    /**
     * Staff Art: a single vertical strike, the inline point flurry and a three-part rampart
     * sequence.
     */
    private static void buildStaffArt(AnimationManager.AnimationBuilder builder) {
        // Hit window about 0.24 to 0.35 at 1.5 damage with SHORT stun.
        STAFF_VERTICAL_STRIKE = builder.nextAccessor("biped/murim/staff_vertical_strike",
                (a) -> technique(new AttackAnimation(0.06F, 0.20000002F, 0.24000001F, 0.35000002F, 0.56F,
                        STAFF_STRIKE_BOX, root(), a, Armatures.BIPED), 1.5F)
                        .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.SHORT)
                        .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, EpicFightSounds.WHOOSH_BIG.get()));
        // Estocadas rapidas; la ultima remata con más daño e impacto.
        STAFF_POINT_FLURRY = builder.nextAccessor("biped/murim/staff_point_flurry",
                (a) -> {
                    // No extra slot is added: the array matches STAFF_THRUSTS, and its last entry
                    // serves as the finisher.
                    AttackAnimation.Phase[] phases = new AttackAnimation.Phase[STAFF_THRUSTS.length];
                    float prev = 0.0F;
                    for (int i = 0; i < STAFF_THRUSTS.length; i++) {
                        float p = STAFF_THRUSTS[i];
                        // Marks the final thrust so its recovery, end, damage, stun and sound use
                        // the finisher values.
                        boolean last = i == STAFF_THRUSTS.length - 1;
                        // The first thrust at 0.1467 gives about (0.0, 0.1017, 0.1117, 0.1817,
                        // 0.1867, 0.1917). The last gives (0.5117, 0.5417, 0.5517, 0.6217, 0.7,
                        // MAX).
                        phases[i] = new AttackAnimation.Phase(
                                prev, p - 0.045F, p - 0.035F, p + 0.035F,
                                last ? 0.7F : p + 0.04F, last ? Float.MAX_VALUE : p + 0.045F,
                                root(), STAFF_THRUST_BOX)
                                .addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER,
                                        ValueModifier.multiplier(last ? 0.6F : 0.3F))
                                .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE,
                                        last ? StunType.SHORT : StunType.HOLD)
                                .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND,
                                        last ? EpicFightSounds.WHOOSH_BIG.get() : EpicFightSounds.WHOOSH_SHARP.get());
                        // Impact is added to the finisher phase after construction, so the earlier
                        // thrusts keep the default impact.
                        if (last) {
                            phases[i].addProperty(AnimationProperty.AttackPhaseProperty.IMPACT_MODIFIER,
                                    ValueModifier.multiplier(1.5F));
                        }
                        // Equal to this phase's end for non-final thrusts, so the next phase
                        // starts where this one ends.
                        prev = p + 0.045F;
                    }
                    return new AttackAnimation(0.06F, a, Armatures.BIPED, phases)
                            .addProperty(AnimationProperty.AttackAnimationProperty.ATTACK_SPEED_FACTOR, 0.0F);
                });
        STAFF_RAMPART_START = builder.nextAccessor("biped/murim/staff_rampart_start",
                (a) -> new ActionAnimation(0.05F, a, Armatures.BIPED));
        // Looping pose with a 0.02 transition, held between STAFF_RAMPART_START and
        // STAFF_RAMPART_END.
        STAFF_RAMPART_LOOP = builder.nextAccessor("biped/murim/staff_rampart_loop",
                (a) -> new StaticAnimation(0.02F, true, a, Armatures.BIPED));
        STAFF_RAMPART_END = builder.nextAccessor("biped/murim/staff_rampart_end",
                (a) -> new ActionAnimation(0.02F, a, Armatures.BIPED));
    }

    /**
     * A looping fall pose followed by a landing action.
     */
    private static void buildSkyDrop(AnimationManager.AnimationBuilder builder) {
        ALLIANCE_SKY_FALL = builder.nextAccessor("biped/murim/alliance_sky_fall",
                (a) -> new StaticAnimation(0.1F, true, a, Armatures.BIPED));
        ALLIANCE_SKY_LANDING = builder.nextAccessor("biped/murim/alliance_sky_landing",
                (a) -> new ActionAnimation(0.02F, a, Armatures.BIPED));
    }
    /**
     * Looping idle and walk animations for two non-player characters.
     */
    private static void buildAzureSensei(AnimationManager.AnimationBuilder builder) {
        SENSEI_IDLE = builder.nextAccessor("biped/murim/sensei_idle",
                (a) -> new StaticAnimation(true, a, Armatures.BIPED));
        SENSEI_WALK = builder.nextAccessor("biped/murim/sensei_walk",
                (a) -> new MovementAnimation(true, a, Armatures.BIPED));
        RAVEN_MASTER_IDLE = builder.nextAccessor("biped/murim/raven_master_idle",
                (a) -> new StaticAnimation(true, a, Armatures.BIPED));
        RAVEN_MASTER_WALK = builder.nextAccessor("biped/murim/raven_master_walk",
                (a) -> new MovementAnimation(true, a, Armatures.BIPED));
    }

    private static void buildBanditChief(AnimationManager.AnimationBuilder builder) {
        BANDIT_IDLE = builder.nextAccessor("biped/murim/bandit_idle",
                (a) -> new StaticAnimation(true, a, Armatures.BIPED));
        CHIEF_IDLE = builder.nextAccessor("biped/murim/chief_idle",
                (a) -> new StaticAnimation(true, a, Armatures.BIPED));
        // Hit window 0.46 to 0.62 at 1.3 damage, with LONG stun and the strike cap raised by two.
        CHIEF_CLEAVE = builder.nextAccessor("biped/murim/chief_cleave",
                (a) -> technique(new AttackAnimation(
                        0.15F, 0.30F, 0.46F, 0.62F, 0.95F, CHIEF_CLEAVE_BOX, root(), a, Armatures.BIPED), 1.3F)
                        .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.LONG)
                        .addProperty(AnimationProperty.AttackPhaseProperty.MAX_STRIKES_MODIFIER, ValueModifier.adder(2.0F)));
        // Hit window 0.44 to 0.62 with the strike cap raised by four; no stun type is set here.
        CHIEF_SWEEP = builder.nextAccessor("biped/murim/chief_sweep",
                (a) -> technique(new AttackAnimation(
                        0.15F, 0.30F, 0.44F, 0.62F, 0.90F, CHIEF_SWEEP_BOX, root(), a, Armatures.BIPED), 1.0F)
                        .addProperty(AnimationProperty.AttackPhaseProperty.MAX_STRIKES_MODIFIER, ValueModifier.adder(4.0F)));
        // Long wind-up to a 0.68 to 0.82 window at 1.5 damage, knocking down.
        CHIEF_SLAM = builder.nextAccessor("biped/murim/chief_slam",
                (a) -> technique(new AttackAnimation(
                        0.15F, 0.50F, 0.68F, 0.82F, 1.25F, CHIEF_SLAM_BOX, root(), a, Armatures.BIPED), 1.5F)
                        .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.KNOCKDOWN)
                        .addProperty(AnimationProperty.AttackPhaseProperty.MAX_STRIKES_MODIFIER, ValueModifier.adder(3.0F)));
    }

    /** Pose sostenida: bloquea el movimiento y las acciones, pero deja girar. */
    private static final class HeldStance extends StaticAnimation {
        /**
         * The raw cast passes the wildcard accessor to StaticAnimation's constructor; the
         * transition is caller-given and the repeat flag is set.
         */
        HeldStance(float transition, AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor) {
            super(transition, true, (AnimationManager.AnimationAccessor) accessor, Armatures.BIPED);
            // clear() drops the inherited state blueprint. A single time pair from 0.0 to
            // Float.MAX_VALUE then applies these states for the whole animation.
            this.stateSpectrumBlueprint.clear().newTimePair(0.0F, Float.MAX_VALUE)
                    .addState(EntityState.MOVEMENT_LOCKED, true)
                    .addState(EntityState.TURNING_LOCKED, false)
                    .addState(EntityState.INACTION, true)
                    .addState(EntityState.UPDATE_LIVING_MOTION, false)
                    .addState(EntityState.COMBO_ATTACKS_DOABLE, false)
                    .addState(EntityState.SKILL_EXECUTABLE, false)
                    .addState(EntityState.CAN_USE_ITEM, false)
                    .addState(EntityState.CAN_SWITCH_HAND_ITEM, false);
        }
    }

    /**
     * The root joint of the biped armature, looked up on each call. Every collider here is
     * positioned from it.
     */
    private static Joint root() {
        return ((HumanoidArmature) Armatures.BIPED.get()).rootJoint;
    }

    /**
     * Azure Cloud Sword: five combo strikes through strike, an air slash, three dashes, a
     * two-phase riposte and several techniques.
     */
    private static void buildAzureCloudSword(AnimationManager.AnimationBuilder builder) {
        // Hit window 0.13 to 0.28 at 1.0 damage; RETURNING_CUT is the same shape, shifted earlier
        // by 0.01.
        DRIFTING_CUT = builder.nextAccessor("biped/murim/drifting_cut",
                (a) -> strike(new ComboAttackAnimation(
                        0.08F, 0.08F, 0.13F, 0.28F, 0.42F, ARC, root(), a, Armatures.BIPED), 1.0F));
        RETURNING_CUT = builder.nextAccessor("biped/murim/returning_cut",
                (a) -> strike(new ComboAttackAnimation(
                        0.08F, 0.07F, 0.12F, 0.27F, 0.40F, ARC, root(), a, Armatures.BIPED), 1.0F));
        // Adds 20 armor negation and a sharp swing sound on top of strike's 1.1 damage.
        PIERCING_MIST = builder.nextAccessor("biped/murim/piercing_mist",
                (a) -> strike(new ComboAttackAnimation(
                        0.08F, 0.12F, 0.17F, 0.32F, 0.45F, PIERCE, root(), a, Armatures.BIPED), 1.1F)
                        .addProperty(AnimationProperty.AttackPhaseProperty.ARMOR_NEGATION_MODIFIER, ValueModifier.adder(20.0F))
                        .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, EpicFightSounds.WHOOSH_SHARP.get()));
        // RISING_CLOUD is the only combo cut here with LONG stun; FALLING_RAIN below knocks down.
        RISING_CLOUD = builder.nextAccessor("biped/murim/rising_cloud",
                (a) -> strike(new ComboAttackAnimation(
                        0.08F, 0.10F, 0.16F, 0.28F, 0.45F, RISE, root(), a, Armatures.BIPED), 1.0F)
                        .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.LONG));
        FALLING_RAIN = builder.nextAccessor("biped/murim/falling_rain",
                (a) -> strike(new ComboAttackAnimation(
                        0.08F, 0.15F, 0.20F, 0.31F, 0.52F, FALL, root(), a, Armatures.BIPED), 1.25F)
                        .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.KNOCKDOWN));
        // Hit window 0.10 to 0.30 in AirSlashAnimation's four-time form.
        FALLING_RAIN_AIR = builder.nextAccessor("biped/murim/falling_rain_air",
                (a) -> new AirSlashAnimation(0.08F, 0.10F, 0.30F, 0.55F, FALL, root(), a, Armatures.BIPED)
                        .addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER, ValueModifier.multiplier(1.25F))
                        .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.KNOCKDOWN)
                        .addProperty(AnimationProperty.AttackAnimationProperty.BASIS_ATTACK_SPEED, 1.6F));
        WIND_STEP = builder.nextAccessor("biped/murim/wind_step",
                (a) -> new DashAttackAnimation(
                        0.08F, 0.08F, 0.12F, 0.36F, 0.50F, WIND_STEP_PATH, root(), a, Armatures.BIPED)
                        .addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER, ValueModifier.multiplier(1.1F))
                        .addProperty(AnimationProperty.AttackPhaseProperty.MAX_STRIKES_MODIFIER, ValueModifier.adder(2.0F))
                        .addProperty(AnimationProperty.AttackAnimationProperty.BASIS_ATTACK_SPEED, 1.6F)
                        .addProperty(AnimationProperty.AttackAnimationProperty.FIXED_MOVE_DISTANCE, true));
        // Dash hit window 0.16 to 0.46 at 1.4 damage with the strike cap raised by three.
        CLOUD_STEP_DIVE = builder.nextAccessor("biped/murim/cloud_step_dive",
                (a) -> technique(new DashAttackAnimation(0.06F, 0.12F, 0.16F,
                        0.46F, 0.66F, DIVE_PATH, root(), a, Armatures.BIPED), 1.4F)
                        .addProperty(AnimationProperty.AttackPhaseProperty.MAX_STRIKES_MODIFIER, ValueModifier.adder(3.0F))
                        .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.KNOCKDOWN)
                        .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, EpicFightSounds.WHOOSH_SHARP.get())
                        .addProperty(AnimationProperty.AttackAnimationProperty.FIXED_MOVE_DISTANCE, true)
                        .addProperty(AnimationProperty.ActionAnimationProperty.MOVE_VERTICAL, true));
        // Two phases over one path: the first hits from 0.12 to 0.22 and ends at 0.24, exactly
        // where the second starts; the second hits from 0.28 to 0.38.
        CLOUD_STEP_RIPOSTE = builder.nextAccessor("biped/murim/cloud_step_riposte",
                (a) -> technique(new AttackAnimation(0.06F, a, Armatures.BIPED,
                        new AttackAnimation.Phase[] {
                                new AttackAnimation.Phase(0.0F, 0.10F, 0.12F, 0.22F, 0.24F, 0.24F,
                                        root(), RIPOSTE_PATH),
                                new AttackAnimation.Phase(0.24F, 0.27F, 0.28F, 0.38F, 0.50F, Float.MAX_VALUE,
                                        root(), RIPOSTE_PATH)}), 1.0F)
                        .addProperty(AnimationProperty.AttackPhaseProperty.MAX_STRIKES_MODIFIER, ValueModifier.adder(2.0F))
                        .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, EpicFightSounds.WHOOSH_SHARP.get())
                        .addProperty(AnimationProperty.AttackAnimationProperty.FIXED_MOVE_DISTANCE, true));
        // Fixed-speed spin at 1.3 damage with LONG stun.
        SWALLOW_RETURNS = builder.nextAccessor("biped/murim/swallow_returns",
                (a) -> technique(new AttackAnimation(
                        0.02F, 0.0F, 0.08F, 0.32F, 0.45F, SPIN, root(), a, Armatures.BIPED), 1.3F)
                        .addProperty(AnimationProperty.AttackPhaseProperty.MAX_STRIKES_MODIFIER, ValueModifier.adder(2.0F))
                        .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.LONG)
                        .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, EpicFightSounds.WHOOSH_SHARP.get()));
        THOUSAND_DRIZZLE = builder.nextAccessor("biped/murim/thousand_drizzle",
                (a) -> drizzle(a, DRIZZLE));
        THOUSAND_DRIZZLE_STORM = builder.nextAccessor("biped/murim/thousand_drizzle_storm",
                (a) -> drizzle(a, STORM));
        DRIZZLE_WAVE = builder.nextAccessor("biped/murim/drizzle_wave",
                (a) -> new ActionAnimation(0.06F, a, Armatures.BIPED));
        HEAVEN_SPLITTING_CRESCENT = builder.nextAccessor("biped/murim/heaven_splitting_crescent",
                (a) -> technique(new AttackAnimation(
                        0.06F, 0.14F, 0.20F, 0.34F, 0.60F, CRESCENT, root(), a, Armatures.BIPED), 1.2F)
                        .addProperty(AnimationProperty.AttackPhaseProperty.MAX_STRIKES_MODIFIER, ValueModifier.adder(2.0F))
                        .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.LONG)
                        .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, EpicFightSounds.WHOOSH_BIG.get()));
        // Same timing as HEAVEN_SPLITTING_CRESCENT but with a 0.04 transition and the centered
        // SHOCKWAVE box.
        CLOUD_SPLITTING_DESCENT = builder.nextAccessor("biped/murim/cloud_splitting_descent",
                (a) -> technique(new AttackAnimation(
                        0.04F, 0.14F, 0.20F, 0.34F, 0.60F, SHOCKWAVE, root(), a, Armatures.BIPED), 1.3F)
                        .addProperty(AnimationProperty.AttackPhaseProperty.MAX_STRIKES_MODIFIER, ValueModifier.adder(5.0F))
                        .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.KNOCKDOWN)
                        .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, EpicFightSounds.WHOOSH_BIG.get()));
        // Short hit window 0.13 to 0.26 with LONG stun.
        CRESCENT_SLAM = builder.nextAccessor("biped/murim/crescent_slam",
                (a) -> technique(new AttackAnimation(
                        0.04F, 0.10F, 0.13F, 0.26F, 0.55F, SLAM, root(), a, Armatures.BIPED), 1.0F)
                        .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.LONG)
                        .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, EpicFightSounds.WHOOSH_BIG.get()));
        FINISH_AZURE = builder.nextAccessor("biped/murim/finish_azure",
                (a) -> new ActionAnimation(0.1F, a, Armatures.BIPED));
    }

    // Golpe de espada normal: daño escalado y velocidad base 1.6.
    private static <A extends AttackAnimation> A strike(A animation, float damage) {
        // The damage multiplier applies to every phase; 1.6 is the base attack speed.
        animation.addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER, ValueModifier.multiplier(damage));
        animation.addProperty(AnimationProperty.AttackAnimationProperty.BASIS_ATTACK_SPEED, 1.6F);
        return animation;
    }

    // Golpe de puño: daño escalado y velocidad base 4.0.
    private static <A extends AttackAnimation> A fistStrike(A animation, float damage) {
        // Same damage step as strike, but with a 4.0 base speed.
        animation.addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER, ValueModifier.multiplier(damage));
        animation.addProperty(AnimationProperty.AttackAnimationProperty.BASIS_ATTACK_SPEED, 4.0F);
        return animation;
    }

    // Quita las particulas de impacto.
    private static <A extends AttackAnimation> A noHitPuff(A animation) {
        // Sets PARTICLE to SanguineParticles.NO_HIT; the hit window and damage are unchanged.
        animation.addProperty(AnimationProperty.AttackPhaseProperty.PARTICLE, SanguineParticles.NO_HIT);
        return animation;
    }

    // Tecnica: daño escalado y velocidad fija (sin depender de la velocidad de ataque).
    private static <A extends AttackAnimation> A technique(A animation, float damage) {
        // Each call site passes its own multiplier; ATTACK_SPEED_FACTOR 0.0 is set together with
        // it.
        animation.addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER, ValueModifier.multiplier(damage));
        animation.addProperty(AnimationProperty.AttackAnimationProperty.ATTACK_SPEED_FACTOR, 0.0F);
        return animation;
    }

    /** Las seis estocadas del Drizzle y un remate. */
    private static AttackAnimation drizzle(
            AnimationManager.AnimationAccessor<? extends AttackAnimation> accessor, OBBCollider box) {
        // Six thrust phases from DRIZZLE_THRUSTS plus one finisher, seven in all.
        AttackAnimation.Phase[] phases = new AttackAnimation.Phase[DRIZZLE_THRUSTS.length + 1];
        float prev = 0.0F;
        for (int i = 0; i < DRIZZLE_THRUSTS.length; i++) {
            float p = DRIZZLE_THRUSTS[i];
            // The first thrust at 0.20 gives (0.00, 0.15, 0.17, 0.22, 0.24, 0.26). Thrusts are
            // 0.12 apart, so the next phase starts at 0.26 with anticipation until 0.27.
            phases[i] = new AttackAnimation.Phase(
                            prev, p - 0.05F, p - 0.03F, p + 0.02F, p + 0.04F, p + 0.06F,
                            root(), box)
                    .addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER, ValueModifier.multiplier(0.3F))
                    .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.HOLD)
                    .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, EpicFightSounds.WHOOSH_SHARP.get());
            // The 0.06 end offset is larger than plum's 0.05, matching this helper's wider
            // per-thrust window.
            prev = p + 0.06F;
        }
        // The finisher starts at 0.86 and hits from 1.01 to 1.10. Its literal 0.98 equals
        // DRIZZLE_FINAL, but editing DRIZZLE_FINAL does not move this phase.
        phases[DRIZZLE_THRUSTS.length] = new AttackAnimation.Phase(
                        prev, 0.98F, 1.01F, 1.10F, 1.30F, Float.MAX_VALUE,
                        root(), box)
                .addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER, ValueModifier.multiplier(0.8F))
                .addProperty(AnimationProperty.AttackPhaseProperty.IMPACT_MODIFIER, ValueModifier.multiplier(3.0F))
                .addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.LONG)
                .addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, EpicFightSounds.WHOOSH.get());
        // Fixed-speed via ATTACK_SPEED_FACTOR 0.0 with a 0.06 transition, like plum and flurry.
        return new AttackAnimation(0.06F, (AnimationManager.AnimationAccessor) accessor, Armatures.BIPED, phases)
                .addProperty(AnimationProperty.AttackAnimationProperty.ATTACK_SPEED_FACTOR, 0.0F);
    }

    /**
     * MEDITATE has the longest transition in this class (0.25); the one-shot actions use 0.08 to
     * 0.12.
     */
    private static void buildMeditation(AnimationManager.AnimationBuilder builder) {
        MEDITATE = builder.nextAccessor("biped/murim/meditate",
                (a) -> new StaticAnimation(0.25F, true, a, Armatures.BIPED));
        MEDITATE_SIT = builder.nextAccessor("biped/murim/meditate_sit",
                (a) -> new ActionAnimation(0.12F, a, Armatures.BIPED));
        MEDITATE_RISE = builder.nextAccessor("biped/murim/meditate_rise",
                (a) -> new ActionAnimation(0.1F, a, Armatures.BIPED));
        MEDITATE_PULSE = builder.nextAccessor("biped/murim/meditate_pulse",
                (a) -> new ActionAnimation(0.1F, a, Armatures.BIPED));
        MEDITATE_ASCEND = builder.nextAccessor("biped/murim/meditate_ascend",
                (a) -> new ActionAnimation(0.1F, a, Armatures.BIPED));
        MEDITATE_DEVIATION = builder.nextAccessor("biped/murim/meditate_deviation",
                (a) -> new ActionAnimation(0.08F, a, Armatures.BIPED));
    }

    /**
     * A single looping pose with a 0.2 transition.
     */
    private static void buildSwordRide(AnimationManager.AnimationBuilder builder) {
        SWORD_RIDE = builder.nextAccessor("biped/murim/sword_ride",
                (a) -> new StaticAnimation(0.2F, true, a, Armatures.BIPED));
    }
}
