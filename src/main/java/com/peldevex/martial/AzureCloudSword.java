package com.peldevex.martial;

import com.peldevex.combat.knockdown.KnockdownService;
import com.peldevex.integration.epicfight.EpicFightBridge;
import com.peldevex.integration.epicfight.MurimAnimations;
import com.peldevex.integration.epicfight.MurimGuardSkill;
import com.peldevex.network.TechniquePayloads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.GuardAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.WeaponCategory;

/**
 * Azure Cloud Sword: the Flowing Cloud Stance attack chain, the techniques Cloud Step Slash,
 * Thousand Drizzle and Heaven Splitting Crescent (with Swallow Returns after a parry), and their
 * hit effects, slam landing and finisher visuals.
 */
public final class AzureCloudSword {
    public static final double FLURRY_REACH = 3.0;
    public static final double AIR_HEIGHT = 1.2;
    public static final double RISING_CLOUD_LIFT = 0.45;
    public static final double CRESCENT_RISE = 7.0;
    public static final double CRESCENT_LEAP = 1.1;
    public static final int CARRY_TICKS = 13;
    public static final int FINISH_HIT_TICK = 30;

    private AzureCloudSword() {
    }

    static MartialArts.Art art() {
        return MartialArts.art(MartialArts.AZURE_CLOUD_SWORD);
    }

    /** True when this player's main art is Azure Cloud Sword. */
    public static boolean stanceActive(Player player) {
        return MartialService.data(player).mainArt()
                .filter(MartialArts.AZURE_CLOUD_SWORD::equals)
                .isPresent();
    }

    public static final Set<WeaponCategory> SWORDS = Set.of(
            CapabilityItem.WeaponCategories.SWORD, CapabilityItem.WeaponCategories.LONGSWORD,
            CapabilityItem.WeaponCategories.UCHIGATANA, CapabilityItem.WeaponCategories.TACHI);

    /** Holding a main-hand weapon of one of the sword categories. */
    static boolean holdsSword(Player player) {
        PlayerPatch<?> patch = EpicFightBridge.patch(player);
        return patch != null
                && SWORDS.contains(patch.getHoldingItemCapability(InteractionHand.MAIN_HAND).getWeaponCategory());
    }

    /**
     * The auto-attack chain for a player holding a sword with Azure Cloud Sword as main art.
     * <p>
     * Returns null when the player, weapon or art does not match, or when the stance's strikes do not
     * resolve to exactly four animations, so Epic Fight keeps its own chain.
     */
    @Nullable
    public static List<AnimationManager.AnimationAccessor<? extends AttackAnimation>> autoAttackMotions(
            PlayerPatch<?> patch, CapabilityItem item) {
        if (patch == null || !(patch.getOriginal() instanceof Player player)) return null;
        if (!SWORDS.contains(item.getWeaponCategory())) return null;

        MartialData data = MartialService.data(player);
        if (data.mainArt().filter(MartialArts.AZURE_CLOUD_SWORD::equals).isEmpty()) return null;
        // If DRIFTING_CUT is null, no chain is built and Epic Fight keeps its own.
        if (MurimAnimations.DRIFTING_CUT == null) return null;

        // Exactly four ground strikes from the stance, then Wind Step and the air strike.
        List<AnimationManager.AnimationAccessor<? extends AttackAnimation>> chain = new ArrayList<>();
        for (ResourceLocation strike : data.strikes(MartialArts.FLOWING_CLOUD_STANCE)) {
            AnimationManager.AnimationAccessor<? extends AttackAnimation> animation = strikeAnimation(strike);
            if (animation != null) chain.add(animation);
        }
        // Strikes that resolve to no animation are dropped. Any stance whose strike list does not
        // yield exactly four animations gets no custom chain.
        if (chain.size() != 4) return null;
        // Order matters: indices 0 to 3 are the ground strikes, 4 is Wind Step and 5 is the air
        // strike.
        chain.add(MurimAnimations.WIND_STEP);
        chain.add(MurimAnimations.FALLING_RAIN_AIR);
        return chain;
    }

    /** Resolves a strike id to its animation. */
    @Nullable
    static AnimationManager.AnimationAccessor<? extends AttackAnimation> strikeAnimation(ResourceLocation strike) {
        if (strike.equals(MartialArts.DRIFTING_CUT.id())) return MurimAnimations.DRIFTING_CUT;
        if (strike.equals(MartialArts.RETURNING_CUT.id())) return MurimAnimations.RETURNING_CUT;
        if (strike.equals(MartialArts.PIERCING_MIST.id())) return MurimAnimations.PIERCING_MIST;
        if (strike.equals(MartialArts.RISING_CLOUD.id())) return MurimAnimations.RISING_CLOUD;
        if (strike.equals(MartialArts.FALLING_RAIN.id())) return MurimAnimations.FALLING_RAIN;
        if (strike.equals(MartialArts.WIND_STEP.id())) return MurimAnimations.WIND_STEP;
        return null;
    }

    /** Every animation of the Flowing Cloud Stance chain. */
    static boolean isStrike(AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        return animation == MurimAnimations.DRIFTING_CUT
                || animation == MurimAnimations.RETURNING_CUT
                || animation == MurimAnimations.PIERCING_MIST
                || animation == MurimAnimations.RISING_CLOUD
                || animation == MurimAnimations.FALLING_RAIN
                || animation == MurimAnimations.FALLING_RAIN_AIR
                || animation == MurimAnimations.WIND_STEP;
    }

    /** The technique or stance an animation is credited to, or null if it belongs to none. */
    @Nullable
    static ResourceLocation creditOf(AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        // A null animation is credited to nothing.
        if (animation == null) return null;
        if (isStrike(animation)) return MartialArts.FLOWING_CLOUD_STANCE.id();
        if (animation == MurimAnimations.CLOUD_STEP_SLASH
                || animation == MurimAnimations.CLOUD_STEP_DIVE
                || animation == MurimAnimations.CLOUD_STEP_RIPOSTE
                || animation == MurimAnimations.SWALLOW_RETURNS) return MartialArts.CLOUD_STEP_SLASH.id();
        if (animation == MurimAnimations.THOUSAND_DRIZZLE
                || animation == MurimAnimations.THOUSAND_DRIZZLE_STORM) return MartialArts.THOUSAND_DRIZZLE.id();
        if (animation == MurimAnimations.HEAVEN_SPLITTING_CRESCENT
                || animation == MurimAnimations.CLOUD_SPLITTING_DESCENT
                || animation == MurimAnimations.CRESCENT_SLAM) return MartialArts.HEAVEN_SPLITTING_CRESCENT.id();
        return null;
    }

    /** The downward strikes that knock their target down. */
    static boolean knocksDown(AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        return animation == MurimAnimations.FALLING_RAIN
                || animation == MurimAnimations.FALLING_RAIN_AIR
                || animation == MurimAnimations.CLOUD_STEP_DIVE
                || animation == MurimAnimations.CLOUD_SPLITTING_DESCENT
                || animation == MurimAnimations.CRESCENT_SLAM;
    }

    /**
     * Off the ground, not swimming or climbing, and with no collision within {@link #AIR_HEIGHT}
     * blocks below.
     */
    static boolean airborne(ServerPlayer player) {
        // Swimming or climbing never counts as airborne, even with nothing below.
        if (player.onGround() || player.isInWater() || player.onClimbable()) return false;
        // The whole box is shifted down AIR_HEIGHT. Any block within that distance below the feet
        // counts as ground.
        AABB below = player.getBoundingBox().move(0.0, -AIR_HEIGHT, 0.0);
        return player.level().noCollision(player, below);
    }

    // ===== Cloud Step aim ============================================================

    /** Game tick at which each aiming player started the aim pose. */
    private static final Map<UUID, Long> AIMS = new HashMap<>();
    /** Ticks after which a held aim drops back to idle. */
    static final int AIM_DROP_TICKS = 100;
    public static final int DELAYED_CUTS_TICKS = 10;
    public static final double DELAYED_CUTS_SHARE = 0.6;

    static boolean aim(ServerPlayer player) {
        PlayerPatch<?> patch = EpicFightBridge.patch(player);
        // No aim without a patch or the aim animation, and never while airborne.
        if (patch == null || MurimAnimations.CLOUD_STEP_AIM == null || airborne(player)) return false;
        // A pending riposte takes precedence over the aim.
        if (MartialCombat.riposte(player) != null) return false;
        patch.playAnimationSynchronized(MurimAnimations.CLOUD_STEP_AIM, 0.0F);
        // Records the start tick that tickAim measures from. Aiming again overwrites it.
        AIMS.put(player.getUUID(), player.level().getGameTime());
        return true;
    }

    /** True while the player's main animation is the aim pose. */
    public static boolean aiming(Player player) {
        PlayerPatch<?> patch = EpicFightBridge.patch(player);
        AnimationPlayer main = patch == null ? null : patch.getAnimator().getPlayerFor(null);
        // Compared by accessor identity with the aim animation.
        return main != null && !main.isEmpty() && main.getRealAnimation() == MurimAnimations.CLOUD_STEP_AIM;
    }

    /** Forgets an aim that has ended, and returns a player held too long to idle. */
    static void tickAim(ServerPlayer player, long now) {
        Long since = AIMS.get(player.getUUID());
        if (since == null) return;
        // An aim that ended some other way is simply forgotten, without forcing idle.
        if (!aiming(player)) {
            AIMS.remove(player.getUUID());
            return;
        }
        // Strictly more than AIM_DROP_TICKS, so an aim of exactly 100 ticks is still kept.
        if (now - since > AIM_DROP_TICKS) {
            AIMS.remove(player.getUUID());
            PlayerPatch<?> patch = EpicFightBridge.patch(player);
            if (patch != null) patch.playAnimationSynchronized(Animations.BIPED_IDLE, 0.0F);
        }
    }

    /** Forgets one player's aim, or all aims when given null. */
    static void forgetAim(UUID player) {
        // null clears every player's aim.
        if (player == null) AIMS.clear();
        else AIMS.remove(player);
    }

    /** Whether the space above the player's bounding box is clear for the crescent's climb. */
    static boolean roomAbove(ServerPlayer player) {
        // The box is stretched upward by 7.2 blocks, so for a 1.8-block-tall player the check
        // reaches 9 blocks above the feet. The 1.8 is fixed rather than read from the player's
        // box.
        return player.level().noCollision(player, player.getBoundingBox().expandTowards(0.0, 9.0 - 1.8, 0.0));
    }

    // ===== Technique dispatch ========================================================

    static boolean inGuardMotion(PlayerPatch<?> patch) {
        AnimationPlayer main = patch.getAnimator().getPlayerFor(null);
        // True only when the main animation resolves to a GuardAnimation.
        return main != null && !main.isEmpty() && main.getRealAnimation() != null
                && main.getRealAnimation().get() instanceof GuardAnimation;
    }

    /** Plays the animation for the given technique; returns false if the technique is not this art's. */
    static boolean perform(ServerPlayer player, PlayerPatch<?> patch, MartialArts.Technique technique,
            @Nullable MartialCombat.Riposte parry) {
        // The riposte flag follows whether a parry exists at all, not whether the 5-tick Swallow
        // Returns window is still open.
        boolean riposte = parry != null;
        MartialData data = MartialService.data(player);

        if (technique == MartialArts.CLOUD_STEP_SLASH) {
            // Swallow Returns is only tried within 5 ticks of the parry. If it fails (no foe in
            // range, or no room behind it), the normal riposte or dive runs instead.
            if (parry != null && player.level().getGameTime() - parry.tick() <= MartialCombat.SWALLOW_TICKS
                    && swallowReturns(player, patch, parry)) return true;
            if (airborne(player)) {
                play(player, patch, MurimAnimations.CLOUD_STEP_DIVE, technique, riposte);
                MartialCombat.noFallFor(player, 40);
            } else {
                play(player, patch, riposte ? MurimAnimations.CLOUD_STEP_RIPOSTE : MurimAnimations.CLOUD_STEP_SLASH,
                        technique, riposte);
            }
            return true;
        }
        if (technique == MartialArts.THOUSAND_DRIZZLE) {
            boolean storm = data.evolved(art(), technique.id());
            // With nobody within 3 blocks ahead, the wave variant plays and a qi blade follows 5
            // ticks later, whether or not the technique has evolved.
            if (targetAhead(player, 3.0) == null) {
                play(player, patch, MurimAnimations.DRIZZLE_WAVE, technique, riposte);
                MartialCombat.later(player, 5, () -> QiBladeEntity.send(player, (byte) 0, technique.id()));
                return true;
            }
            play(player, patch, storm ? MurimAnimations.THOUSAND_DRIZZLE_STORM : MurimAnimations.THOUSAND_DRIZZLE,
                    technique, riposte);
            // Math.round(20.599998F) is 21, so the storm's qi blade follows 21 ticks after the
            // animation starts.
            if (storm) MartialCombat.later(player, Math.round(20.599998F),
                    () -> QiBladeEntity.send(player, (byte) 1, technique.id()));
            return true;
        }
        if (technique == MartialArts.HEAVEN_SPLITTING_CRESCENT) {
            if (airborne(player)) {
                play(player, patch, MurimAnimations.CLOUD_SPLITTING_DESCENT, technique, riposte);
                // Damp horizontal drift and drive the player straight down.
                Vec3 drift = player.getDeltaMovement();
                // Keeps 20% of horizontal speed and sets a fixed downward speed of 1.6.
                player.setDeltaMovement(drift.x * 0.2, -1.6, drift.z * 0.2);
                // Flags the velocity change so it reaches the client.
                player.hurtMarked = true;
                MartialCombat.noFallFor(player, 40);
                // The shockwave is placed wherever the player is 5 ticks later, not where the
                // descent began.
                MartialCombat.later(player, 5, () -> shockwave(player));
            } else {
                play(player, patch, MurimAnimations.HEAVEN_SPLITTING_CRESCENT, technique, riposte);
                MartialCombat.later(player, 4, () -> MartialCombat.leap(player, CRESCENT_LEAP));
                // After a parry the player also gets a slow fall from the top of the leap.
                if (riposte) MartialCombat.later(player, 17, () -> MartialCombat.slowFall(player, 30));
                // 80 ticks of fall protection covers the leap at tick 4 and, after a parry, the
                // 30-tick slow fall that starts at tick 17.
                MartialCombat.noFallFor(player, 80);
                if (data.evolved(art(), technique.id()))
                    MartialCombat.later(player, 5, () -> QiBladeEntity.send(player, (byte) 2, technique.id()));
            }
            return true;
        }
        return false;
    }

    private static void play(ServerPlayer player, PlayerPatch<?> patch,
            AnimationManager.AnimationAccessor<? extends StaticAnimation> animation,
            MartialArts.Technique technique, boolean riposte) {
        // Every technique animation goes through here, so MartialCombat receives the technique id
        // and riposte flag for each one.
        MartialCombat.expect(player, animation, technique.id(), riposte);
        patch.playAnimationSynchronized(animation, 0.0F);
    }

    // ===== Swallow Returns ===========================================================

    /**
     * After a parry, teleports behind the attacker and plays Swallow Returns.
     * Requires a living attacker within six blocks and a clear spot for the player's box.
     */
    static boolean swallowReturns(ServerPlayer player, PlayerPatch<?> patch,
            MartialCombat.Riposte parry) {
        // The foe is looked up by id in the player's level; anything not found there fails the
        // check below.
        var attacker = player.serverLevel().getEntity(parry.attacker());
        if (!(attacker instanceof LivingEntity foe) || !foe.isAlive()
                || foe.distanceTo(player) > 6.0) return false;
        // Point behind the foe's back: half its width plus 0.9 blocks opposite its facing.
        Vec3 back = Vec3.directionFromRotation(0.0F, foe.getYRot())
                .scale(-(foe.getBbWidth() / 2.0F + 0.9));
        // Only x and z are offset, so the player lands at the foe's feet height.
        Vec3 to = foe.position().add(back.x, 0.0, back.z);
        // This is the player's own box moved to the destination, so the clearance test uses the
        // player's exact size.
        AABB space = player.getBoundingBox().move(to.subtract(player.position()));
        if (!player.level().noCollision(player, space)) return false;

        Vec3 look = foe.position().subtract(to);
        // Minecraft yaw, where 0 faces +z. A foe straight along +z from the destination gives
        // atan2(0, 1) = 0 degrees.
        float yaw = (float) Math.toDegrees(Math.atan2(-look.x, look.z));
        // The teleport sets body yaw; the head is set separately so it faces the foe too.
        player.teleportTo(player.serverLevel(), to.x, to.y, to.z, yaw, player.getXRot());
        player.setYHeadRot(yaw);
        swirl(player.serverLevel(), player.position().add(0.0, 1.0, 0.0));
        player.level().playSound(null, player.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP,
                SoundSource.PLAYERS, 0.6F, 1.8F);
        // Swallow Returns is credited to Cloud Step Slash and always counts as a riposte.
        play(player, patch, MurimAnimations.SWALLOW_RETURNS, MartialArts.CLOUD_STEP_SLASH, true);

        // The first use unlocks the technique.
        MartialData data = MartialService.data(player);
        // The unlock, message and level-up sound happen only on the first use.
        if (!data.hasTechnique(MartialArts.SWALLOW_RETURNS.id())) {
            MartialService.set(player, data.unlock(MartialArts.SWALLOW_RETURNS));
            player.sendSystemMessage(Component.translatable("technique.peldevex.swallow_returns.discovered"));
            player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP,
                    SoundSource.PLAYERS, 0.7F, 1.5F);
        }
        return true;
    }

    // ===== Target query ==============================================================

    /** Nearest visible enemy within reach in a forward cone with a 35 degree half-angle. */
    @Nullable
    static LivingEntity targetAhead(ServerPlayer player, double reach) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = Vec3.directionFromRotation(0.0F, player.getYRot());
        LivingEntity best = null;
        double bestDistance = reach;
        for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(reach),
                other -> other != player && other.isAlive() && !other.isSpectator()
                        && MartialCombat.isEnemy(other, player))) {
            // Aims at the target's vertical middle from the eye. The reach test still uses the
            // entity-to-entity distance.
            Vec3 to = e.position().add(0.0, e.getBbHeight() / 2.0F, 0.0).subtract(eye);
            double distance = player.distanceTo(e);
            Vec3 flat = new Vec3(to.x, 0.0, to.z);
            // Entities already farther than the current best are skipped. Ties replace the earlier
            // pick. Targets almost straight above or below have no horizontal direction, so they
            // are skipped too.
            if (distance > bestDistance || flat.lengthSqr() < 1.0E-4) continue;
            // cos 35 degrees is about 0.819. The test is horizontal only, so pitch is ignored.
            if (flat.normalize().dot(look) < Math.cos(Math.toRadians(35.0))) continue;
            if (!player.hasLineOfSight(e)) continue;
            best = e;
            bestDistance = distance;
        }
        return best;
    }

    // ===== Per-move hit effects ======================================================

    /** Applies the hit effect of the given animation, unless the target parried or guarded this tick. */
    static void onHit(ServerPlayer player, LivingEntity target,
            AnimationManager.AnimationAccessor<? extends StaticAnimation> animation, boolean riposte) {
        // A parried or guarded hit applies no follow-up effect of any kind.
        if (MurimGuardSkill.parriedThisTick(target) || MurimGuardSkill.guardedThisTick(target)) return;
        if (animation == MurimAnimations.RISING_CLOUD) {
            // Deferred by one tick. The target is re-checked because it may die in between.
            MartialCombat.later(player, 1, () -> {
                if (target.isAlive()) MartialCombat.lift(target, RISING_CLOUD_LIFT);
            });
        } else if (animation == MurimAnimations.HEAVEN_SPLITTING_CRESCENT) {
            MartialCombat.carry(player, target, CARRY_TICKS, riposte);
        } else if (animation == MurimAnimations.CRESCENT_SLAM) {
            MartialCombat.slamDown(player, target);
        } else if (animation == MurimAnimations.THOUSAND_DRIZZLE || animation == MurimAnimations.THOUSAND_DRIZZLE_STORM) {
            PlayerPatch<?> patch = EpicFightBridge.patch(player);
            AnimationPlayer main = patch == null ? null : patch.getAnimator().getPlayerFor(null);
            // Only the final hit of the animation triggers the delayed cuts.
            if (main == null || main.getElapsedTime() < 0.92F) return;
            if (riposte) MartialCombat.breakGuard(target);
            MartialCombat.later(player, DELAYED_CUTS_TICKS, () -> delayedCuts(player, target));
        }
    }

    /**
     * The delayed cuts after Thousand Drizzle: effect packet, sounds and extra damage, if the target
     * is still alive, in the same level and within 24 blocks.
     */
    static void delayedCuts(ServerPlayer player, LivingEntity target) {
        // Comparing squared distances avoids a square root: 24 * 24 = 576.
        if (!target.isAlive() || target.level() != player.level()
                || target.distanceToSqr(player) > 24.0 * 24.0) return;
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(target,
                new TechniquePayloads.DelayedCuts(player.getId(), target.getId()));
        player.serverLevel().playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0F, 1.5F);
        player.serverLevel().playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 0.8F, 1.3F);
        // Clearing the hurt cooldown lets this damage land even though the target was hit moments
        // before.
        target.invulnerableTime = 0;
        target.hurt(player.damageSources().playerAttack(player),
                TechniquePower.damage(player, MartialArts.AZURE_CLOUD_SWORD,
                        DELAYED_CUTS_SHARE));
    }

    // ===== Shared effects ============================================================

    private static final DustParticleOptions AZURE =
            new DustParticleOptions(new Vector3f(0.62F, 0.85F, 1.0F), 1.6F);
    private static final DustParticleOptions CLOUD =
            new DustParticleOptions(new Vector3f(0.86F, 0.93F, 1.0F), 2.4F);

    // ===== Heaven Splitting Crescent slam ============================================

    public static final double SLAM_LANDING_SHARE = 0.5;
    static final int SLAM_CUT_TICK = 4;
    public static final float SLAM_BLAST = 2.5F;

    /**
     * Starts the crescent slam on the foe held up by the player. A downed player being held is
     * slammed down four ticks later if still alive and still held.
     */
    static boolean slam(ServerPlayer player) {
        PlayerPatch<?> patch = EpicFightBridge.patch(player);
        // The held entity is read before startSlam is called.
        LivingEntity held = MartialCombat.heldUpBy(player);
        // Fails if there is no patch, no slam animation, or startSlam refuses.
        if (patch == null || MurimAnimations.CRESCENT_SLAM == null || !MartialCombat.startSlam(player)) return false;
        play(player, patch, MurimAnimations.CRESCENT_SLAM, MartialArts.HEAVEN_SPLITTING_CRESCENT, false);
        if (held instanceof ServerPlayer downed && KnockdownService.isDowned(downed)) {
            MartialCombat.later(player, SLAM_CUT_TICK, () -> {
                // Re-checked four ticks later. The slam down happens only if the downed player is
                // still alive and still the one this player holds.
                if (downed.isAlive() && MartialCombat.heldUpBy(player) == downed) MartialCombat.slamDown(player, downed);
            });
        }
        return true;
    }

    /**
     * The slam's landing: an explosion at the target that spares the player and the target, then
     * the landing damage, or an execution if the target is a downed player.
     */
    public static void slamLanding(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.serverLevel();
        // onDetonate reads these to keep the player and the target out of the blast.
        blastBy = player;
        blastOn = target;
        // The try/finally clears blastBy and blastOn even if the explosion throws. If either were
        // left set, every later explosion would still spare these two entities.
        try {
            level.explode(player, target.getX(), target.getY(), target.getZ(), SLAM_BLAST,
                    Level.ExplosionInteraction.TNT);
        } finally {
            blastBy = null;
            blastOn = null;
        }
        float damage = TechniquePower.damage(player, MartialArts.AZURE_CLOUD_SWORD, SLAM_LANDING_SHARE);
        // The cooldown is cleared because the explosion may just have damaged the target.
        target.invulnerableTime = 0;
        // A downed player is executed at once, a standing player takes the execution damage
        // source, and any other entity takes ordinary player-attack damage.
        if (target instanceof ServerPlayer victim) {
            if (KnockdownService.isDowned(victim)) {
                KnockdownService.executeNow(player, victim);
            } else {
                victim.hurt(KnockdownService.execution(player), damage);
            }
        } else {
            target.hurt(player.damageSources().playerAttack(player), damage);
        }
        shockwave(level, target.position());
        level.sendParticles(ParticleTypes.POOF, target.getX(), target.getY() + 0.1, target.getZ(),
                16, 0.6, 0.1, 0.6, 0.05);
    }

    /** The player and target of the slam explosion currently detonating, if any. */
    @Nullable private static ServerPlayer blastBy;
    @Nullable private static LivingEntity blastOn;

    public static void onDetonate(ExplosionEvent.Detonate event) {
        // Outside slamLanding both fields are null, so every other explosion keeps its full list
        // of affected entities.
        if (blastBy == null) return;
        event.getAffectedEntities().removeIf(e -> e == blastBy || e == blastOn);
    }

    /** A ring of particles and an explosion sound at the player's position. */
    static void shockwave(ServerPlayer player) {
        shockwave(player.serverLevel(), player.position());
    }

    static void shockwave(ServerLevel level, Vec3 at) {
        for (int i = 0; i < 24; i++) {
            // 24 points spaced 15 degrees apart. Azure dust forms a ring of radius 3 and cloud
            // particles a ring of radius 1.5.
            double angle = Math.PI * 2.0 * i / 24.0;
            level.sendParticles(AZURE, at.x + Math.cos(angle) * 3.0, at.y + 0.15,
                    at.z + Math.sin(angle) * 3.0, 1, 0.0, 0.05, 0.0, 0.0);
            level.sendParticles(ParticleTypes.CLOUD, at.x + Math.cos(angle) * 1.5, at.y + 0.1,
                    at.z + Math.sin(angle) * 1.5, 1, 0.0, 0.0, 0.0, 0.02);
        }
        level.playSound(null, BlockPos.containing(at), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 0.5F, 1.6F);
    }

    private static void swirl(ServerLevel level, Vec3 at) {
        level.sendParticles(AZURE, at.x, at.y, at.z, 16, 0.4, 0.6, 0.4, 0.02);
    }

    // ===== Finisher ==================================================================

    /** Whether this executor's finisher uses the Azure Cloud Sword visuals: the stance and a sword in hand. */
    public static boolean finishes(ServerPlayer executor) {
        return stanceActive(executor) && holdsSword(executor);
    }

    /**
     * @param elapsed ticks since the finisher started
     */
    public static void finishTick(ServerPlayer executor, ServerPlayer victim, int elapsed) {
        ServerLevel level = executor.serverLevel();
        Vec3 victimPos = victim.position();
        // The cloud hangs 3.2 blocks above the victim's feet.
        double sky = victimPos.y + 3.2;

        // The cloud and rain stop at tick 30, the tick of the strike itself.
        if (elapsed >= 6 && elapsed < 30) {
            // A cloud gathering above the victim, growing denser over time.
            int density = Math.min(6, 1 + (elapsed - 6) / 3);
            level.sendParticles(CLOUD, victimPos.x, sky, victimPos.z, density, 0.9, 0.12, 0.9, 0.0);
            if (elapsed % 3 == 0) {
                level.sendParticles(ParticleTypes.CLOUD, victimPos.x, sky + 0.1, victimPos.z,
                        1, 0.7, 0.05, 0.7, 0.005);
            }
        }
        if (elapsed >= 12 && elapsed < 30) {
            // Rain falling from the cloud.
            level.sendParticles(ParticleTypes.FALLING_WATER, victimPos.x, sky - 0.2, victimPos.z,
                    5, 0.8, 0.05, 0.8, 0.0);
            level.sendParticles(AZURE, victimPos.x, sky - 0.6, victimPos.z, 2, 0.7, 0.4, 0.7, 0.0);
        }
        if (elapsed == 12) {
            level.playSound(null, victim.blockPosition(), SoundEvents.WEATHER_RAIN_ABOVE,
                    SoundSource.PLAYERS, 0.5F, 1.4F);
        }
        if (elapsed == FINISH_HIT_TICK) {
            // The strike: a sweep, the cloud split to both sides, and a column of azure.
            level.sendParticles(ParticleTypes.SWEEP_ATTACK, victimPos.x, victimPos.y + 0.4, victimPos.z,
                    1, 0.0, 0.0, 0.0, 0.0);
            // Runs only for side -1 and 1, putting the two cloud halves 0.6 blocks to either side,
            // perpendicular to the executor's facing.
            for (int side = -1; side <= 1; side += 2) {
                Vec3 half = new Vec3(victimPos.x, sky, victimPos.z)
                        .add(Vec3.directionFromRotation(0.0F, executor.getYRot() + 90 * side).scale(0.6));
                level.sendParticles(CLOUD, half.x, half.y, half.z, 8, 0.3, 0.1, 0.3, 0.05);
            }
            level.sendParticles(AZURE, victimPos.x, victimPos.y + 1.5, victimPos.z, 20, 0.1, 1.4, 0.1, 0.01);
            level.playSound(null, victim.blockPosition(), SoundEvents.TRIDENT_RIPTIDE_1.value(),
                    SoundSource.PLAYERS, 0.9F, 1.3F);
        }
    }

}
