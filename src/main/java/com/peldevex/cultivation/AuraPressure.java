package com.peldevex.cultivation;

import com.peldevex.qi.QiService;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.utils.LevelUtil;

/**
 * Realm pressure: a released aura slows and grounds weaker mobs within reach,
 * and with enough qi fractures the ground under the cultivator.
 */
public final class AuraPressure {

    private AuraPressure() {}

    /** The lowest realm whose aura exerts pressure. */
    public static final CultivationRealm REALM = CultivationRealm.FOUNDATION_ESTABLISHMENT;

    /** Realm gap from which a mob is grounded rather than only slowed. */
    public static final int FAR_WEAKER = 3;

    /** Ticks between pressure marks. */
    static final int EVERY = 10;
    /** Slow marks last a little over one mark, so the grind never flickers. */
    static final int SLOW_TICKS = 15;

    /** Qi at which the aura starts fracturing the ground. */
    public static final double OVERWHELMING_QI = 10_000;

    public static final int PULSE = 40;

    /** Horizontal distance between aura pulses, in blocks. */
    static final double STEP = 1.2;

    /** Every player's live crack: where their aura last blasted, and when. */
    private record Crack(Vec3 at, long tick, boolean standing) {}

    /**
     * Keyed by player UUID. Entries leave only through forget, or when qi falls below the fracture
     * threshold.
     */
    private static final Map<UUID, Crack> CRACKS = new ConcurrentHashMap<>();

    /**
     * Zero means no pressure, and active and toggle treat it as locked. Any realm above
     * NASCENT_SOUL falls to the default of 16.
     */
    public static double reach(CultivationRealm realm) {
        if (realm.ordinal() < REALM.ordinal()) return 0;
        return switch (realm) {
            case FOUNDATION_ESTABLISHMENT -> 8;
            case CORE_FORMATION -> 10;
            case NASCENT_SOUL -> 12;
            default -> 16;
        };
    }

    public static boolean active(Player player) {
        // Sneaking suspends pressure without clearing the released flag, so it resumes when
        // sneaking stops.
        return reach(CultivationService.getRealm(player)) > 0
               && released(player)
               && !player.isShiftKeyDown()
               && !player.isSpectator();
    }

    public static boolean released(Player player) {
        return player.getData(CultivationAttachments.PLAYER_PRESSURE_RELEASED);
    }

    /** Sets whether the aura is released. */
    public static void release(Player player, boolean on) {
        player.setData(CultivationAttachments.PLAYER_PRESSURE_RELEASED, on);
    }

    /** Flips the released state, with a message, a sound and an aura refresh. */
    public static void toggle(ServerPlayer player) {
        // Below REALM the flag is left unchanged, and the message names the realm that unlocks
        // pressure.
        if (reach(CultivationService.getRealm(player)) <= 0) {
            player.displayClientMessage(Component.translatable(
                    "cultivation.peldevex.pressure.locked",
                    Component.translatable("gui.peldevex.realm."
                                           + REALM.serializedName())), true);
            return;
        }
        boolean on = !released(player);
        release(player, on);
        player.displayClientMessage(Component.translatable(
                on ? "cultivation.peldevex.pressure.released"
                   : "cultivation.peldevex.pressure.held"), true);
        player.level().playSound(null, player.blockPosition(),
                on ? SoundEvents.WARDEN_SONIC_CHARGE : SoundEvents.BEACON_DEACTIVATE,
                SoundSource.PLAYERS, on ? 0.5F : 0.6F, on ? 1.4F : 1.2F);
        // Runs after the flag flip, so the refresh sees the new state.
        MeditationService.refreshAura(player);
    }

    /** Realm ordinal of a mob; mobs without cultivation count as realm 0. */
    static int realmOf(Mob mob) {
        // A mob with no cultivation data counts as ordinal 0, so every player realm above the
        // first outranks it.
        return QiSense.cultivationOf(mob)
                .map(d -> d.realm().ordinal()).orElse(0);
    }

    /**
     * Fracture radius while standing still: none below {@link #OVERWHELMING_QI},
     * then growing with qi up to 9.
     */
    public static double fracture(double qi) {
        if (qi < OVERWHELMING_QI) return 0;
        // At 10,000 qi this is 2 + 1.33 = 3.33. The cap of 9 is reached at 52,500 qi.
        return Math.min(9, 2 + qi / 7_500);
    }

    /**
     * Fracture radius of a single stride: none below {@link #OVERWHELMING_QI},
     * then growing with qi up to 5.
     */
    public static double stepFracture(double qi) {
        if (qi < OVERWHELMING_QI) return 0;
        // At 10,000 qi the radius is 2, and it caps at 5 from 40,000 qi.
        return Math.min(5, 1 + qi / OVERWHELMING_QI);
    }

    /**
     * Fractures the ground under a grounded player with enough qi: once per
     * stride while walking, and repeatedly while standing in one spot.
     */
    static void crack(ServerPlayer player) {
        double qi = QiService.getQi(player);
        double broken = fracture(qi);
        // In the air nothing fractures but the memory is kept, so the landing is measured from the
        // last strike. Only losing qi clears it.
        if (broken <= 0 || !player.onGround()) {
            if (broken <= 0) CRACKS.remove(player.getUUID());
            return;
        }
        long now = player.level().getGameTime();
        Vec3 here = player.position();
        Crack last = CRACKS.get(player.getUUID());
        // With no memory the distance is infinite, so the first grounded tick always counts as a
        // stride.
        double moved = last == null ? Double.MAX_VALUE
                : Math.hypot(here.x - last.at.x, here.z - last.at.z);
        // Moving between 0.3 and STEP blocks, or standing for under 20 ticks, does nothing. The
        // under-0.3 branch always has a record, because a missing record gives MAX_VALUE.
        if (moved >= STEP) {
            // A stride uses the smaller stepFracture radius and resets the standing flag.
            fractureAt(player, here, stepFracture(qi), false);
            CRACKS.put(player.getUUID(), new Crack(here, now, false));
        } else if (moved < 0.3 && now - last.tick >= 20) {
            // standing still: the same blocks, struck again each beat
            fractureAt(player, last.at, broken, last.standing);
            // The anchor stays at last.at, so slow drift adds up until it passes STEP and counts
            // as a stride. The first standing strike is loud and later ones are quiet.
            CRACKS.put(player.getUUID(), new Crack(last.at, now, true));
        }
    }

    /**
     * The fracture is centred one block below the given position, on the ground under the feet.
     */
    static void fractureAt(ServerPlayer player, Vec3 at, double radius, boolean quiet) {
        LevelUtil.circleSlamFracture(player, player.level(),
                at.subtract(0, 1, 0), radius, quiet, quiet, false);
    }

    /** Drops a player's crack memory. */
    public static void forget(UUID player) {
        // Called on logout, so the map does not keep departed players.
        CRACKS.remove(player);
    }

    /**
     * Every {@link #EVERY} ticks, weaker mobs within reach are slowed; mobs
     * far weaker are slowed harder, pulled down and leave ground particles.
     * Mobs owned by the player are spared.
     */
    public static void tick(ServerPlayer player) {
        // Fractures are checked every tick and mob pressure only every EVERY ticks. While
        // inactive, crack memory is left as it was.
        if (!active(player)) return;
        crack(player);
        if (player.tickCount % EVERY != 0) return;
        CultivationRealm realm = CultivationService.getRealm(player);
        double reach = reach(realm);
        // The box is a cube around the player, and the filter trims it to a sphere of radius
        // reach.
        for (Mob mob : player.level().getEntitiesOfClass(Mob.class,
                player.getBoundingBox().inflate(reach),
                m -> m.isAlive() && m.distanceToSqr(player) <= reach * reach)) {
            // Only mobs owned by this player are skipped. Other players' pets are still pressed.
            if (mob instanceof OwnableEntity owned
                && player.getUUID().equals(owned.getOwnerUUID())) continue;
            int gap = realm.ordinal() - realmOf(mob);
            // Mobs of equal or higher realm are untouched.
            if (gap <= 0) continue;
            if (gap < FAR_WEAKER) {
                // Slowness II for SLOW_TICKS, ambient and without particles. Each mark has a 1 in
                // 4 chance to cancel the mob's current path.
                mob.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,
                        SLOW_TICKS, 1, true, false), player);
                if (mob.getRandom().nextInt(4) == 0)
                    mob.getNavigation().stop();
                continue;
            }
            // far and below: broken underfoot, weight enough to hold the ground
            mob.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,
                    SLOW_TICKS, 3, true, false), player);
            // On top of Slowness IV, airborne mobs lose 0.25 vertical speed each mark, which drags
            // them down.
            if (!mob.onGround())
                mob.setDeltaMovement(mob.getDeltaMovement().add(0, -0.25, 0));
            // sendParticles exists only on ServerLevel.
            if (!(player.level() instanceof ServerLevel level)) continue;
            BlockState ground = level.getBlockState(mob.blockPosition().below());
            // Air has no block to show, so it gives no particles. Otherwise three particles spread
            // over 40% of the mob's width.
            if (!ground.isAir())
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                        mob.getX(), mob.getY() + 0.05, mob.getZ(),
                        3, mob.getBbWidth() * 0.4, 0, mob.getBbWidth() * 0.4, 0.02);
        }
    }
}
