/*
 * Runs the server side of the Overlord spear stance: whether the stance is active, the grant at
 * Celestial Peak mastery 50, mastery credit routing and each technique's effect. perform
 * dispatches a technique. It plays the animation and schedules the later steps through
 * MartialCombat.later. tick then advances the per-player state held in five static maps keyed by
 * player UUID: thrust aim, leap flight, spear charge, domination charges and the called spear.
 * forget drops that state for one player or for all. Animation hits arrive through onHit, while
 * the techniques' own area strikes deal damage through blow, which skips non-enemies and anyone
 * who parried within six ticks.
 */
package com.peldevex.martial;

import com.peldevex.combat.ShatteredGround;
import com.peldevex.cultivation.MeditationService;
import com.peldevex.integration.epicfight.EpicFightBridge;
import com.peldevex.integration.epicfight.MurimAnimations;
import com.peldevex.integration.epicfight.MurimGuardSkill;
import com.peldevex.item.MurimItems;
import com.peldevex.mob.MurimEntities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/*
  OVERLORD SPEAR -- the conqueror's spear stance. Granted at Celestial Peak
  mastery 50 (celestialMastery), together with the Spear of Ruin.

  The technique kit:
    strikes        -- each enemy strike builds a domination charge (up to five,
                      lapsing after four seconds); at five, the next strike RAMS:
                      it breaks the struck guard and sends a wave ahead.
    TYRANT'S THRUST -- aimed, then released as a beam whose length grows with
                      the aim time; at a fifth of health or less it becomes
                      BREAKING THE CAULDRONS: wider, longer, guard-breaking.
    EARTH-SPLITTING SWEEP -- a ground slam; its hits lift the target.
    FALLING MOUNTAIN -- a leap toward the target ahead, landing in a crater.
    OVERLORD'S CHARGE -- up to three enemies carried on the spear, crushed into
                      a wall or thrown off at the end of the run.
    HUNDRED BATTLES RAMPAGE -- a run of thrust bursts, then a heavier last one.
    THE CONQUEROR DESCENDS -- CAPSTONE: a giant spear called down onto the
                      aimed ground.

  The stance is read from the stored martial data on the server and from the
  synced aura on the client.
*/
public final class OverlordSpear {
    private OverlordSpear() {}

    /**
     * Looks up the stance's Art entry, which the mastery calls below credit.
     */
    static MartialArts.Art art() { return MartialArts.art(MartialArts.OVERLORD_SPEAR); }

    // ---- tuning ----

    public static final int DOMINATION_MAX = 5;        // charges before the ram
    /**
     * charges() reads zero once more than 80 ticks have passed since the last update. Last update
     * at game time 1000: a read at 1080 still gives the stored count, a read at 1081 gives 0.
     */
    public static final int DOMINATION_TICKS = 80;     // 4s before the charges lapse
    public static final float RAM_FACTOR = 1.8F;
    public static final float RAM_WAVE_SHARE = 0.6F;   // damage share of the ram wave
    /**
     * ramWave casts this to int for four ground cracks, at 1.5, 2.5, 3.5 and 4.5 blocks ahead. It
     * strikes a line of RAM_WAVE + 0.5 = 4.5 blocks.
     */
    public static final double RAM_WAVE = 4.0;

    /**
     * The beam length grows linearly with the aim fraction from release: 0 gives 5 blocks, 0.5
     * gives 6.5, 1 gives 8. The cauldrons beam ignores both bounds and uses a fixed 12.
     */
    public static final double BEAM_MIN = 5.0;         // beam length, unaimed to fully aimed
    public static final double BEAM_MAX = 8.0;
    public static final double BEAM_WIDTH = 1.0;
    /**
     * The cauldrons lane is three blocks across, against one for the plain beam. Both are tested
     * against entity centres plus half their width in beam().
     */
    public static final double CAULDRONS_WIDTH = 3.0;
    /**
     * The beam's share of TechniquePower damage. The cauldrons multiply it by CAULDRONS_FACTOR, so
     * 1.5 becomes 3.0.
     */
    public static final float BEAM_SHARE = 1.5F;
    public static final float CAULDRONS_FACTOR = 2.0F;
    /**
     * Compared against current over max health at release. With 20 max health, 4 or less breaks
     * the cauldrons.
     */
    public static final float CAULDRONS_HEALTH = 0.2F; // health fraction at or below which the cauldrons break

    public static final double SWEEP_RING = 4.0;
    /**
     * One upward step per tick over four ticks, totalling 1.19 blocks before the knockback scaling
     * in onHit.
     */
    public static final double[] LIFT_STEPS = {0.5, 0.35, 0.22, 0.12};

    /**
     * Horizontal cap on the leap. With no target the leap aims 3.2 short of it, at 4.8 blocks
     * ahead.
     */
    public static final double LEAP_REACH = 8.0;
    public static final double LEAP_HEIGHT = 5.0;
    public static final double MOUNTAIN_CRATER = 5.0;
    /**
     * Bodies within 2.5 blocks of the landing take the 1.8 core share. The rest, out to the 5.5
     * landing reach, take 1.0. MOUNTAIN_CRATER is only the shock radius.
     */
    public static final double MOUNTAIN_CORE = 2.5;
    public static final float MOUNTAIN_CORE_SHARE = 1.8F;
    public static final float MOUNTAIN_SHARE = 1.0F;

    /**
     * chargeTick stops picking up enemies once this many are carried.
     */
    public static final int CHARGE_CARRY = 3;
    public static final float CRUSH_SHARE = 1.6F;
    /**
     * Each rampage burst deals 0.15 of the power. The last burst triples it to 0.45 and widens its
     * box from 1.2 to 2.2 blocks.
     */
    public static final float BURST_SHARE = 0.15F;
    public static final double BURST_REACH = 1.2;
    /**
     * aim() pulls any farther aimed point back to 20 blocks horizontally, and a ray miss falls
     * back to exactly 20 ahead.
     */
    public static final double ULT_REACH = 20.0;       // farthest aimed ground
    /**
     * The called spear starts ULT_HEIGHT + ULT_LENGTH = 86 blocks above the aimed ground and
     * descends over ULT_FALL_TICKS.
     */
    public static final double ULT_HEIGHT = 46.0;
    public static final double ULT_RADIUS = 10.0;
    /**
     * Inside ULT_CORE blocks of the impact the 3.0 share applies. Out to ULT_RADIUS it is 1.5.
     */
    public static final double ULT_CORE = 3.0;
    public static final float ULT_LENGTH = 40.0F;      // forty blocks of spear
    public static final float ULT_CORE_SHARE = 3.0F;
    public static final float ULT_SHARE = 1.5F;
    public static final int ULT_FALL_TICKS = 8;
    /**
     * finishTick lifts the victim on ticks 7 through 18 and drives it down on tick 32.
     */
    public static final int FINISH_LIFT_TICK = 18;
    public static final int FINISH_HIT_TICK = 32;

    // ================= predicates =================

    /** The stored stance: the server reads the martial data, the client the synced aura. */
    public static boolean stanceActive(Player player) {
        // The client has no martial data, so it reads the main art from the aura synced by
        // MeditationService.
        if (player.level().isClientSide) {
            return MeditationService.aura(player).mainArt()
                .filter(MartialArts.OVERLORD_SPEAR::equals).isPresent();
        }
        // The server reads the stored martial data, so the result follows the player's chosen main
        // art, not what they are holding.
        return MartialService.data(player).mainArt()
            .filter(MartialArts.OVERLORD_SPEAR::equals).isPresent();
    }

    /** The spear in the hand -- the light spear's own test. */
    public static boolean holdsSpear(Player player) {
        // Delegates to the light spear's check, so both stances accept the same held items.
        return CelestialPeakSpear.holdsSpear(player);
    }

    /** Spear of Ruin's verdict: the stance is set and the spear is in hand. */
    public static boolean finishes(ServerPlayer executor) {
        // Both the stance and the held spear must hold for the finisher to apply to this executor.
        return stanceActive(executor) && holdsSpear(executor);
    }

    // ================= alliance with the light spear =================

    /** On reaching Celestial Peak mastery 50: the Overlord scroll and the Spear of Ruin, once
        (skipped if the art is known or the manual was already received). A full inventory
        drops them rather than losing them. */
    static void celestialMastery(ServerPlayer player, int was, int now) {
        // Fires only on the crossing from below 50 to 50 or more. 49 to 52 grants, while 50 to 51
        // or 30 to 45 does nothing.
        if (was >= 50 || now < 50) return;
        MartialData data = MartialService.data(player);
        // Knowing the art or having received its manual blocks a second grant, even if the scroll
        // was later lost.
        if (data.knowsArt(MartialArts.OVERLORD_SPEAR)
                || data.manualsReceived().contains(MartialArts.OVERLORD_SPEAR)) return;
        // The manual is recorded before the items are handed out, so a later crossing is caught by
        // the check above.
        MartialService.set(player, data.receivedManual(MartialArts.OVERLORD_SPEAR));
        // Gives both items in turn: the scroll, then the Spear of Ruin.
        for (ItemStack given : new ItemStack[] {
                new ItemStack(MurimItems.OVERLORD_SPEAR_SCROLL.get()),
                new ItemStack(MurimItems.SPEAR_OF_RUIN.get())}) {
            // When the inventory reports it could not take the stack, the stack is dropped at the
            // player instead, so the item is not lost.
            if (!player.getInventory().add(given)) {
                player.drop(given, false);
            }
        }
        ServerLevel level = player.serverLevel();
        // The message, sounds and flame burst are announcement only. They change no state.
        player.sendSystemMessage(Component.translatable("art.peldevex.overlord_spear.enlightenment")
            .withStyle(ChatFormatting.GOLD));
        level.playSound(null, player.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER,
            SoundSource.PLAYERS, 0.8F, 0.6F);
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP,
            SoundSource.PLAYERS, 0.8F, 0.7F);
        level.sendParticles(ParticleTypes.FLAME, player.getX(), player.getY() + 1.0, player.getZ(),
            60, 0.6, 1.0, 0.6, 0.05);
    }

    // ================= credit routing =================

    /** Strikes credit the CONQUERORS_WEIGHT page while the stance is set and the spear held;
        the spear's techniques credit their own pages. */
    @Nullable
    static ResourceLocation creditOf(Player player,
            AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        // A missing animation earns no credit.
        if (animation == null) return null;
        // Strikes are shared with the light spear. They credit this stance's page only while the
        // stance is set and the spear held, and otherwise return null rather than falling through.
        if (CelestialPeakSpear.isStrike(animation))
            return stanceActive(player) && holdsSpear(player) ? MartialArts.CONQUERORS_WEIGHT.id() : null;
        // Each Overlord animation credits its own technique page. The thrust, leap and capstone
        // are credited directly by their effect code instead.
        if (animation == MurimAnimations.OVERLORD_EARTH_SWEEP) return MartialArts.EARTH_SPLITTING_SWEEP.id();
        if (animation == MurimAnimations.OVERLORD_CHARGE) return MartialArts.OVERLORDS_CHARGE.id();
        if (animation == MurimAnimations.OVERLORD_RAMPAGE) return MartialArts.HUNDRED_BATTLES_RAMPAGE.id();
        return null;
    }

    /** Strike predicate shared with the light spear -- one taxonomy, both stances. */
    static boolean isStrike(AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        // One strike list serves both spear stances, so strikes reach strikeLanded whichever
        // stance classified them.
        return CelestialPeakSpear.isStrike(animation);
    }

    /** Only the rampage's hits knock down. */
    static boolean knocksDown(AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        // Only the rampage animation is reported as knocking down.
        return animation == MurimAnimations.OVERLORD_RAMPAGE;
    }

    // ================= domination: charges and the ram =================

    /** Domination charges: each enemy strike within the window adds one, up to five; at five,
        the next strike becomes a RAM that breaks the struck guard and sends a wave ahead. */
    private record Domination(int charges, long last, boolean ram) {}
    /**
     * Per-player domination state. It is replaced whole on each change rather than mutated, and an
     * entry persists until forget even after it lapses.
     */
    private static final Map<UUID, Domination> DOMINATION = new HashMap<>();

    /**
     * Lapse is applied on read: a stale entry counts as zero without being removed. A ram entry
     * stores 0 charges, so an armed ram also reads zero.
     */
    public static int charges(ServerPlayer player) {
        Domination d = DOMINATION.get(player.getUUID());
        return d == null || player.level().getGameTime() - d.last > DOMINATION_TICKS ? 0 : d.charges;
    }

    /** A fresh strike: at full charges, this strike becomes the ram. */
    static void strikeBegan(ServerPlayer player) {
        // At five live charges the next strike arms the ram. Charges reset to 0 with the current
        // time, and ram is set until strikeLanded spends it.
        if (charges(player) >= DOMINATION_MAX) {
            DOMINATION.put(player.getUUID(), new Domination(0, player.level().getGameTime(), true));
            player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.RAVAGER_ROAR,
                SoundSource.PLAYERS, 0.5F, 1.4F);
        }
    }

    /** Whether the current strike is the ram (set by strikeBegan). */
    static boolean ramming(ServerPlayer player) {
        // True from strikeBegan arming the ram until the next landed strike or forget, however
        // long that takes; the ram flag is not aged out.
        Domination d = DOMINATION.get(player.getUUID());
        return d != null && d.ram;
    }

    /**
     * Test hook: stores the given count stamped with the current time and the ram off, so
     * charges() reports it until it lapses.
     */
    public static void setChargesForTests(ServerPlayer player, int charges) {
        DOMINATION.put(player.getUUID(), new Domination(charges, player.level().getGameTime(), false));
    }

    /**
     * Handles a landed strike. An armed ram is spent first. Otherwise enemy strikes add one
     * charge.
     */
    private static void strikeLanded(ServerPlayer player, LivingEntity target, boolean enemy) {
        Domination d = DOMINATION.get(player.getUUID());
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        // The ram is consumed even on a non-enemy, though only an enemy has its guard broken. The
        // wave goes out either way.
        if (d != null && d.ram) {
            // The ram spends itself on any struck target: charges restart and the wave goes.
            DOMINATION.put(player.getUUID(), new Domination(0, now, false));
            if (enemy) MartialCombat.breakGuard(target);
            ramWave(player);
            return;
        }
        // Non-enemy strikes leave the charge count and its timestamp untouched, so they do not
        // refresh the lapse window.
        if (!enemy) return; // only enemy strikes build charges
        // Builds on the live count, so a lapsed entry restarts at 1. The cap keeps extra strikes
        // at five while refreshing the timestamp.
        int charges = Math.min(DOMINATION_MAX, charges(player) + 1);
        DOMINATION.put(player.getUUID(), new Domination(charges, now, false));
        Vec3 tip = tip(player, 2.0);
        // Particle count grows with the charge: 4 flames at one charge, 12 at five.
        level.sendParticles(ParticleTypes.SMALL_FLAME, tip.x, tip.y, tip.z,
            2 + charges * 2, 0.15, 0.15, 0.15, 0.01);
        // Lava and a blaze sound mark the fifth charge, when the next strike will ram.
        if (charges == DOMINATION_MAX) {
            level.sendParticles(ParticleTypes.LAVA, tip.x, tip.y, tip.z, 4, 0.2, 0.2, 0.2, 0.0);
            level.playSound(null, player.blockPosition(), SoundEvents.BLAZE_SHOOT,
                SoundSource.PLAYERS, 0.4F, 0.6F);
        }
    }

    /** The ram's wave: the ground cracks along a line ahead, and every enemy in it is struck
        and pushed. */
    static void ramWave(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // The wave runs along the flat facing, ignoring pitch, so it hugs the ground.
        Vec3 dir = flatLook(player);
        float damage = TechniquePower.damage(player, MartialArts.OVERLORD_SPEAR, RAM_WAVE_SHARE);
        // k runs 1 to 4. Each crack sits k + 0.5 blocks ahead, half a block below the feet in the
        // ground block.
        for (int k = 1; k <= (int) RAM_WAVE; k++) {
            Vec3 p = player.position().add(dir.scale(k + 0.5));
            crack(level, BlockPos.containing(p.x, player.getY() - 0.5, p.z));
        }
        // Draws the visible wave from 1.2 blocks ahead along the wave's length.
        OverlordFx.line(player,
            player.position().add(dir.scale(1.2)), dir, RAM_WAVE, 1.2, 1.2, 1.9, 1);
        // inLine finds bodies up to 4.5 blocks ahead and 1.2 to the side. blow then filters to
        // enemies, and only bodies actually hurt are pushed.
        for (LivingEntity e : inLine(player, dir, RAM_WAVE + 0.5, 1.2)) {
            if (blow(player, e, damage)) push(e, dir.scale(1.2), 0.25);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
            SoundSource.PLAYERS, 0.9F, 0.9F);
    }

    // ================= technique dispatch =================

    /** Performs an Overlord technique. Returns false while leaping or calling the spear down,
        and for techniques that are not the Overlord's. */
    static boolean perform(ServerPlayer player, PlayerPatch<?> patch, MartialArts.Technique technique) {
        // A leap in flight or a spear being called blocks every technique. A thrust release
        // refused here leaves its aim to time out in tick.
        if (FLIGHTS.containsKey(player.getUUID()) || ULTS.containsKey(player.getUUID())) return false;
        if (technique == MartialArts.TYRANTS_THRUST) return release(player, patch);
        if (technique == MartialArts.EARTH_SPLITTING_SWEEP) {
            play(player, patch, MurimAnimations.OVERLORD_EARTH_SWEEP, technique);
            // The slam fires ticks(0.34) = 7 ticks into the sweep animation.
            MartialCombat.later(player, ticks(0.34F), () -> sweepSlam(player));
            return true;
        }
        if (technique == MartialArts.FALLING_MOUNTAIN) return leap(player, patch);
        if (technique == MartialArts.OVERLORDS_CHARGE) {
            play(player, patch, MurimAnimations.OVERLORD_CHARGE, technique);
            // A fresh Charge replaces any earlier one for this player, so carried bodies from a
            // prior run are dropped.
            CHARGES.put(player.getUUID(), new Charge());
            // ticks(0.26) = 5 through ticks(0.9) = 18 schedules chargeTick on 14 consecutive
            // ticks. chargeEnd follows on tick 19 unless a crush has already ended the run.
            for (int t = ticks(0.26F); t <= ticks(0.9F); t++) {
                MartialCombat.later(player, t, () -> chargeTick(player));
            }
            MartialCombat.later(player, ticks(0.9F) + 1, () -> chargeEnd(player, false));
            player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.RAVAGER_ROAR,
                SoundSource.PLAYERS, 0.7F, 1.0F);
            return true;
        }
        if (technique == MartialArts.HUNDRED_BATTLES_RAMPAGE) {
            play(player, patch, MurimAnimations.OVERLORD_RAMPAGE, technique);
            // One small burst per listed thrust time, then the heavy last burst at ticks(2.02) =
            // 40.
            for (float t : MurimAnimations.OVERLORD_RAMPAGE_THRUSTS) {
                MartialCombat.later(player, ticks(t), () -> burst(player, false));
            }
            MartialCombat.later(player, ticks(2.02F), () -> burst(player, true));
            return true;
        }
        if (technique == MartialArts.CONQUEROR_DESCENDS) return descend(player, patch);
        // Techniques belonging to other arts are refused here.
        return false;
    }

    /**
     * Rounds seconds to game ticks at 20 per second: 0.34 gives 6.8, rounded to 7.
     */
    private static int ticks(float seconds) { return Math.round(seconds * 20.0F); }

    private static void play(ServerPlayer player, PlayerPatch<?> patch,
            AnimationManager.AnimationAccessor<? extends StaticAnimation> animation, MartialArts.Technique technique) {
        // Registers the animation and technique id with MartialCombat before the animation starts,
        // then plays it from its first frame.
        MartialCombat.expect(player, animation, technique.id(), false);
        patch.playAnimationSynchronized(animation, 0.0F);
        player.serverLevel().playSound(null, player.blockPosition(),
            SoundEvents.TRIDENT_RIPTIDE_3.value(), SoundSource.PLAYERS, 0.6F, 0.8F);
    }

    // ================= TYRANT'S THRUST =================

    /** Aiming the thrust: the game time each aim began. */
    private static final Map<UUID, Long> AIMING = new HashMap<>();

    /**
     * True between aimThrust and either release or the timeout in tick.
     */
    public static boolean charging(ServerPlayer player) { return AIMING.containsKey(player.getUUID()); }

    static boolean aimThrust(ServerPlayer player) {
        PlayerPatch<?> patch = com.peldevex.integration.epicfight.EpicFightBridge.patch(player);
        // Refuses when Epic Fight has no patch for the player, an aim is already running, the aim
        // animation is absent, or no spear is held.
        if (patch == null || charging(player)) return false;
        if (MurimAnimations.OVERLORD_TYRANT_CHARGE == null) return false;
        if (!holdsSpear(player)) return false;
        patch.playAnimationSynchronized(MurimAnimations.OVERLORD_TYRANT_CHARGE, 0.0F);
        // Stores the start time. release turns the elapsed time into the charge fraction.
        AIMING.put(player.getUUID(), player.level().getGameTime());
        // Slowness III for 50 ticks while aiming. tick removes it early if the aim is dropped, and
        // release removes it.
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 50, 2, false, false));
        player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.FIRECHARGE_USE,
            SoundSource.PLAYERS, 0.7F, 0.6F);
        return true;
    }

    static boolean release(ServerPlayer player, PlayerPatch<?> patch) {
        // Removing the entry ends the aim. A release with no aim stored gets charge 0 and the
        // shortest beam.
        Long since = AIMING.remove(player.getUUID());
        // Thirty ticks of aiming reach full charge. After 15 ticks the fraction is 0.5, and
        // anything beyond 30 is clamped to 1.
        float charge = since == null ? 0F : Mth.clamp((player.level().getGameTime() - since) / 30.0F, 0F, 1F);
        player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        // Health is checked at release, not when aiming began.
        boolean cauldrons = player.getHealth() <= player.getMaxHealth() * CAULDRONS_HEALTH;
        patch.playAnimationSynchronized(MurimAnimations.OVERLORD_TYRANT_RELEASE, 0.0F);
        // Thrusting at low health discovers Breaking the Cauldrons.
        if (cauldrons) discover(player);
        // The beam fires two ticks later, using the charge and cauldrons values captured now.
        MartialCombat.later(player, ticks(0.1F), () -> beam(player, charge, cauldrons));
        player.serverLevel().playSound(null, player.blockPosition(),
            SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 1.2F, 0.6F);
        return true;
    }

    private static void discover(ServerPlayer player) {
        MartialData data = MartialService.data(player);
        // Unlocks Breaking the Cauldrons once. Later low-health thrusts skip the message and
        // sound.
        if (data.hasTechnique(MartialArts.BREAKING_THE_CAULDRONS.id())) return;
        MartialService.set(player, data.unlock(MartialArts.BREAKING_THE_CAULDRONS));
        player.sendSystemMessage(Component.translatable("technique.peldevex.breaking_the_cauldrons.discovered")
            .withStyle(ChatFormatting.GOLD));
        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP,
            SoundSource.PLAYERS, 0.7F, 1.5F);
    }

    /** The thrust's beam: every enemy in the lane is struck; only the cauldrons break their
        guard. The lane stops at the first block. */
    static void beam(ServerPlayer player, float charge, boolean cauldrons) {
        ServerLevel level = player.serverLevel();
        Vec3 look = player.getLookAngle();
        // Caps the vertical part of the look at 0.35 before normalising, which limits how steeply
        // the beam can angle up or down.
        Vec3 dir = new Vec3(look.x, Mth.clamp(look.y, -0.35, 0.35), look.z).normalize();
        double length = cauldrons ? 12.0 : BEAM_MIN + (BEAM_MAX - BEAM_MIN) * charge;
        double width = cauldrons ? CAULDRONS_WIDTH : BEAM_WIDTH;
        // The lane starts 1.2 blocks above the feet and 0.8 blocks ahead along the beam.
        Vec3 from = player.position().add(0, 1.2, 0).add(dir.scale(0.8));
        BlockHitResult hit = level.clip(new ClipContext(from, from.add(dir.scale(length)),
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // A block in the way shortens the lane to the hit point, so bodies behind a wall are not
        // struck.
        if (hit.getType() != HitResult.Type.MISS) length = hit.getLocation().distanceTo(from);

        float damage = TechniquePower.damage(player, MartialArts.OVERLORD_SPEAR,
            BEAM_SHARE * (cauldrons ? CAULDRONS_FACTOR : 1F));
        int struck = 0;
        // The search box is padded by half the width plus one. The exact lane test follows.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(from, from.add(dir.scale(length))).inflate(width / 2.0 + 1.0),
                entity -> entity != player && entity.isAlive())) {
            Vec3 c = e.getBoundingBox().getCenter().subtract(from);
            double along = c.dot(dir);
            // Projection onto the lane axis, with half a block of slack at each end.
            if (along < -0.5 || along > length + 0.5) continue;
            // Side distance from the axis must fit half the lane plus half the body. For a plain
            // beam and a 0.6-wide body, that is 0.5 + 0.3 = 0.8.
            if (c.subtract(dir.scale(along)).length() > width / 2.0 + e.getBbWidth() / 2.0F) continue;
            // Under the cauldrons, enemies lose their guard before the blow lands.
            if (cauldrons && MartialCombat.isEnemy(e, player)) MartialCombat.breakGuard(e);
            if (blow(player, e, damage)) {
                push(e, dir.scale(0.8), 0.15);
                struck++;
            }
        }
        // Mastery is credited once per beam, and only if at least one body was hurt.
        if (struck > 0) MartialProgress.addMastery(player, art(), MartialArts.TYRANTS_THRUST.id(), 1);

        OverlordQiEntity qi = MurimEntities.OVERLORD_QI.get().create(level);
        if (qi != null) {
            qi.setPos(from.x, from.y, from.z);
            // The visible beam along the lane.
            qi.shape((byte) 0, (float) width, 1.0F, (float) length, 3, turnTo(dir), 14);
            level.addFreshEntity(qi);
        }
        // One burst of red dust per block along the clipped lane.
        for (double s = 1.0; s < length; s += 1.0) {
            Vec3 p = from.add(dir.scale(s));
            level.sendParticles(new DustParticleOptions(new Vector3f(0.9F, 0.15F, 0.1F), 1.6F),
                p.x, p.y, p.z, 3, width * 0.25, width * 0.25, width * 0.25, 0.0);
        }
        // The ground line follows the flat look.
        Vec3 flat = flatLook(player);
        // The ground line uses the flat facing, so it can run a different course from a pitched
        // beam.
        OverlordFx.line(player, player.position().add(flat.scale(1.2)),
            flat, length, cauldrons ? 1.4 : 1.6, cauldrons ? 2.0 : 1.0, cauldrons ? 2.8 : 1.6, 1);
        level.sendParticles(ParticleTypes.FLASH, from.x, from.y, from.z, 1, 0, 0, 0, 0);
        level.playSound(null, BlockPos.containing(from), SoundEvents.GENERIC_EXPLODE.value(),
            SoundSource.PLAYERS, cauldrons ? 1.6F : 1.0F, cauldrons ? 0.5F : 0.9F);
        // The flash sits at the lane's midpoint and is stronger for the cauldrons.
        OverlordFx.flash(level, from.add(dir.scale(length / 2.0)),
            cauldrons ? 16F : 10F);
    }

    // ================= EARTH-SPLITTING SWEEP =================

    /** The sweep's slam: dust under the player, a shock ahead and a ring around. */
    static void sweepSlam(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Reads the block under the feet for the dust. An air block skips the dust.
        BlockPos centre = player.blockPosition().below();
        BlockState under = level.getBlockState(centre);
        if (!under.isAir()) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, under),
                player.getX(), player.getY() + 0.2, player.getZ(), 120, 2.8, 0.2, 2.8, 0.3);
        }
        // Visual only: the slam searches for no entities and deals no damage. Lifting the sweep's
        // targets happens in onHit.
        OverlordFx.shock(player, player.position()
            .add(flatLook(player).scale(1.6)), 2.2);
        OverlordFx.ring(player, player.position(),
            SWEEP_RING - 0.6, 8, 1.7, player.getYRot(), 3, 1);
        level.playSound(null, player.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
            SoundSource.PLAYERS, 1.1F, 0.7F);
        OverlordFx.flash(level, player.position().add(0, 0.5, 0), 10F);
    }

    // ================= FALLING MOUNTAIN CRATER =================

    private static final class Flight { int ticks; }
    /**
     * Leap state per player. Its tick counter is advanced in tick, which lands the player.
     */
    private static final Map<UUID, Flight> FLIGHTS = new HashMap<>();

    /** The leap: toward the target ahead, or forward, arcing about five blocks high; tick
        lands it. */
    static boolean leap(ServerPlayer player, PlayerPatch<?> patch) {
        // Registers the leap animation and technique before playing it, as play() does for other
        // techniques.
        MartialCombat.expect(player, MurimAnimations.OVERLORD_FALLING_LEAP,
            MartialArts.FALLING_MOUNTAIN.id(), false);
        patch.playAnimationSynchronized(MurimAnimations.OVERLORD_FALLING_LEAP, 0.0F);

        // Onto the target ahead, or short of full reach when there is none.
        LivingEntity target = AzureCloudSword.targetAhead(player, LEAP_REACH);
        // A target ahead within reach is the landing point. Without one the point is 4.8 blocks
        // ahead on the flat facing.
        Vec3 to = target != null ? target.position()
            : player.position().add(flatLook(player).scale(LEAP_REACH - 3.2));
        Vec3 flat = to.subtract(player.position()).multiply(1, 0, 1);
        // Only the horizontal offset is kept and capped at LEAP_REACH, so a far or raised target
        // does not stretch the arc.
        if (flat.length() > LEAP_REACH) flat = flat.normalize().scale(LEAP_REACH);
        // Gravity 0.08 per tick and height 5 give vy = sqrt(0.8) × 1.05 ≈ 0.939 per tick.
        double g = 0.08, vy = Math.sqrt(2 * g * LEAP_HEIGHT) * 1.05;
        // Air time is 2 × 0.939 / 0.08 ≈ 23.5 ticks. Dividing the offset by it gives the per-tick
        // push: an 8-block leap moves about 0.34 per tick.
        double air = 2 * vy / g;
        Vec3 across = flat.scale(1.0 / air);

        // The launch waits three ticks into the animation.
        MartialCombat.later(player, 3, () -> {
            OverlordFx.shock(player, player.position(), 1.6);
            // hurtMarked makes the server send the new velocity to the client.
            player.setDeltaMovement(across.x, vy, across.z);
            player.hurtMarked = true;
            BlockState under = player.serverLevel().getBlockState(player.blockPosition().below());
            if (!under.isAir()) {
                player.serverLevel().sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, under),
                    player.getX(), player.getY() + 0.1, player.getZ(), 30, 0.6, 0.1, 0.6, 0.15);
            }
        });
        // Fall damage is suppressed for 200 ticks, longer than the 160-tick flight limit in tick.
        MartialCombat.noFallFor(player, 200);
        // Recording the flight blocks further techniques in perform until land or tick removes it.
        FLIGHTS.put(player.getUUID(), new Flight());
        player.serverLevel().playSound(null, player.blockPosition(),
            SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.7F, 1.3F);
        return true;
    }

    static void land(ServerPlayer player) {
        // Removing the flight first unblocks perform and keeps tick from landing twice.
        FLIGHTS.remove(player.getUUID());
        ServerLevel level = player.serverLevel();
        PlayerPatch<?> patch = EpicFightBridge.patch(player);
        if (patch != null) {
            patch.playAnimationSynchronized(MurimAnimations.OVERLORD_FALLING_PLANT, 0.0F);
        }
        BlockPos ground = player.blockPosition().below();
        BlockState state = level.getBlockState(ground);
        float core = TechniquePower.damage(player, MartialArts.OVERLORD_SPEAR, MOUNTAIN_CORE_SHARE);
        float edge = TechniquePower.damage(player, MartialArts.OVERLORD_SPEAR, MOUNTAIN_SHARE);
        // The strike reach of 5.5 is wider than the MOUNTAIN_CRATER shock radius of 5.
        double reach = 5.5;
        int struck = 0;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(reach, 3.0, reach),
                entity -> entity != player && entity.isAlive())) {
            // Distance is measured in 3D from the player's position, so height offsets count.
            double d = Math.sqrt(e.distanceToSqr(player));
            if (d > reach) continue;
            // d = 1 takes the core share and gets k = 1 − 1/5.5 ≈ 0.82, pushed about 1.42 out and
            // 0.73 up. d = 5 takes the edge share with k ≈ 0.09.
            if (blow(player, e, d <= MOUNTAIN_CORE ? core : edge)) {
                Vec3 away = e.position().subtract(player.position()).multiply(1, 0, 1);
                // A body at the same spot has no outward direction, so the player's facing is
                // used.
                Vec3 out = away.lengthSqr() < 1.0e-4 ? flatLook(player) : away.normalize();
                double k = 1.0 - d / reach; // nearer bodies are thrown harder
                push(e, out.scale(0.6 + k), 0.4 + 0.4 * k);
                struck++;
            }
        }
        // Only real strikes credit mastery.
        if (struck > 0) MartialProgress.addMastery(player, art(), MartialArts.FALLING_MOUNTAIN.id(), 1);
        if (!state.isAir()) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                player.getX(), player.getY() + 0.2, player.getZ(), 160, 3.0, 0.3, 3.0, 0.35);
        }
        level.sendParticles(ParticleTypes.LAVA, player.getX(), player.getY() + 0.4, player.getZ(), 1, 0, 0, 0, 0);
        OverlordFx.shock(player, player.position(), MOUNTAIN_CRATER);
        // The ring and shock are visuals around the landing point. Damage was already dealt above.
        OverlordFx.ring(player, player.position(),
            6.6, 9, 1.8, player.getYRot(), 6, 0);
        level.playSound(null, player.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
            SoundSource.PLAYERS, 1.6F, 0.6F);
        OverlordFx.flash(level, player.position().add(0, 0.5, 0), 14F);
    }

    /**
     * Test hook that runs the landing at once, ending the flight.
     */
    public static void landForTests(ServerPlayer player) { land(player); }

    /**
     * True while a leap is in the air. perform refuses techniques then.
     */
    public static boolean flying(Player player) { return FLIGHTS.containsKey(player.getUUID()); }

    // ================= A CONQUEROR'S CHARGE =================

    /** The enemies carried on the spear during the run, and whether they were crushed. */
    private static final class Charge {
        /**
         * Kept in pickup order. The index sets each body's slot along the shaft.
         */
        final List<LivingEntity> carried = new ArrayList<>();
        /**
         * Once set, later chargeTick calls do nothing and chargeEnd throws no one.
         */
        boolean crushed;
    }
    /**
     * Charge state per player. crush or chargeEnd removes it.
     */
    private static final Map<UUID, Charge> CHARGES = new HashMap<>();

    static void chargeTick(ServerPlayer player) {
        Charge c = CHARGES.get(player.getUUID());
        // A missing or crushed charge makes the remaining scheduled ticks return at once.
        if (c == null || c.crushed) return;
        ServerLevel level = player.serverLevel();
        Vec3 dir = flatLook(player);
        // Enemies at the spear tip are picked up.
        Vec3 point = player.position().add(dir.scale(1.8));
        if (c.carried.size() < CHARGE_CARRY) {
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(point, point).inflate(1.1, 1.5, 1.1).move(0, 1.0, 0),
                    e -> e != player && e.isAlive() && !c.carried.contains(e)
                        && MartialCombat.isEnemy(e, player))) {
                // Stops mid-search so no more than CHARGE_CARRY bodies are held.
                if (c.carried.size() >= CHARGE_CARRY) break;
                c.carried.add(e);
            }
        }
        // Dead bodies are dropped, so later bodies move up a slot.
        c.carried.removeIf(e -> !e.isAlive());
        // Carried bodies are held along the shaft, half a block apart.
        for (int i = 0; i < c.carried.size(); i++) {
            LivingEntity e = c.carried.get(i);
            // Slot i sits 1.9 + 0.5i blocks ahead, so the third body is held at 2.9, at the
            // player's foot height.
            Vec3 at = player.position().add(dir.scale(1.9 + i * 0.5));
            carryTo(e, new Vec3(at.x, player.getY(), at.z));
        }
        // A collision, or a solid block ahead of the carried bodies, crushes them into it.
        BlockPos ahead = BlockPos.containing(player.position().add(dir.scale(2.6 + c.carried.size() * 0.5))
            .add(0, 1.0, 0));
        // A horizontal collision crushes even with nothing carried. A solid block ahead crushes
        // only when something is carried.
        if (player.horizontalCollision
            || !level.getBlockState(ahead).getCollisionShape(level, ahead).isEmpty() && !c.carried.isEmpty()) {
            crush(player, c, dir, ahead);
        }
        // The trailing shock is drawn on even ticks of the player's own tick count.
        if (player.tickCount % 2 == 0) {
            OverlordFx.shock(player, player.position(), 1.1, false);
        }
    }

    private static void crush(ServerPlayer player, Charge c, Vec3 dir, BlockPos wall) {
        // Marked crushed first, so a chargeTick already scheduled does not crush again before the
        // entry is removed.
        c.crushed = true;
        ServerLevel level = player.serverLevel();
        float damage = TechniquePower.damage(player, MartialArts.OVERLORD_SPEAR, CRUSH_SHARE);
        for (LivingEntity e : c.carried) {
            // Clearing invulnerability lets the crush land even right after another hit.
            e.invulnerableTime = 0;
            if (blow(player, e, damage)) {
                e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 4));
                // Bodies hurt by the crush get Slowness V and Weakness II for 30 ticks.
                e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 30, 1));
            }
        }
        // The wall is smashed one block to either side of the point, at two heights.
        for (int w = -1; w <= 1; w++) for (int y = 0; y <= 1; y++) {
            Vec3 side = new Vec3(-dir.z, 0, dir.x);
            ShatteredGround.smash(level, BlockPos.containing(
                Vec3.atCenterOf(wall).add(side.scale(w)).add(0, y - 0.5, 0)));
        }
        BlockState state = level.getBlockState(wall);
        if (!state.isAir()) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                wall.getX() + 0.5, wall.getY() + 0.5, wall.getZ() + 0.5, 60, 0.6, 0.6, 0.6, 0.2);
        }
        level.playSound(null, wall, SoundEvents.GENERIC_EXPLODE.value(),
            SoundSource.PLAYERS, 1.3F, 0.8F);
        OverlordFx.shock(player, new Vec3(wall.getX() + 0.5,
            player.getY(), wall.getZ() + 0.5).subtract(dir.scale(0.8)), 2.6);
        // Credit needs something carried, so a crush caused only by running into a wall earns
        // none.
        if (!c.carried.isEmpty()) {
            MartialProgress.addMastery(player, art(), MartialArts.OVERLORDS_CHARGE.id(), 1);
        }
        OverlordFx.flash(level, Vec3.atCenterOf(wall), 10F);
        // The charge animation ends at the wall.
        PlayerPatch<?> patch = com.peldevex.integration.epicfight.EpicFightBridge.patch(player);
        // Cuts the charge animation to idle so the run stops at the wall.
        if (patch != null) patch.playAnimationSynchronized(Animations.BIPED_IDLE, 0.1F);
        CHARGES.remove(player.getUUID());
    }
    static void chargeEnd(ServerPlayer player, boolean forced) {
        // Removing the entry ends the charge. A crush has already removed it, so this returns
        // early then.
        Charge c = CHARGES.remove(player.getUUID());
        if (c == null || c.crushed) return;
        Vec3 dir = flatLook(player);
        OverlordFx.shock(player, player.position().add(dir.scale(1.8)), 2.0);
        // Carried bodies are thrown ahead without damage. Only the crush damages them.
        for (LivingEntity e : c.carried) push(e, dir.scale(1.4), 0.35);
    }


    // ================= HUNDRED BATTLES RAMPAGE =================

    static void burst(ServerPlayer player, boolean last) {
        ServerLevel level = player.serverLevel();
        Vec3 dir = flatLook(player);
        // Bursts land 3 blocks ahead along the flat facing and 1.1 blocks up.
        Vec3 tip = tip(player, 3.0);
        float damage = TechniquePower.damage(player, MartialArts.OVERLORD_SPEAR,
            BURST_SHARE * (last ? 3F : 1F));
        // A cube around the tip, 1.2 blocks each way for the small bursts and 2.2 for the last.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(tip, tip).inflate(last ? 2.2 : BURST_REACH),
                entity -> entity != player && entity.isAlive())) {
            // Clearing invulnerability lets each closely timed burst hurt again.
            e.invulnerableTime = 0;
            // Only the last burst pushes, and only bodies it hurt.
            if (blow(player, e, damage) && last) push(e, dir.scale(1.6), 0.4);
        }
        if (last) {
            level.sendParticles(ParticleTypes.LAVA, tip.x, tip.y, tip.z, 3, 0.3, 0.3, 0.3, 0);
        }
        level.sendParticles(ParticleTypes.FLAME, tip.x, tip.y, tip.z, last ? 30 : 8, 0.3, 0.3, 0.3, 0.05);
        level.playSound(null, BlockPos.containing(tip), SoundEvents.GENERIC_EXPLODE.value(),
            SoundSource.PLAYERS, last ? 1.2F : 0.35F, last ? 0.8F : 1.6F);
        if (last) {
            OverlordFx.flash(level, tip, 10F);
            OverlordFx.line(player,
                player.position().add(dir.scale(1.6)), dir, 4.5, 1.3, 1.5, 2.6, 1);
        } else {
            // The small shock's radius cycles through 0.9, 1.0 and 1.1 with the player's tick
            // count.
            OverlordFx.shock(player,
                new Vec3(tip.x, player.getY(), tip.z), 0.9 + 0.1 * (player.tickCount % 3), false);
        }
    }

    // ================= THE CONQUEROR DESCENDS (CAPSTONE) =================

    private static final class Ult {
        /**
         * Ground point fixed at the call, with the spear entity. The spear may be null if creation
         * failed.
         */
        final Vec3 target;
        final OverlordQiEntity spear;
        /**
         * Counts ticks since the call. ultTick advances it.
         */
        int ticks;
        Ult(Vec3 target, OverlordQiEntity spear) { this.target = target; this.spear = spear; }
    }
    /**
     * Called spears per player. While present, perform refuses techniques.
     */
    private static final Map<UUID, Ult> ULTS = new HashMap<>();

    static boolean descend(ServerPlayer player, PlayerPatch<?> patch) {
        ServerLevel level = player.serverLevel();
        // The impact point is fixed now. Turning afterwards does not move it.
        Vec3 target = aim(player);
        patch.playAnimationSynchronized(MurimAnimations.OVERLORD_ASCEND, 0.0F);

        OverlordQiEntity spear = MurimEntities.OVERLORD_QI.get().create(level);
        if (spear != null) {
            // The entity starts 86 blocks above the aimed ground. ultTick brings it down.
            spear.setPos(target.x, target.y + ULT_HEIGHT + ULT_LENGTH, target.z);
            spear.shape((byte) 1, 1.0F, 8.0F, ULT_LENGTH, 20,
                new Quaternionf().rotateX((float) Math.PI), 400);
            level.addFreshEntity(spear);
        }
        // Stored even when the entity could not be made. ultTick and impact check for null, so the
        // strike still lands.
        ULTS.put(player.getUUID(), new Ult(target, spear));
        // Resistance III for 60 ticks during the call.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, 2, false, false));
        level.playSound(null, player.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 1.0F, 0.6F);
        level.playSound(null, BlockPos.containing(target), SoundEvents.LIGHTNING_BOLT_THUNDER,
            SoundSource.PLAYERS, 2.0F, 0.5F);
        player.displayClientMessage(Component.translatable("technique.peldevex.conqueror_descends.called")
            .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
        return true;
    }

    /** Where the spear will fall: the crosshair, within reach, set on the ground surface. */
    static Vec3 aim(ServerPlayer player) {
        Vec3 eye = player.getEyePosition();
        // Casts 80 blocks along the full look, pitch included, stopping at the first solid block.
        Vec3 end = eye.add(player.getLookAngle().scale(80.0));
        BlockHitResult hit = player.level().clip(new ClipContext(
            eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 at = hit.getType() == HitResult.Type.MISS
            ? player.position().add(flatLook(player).scale(ULT_REACH)) : hit.getLocation();
        Vec3 flat = at.subtract(player.position()).multiply(1, 0, 1);
        // Horizontal distance is capped at 20 along the same direction. A hit 35 blocks away lands
        // 20 away on that line.
        if (flat.length() > ULT_REACH) at = player.position().add(flat.normalize().scale(ULT_REACH));
        // The surface height comes from the heightmap at the chosen column, ignoring leaves, so
        // the spear lands on top of terrain.
        int top = player.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            Mth.floor(at.x), Mth.floor(at.z));
        return new Vec3(at.x, top, at.z);
    }

    private static void ultTick(ServerPlayer player, Ult u) {
        ServerLevel level = player.serverLevel();
        // Incremented before the checks, so ticks 1 to 47 are the sigil phase. ticks(2.4) = 48
        // starts the fall.
        u.ticks++;
        int call = ticks(2.4F);
        if (u.ticks < call) {
            // Before the fall: a turning sigil circle, lava and shocks on the ground.
            for (int i = 0; i < 24; i++) {
                // 24 dust points on a circle of radius 6 that turns 0.05 radians per tick.
                double a = Math.PI * 2 * i / 24 + u.ticks * 0.05;
                level.sendParticles(new DustParticleOptions(new Vector3f(0.95F, 0.1F, 0.05F), 2.0F),
                    u.target.x + Math.cos(a) * ULT_RADIUS * 0.6, u.target.y + 0.15,
                    u.target.z + Math.sin(a) * ULT_RADIUS * 0.6, 1, 0, 0, 0, 0);
            }
            if (u.ticks % 4 == 0) {
                level.sendParticles(ParticleTypes.LAVA, u.target.x, u.target.y + 0.2, u.target.z,
                    2, ULT_RADIUS * 0.3, 0, ULT_RADIUS * 0.3, 0);
            }
            // Every fifth tick a small shock appears at a random point within 6 blocks of the
            // target.
            if (u.ticks % 5 == 0) {
                double a = level.random.nextDouble() * Math.PI * 2;
                double d = level.random.nextDouble() * ULT_RADIUS * 0.6;
                OverlordFx.shock(player,
                    u.target.add(Math.cos(a) * d, 0, Math.sin(a) * d), 1.0 + level.random.nextDouble() * 0.6, false);
            }
            return;
        }
        int fall = u.ticks - call;
        if (u.spear != null && u.spear.isAlive()) {
            // The fall fraction k reaches 1 after 8 ticks.
            double k = Math.min(1.0, (fall + 1) / (double) ULT_FALL_TICKS);
            // y = target.y + 86 − 52k². It eases in from 86 and ends 34 above the ground when k =
            // 1.
            double y = (u.target.y + ULT_HEIGHT + ULT_LENGTH) - (ULT_HEIGHT + ULT_LENGTH - 34) * k * k;
            u.spear.setPos(u.target.x, y, u.target.z);
            level.sendParticles(ParticleTypes.FLAME, u.target.x, y - ULT_LENGTH, u.target.z,
                20, 0.8, 2.0, 0.8, 0.05);
        }
        // Fires when fall reaches 7, at tick 55. The entry is removed first so the impact runs
        // once.
        if (fall + 1 >= ULT_FALL_TICKS) {
            ULTS.remove(player.getUUID());
            impact(player, u);
        }
    }

    private static void impact(ServerPlayer player, Ult u) {
        ServerLevel level = player.serverLevel();
        BlockPos ground = BlockPos.containing(u.target.x, u.target.y - 1.0, u.target.z);
        BlockState state = level.getBlockState(ground);
        // Core and edge damage are computed once for every body in the radius.
        float core = TechniquePower.damage(player, MartialArts.OVERLORD_SPEAR, ULT_CORE_SHARE);
        float edge = TechniquePower.damage(player, MartialArts.OVERLORD_SPEAR, ULT_SHARE);
        int struck = 0;
        // The search box reaches 6 blocks up and down. The radius test below uses true 3D distance
        // from the target point.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(u.target, u.target).inflate(ULT_RADIUS, 6, ULT_RADIUS),
                entity -> entity != player && entity.isAlive())) {
            double d = Math.sqrt(e.distanceToSqr(u.target));
            if (d > ULT_RADIUS) continue;
            if (blow(player, e, d <= ULT_CORE ? core : edge)) {
                // d = 5 gives k = 0.5: pushed 1.5 out and 0.9 up, and set on fire for 3 seconds.
                Vec3 away = e.position().subtract(u.target).multiply(1, 0, 1);
                // A body exactly at the target is pushed along +Z.
                Vec3 out = away.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, 1) : away.normalize();
                double k = 1.0 - d / ULT_RADIUS;
                push(e, out.scale(0.8 + 1.4 * k), 0.6 + 0.6 * k);
                e.igniteForSeconds(3.0F);
                struck++;
            }
        }
        // Only real strikes credit mastery.
        if (struck > 0) MartialProgress.addMastery(player, art(), MartialArts.CONQUEROR_DESCENDS.id(), 1);
        if (!state.isAir()) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                u.target.x, u.target.y + 0.5, u.target.z, 400, ULT_RADIUS / 2, 0.6, ULT_RADIUS / 2, 0.5);
        }
        level.sendParticles(ParticleTypes.LAVA, u.target.x, u.target.y + 0.5, u.target.z,
            4, ULT_RADIUS * 0.3, 0.2, ULT_RADIUS * 0.3, 0);
        level.sendParticles(ParticleTypes.FLAME, u.target.x, u.target.y + 0.5, u.target.z,
            300, ULT_RADIUS / 2, 0.4, ULT_RADIUS / 2, 0.15);
        level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, u.target.x, u.target.y + 1.0, u.target.z,
            30, ULT_RADIUS * 0.3, 0.5, ULT_RADIUS * 0.3, 0.02);
        OverlordFx.shock(player, u.target, ULT_RADIUS * 0.9);
        // Two wide rings and the shock are visual only. Damage was dealt above.
        OverlordFx.ring(player, u.target, 11.5, 12, 2.6, 0, 5, 0);
        OverlordFx.ring(player, u.target, 14.5, 16, 2.0, 11.0F, 10, 0);
        level.playSound(null, ground, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 4.0F, 0.4F);
        level.playSound(null, ground, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 3.0F, 0.6F);
        OverlordFx.flash(level, u.target.add(0, 2, 0), 30F);
        // The spear stays a moment after the impact.
        if (u.spear != null && u.spear.isAlive()) u.spear.liveFor(30);
    }

    /** Test hook: lands a calling at once. */
    public static void impactForTests(ServerPlayer player) {
        // Removes the call and lands it at once, skipping the sigil and fall. Nothing happens with
        // no call.
        Ult u = ULTS.remove(player.getUUID());
        if (u != null) impact(player, u);
    }

    /**
     * True from descend until impact or forget.
     */
    public static boolean calling(Player player) { return ULTS.containsKey(player.getUUID()); }

    // ================= hit hooks =================

    /** A move lands its hit: strikes build domination; the sweep lifts the target. */
    static void onHit(ServerPlayer player, LivingEntity target,
            AnimationManager.AnimationAccessor<? extends StaticAnimation> animation, boolean enemy) {
        // Strikes return before the parry check, so a parried strike still builds domination or
        // spends the ram.
        if (isStrike(animation)) {
            strikeLanded(player, target, enemy);
            return;
        }
        // Parried or guarded hits are not lifted.
        if (MurimGuardSkill.parriedThisTick(target) || MurimGuardSkill.guardedThisTick(target)) return;
        if (animation == MurimAnimations.OVERLORD_EARTH_SWEEP) {
            // The lift carries the body step by step; knockback resistance scales it, but
            // never below 0.4.
            double resist = Math.max(0.4, 1 - target.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
            for (int i = 0; i < LIFT_STEPS.length; i++) {
                Vec3 step = new Vec3(0, LIFT_STEPS[i] * resist, 0);
                // Step i runs i + 1 ticks later, one step per tick on ticks 1 to 4.
                MartialCombat.later(player, i + 1, () -> carryBy(target, step));
            }
            // Slowness IV for 20 ticks on the lifted target.
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 3));
        }
    }

    /** One hit of the spear: enemies only, and none who parried within the last six ticks. */
    static boolean blow(ServerPlayer player, LivingEntity e, float damage) {
        // Non-enemies and bodies that parried within six ticks take nothing, and false is
        // returned.
        if (!MartialCombat.isEnemy(e, player) || MurimGuardSkill.parriedWithin(e, 6)) return false;
        boolean hurt = e.hurt(player.damageSources().playerAttack(player), damage);
        // Only a hit that landed marks the body for a motion update. Callers push only on true.
        if (hurt) e.hurtMarked = true;
        return hurt;
    }

    /**
     * Line test from the feet. Unlike the beam, it uses foot positions, has no end slack and
     * measures side distance on the flat only.
     */
    private static List<LivingEntity> inLine(ServerPlayer player, Vec3 dir, double length, double width) {
        Vec3 from = player.position();
        List<LivingEntity> out = new ArrayList<>();
        // The box reaches 2 blocks up and down from the line, so vertical reach is limited by the
        // box alone.
        for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class,
                new AABB(from, from.add(dir.scale(length))).inflate(width, 2, width),
                entity -> entity != player && entity.isAlive())) {
            Vec3 c = e.position().subtract(from);
            double along = c.dot(dir);
            if (along < 0 || along > length) continue;
            if (c.subtract(dir.scale(along)).multiply(1, 0, 1).length() > width) continue;
            out.add(e);
        }
        return out;
    }

    /** Block dust where the ground cracks. */
    private static void crack(ServerLevel level, BlockPos ground) {
        // Air blocks produce no dust.
        BlockState state = level.getBlockState(ground);
        if (state.isAir()) return;
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
            ground.getX() + 0.5, ground.getY() + 1.05, ground.getZ() + 0.5, 6, 0.35, 0.05, 0.35, 0.12);
    }

    /**
     * Zero pitch with the player's yaw gives a horizontal unit vector of the facing.
     */
    private static Vec3 flatLook(ServerPlayer player) {
        return Vec3.directionFromRotation(0, player.getYRot()).normalize();
    }
    /**
     * A point reach blocks ahead on the flat facing, 1.1 blocks above the feet.
     */
    private static Vec3 tip(ServerPlayer player, double reach) {
        return player.position().add(0, 1.1, 0).add(flatLook(player).scale(reach));
    }
    private static Quaternionf turnTo(Vec3 dir) {
        // A rotation taking +Y onto dir, so a shape built along +Y lies along the lane.
        return new Quaternionf().rotationTo(new Vector3f(0, 1, 0), new Vector3f((float) dir.x, (float) dir.y, (float) dir.z));
    }
    /**
     * Adds to the body's motion. Knockback resistance scales it but never below 0.2: resistance
     * 0.5 halves a push, resistance 1.0 keeps a fifth.
     */
    private static void push(LivingEntity e, Vec3 across, double up) {
        double resist = Math.max(0.2, 1 - e.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
        e.push(across.x * resist, up * resist, across.z * resist);
        e.hurtMarked = true;
    }

    /** Moves a carried body by a step: players are teleported when the space is free, other
        bodies moved. */
    private static void carryBy(LivingEntity target, Vec3 step) {
        // Dead bodies are not moved.
        if (!target.isAlive()) return;
        if (target instanceof ServerPlayer other) {
            // A player whose box would collide after the step is not moved at all this tick, and
            // the resets below are skipped too.
            if (!other.level().noCollision(other, other.getBoundingBox().move(step))) return;
            Vec3 at = other.position().add(step);
            // Players are moved by a teleport through their connection, since their position is
            // driven by their client.
            other.connection.teleport(at.x, at.y, at.z, other.getYRot(), other.getXRot());
        } else {
            // Other bodies move with collision, so a step into a wall is cut short.
            target.move(MoverType.SELF, step);
        }
        // Clearing motion and fall distance keeps the carried body from drifting or taking fall
        // damage from the carry.
        target.setDeltaMovement(0, 0, 0);
        target.resetFallDistance();
        target.hasImpulse = true;
        target.hurtMarked = true;
    }
    private static void carryTo(LivingEntity target, Vec3 at) {
        // Steps the body from its current position to the given point in one move.
        carryBy(target, at.subtract(target.position()));
    }

    // ================= master finisher =================

    /** SPEAR OF RUIN, server side. Tick 6: a shock under the victim. Ticks 7-18: the victim
        rises. Tick 32: the victim is driven down to the executor's height with the blast. */
    public static void finishTick(ServerPlayer executor, ServerPlayer victim, int elapsed) {
        // Called with the elapsed tick count. Each branch fires on its own tick range, so calls
        // outside them do nothing.
        ServerLevel level = executor.serverLevel();
        if (elapsed == 6) {
            OverlordFx.shock(executor, victim.position(), 1.6);
        }
        if (elapsed > 6 && elapsed <= FINISH_LIFT_TICK) {
            carryBy(victim, new Vec3(0, 4.0 / 30.0, 0)); // 1.6 blocks over the twelve ticks
            level.sendParticles(ParticleTypes.SMALL_FLAME, victim.getX(), victim.getY() + 0.5,
                victim.getZ(), 3, 0.2, 0.2, 0.2, 0.01);
        }
        // The downward step equals the height above the executor. A player victim whose path is
        // blocked is not moved.
        if (elapsed == FINISH_HIT_TICK) {
            carryBy(victim, new Vec3(0, -(victim.getY() - executor.getY()), 0)); // drive to the floor
            BlockState under = level.getBlockState(victim.blockPosition().below());
            if (!under.isAir()) {
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, under),
                    victim.getX(), victim.getY() + 0.2, victim.getZ(), 140, 1.2, 0.2, 1.2, 0.3);
            }
            level.sendParticles(ParticleTypes.LAVA, victim.getX(), victim.getY() + 0.3, victim.getZ(), 1, 0, 0, 0, 0);
            OverlordFx.shock(executor, victim.position(), 3.0);
            level.playSound(null, victim.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 1.6F, 0.6F);
            OverlordFx.flash(level, victim.position().add(0, 0.5, 0), 14F);
        }
    }

    // ================= lifecycle =================

    static void tick(ServerPlayer player) {
        UUID id = player.getUUID();
        // An aim is cancelled when the spear leaves the hand, the player dies, or 70 ticks pass;
        // the slowness is removed with it.
        Long since = AIMING.get(id);
        if (since != null && (!holdsSpear(player) || !player.isAlive()
                || player.level().getGameTime() - since > 70)) {
            AIMING.remove(id);
            player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        } else if (since != null && player.tickCount % 3 == 0) {
            Vec3 tip = tip(player, 1.8);
            player.serverLevel().sendParticles(ParticleTypes.FLAME, tip.x, tip.y, tip.z, 2, 0.15, 0.15, 0.15, 0.02);
        }

        Flight f = FLIGHTS.get(id);
        if (f != null) {
            // The flight counter starts at the first tick after the leap.
            f.ticks++;
            // After 160 ticks the flight ends without a landing strike.
            if (!player.isAlive() || f.ticks > 160) {
                FLIGHTS.remove(id); // the flight ends on death or after eight seconds
            } else {
                player.serverLevel().sendParticles(ParticleTypes.FLAME, player.getX(), player.getY() + 1, player.getZ(), 3, 0.3, 0.4, 0.3, 0.01);
                // Land once past the launch ticks, on the ground or in water.
                if (f.ticks > 8 && (player.onGround() || player.isInWater())) land(player);
            }
        }
        Ult u = ULTS.get(id);
        // Drives the capstone's sigil, fall and impact while a call is active.
        if (u != null) ultTick(player, u);
    }

    static void forget(@Nullable UUID player) {
        // A null id clears every player's state. A spear entity still falling is discarded so it
        // does not stay in the world.
        if (player == null) {
            AIMING.clear();
            FLIGHTS.clear();
            CHARGES.clear();
            DOMINATION.clear();
            ULTS.values().forEach(u -> { if (u.spear != null) u.spear.discard(); });
            ULTS.clear();
        } else {
            AIMING.remove(player);
            FLIGHTS.remove(player);
            CHARGES.remove(player);
            DOMINATION.remove(player);
            Ult u = ULTS.remove(player);
            if (u != null && u.spear != null) u.spear.discard();
        }
    }
}
