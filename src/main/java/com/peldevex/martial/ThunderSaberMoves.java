/*
 * Server-side bodies of the Thunder Saber techniques. perform sends each cast to its move. Each
 * move plays an Epic Fight animation, then queues its later steps with MartialCombat.later,
 * counted in ticks from the cast. Damage always goes through ThunderSaber.blow or thunderBlow, and
 * visuals go out through fx as payloads to the caster and to players tracking them. Static maps
 * keyed by player UUID hold the per-player state: the re-cast window, the held drum, the drum end
 * and block ticks, the flash charge and the last parry. tick does the upkeep on these, forget
 * drops them, and the three event handlers turn a held Heaven's Drum into a block against blows
 * from the front.
 */
package com.peldevex.martial;

import com.peldevex.combat.knockdown.KnockdownService;
import com.peldevex.integration.epicfight.EpicFightBridge;
import com.peldevex.integration.epicfight.MurimAnimations;
import com.peldevex.network.ThunderSaberPayloads;
import com.peldevex.qi.QiService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Thunder Saber technique bodies: Thunder Descends, Rolling Thunder, Heaven's Drum,
 * Severing Flash, the Nine Heavens' Wrath, the Heaven-Answering riposte, Thunder
 * Sovereign and the Nine Heavens finish. Every blow goes through {@link ThunderSaber}.
 */
public final class ThunderSaberMoves {

    /** Thunder Descends: the leap, its reach, and the stamp. */
    public static final double LEAP_REACH = 7.0;
    /**
     * Height in blocks that a grounded leap rises at mid-flight, reached at the fifth of the ten
     * steps; an airborne cast uses 0.6 instead.
     */
    public static final double LEAP_PEAK = 2.6;
    /**
     * Reach from the stamp point (1.1 blocks ahead of the landing), plus half the target's width,
     * within which the locked target still takes the full LEAP_SHARE blow.
     */
    public static final double LEAP_HIT = 2.6;
    /**
     * Radius of the landing wave around the stamp point; a spent Drum charge widens it to
     * WAVE_REACH_THUNDER.
     */
    public static final double WAVE_REACH = 3.0;
    public static final double WAVE_REACH_THUNDER = 4.5;
    /**
     * Ticks of wind-up before the first leap step; the steps then run at ticks 5 to 14, and the
     * impact comes at LEAP_START + LEAP_TICKS = 14.
     */
    public static final int LEAP_START = 4;
    public static final int LEAP_TICKS = 10;
    /**
     * Length in ticks of the evolved re-cast window, opened only when the stamp hits something.
     */
    public static final int RECAST_TICKS = 40;
    public static final float LEAP_SHARE = 1.4F;
    public static final float LEAP_WAVE_SHARE = 0.6F;
    /** Rolling Thunder: the spin, the turns, and the arcs. */
    public static final double ROLL_REACH = 3.6;
    /**
     * Total distance the spin advances along the look line, spread evenly over every tick of the
     * spin.
     */
    public static final double ROLL_ADVANCE = 3.0;
    /**
     * Reach of the first arc hop from the blade; each later hop reaches ARC_HOP from the previous
     * target.
     */
    public static final double ARC_REACH = 6.0;
    public static final double ARC_HOP = 5.0;
    /**
     * Ticks per turn: two turns make an 18-tick spin and three turns, when evolved, make 27.
     */
    public static final int TURN_TICKS = 9;
    public static final int ROLL_TURNS = 2;
    public static final int ROLL_TURNS_EVOLVED = 3;
    /**
     * Most bodies one arc chain can strike.
     */
    public static final int ARC_HOPS = 4;
    public static final float ROLL_SHARE = 0.7F;
    public static final float ARC_SHARE = 0.3F;
    /** Heaven's Drum: the discharge reach and its shares. */
    public static final double DRUM_REACH = 4.0;
    /**
     * Discharge share per blocked blow; with the DRUM_MAX_SHARE cap, five blocks reach the ceiling
     * (5 × 0.4 = 2.0).
     */
    public static final float DRUM_SHARE = 0.4F;
    public static final float DRUM_MAX_SHARE = 2.0F;
    /**
     * Used only to size the unshaken time after a discharge (6 + 6 = 12 ticks).
     */
    public static final int DRUM_PLANT_TICKS = 6;
    /** Severing Flash: the line, its width, and the speed of the wave. */
    public static final double FLASH_LENGTH = 12.0;
    /**
     * Sideways reach from the wave's segment, plus half a body's width, within which a body is
     * cut.
     */
    public static final double FLASH_WIDTH = 1.6;
    /**
     * Blocks the wave covers per tick, so a full 12-block wave lasts 8 ticks and a body 6 blocks
     * out is struck 4 ticks after the cut.
     */
    public static final double FLASH_SPEED = 1.5;
    /**
     * Delay in ticks from the cut animation to the wave; the wave takes the look direction at that
     * moment.
     */
    public static final int FLASH_CUT_TICK = 3;
    /**
     * A wave without Thunder strikes at most this many bodies, nearest first.
     */
    public static final int FLASH_STOPS_AFTER = 3;
    /**
     * Electrified bodies a single wave must contain to count one flash toward progress.
     */
    public static final int FLASH_GROUP = 3;
    public static final float FLASH_SHARE = 1.0F;
    /**
     * Added per unit of charge, so a full 30-tick charge gives 1.0 + 0.8 = 1.8 and a half charge
     * gives 1.4.
     */
    public static final float FLASH_CHARGED_SHARE = 0.8F;
    /** The Nine Heavens' Wrath: the call-down on the cursor. */
    public static final double WRATH_REACH = 14.0;
    /**
     * Radius of the call-down circle around the aim point; the slam column uses 0.4 more.
     */
    public static final double WRATH_RADIUS = 3.2;
    /**
     * Radius around each bolt's ground point within which bodies are struck.
     */
    public static final double BOLT_HIT = 1.3;
    /**
     * Height of the cloud above the ground point from which bolt visuals start.
     */
    public static final double CLOUD_HEIGHT = 12.0;
    /**
     * Tick of the first bolt after the cast.
     */
    public static final int WRATH_FIRST = 22;
    /**
     * Tick span shared out among the bolts, with a gap of at least 3 ticks between two bolts.
     */
    public static final int WRATH_SPAN = 30;
    /**
     * Base bolt count before spent Drum charges add one each.
     */
    public static final int WRATH_BOLTS = 6;
    public static final int STORM_SECONDS = 4;
    public static final float BOLT_SHARE = 0.4F;
    public static final float COLUMN_SHARE = 1.5F;
    /** The Heaven-Answering Cycle: riposte window and the parries that discover it. */
    public static final int ANSWERS_WINDOW = 10;
    /**
     * Parries needed to unlock Heaven-Answering.
     */
    public static final int ANSWERS_PARRIES = 30;
    public static final float ANSWERS_FACTOR = 1.3F;
    /**
     * Share of the bolt that lands on the answered attacker.
     */
    public static final float ANSWERS_BOLT_SHARE = 0.5F;
    /** Thunder Sovereign: the window, the strikes, and the final stamp. */
    public static final int SOVEREIGN_TICKS = 160;
    /**
     * Radius searched for the nearest enemy that takes the final bolt when the window ends.
     */
    public static final double SOVEREIGN_FINAL_REACH = 8.0;
    /**
     * Radius of the wave around the final bolt's point.
     */
    public static final double SOVEREIGN_FINAL_WAVE = 5.0;
    public static final float SOVEREIGN_STRIKE_SHARE = 0.4F;
    public static final float SOVEREIGN_FINAL_SHARE = 2.5F;
    public static final float SOVEREIGN_WAVE_SHARE = 1.0F;
    /** Nine Heavens — Thunder Falls: the bolt, then the saber that answers it. */
    public static final int FINISH_BOLT = 14;
    /**
     * Elapsed tick of the finish at which the strike effects play on the victim.
     */
    public static final int FINISH_HIT_TICK = 26;

    private ThunderSaberMoves() {}

    // ===================================================================== fx + targeting

    static void fx(ServerPlayer player, int kind, int target, List<Vec3> points, List<Integer> ids, int value) {
        // Without a connection nothing is sent at all, neither to the caster nor to the players
        // tracking them.
        if (player.connection == null) return;
        List<Vector3f> p = new ArrayList<>();
        // Points travel as Vector3f through ThunderSaber.vec, and the ids are copied into an
        // unmodifiable list before the payload is built.
        for (Vec3 v : points) p.add(ThunderSaber.vec(v));
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new ThunderSaberPayloads.Fx(kind, player.getId(), target, p, List.copyOf(ids), value));
    }

    /** The cursor-target act: nearest enemy under the look ray, else nearest in the look cone. */
    @Nullable
    static LivingEntity target(ServerPlayer player, double reach) {
        // Two passes over the enemies within reach. The first keeps the enemy whose box, inflated
        // by 0.5, the look ray meets closest to the eye. Only when the ray meets none does the
        // second pass fall back to the nearest enemy inside a horizontal look cone.
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 end = eye.add(look.scale(reach));
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(reach), en -> MartialCombat.isEnemy(en, player))) {
            Optional<Vec3> hit = e.getBoundingBox().inflate(0.5).clip(eye, end);
            if (hit.isPresent() && eye.distanceToSqr(hit.get()) < bestD) {
                bestD = eye.distanceToSqr(hit.get());
                best = e;
            }
        }
        // bestD is still Double.MAX_VALUE here when the ray pass found nothing, so reusing it for
        // the cone pass cannot carry a ray distance over.
        if (best != null) return best;
        Vec3 flat = flatLook(player);
        for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(reach), en -> MartialCombat.isEnemy(en, player))) {
            Vec3 to = e.position().subtract(player.position());
            double d = to.length();
            // The query box is a cube, so its corners lie beyond reach and are cut here. Bodies
            // within a block skip the cone test; others must lie within about 66 degrees of the
            // flat look (a dot product of at least 0.4).
            if (d > reach || (d > 1.0 && new Vec3(to.x, 0, to.z).normalize().dot(flat) < 0.4)) continue;
            if (d < bestD) {
                bestD = d;
                best = e;
            }
        }
        return best;
    }

    /**
     * The horizontal unit look direction. Looking straight up or down leaves no horizontal part,
     * so the yaw alone, at zero pitch, gives the direction instead.
     */
    static Vec3 flatLook(ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0, look.z);
        return flat.lengthSqr() < 1.0E-6 ? Vec3.directionFromRotation(0, player.getYRot()) : flat.normalize();
    }

    /**
     * Enemies inside an upright cylinder around at: horizontal distance up to reach plus half the
     * body's width, and 2.5 blocks up or down. With reach 3, a body 0.6 wide counts out to 3.3.
     */
    static List<LivingEntity> around(ServerPlayer player, Vec3 at, double reach) {
        return player.level().getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(reach, 2.5, reach),
                e -> MartialCombat.isEnemy(e, player)
                        && Math.hypot(e.getX() - at.x, e.getZ() - at.z) <= reach + e.getBbWidth() / 2);
    }

    /**
     * Finds a standing spot at p by scanning heights from 2 above to 4 below in half-block steps,
     * 13 tries. It returns the highest spot where the body fits and the space half a block below
     * collides, that is, where the body fits on solid ground. It returns null when no height
     * qualifies.
     */
    @Nullable
    static Vec3 standAt(ServerPlayer player, Vec3 p) {
        ServerLevel level = player.serverLevel();
        AABB body = player.getBoundingBox();
        Vec3 here = player.position();
        for (double dy = 2; dy >= -4; dy -= 0.5) {
            Vec3 q = p.add(0, dy, 0);
            if (level.noCollision(player, body.move(q.subtract(here)))
                    && !level.noCollision(player, body.move(q.subtract(here).add(0, -0.5, 0)))) return q;
        }
        return null;
    }

    // ===================================================================== the cast

    /** Fire the move. True: performed. */
    static boolean perform(ServerPlayer player, PlayerPatch<?> patch, MartialArts.Technique technique) {
        // The evolved flag is looked up once per cast and handed to the moves that have an evolved
        // form. Techniques not listed, such as Heaven's Drum, which begins through startDrum,
        // return false.
        boolean evolved = MartialService.data(player).evolved(ThunderSaber.art(), technique.id());
        if (technique == MartialArts.THUNDER_DESCENDS) return descend(player, patch, evolved);
        if (technique == MartialArts.ROLLING_THUNDER) return rolling(player, patch, evolved);
        if (technique == MartialArts.SEVERING_FLASH) return flash(player, patch);
        if (technique == MartialArts.NINE_HEAVENS_WRATH) return wrath(player, patch, evolved);
        if (technique == MartialArts.THUNDER_SOVEREIGN) return sovereign(player, patch);
        return false;
    }

    // ===================================================================== Thunder Descends

    /** Until when the evolved stamp may be re-cast, per player. */
    private static final Map<UUID, Long> RECAST = new HashMap<>();

    /** True while the evolved stamp's re-cast window is open for this player. */
    static boolean recastOpen(ServerPlayer player) {
        // The window is inclusive, so the tick stored as its end still counts as open.
        Long until = RECAST.get(player.getUUID());
        return until != null && player.level().getGameTime() <= until;
    }

    /**
     * Uses up the window, so one successful evolved stamp allows a single re-cast.
     */
    static void takeRecast(ServerPlayer player) {
        RECAST.remove(player.getUUID());
    }

    static boolean descend(ServerPlayer player, PlayerPatch<?> patch, boolean evolved) {
        ServerLevel level = player.serverLevel();
        // The charge is spent at cast time, whether or not a target is found.
        boolean thunder = ThunderSaber.spendDrum(player);    // a stored Drum charge makes it a thunder leap
        LivingEntity t = target(player, LEAP_REACH);
        Vec3 start = player.position();
        Vec3 dir = flatLook(player);
        // With no target the leap aims 4.9 blocks straight ahead along the flat look.
        double length = LEAP_REACH * 0.7;
        if (t != null) {
            Vec3 to = t.position().subtract(start).multiply(1, 0, 1);
            if (to.lengthSqr() > 1.0E-4) dir = to.normalize();
            // The leap stops 1.3 blocks short of the target, clamped to 0..7. A target 5 blocks
            // away gives a 3.7-block leap.
            length = Mth.clamp(to.length() - 1.3, 0, LEAP_REACH);
        }
        Vec3 land = null;
        // Tries landing points back toward the start in half-block steps until standAt finds one.
        // Each landing may sit up to 2 blocks higher or 4 lower than the ray point.
        for (double d = length; d >= 0 && land == null; d -= 0.5) land = standAt(player, start.add(dir.scale(d)));
        // When no spot along the line works, the player comes down in place.
        if (land == null) land = start;
        Vec3 from = start;
        // Unchanging copies of the start and landing points, so the scheduled steps below can
        // capture them.
        Vec3 to = land;
        boolean air = !player.onGround();
        double peak = air ? 0.6 : LEAP_PEAK;     // airborne, the arc flattens
        patch.playAnimationSynchronized(MurimAnimations.TS_DESCENDS, 0);
        ThunderSaber.unshakenFor(player, 28);
        MartialCombat.noFallFor(player, 80);
        fx(player, 3, -1, List.of(from, to), List.of(thunder ? 1 : 0), LEAP_TICKS);

        // Turns the flat direction into a yaw: atan2 in radians times 180/π gives degrees, and the
        // minus 90 shifts it to the entity yaw, so the body faces along the leap.
        float yaw = (float) (Mth.atan2(dir.z, dir.x) * 57.2957763671875) - 90;
        for (int k = 1; k <= LEAP_TICKS; k++) {
            int n = k;
            // Step k runs at tick LEAP_START + k and places the body on an absolute point of the
            // arc. A step that never runs leaves no error for the others.
            MartialCombat.later(player, LEAP_START + k, () -> {
                if (!player.isAlive()) return;
                double s = n / (double) LEAP_TICKS;
                double e = s * s * (3 - 2 * s);   // smoothstep: the body accelerates, then arrives
                // The vertical lift is sin(sπ) × peak, zero at both ends. At k = 5, s is 0.5, so
                // the body stands halfway along the line at the full peak height.
                Vec3 p = from.lerp(to, e).add(0, Math.sin(s * Math.PI) * peak, 0);
                player.teleportTo(level, p.x, p.y, p.z, yaw, player.getXRot());
                // Zeroing the velocity after each teleport keeps gravity and momentum from moving
                // the body between steps.
                player.setDeltaMovement(Vec3.ZERO);
                player.hurtMarked = true;   // push the new position to the client
            });
        }
        // with stored Thunder, a bolt falls on the landing spot in the last beats of the leap
        if (thunder) {
            // Runs at tick 12, two ticks before the impact: a bolt visual from 22 blocks above the
            // landing spot, with a thunder sound.
            MartialCombat.later(player, LEAP_START + LEAP_TICKS - 2, () -> {
                fx(player, 0, -1, List.of(to.add(0.4, 22, -0.3), to), List.of(), 16);
                level.playSound(null, BlockPos.containing(to), SoundEvents.LIGHTNING_BOLT_IMPACT,
                        SoundSource.PLAYERS, 1.0F, 1.2F);
            });
        }
        player.serverLevel().playSound(null, player.blockPosition(),
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0F, 0.6F);
        // The impact is queued for tick 14, the same tick as the last leap step.
        MartialCombat.later(player, LEAP_START + LEAP_TICKS, () ->
                descendImpact(player, t, to, thunder, evolved));
        return true;
    }

    private static void descendImpact(ServerPlayer player, @Nullable LivingEntity t, Vec3 at,
                                      boolean thunder, boolean evolved) {
        // A player who died during the leap deals no impact, and no re-cast window opens.
        if (!player.isAlive()) return;
        ServerLevel level = player.serverLevel();
        double reach = thunder ? WAVE_REACH_THUNDER : WAVE_REACH;
        // The stamp lands 1.1 blocks ahead of the landing, along the look direction at impact
        // time.
        Vec3 front = at.add(flatLook(player).scale(1.1));
        boolean struck = false;
        if (t != null && t.isAlive()
                && t.position().distanceTo(front) <= LEAP_HIT + t.getBbWidth() / 2) {
            // the blade catches the target, even if they stepped since lock-on
            struck = thunder ? ThunderSaber.thunderBlow(player, t, LEAP_SHARE)
                    : ThunderSaber.blow(player, t, LEAP_SHARE);
        }
        // The wave skips the locked target whether or not the catch above struck it, so that
        // target never takes a second blow.
        for (LivingEntity e : around(player, front, reach)) {
            if (e == t) continue;
            boolean hit = thunder ? ThunderSaber.thunderBlow(player, e, LEAP_WAVE_SHARE)
                    : ThunderSaber.blow(player, e, LEAP_WAVE_SHARE);
            if (hit) {
                ThunderSaber.push(e, front, 0.9, 0.35);
                struck = true;
            }
        }
        // The value sent is ten times the reach, 30 or 45, so the client can size the ring.
        fx(player, 1, -1, List.of(front), List.of(thunder ? 1 : 0), (int) (reach * 10));
        level.playSound(null, BlockPos.containing(front), SoundEvents.ANVIL_LAND,
                SoundSource.PLAYERS, 0.7F, 0.5F);
        level.playSound(null, BlockPos.containing(front), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 0.5F, 1.4F);
        // Mastery and the evolved re-cast window both need at least one blow that landed.
        if (struck) {
            MartialProgress.addMastery(player, ThunderSaber.art(), MartialArts.THUNDER_DESCENDS.id(), 1);
            if (evolved) RECAST.put(player.getUUID(), level.getGameTime() + RECAST_TICKS);
        }
    }

    // ===================================================================== Rolling Thunder

    /** A spinning advance along the look line; every turn of the spin is a blow and a pull. */
    static boolean rolling(ServerPlayer player, PlayerPatch<?> patch, boolean evolved) {
        // The spin runs one advance step per tick and one strike per turn, all queued at the cast.
        // Each turn hits from wherever the body stands at that moment.
        ServerLevel level = player.serverLevel();
        boolean thunder = ThunderSaber.spendDrum(player);    // a stored Drum charge adds the arcs
        int turns = evolved ? ROLL_TURNS_EVOLVED : ROLL_TURNS;
        // Two turns give 18 ticks; evolved, three turns give 27.
        int ticks = turns * TURN_TICKS;
        patch.playAnimationSynchronized(evolved ? MurimAnimations.TS_ROLLING_LONG
                : MurimAnimations.TS_ROLLING, 0);
        // Unshaken for the whole spin plus 8 ticks.
        ThunderSaber.unshakenFor(player, ticks + 8);
        Vec3 dir = flatLook(player);
        Vec3 start = player.position();
        // advance a little along the look line each tick
        for (int k = 1; k <= ticks; k++) {
            int n = k;
            MartialCombat.later(player, k, () -> {
                if (!player.isAlive()) return;
                Vec3 p = start.add(dir.scale(ROLL_ADVANCE * n / ticks));
                Vec3 stand = standAt(player, p);
                // A step is skipped when no standing spot exists or it would lift or drop the body
                // more than 1.1 blocks; the body then waits there for a later step to succeed.
                if (stand == null || Math.abs(stand.y - player.getY()) > 1.1) return;
                player.teleportTo(level, stand.x, stand.y, stand.z, player.getYRot(), player.getXRot());
                player.setDeltaMovement(Vec3.ZERO);
                player.hurtMarked = true;
            });
        }
        fx(player, 4, -1, List.of(), List.of(thunder ? 1 : 0), ticks);

        // The turns fire at ticks 9, 18 and, evolved, 27, on the same ticks as advance steps.
        for (int i = 1; i <= turns; i++) {
            MartialCombat.later(player, i * TURN_TICKS, () -> {
                if (!player.isAlive()) return;
                Vec3 c = player.position();
                boolean any = false;
                for (LivingEntity e : around(player, c, ROLL_REACH)) {
                    if (ThunderSaber.blow(player, e, ROLL_SHARE)) {
                        any = true;
                        ThunderSaber.push(e, c, -0.35, 0.1);    // the whirl pulls them inward
                    }
                }
                // With a spent Drum charge, every turn also casts an arc chain from 1.2 blocks
                // above the body. A chain that strikes anything counts toward mastery even when no
                // saber blow landed.
                if (thunder) any |= arcs(player, c.add(0, 1.2, 0));
                level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                        SoundSource.PLAYERS, 1.1F, 0.7F);
                if (any) MartialProgress.addMastery(player, ThunderSaber.art(),
                        MartialArts.ROLLING_THUNDER.id(), 1);
            });
        }
        return true;
    }

    /**
     * The arcs: one bolt from the spinning blade, hopping to the nearest unstruck enemy in
     * range. An electrified target counts at half its distance, so the arc prefers it.
     * Returns whether anything was struck.
     */
    static boolean arcs(ServerPlayer player, Vec3 from) {
        // Each hop picks the nearest unstruck enemy in reach of the last point, so the chain walks
        // from body to body. The first hop reaches 6 blocks from the blade; later hops reach 5
        // from the last target.
        List<Vec3> chain = new ArrayList<>(List.of(from));
        Set<LivingEntity> hit = new HashSet<>();
        Vec3 at = from;
        double reach = ARC_REACH;
        for (int k = 0; k < ARC_HOPS; k++) {
            LivingEntity next = null;
            double best = Double.MAX_VALUE;
            for (LivingEntity e : around(player, at, reach)) {
                // The hit set keeps the chain from returning to a body it already struck.
                if (hit.contains(e)) continue;
                double d = e.getBoundingBox().getCenter().distanceTo(at)
                        * (ThunderSaber.electrified(e) ? 0.5 : 1.0);   // an electrified target draws the bolt
                if (d < best) {
                    best = d;
                    next = e;
                }
            }
            if (next == null) break;
            hit.add(next);
            Vec3 c = next.getBoundingBox().getCenter();
            chain.add(c);
            // The thunderBlow result is not checked, so every chosen body stays a link of the
            // chain.
            ThunderSaber.thunderBlow(player, next, ARC_SHARE);
            at = c;
            reach = ARC_HOP;
        }
        // With no hop, only the start point is in the chain: no visual, no sound, false.
        if (chain.size() < 2) return false;
        fx(player, 2, -1, chain, List.of(), 0);
        player.serverLevel().playSound(null, BlockPos.containing(from), SoundEvents.TRIDENT_THUNDER.value(),
                SoundSource.PLAYERS, 0.5F, 1.6F);
        return true;
    }

    // ===================================================================== Heaven's Drum

    /** A held Heaven's Drum: when it began and how many blows it blocked. */
    private static final class Drum {
        final long start;
        int blocked;
        Drum(long start) { this.start = start; }
    }

    /**
     * One entry per player while the drum is held; its presence is what drumming tests.
     */
    private static final Map<UUID, Drum> DRUMMING = new HashMap<>();
    private static final Map<UUID, Long> DRUM_ENDED = new HashMap<>();   // the tick the drum last ended
    /** Last tick a blow was blocked; knockback is cancelled for a tick after it. */
    private static final Map<UUID, Long> DRUM_BLOCKED = new HashMap<>();
    /**
     * Fixed modifier id, so the slow can be checked for and removed by id.
     */
    private static final ResourceLocation DRUM_SLOW =
            ResourceLocation.fromNamespaceAndPath("peldevex", "heavens_drum_slow");

    public static boolean drumming(ServerPlayer player) {
        return DRUMMING.containsKey(player.getUUID());
    }

    /** True for a second after the drum ended. */
    static boolean drumJustEnded(ServerPlayer player) {
        // Inclusive 20 ticks after the drum ended.
        Long at = DRUM_ENDED.get(player.getUUID());
        return at != null && player.level().getGameTime() - at <= 20;
    }

    static boolean startDrum(ServerPlayer player) {
        PlayerPatch<?> patch = EpicFightBridge.patch(player);
        // Refuses when there is no Epic Fight patch, the drum is already held, the plant animation
        // is not loaded, or no saber is in hand.
        if (patch == null || drumming(player) || MurimAnimations.TS_DRUM_PLANT == null
                || !ThunderSaber.holdsSaber(player)) return false;
        patch.playAnimationSynchronized(MurimAnimations.TS_DRUM_PLANT, 0);
        DRUMMING.put(player.getUUID(), new Drum(player.level().getGameTime()));
        // the planted stance nearly stops movement
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        // The hasModifier check keeps a second copy of the slow from being added.
        if (speed != null && !speed.hasModifier(DRUM_SLOW)) {
            // ADD_MULTIPLIED_TOTAL at -0.9 scales the final speed by 0.1, leaving a tenth of
            // normal movement.
            speed.addTransientModifier(new AttributeModifier(DRUM_SLOW, -0.9,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        fx(player, 5, -1, List.of(), List.of(), 60);
        player.serverLevel().playSound(null, player.blockPosition(),
                SoundEvents.ANVIL_PLACE, SoundSource.PLAYERS, 0.6F, 0.6F);
        return true;
    }

    /**
     * Release the drum. With a strike it discharges for 0.4 × max(1, blows blocked),
     * capped at {@link #DRUM_MAX_SHARE}; without one it ends with no discharge.
     */
    static void endDrum(ServerPlayer player, boolean strike) {
        // Removing the drum first makes a second call return early, so the cooldown and the
        // discharge happen once per drum.
        Drum d = DRUMMING.remove(player.getUUID());
        if (d == null) return;
        DRUM_ENDED.put(player.getUUID(), player.level().getGameTime());
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        // The slow and the cooldown apply whether or not the drum discharges.
        if (speed != null) speed.removeModifier(DRUM_SLOW);
        MartialService.startCooldown(player, MartialArts.HEAVENS_DRUM);
        if (!strike || !player.isAlive()) {
            fx(player, 7, -1, List.of(player.position()), List.of(0), 0);
            return;
        }
        // A Drum charge is spent only on a discharge, never on a plain release.
        boolean thunder = ThunderSaber.spendDrum(player);
        PlayerPatch<?> patch = EpicFightBridge.patch(player);
        if (patch != null && MurimAnimations.TS_DRUM_STRIKE != null) {
            patch.playAnimationSynchronized(MurimAnimations.TS_DRUM_STRIKE, 0);
        }
        ThunderSaber.unshakenFor(player, DRUM_PLANT_TICKS + 6);
        // blocked 0 still gives 0.4 through the max(1, …); 3 blocks give 1.2; 5 or more hit the
        // 2.0 cap.
        float share = Math.min(DRUM_MAX_SHARE, DRUM_SHARE * Math.max(1, d.blocked));
        Vec3 c = player.position();
        boolean any = false;
        for (LivingEntity e : around(player, c, DRUM_REACH)) {
            boolean hit = thunder ? ThunderSaber.thunderBlow(player, e, share)
                    : ThunderSaber.blow(player, e, share);
            if (hit) {
                ThunderSaber.push(e, c, 0.8, 0.3);
                any = true;
            }
        }
        fx(player, 7, -1, List.of(c), List.of(thunder ? 1 : 0), (int) (DRUM_REACH * 10));
        ServerLevel level = player.serverLevel();
        level.playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_BASEDRUM.value(),
                SoundSource.PLAYERS, 2.0F, 0.5F);
        level.playSound(null, player.blockPosition(), SoundEvents.LIGHTNING_BOLT_IMPACT,
                SoundSource.PLAYERS, thunder ? 1.2F : 0.5F, 1.4F);
        // Mastery needs a landed blow or at least one blocked blow.
        if (any || d.blocked > 0) MartialProgress.addMastery(player, ThunderSaber.art(),
                MartialArts.HEAVENS_DRUM.id(), 1);
    }

    /** Drain the hold's Qi; end at the hold limit, at empty, or when the stance is broken. */
    private static void drumTick(ServerPlayer player) {
        Drum d = DRUMMING.get(player.getUUID());
        if (d == null) return;
        // Ticks since the plant. At zero nothing is drained, so the plant tick itself is free.
        long held = player.level().getGameTime() - d.start;
        // 0.25 Qi a tick costs 15 Qi over the full 60-tick hold.
        double perTick = 0.25;
        boolean qiOut = QiService.getQi(player) < perTick;
        if (!qiOut && held > 0) QiService.removeQi(player, perTick);
        // The hold ends at 60 ticks, when Qi runs short, when the saber leaves the hand, on death,
        // or when KnockdownService reports the player hindered.
        if (held >= PATIENCE_TICKS || qiOut || !ThunderSaber.holdsSaber(player)
                || !player.isAlive() || KnockdownService.isHindered(player)) {
            // Any end while alive discharges as a strike, whatever its cause. Only death gives the
            // silent release.
            endDrum(player, player.isAlive());
        }
    }

    /** Hold limit: three seconds. */
    private static final int PATIENCE_TICKS = 60;

    /** A blow from the front while drumming is cancelled and counted as blocked. */
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !drumming(player)) return;
        // With no known origin for the damage, or an origin outside the front, the blow goes
        // through untouched.
        Vec3 from = TravellerStaff.origin(event.getSource(), player);
        if (from == null || !TravellerStaff.inFront(player, from)) return;   // the drum is a front stance
        event.setCanceled(true);
        drumBlocked(player, from);
    }

    /** No knockback while drumming, nor in the tick after a blocked blow. */
    public static void onKnockBack(LivingKnockBackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Long at = DRUM_BLOCKED.get(player.getUUID());
        // The one-tick grace after a block also covers knockback that arrives on the tick after
        // the blow was cancelled.
        if (drumming(player) || (at != null && player.level().getGameTime() - at <= 1)) {
            event.setCanceled(true);
        }
    }

    /** Projectiles from the front are blocked the same way and discarded. */
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        // Only entity hits on a drumming server player are considered; block hits and other
        // targets pass.
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)
                || !(hit.getEntity() instanceof ServerPlayer player) || !drumming(player)) return;
        Projectile p = event.getProjectile();
        // The player's own projectiles are never blocked.
        if (p.getOwner() == player) return;
        // The origin is set one block back along the flight path, so the front test looks at where
        // the projectile came from. A projectile at rest uses its own position.
        Vec3 from = p.getDeltaMovement().lengthSqr() > 1.0E-6
                ? p.position().subtract(p.getDeltaMovement().normalize()) : p.position();
        if (!TravellerStaff.inFront(player, from)) return;
        event.setCanceled(true);
        // Cancelling the impact alone would leave the projectile in the world; discarding removes
        // it.
        p.discard();
        drumBlocked(player, from);
    }

    /**
     * Shared by blocked blows and blocked projectiles. It does nothing once the drum is gone.
     */
    private static void drumBlocked(ServerPlayer player, Vec3 from) {
        Drum d = DRUMMING.get(player.getUUID());
        if (d == null) return;
        d.blocked++;
        // Stores the block tick that onKnockBack reads for its one-tick grace.
        DRUM_BLOCKED.put(player.getUUID(), player.level().getGameTime());
        // ThunderSaber.beat is called with 1 for each block; answered calls it with 3.
        ThunderSaber.beat(player, 1);
        MartialProgress.count(player, "drum_answers.blocks", 1);
        fx(player, 6, -1, List.of(from), List.of(), d.blocked);
        // each blocked blow raises the drum's pitch
        player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_BASEDRUM.value(),
                SoundSource.PLAYERS, 1.4F, 0.6F + 0.05F * d.blocked);
    }

    // ===================================================================== Severing Flash

    /** The tick each player began charging the Flash. */
    private static final Map<UUID, Long> CHARGES = new HashMap<>();

    /**
     * True from aimFlash until flash uses the charge or tick lets it lapse.
     */
    public static boolean charging(ServerPlayer player) {
        return CHARGES.containsKey(player.getUUID());
    }

    static boolean aimFlash(ServerPlayer player) {
        PlayerPatch<?> patch = EpicFightBridge.patch(player);
        // Refuses when there is no patch, a charge is already held, the charge animation is not
        // loaded, or no saber is in hand.
        if (patch == null || charging(player) || MurimAnimations.TS_FLASH_CHARGE == null
                || !ThunderSaber.holdsSaber(player)) return false;
        patch.playAnimationSynchronized(MurimAnimations.TS_FLASH_CHARGE, 0);
        CHARGES.put(player.getUUID(), player.level().getGameTime());
        // Unshaken for 42 ticks while the charge builds.
        ThunderSaber.unshakenFor(player, 42);
        // Sent with 30, the number of ticks a full charge takes.
        fx(player, 8, -1, List.of(), List.of(), 30);
        player.serverLevel().playSound(null, player.blockPosition(),
                SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.6F, 1.8F);
        return true;
    }

    static boolean flash(ServerPlayer player, PlayerPatch<?> patch) {
        // Removing the charge here means a released flash cannot be released twice from one aim.
        Long since = CHARGES.remove(player.getUUID());
        // Charge is ticks held over 30, clamped to 0..1: 15 ticks give 0.5, and a cast with no aim
        // gives 0.
        float charge = since == null ? 0
                : Mth.clamp((player.level().getGameTime() - since) / 30.0F, 0, 1);
        boolean thunder = ThunderSaber.spendDrum(player);   // a stored Drum charge makes it a thunder wave
        patch.playAnimationSynchronized(MurimAnimations.TS_FLASH_CUT, 0);
        ThunderSaber.unshakenFor(player, 12);
        fx(player, 8, -1, List.of(), List.of(), 0);   // the charge gathers into a stroke
        // The wave runs 3 ticks later, with the charge and the Thunder flag fixed now.
        MartialCombat.later(player, FLASH_CUT_TICK, () -> wave(player, charge, thunder));
        player.serverLevel().playSound(null, player.blockPosition(),
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.2F, 0.5F);
        return true;
    }

    /** The wave rides the look line out to range — or to the first wall, unless it wears Thunder. */
    private static void wave(ServerPlayer player, float charge, boolean thunder) {
        if (!player.isAlive()) return;
        ServerLevel level = player.serverLevel();
        Vec3 dir = flatLook(player);
        // The wave starts 1 block above the feet and 0.8 ahead, along the flat look.
        Vec3 start = player.position().add(0, 1.0, 0).add(dir.scale(0.8));
        Vec3 end = start.add(dir.scale(FLASH_LENGTH));
        // Only a wave without Thunder stops at the first block collider; a thunder wave passes
        // through to full length.
        if (!thunder) {
            BlockHitResult hit = level.clip(new ClipContext(start, end,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            if (hit.getType() != HitResult.Type.MISS) end = hit.getLocation();
        }
        // A broad box query around the segment, narrowed below by true distance from each body's
        // centre to the segment.
        List<LivingEntity> bodies = new ArrayList<>(level.getEntitiesOfClass(LivingEntity.class,
                new AABB(start, end).inflate(FLASH_WIDTH, 1.5, FLASH_WIDTH),
                e -> MartialCombat.isEnemy(e, player)));
        Vec3 s = start;
        Vec3 en = end;
        bodies.removeIf(e -> SevenStarsSword.distanceToSegment(
                e.getBoundingBox().getCenter(), s, en) > FLASH_WIDTH + e.getBbWidth() / 2);
        // Nearest to the start first, so the cap keeps the closest bodies and the hit ticks rise
        // along the line.
        bodies.sort(Comparator.comparingDouble(e -> e.position().distanceToSqr(s)));
        // the cap: without Thunder the wave stops at its third body
        if (!thunder && bodies.size() > FLASH_STOPS_AFTER) {
            bodies = new ArrayList<>(bodies.subList(0, FLASH_STOPS_AFTER));
            Vec3 last = bodies.get(FLASH_STOPS_AFTER - 1).position();
            // The wave's end is pulled back to 0.8 blocks past the third body, in flat distance,
            // never beyond FLASH_LENGTH, so the visual stops where the cut does.
            end = start.add(dir.scale(Math.min(FLASH_LENGTH, last.subtract(start).multiply(1, 0, 1).length() + 0.8)));
        }
        float share = FLASH_SHARE + FLASH_CHARGED_SHARE * charge;
        // Visual length in ticks, at least 1: a full 12-block wave gives 8.
        int ticks = Math.max(1, (int) Math.ceil(start.distanceTo(end) / FLASH_SPEED));
        // The first id is the Thunder flag (1 or 0); the ids of the struck bodies follow in hit
        // order.
        List<Integer> ids = new ArrayList<>(List.of(thunder ? 1 : 0));
        int shocked = 0;
        for (LivingEntity e : bodies) {
            ids.add(e.getId());
            if (ThunderSaber.electrified(e)) shocked++;   // counted before the blow lands
            // Each blow waits its own distance over FLASH_SPEED, rounded: a body 6 blocks out is
            // struck 4 ticks after the wave leaves.
            int at = (int) Math.round(e.position().distanceTo(start) / FLASH_SPEED);
            MartialCombat.later(player, at, () -> {
                // A body that died before the wave reached it is skipped.
                if (!e.isAlive()) return;
                if (thunder) ThunderSaber.thunderBlow(player, e, share);
                else ThunderSaber.blow(player, e, share);
            });
        }
        // Progress and mastery count the bodies in the path when the wave is cast, before any blow
        // has landed.
        if (shocked >= FLASH_GROUP) MartialProgress.count(player, "call_down_sky.flashes", 1);
        if (!bodies.isEmpty()) MartialProgress.addMastery(player, ThunderSaber.art(),
                MartialArts.SEVERING_FLASH.id(), 1);
        fx(player, 9, -1, List.of(start, end), ids, ticks);
        level.playSound(null, player.blockPosition(), thunder ? SoundEvents.TRIDENT_THUNDER.value()
                : SoundEvents.TRIDENT_RIPTIDE_1.value(), SoundSource.PLAYERS, 1.0F, 1.2F);
    }

    // ===================================================================== Nine Heavens — Wrath

    /** The call-down point: where the look ray meets a block, clamped to reach and ground. */
    public static Vec3 aim(ServerPlayer player) {
        // The look ray reaches 18 blocks. A miss falls back to a point 8.4 blocks ahead at the
        // player's feet.
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(18));
        BlockHitResult hit = player.level().clip(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 at = hit.getType() == HitResult.Type.MISS
                ? player.position().add(flatLook(player).scale(WRATH_REACH * 0.6))
                : hit.getLocation();
        Vec3 flat = at.subtract(player.position()).multiply(1, 0, 1);
        // Points beyond 14 flat blocks are pulled back onto that circle.
        if (flat.length() > WRATH_REACH) at = player.position().add(flat.normalize().scale(WRATH_REACH));
        int top = player.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mth.floor(at.x), Mth.floor(at.z));
        // The height is kept no lower than 6 below the player and no higher than the top
        // motion-blocking, non-leaf block there. A ray hitting a cliff face far below thus rises
        // to at least player y − 6.
        double y = Math.min(top, Math.max(player.getY() - 6, at.y));
        return new Vec3(at.x, y, at.z);
    }

    /**
     * Everything is queued at the cast from fixed offsets: the bolts, the bolt onto the saber, the
     * slam, then the storm if evolved. The centre is fixed once, at the cast.
     */
    static boolean wrath(ServerPlayer player, PlayerPatch<?> patch, boolean evolved) {
        ServerLevel level = player.serverLevel();
        patch.playAnimationSynchronized(MurimAnimations.TS_WRATH, 0);
        Vec3 centre = aim(player);
        // All stored Drum charges are spent at once, each adding a bolt.
        int spent = ThunderSaber.spendAllDrums(player);   // each spent Drum adds a bolt
        int bolts = WRATH_BOLTS + spent;
        // Six bolts give a gap of 5 (30 / 6). Eight give 3. Twelve would give 2, raised to the
        // floor of 3.
        int gap = Math.max(3, WRATH_SPAN / bolts);
        // With 6 bolts: toSaber = 22 + 30 + 4 = 56, the slam at 62, and the length 76, or 156 with
        // the storm.
        int toSaber = WRATH_FIRST + bolts * gap + 4;
        int slam = toSaber + 6;
        int storm = evolved ? 80 : 0;   // evolved: a lingering storm after the slam
        int length = slam + 14 + storm;
        ThunderSaber.unshakenFor(player, slam + 10);
        // An airborne caster hangs until slam + 8, and fall damage is suppressed until slam + 60.
        // A grounded caster is left alone.
        if (!player.onGround()) {
            // airborne, the caster hangs in place until after the slam
            player.setNoGravity(true);
            player.setDeltaMovement(Vec3.ZERO);
            player.hurtMarked = true;
            MartialCombat.later(player, slam + 8, () -> player.setNoGravity(false));
            MartialCombat.noFallFor(player, slam + 60);
        }
        // The value list carries the total length and the bolt count, so the client can time its
        // cloud.
        fx(player, 10, -1, List.of(centre), List.of(length, bolts), 32);
        level.playSound(null, BlockPos.containing(centre), SoundEvents.BEACON_ACTIVATE,
                SoundSource.PLAYERS, 1.0F, 0.6F);

        RandomSource random = player.getRandom();
        for (int k = 0; k < bolts; k++) {
            int n = k;
            // Bolt k falls at WRATH_FIRST + k × gap.
            MartialCombat.later(player, WRATH_FIRST + k * gap, () -> {
                List<LivingEntity> inside = around(player, centre, WRATH_RADIUS);
                // Electrified bodies sort first. With n % size the bolts go down the list,
                // starting at the electrified ones, and wrap around.
                inside.sort(Comparator.comparingInt(e -> ThunderSaber.electrified(e) ? 0 : 1));
                // four in five bolts aim at a body in the circle, electrified ones first
                Vec3 at;
                if (!inside.isEmpty() && random.nextFloat() < 0.8F) {
                    at = inside.get(n % inside.size()).position();
                } else {
                    double a = random.nextDouble() * Math.PI * 2;
                    // The square root on the radius spreads the random points evenly over the
                    // circle's area rather than bunching them at the centre.
                    double r = Math.sqrt(random.nextDouble()) * WRATH_RADIUS;
                    at = centre.add(Math.cos(a) * r, 0, Math.sin(a) * r);
                }
                bolt(player, at, BOLT_SHARE, true);
            });
        }
        // At toSaber a bolt visual runs from the cloud to 3.2 blocks above the caster, the raised
        // blade.
        MartialCombat.later(player, toSaber, () -> {
            Vec3 saber = player.position().add(0, 3.2, 0);
            fx(player, 0, -1, List.of(centre.add(0, CLOUD_HEIGHT, 0), saber), List.of(), 14);
            level.playSound(null, player.blockPosition(), SoundEvents.LIGHTNING_BOLT_IMPACT,
                    SoundSource.PLAYERS, 1.2F, 1.0F);
        });
        // The slam strikes the circle 0.4 wider than the bolt radius and pushes the bodies out
        // from the centre.
        MartialCombat.later(player, slam, () -> {
            if (!player.isAlive()) return;
            boolean any = false;
            for (LivingEntity e : around(player, centre, WRATH_RADIUS + 0.4)) {
                if (ThunderSaber.thunderBlow(player, e, COLUMN_SHARE)) {
                    ThunderSaber.push(e, centre, 0.4, 0.9);
                    any = true;
                }
            }
            fx(player, 11, -1, List.of(centre), List.of(), 32);
            level.playSound(null, BlockPos.containing(centre), SoundEvents.LIGHTNING_BOLT_THUNDER,
                    SoundSource.PLAYERS, 2.0F, 0.8F);
            level.playSound(null, BlockPos.containing(centre), SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.PLAYERS, 0.8F, 1.0F);
            if (any) MartialProgress.addMastery(player, ThunderSaber.art(),
                    MartialArts.NINE_HEAVENS_WRATH.id(), 1);
        });
        // the storm: one bolt a second on an electrified body near the centre
        for (int s = 1; s <= storm / 20; s++) {
            MartialCombat.later(player, slam + s * 20, () -> {
                // Only electrified bodies within the radius plus one can draw a storm bolt; with
                // none, that second passes without a bolt.
                List<LivingEntity> shocked = around(player, centre, WRATH_RADIUS + 1);
                shocked.removeIf(e -> !ThunderSaber.electrified(e));
                if (!shocked.isEmpty()) bolt(player, shocked.get(
                        random.nextInt(shocked.size())).position(), BOLT_SHARE, true);
            });
        }
        return true;
    }

    /** One bolt: sky to ground, striking everyone at the point. */
    static void bolt(ServerPlayer player, Vec3 at, float share, boolean electrify) {
        ServerLevel level = player.serverLevel();
        RandomSource random = player.getRandom();
        // The sky end is shifted up to 1.5 blocks each way, so bolts do not fall in a perfectly
        // straight line.
        Vec3 sky = at.add(-1.5 + random.nextDouble() * 3, CLOUD_HEIGHT, -1.5 + random.nextDouble() * 3);
        fx(player, 0, -1, List.of(sky, at), List.of(), 10);
        int hits = 0;
        for (LivingEntity e : around(player, at, BOLT_HIT)) {
            boolean hit = electrify ? ThunderSaber.thunderBlow(player, e, share)
                    : ThunderSaber.blow(player, e, share);
            if (hit) hits++;
        }
        // Every landed hit counts toward "sovereign.bolts", from whichever move called the bolt.
        if (hits > 0) MartialProgress.count(player, "sovereign.bolts", hits);
        level.playSound(null, BlockPos.containing(at), SoundEvents.LIGHTNING_BOLT_IMPACT,
                SoundSource.PLAYERS, 0.9F, 1.1F + random.nextFloat() * 0.3F);
    }

    // ===================================================================== Heaven-Answering

    /** A parry taken: who, and when — the riposte window is a half-second. */
    private record Parry(UUID attacker, long tick) {}
    /**
     * One parry per player; a newer parry replaces the older one, attacker included.
     */
    private static final Map<UUID, Parry> PARRIES = new HashMap<>();

    /**
     * A swing met the blade: staged for the riposte and counted. Thirty parries
     * discover the art, unless it is already known.
     */
    static void parried(ServerPlayer player, Entity attacker) {
        // The parry is staged before the known-art check, so once the art is known every parry can
        // be answered.
        PARRIES.put(player.getUUID(), new Parry(attacker.getUUID(), player.level().getGameTime()));
        MartialData data = MartialService.data(player);
        // Once the art is known, parries are no longer counted.
        if (data.hasTechnique(MartialArts.HEAVEN_ANSWERS.id())) return;
        // The thirtieth parry both saves the count and unlocks the art in one update.
        int n = data.progress("heaven_answers.parries") + 1;
        if (n < ANSWERS_PARRIES) {
            MartialService.set(player, data.withProgress("heaven_answers.parries", n));
            return;
        }
        MartialService.set(player, data.withProgress("heaven_answers.parries", n)
                .unlock(MartialArts.HEAVEN_ANSWERS));
        player.sendSystemMessage(Component.translatable(
                "technique.peldevex.heaven_answers.discovered"));
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.7F, 0.8F);
    }

    /** Can this strike be answered? The parry must be fresh and the art known. */
    static boolean riposte(ServerPlayer player, LivingEntity target) {
        Parry p = PARRIES.get(player.getUUID());
        // The strike must hit the same attacker that was parried, no more than 10 ticks later, and
        // the art must be known.
        return p != null && p.attacker.equals(target.getUUID())
                && player.level().getGameTime() - p.tick <= ANSWERS_WINDOW
                && MartialService.data(player).hasTechnique(MartialArts.HEAVEN_ANSWERS.id());
    }

    /** The answer: a bolt down onto the parried attacker, and three beats. */
    static void answered(ServerPlayer player, LivingEntity target) {
        // The parry is consumed, so each parry allows one answer.
        PARRIES.remove(player.getUUID());
        fx(player, 13, target.getId(), List.of(), List.of(), 0);
        if (target.isAlive()) {
            Vec3 at = target.position();
            fx(player, 0, target.getId(), List.of(at.add(0.3, 12, 0.2), at), List.of(), 12);
            ThunderSaber.thunderBlow(player, target, ANSWERS_BOLT_SHARE);
        }
        // The three beats are given even when the target is already dead.
        ThunderSaber.beat(player, 3);
        player.serverLevel().playSound(null, target.blockPosition(),
                SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 0.8F, 1.6F);
    }

    // ===================================================================== Thunder Sovereign

    /**
     * Thunder Sovereign: eight seconds of the sovereign window. The window itself is
     * applied in {@link ThunderSaber}; this is the opening strike and the cloud above.
     */
    static boolean sovereign(ServerPlayer player, PlayerPatch<?> patch) {
        ServerLevel level = player.serverLevel();
        patch.playAnimationSynchronized(MurimAnimations.TS_SOVEREIGN, 0);
        ThunderSaber.unshakenFor(player, 30);
        // Ten ticks into the animation the bolt falls on the caster, the cloud visual is sent, and
        // the window opens; a caster dead by then gets none of these.
        MartialCombat.later(player, 10, () -> {
            if (!player.isAlive()) return;
            Vec3 at = player.position();
            fx(player, 0, player.getId(), List.of(at.add(0, 26, 0), at), List.of(), 26);
            fx(player, 12, -1, List.of(), List.of(), SOVEREIGN_TICKS);
            fx(player, 1, -1, List.of(at), List.of(1), 40);
            // The window itself is kept by ThunderSaber for SOVEREIGN_TICKS.
            ThunderSaber.sovereignFor(player, SOVEREIGN_TICKS);
            level.playSound(null, player.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER,
                    SoundSource.PLAYERS, 2.0F, 0.7F);
        });
        return true;
    }

    /** A strike in the sovereign window calls a bolt onto the target. */
    static void struck(ServerPlayer player, LivingEntity target) {
        // Does nothing outside the sovereign window or on a dead target.
        if (!ThunderSaber.sovereign(player) || !target.isAlive()) return;
        Vec3 at = target.position();
        fx(player, 0, target.getId(), List.of(at.add(0.4, 14, -0.2), at), List.of(), 10);
        ThunderSaber.thunderBlow(player, target, SOVEREIGN_STRIKE_SHARE);
        player.serverLevel().playSound(null, target.blockPosition(),
                SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 0.8F, 1.3F);
    }

    /**
     * The window ends: the closest enemy in reach — or a point ahead when there is none —
     * takes the final bolt, and a wave strikes everyone else around it.
     */
    static void sovereignEnds(ServerPlayer player) {
        if (!player.isAlive()) return;
        LivingEntity t = null;
        double best = Double.MAX_VALUE;
        // The nearest enemy, by squared distance, within the 8-block cylinder takes the final
        // bolt.
        for (LivingEntity e : around(player, player.position(), SOVEREIGN_FINAL_REACH)) {
            double d = e.distanceToSqr(player);
            if (d < best) { best = d; t = e; }
        }
        // With no enemy, the bolt lands 3 blocks ahead of the caster.
        Vec3 at = t != null ? t.position() : player.position().add(flatLook(player).scale(3));
        fx(player, 0, t == null ? -1 : t.getId(), List.of(at.add(0, 30, 0), at), List.of(), 34);
        fx(player, 11, -1, List.of(at), List.of(), 20);
        fx(player, 1, -1, List.of(at), List.of(1), 50);
        if (t != null) ThunderSaber.thunderBlow(player, t, SOVEREIGN_FINAL_SHARE);
        for (LivingEntity e : around(player, at, SOVEREIGN_FINAL_WAVE)) {
            // The wave skips the final target and pushes only those its blow actually struck.
            if (e == t || !ThunderSaber.thunderBlow(player, e, SOVEREIGN_WAVE_SHARE)) continue;
            ThunderSaber.push(e, at, 1.0, 0.5);
        }
        ServerLevel level = player.serverLevel();
        level.playSound(null, BlockPos.containing(at), SoundEvents.LIGHTNING_BOLT_THUNDER,
                SoundSource.PLAYERS, 2.5F, 0.6F);
        level.playSound(null, BlockPos.containing(at), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 1.0F, 0.8F);
        // Mastery is given on every end, even when nothing was struck.
        MartialProgress.addMastery(player, ThunderSaber.art(),
                MartialArts.THUNDER_SOVEREIGN.id(), 1);
    }

    // ===================================================================== Nine Heavens finish

    /** Eligible while the Thunder Saber art is active. */
    public static boolean finishes(ServerPlayer executor) {
        // Eligibility rests only on ThunderSaber.active for the executor.
        return ThunderSaber.active(executor);
    }

    /**
     * One tick of the finish: a bolt onto the saber at {@link #FINISH_BOLT}, then at
     * {@link #FINISH_HIT_TICK} the strike effects on the victim.
     */
    public static void finishTick(ServerPlayer executor, ServerPlayer victim, int elapsed) {
        // Only the two exact elapsed values do anything; every other tick of the finish passes
        // without effect.
        ServerLevel level = executor.serverLevel();
        if (elapsed == FINISH_BOLT) {
            // The bolt runs from 20 blocks above to 3.2 blocks above the executor, the same saber
            // height Wrath uses.
            Vec3 saber = executor.position().add(0, 3.2, 0);
            fx(executor, 0, -1, List.of(saber.add(0.5, 20, 0), saber), List.of(), 14);
            level.playSound(null, executor.blockPosition(), SoundEvents.LIGHTNING_BOLT_IMPACT,
                    SoundSource.PLAYERS, 1.2F, 1.0F);
        }
        if (elapsed == FINISH_HIT_TICK) {
            Vec3 at = victim.position();
            fx(executor, 1, -1, List.of(at), List.of(1), 30);
            fx(executor, 11, -1, List.of(at), List.of(), 8);
            level.playSound(null, victim.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER,
                    SoundSource.PLAYERS, 1.6F, 0.9F);
        }
    }

    // ===================================================================== tick + lifecycle

    /** Per-tick upkeep: the hold's Qi drain, charge expiry, evolved re-cast expiry. */
    static void tick(ServerPlayer player) {
        // Drum upkeep comes first, so a drum that runs out this tick discharges before the charge
        // and re-cast checks.
        drumTick(player);
        // a charge lapses after 70 ticks, or when the saber or the player is gone
        Long since = CHARGES.get(player.getUUID());
        if (since != null && (!ThunderSaber.holdsSaber(player) || !player.isAlive()
                || player.level().getGameTime() - since > 70)) {
            CHARGES.remove(player.getUUID());
            // The same kind-8 payload with value 0 that flash sends on release.
            fx(player, 8, -1, List.of(), List.of(), 0);
        }
        Long r = RECAST.get(player.getUUID());
        // The window closes on the first tick after its end, matching the inclusive test in
        // recastOpen.
        if (r != null && player.level().getGameTime() > r) RECAST.remove(player.getUUID());
    }

    static void forget(@Nullable UUID player) {
        // A null id clears the state of every player; otherwise only that player's entries are
        // dropped.
        if (player == null) {
            RECAST.clear();
            DRUMMING.clear();
            DRUM_ENDED.clear();
            DRUM_BLOCKED.clear();
            CHARGES.clear();
            PARRIES.clear();
        } else {
            RECAST.remove(player);
            DRUMMING.remove(player);
            DRUM_ENDED.remove(player);
            DRUM_BLOCKED.remove(player);
            CHARGES.remove(player);
            PARRIES.remove(player);
        }
    }

    // ===================================================================== test hooks

    public static void endDrumForTests(ServerPlayer player) {
        // Discharges as a strike, the same path drumTick takes when the hold ends while the player
        // is alive.
        endDrum(player, true);
    }

    public static boolean startDrumForTests(ServerPlayer player) {
        // Goes through the same checks as a normal drum start and returns false when any of them
        // fails.
        return startDrum(player);
    }
}
