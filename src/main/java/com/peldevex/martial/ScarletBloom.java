package com.peldevex.martial;

import com.peldevex.integration.epicfight.EpicFightBridge;
import com.peldevex.integration.epicfight.MurimAnimations;
import com.peldevex.mob.MurimEntities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Scarlet Bloom, the finisher of the {@link MartialArts#SANGUINE_ART} art. The victim is lifted
 * on a spike eruption and held in the air while ten shards are thrown into a cage around them and
 * joined by beams; the cage closes in over three heartbeats and bursts, tearing the body apart.
 * The pieces hang slowed, then fly on and land into pools of blood under a rain of blood and
 * shards, while a second ring of spikes rises where the victim stood.
 *
 * <p>Everything runs on the server, tick by tick; every piece is a {@link ScarletPieceEntity}.
 */
@EventBusSubscriber(modid = "peldevex")
public final class ScarletBloom {

    /**
     * The spikes erupt and the lift begins here.
     */
    public static final int LAUNCH_TICK = 14;
    /** The victim reaches full height here. */
    public static final int PEAK_TICK = 40;
    /** The cage shards are thrown from here. */
    public static final int CAGE_TICK = 40;
    /** The cage closes in from here, in time with the heartbeats. */
    public static final int CLOSE_TICK = 70;
    /** The cage bursts and the victim's body comes apart here. */
    public static final int BURST_TICK = 100;
    /** The slowed pieces fly on at full speed from here. */
    public static final int RESUME_TICK = 112;
    /** The second ring of spikes rises here. */
    public static final int LAND_TICK = 122;
    /** The shard rain ends here. */
    public static final int RAIN_END_TICK = 150;
    /**
     * After this tick step returns false and every piece is removed.
     */
    public static final int CLEAR_TICK = 230;
    /** The burst: the last tick the victim's body is carried. */
    public static final int HIT_TICK = BURST_TICK;
    /**
     * The blood rain runs this many ticks from the burst.
     */
    public static final int BLOOD_RAIN_TICKS = 80;
    /**
     * Drops spawned per tick of blood rain.
     */
    public static final int BLOOD_DROPS = 5;

    /** Radius of the circle the blood rain falls on. */
    static final double BLOOD_RAIN_RADIUS = 5.5;
    /** How far in the cage closes at most, and how fast it turns per tick. */
    static final double CLOSE_SHARE = 0.55, CLOSE_TURN = 0.025;

    /** How high the victim is lifted. */
    public static final double RISE = 9.0;

    /**
     * Running shows, keyed by executor UUID.
     */
    private static final Map<UUID, Show> SHOWS = new HashMap<>();

    private ScarletBloom() {}

    /** True when the player knows every technique of the sanguine art. */
    public static boolean masters(Player player) {
        MartialArts.Art art = MartialArts.art(MartialArts.SANGUINE_ART);
        // An unknown art is never mastered; an art with no techniques always is.
        if (art == null) return false;
        MartialData data = MartialService.data(player);
        for (MartialArts.Technique t : art.techniques())
            if (!data.hasTechnique(t.id())) return false;
        return true;
    }

    /** The finisher plays only in the sanguine stance and with the art mastered. */
    public static boolean finishes(ServerPlayer executor) {
        return SanguineArt.stanceActive(executor) && masters(executor);
    }

    public static void start(ServerPlayer executor, ServerPlayer victim) {
        // Aborting first keeps one show per executor; the old pieces go and a lifted victim is put
        // back.
        abort(executor.getUUID(), executor.server);
        SHOWS.put(executor.getUUID(), new Show(executor, victim));
    }

    /** Ends an executor's show early, putting the victim back if the burst hasn't happened yet. */
    public static void abort(UUID executor, MinecraftServer server) {
        Show show = SHOWS.remove(executor);
        if (show == null) return;
        // show.tick is the next t to be stepped, so a value up to BURST_TICK means the burst step
        // has not run yet.
        if (show.tick <= BURST_TICK && server.getPlayerList().getPlayer(show.victim)
                instanceof ServerPlayer victim && victim.isAlive()) {
            victim.teleportTo(show.level, show.origin.x, show.origin.y, show.origin.z,
                    victim.getYRot(), victim.getXRot());
            victim.setInvisible(false);
            victim.setNoGravity(false);
        }
        show.clear();
    }

    /** Whether the victim is currently being carried through a show. */
    public static boolean sweeps(Player victim) {
        for (Show show : SHOWS.values())
            if (show.victim.equals(victim.getUUID()) && show.tick >= LAUNCH_TICK && show.tick <= HIT_TICK) return true;
        return false;
    }

    public static boolean showing(Player executor) {
        return SHOWS.containsKey(executor.getUUID());
    }

    /**
     * Where the victim is at show tick {@code t}, from where they stood ({@code origin}) and the
     * unit direction away from the caster ({@code ahead}). The body drifts {@code ahead * 0.6}
     * forward as it rises.
     */
    public static Vec3 bodyAt(Vec3 origin, Vec3 ahead, int t) {
        Vec3 drift = ahead.scale(0.6);
        if (t < LAUNCH_TICK) return origin;
        if (t < PEAK_TICK) { // the yank up, eased
            float k = (t - LAUNCH_TICK) / (float) (PEAK_TICK - LAUNCH_TICK);
            // Cubic ease-out. At t = 27, k = 0.5 and ease = 0.875, so the body is 7.875 up and
            // 0.525 ahead.
            float ease = 1f - (1f - k) * (1f - k) * (1f - k);
            return origin.add(drift.scale(ease)).add(0, RISE * ease, 0);
        }
        if (t < RESUME_TICK) { // held aloft with a gentle bob
            // Math.min freezes the bob phase from the burst on, so every held tick from BURST_TICK
            // gives the same spot. Height swings between 8.75 and 9.25.
            return origin.add(drift).add(0, RISE + 0.25 * Mth.sin((Math.min(t, BURST_TICK) - PEAK_TICK) * 0.2f), 0);
        }
        if (t < BURST_TICK - 1) {
            float k = (t - RESUME_TICK) / (float) (BURST_TICK - 1 - RESUME_TICK);
            return origin.add(drift.scale(1f - k)).add(0, RISE * (1f - k * k), 0);
        }
        return origin;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // A copy, because finished shows are removed from SHOWS inside the loop.
        for (Show show : List.copyOf(SHOWS.values())) {
            if (!show.step(event.getServer())) {
                show.clear();
                SHOWS.remove(show.executor);
            }
        }
    }

    /**
     * A piece moved by hand each tick, with its own velocity and lifetime.
     */
    private static final class Flying {
        final ScarletPieceEntity piece;
        Vec3 velocity;
        /**
         * The last t this piece lives while still in flight.
         */
        final int until;
        /** Slowed after the burst: no gravity until {@link Show#resume} speeds it up. */
        boolean slow;
        /**
         * Multiplier for the velocity when a slowed piece resumes. Limbs use 1.6 and gouts 2.8.
         */
        double resume = 6.0;
        /** Lands and leaves a pool instead of flying off. */
        boolean sticks;
        boolean landed;
        /** A blood-rain drop that vanishes on landing instead of pooling. */
        boolean rain;

        Flying(ScarletPieceEntity piece, Vec3 velocity, int until) {
            this(piece, velocity, until, false);
        }

        Flying(ScarletPieceEntity piece, Vec3 velocity, int until, boolean slow) {
            this.piece = piece;
            this.velocity = velocity;
            this.until = until;
            this.slow = slow;
        }
    }

    /**
     * One finisher in progress: its timeline, its victim and every piece it spawned.
     */
    private static final class Show {
        final UUID executor, victim;
        final ServerLevel level;
        final Vec3 origin, ahead;
        final RandomSource random;
        int tick;

        final List<ScarletPieceEntity> spikes = new ArrayList<>();
        final List<ScarletPieceEntity> shards = new ArrayList<>();
        final List<ScarletPieceEntity> beams = new ArrayList<>();
        final List<ScarletPieceEntity> crater = new ArrayList<>();
        final List<Flying> flying = new ArrayList<>();
        final List<ScarletPieceEntity> pools = new ArrayList<>();
        ScarletPieceEntity bloom;

        /** The victim's yaw just before the burst, to lay the torn limbs out facing the same way. */
        float bodyYaw;
        /** The ten cage corners, and where each shard's flight started. */
        Vec3[] cage = new Vec3[0], shardFrom = new Vec3[0];

        Show(ServerPlayer executor, ServerPlayer victim) {
            this.executor = executor.getUUID();
            this.victim = victim.getUUID();
            this.level = executor.serverLevel();
            this.origin = victim.position();
            Vec3 flat = new Vec3(origin.x - executor.getX(), 0, origin.z - executor.getZ());
            // With the caster within 0.01 of the victim horizontally, the direction is too short
            // to normalize, so +Z is used instead.
            this.ahead = flat.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : flat.normalize();
            this.random = level.getRandom();
        }

        Vec3 body(int t) {
            return bodyAt(origin, ahead, t);
        }

        /** One tick of the sequence. False ends and tears down the entire show. */
        boolean step(MinecraftServer server) {
            ServerPlayer exec = server.getPlayerList().getPlayer(executor);
            ServerPlayer body = server.getPlayerList().getPlayer(victim);
            // t is the tick being run and tick becomes the next one, so a show runs t = 0 through
            // CLEAR_TICK and ends on the call after.
            int t = tick++;
            if (t > CLEAR_TICK) return false;

            // carry the victim along the scripted path until the burst
            if (t <= HIT_TICK && body != null && body.isAlive() && body.level() == level) {
                Vec3 at = body(t);
                // spin while the cage is built, slower as it closes
                float yaw = t >= CAGE_TICK && t < CLOSE_TICK ? body.getYRot() + 9f
                        : t >= CLOSE_TICK && t < RESUME_TICK ? body.getYRot() + 1.5f : body.getYRot();
                body.teleportTo(level, at.x, at.y, at.z, yaw, 0);
                body.setYHeadRot(yaw);
                body.setYBodyRot(yaw);
                // no forced pose while carried
                body.setForcedPose(t >= LAUNCH_TICK && t <= HIT_TICK ? null : body.getForcedPose());
                body.fallDistance = 0;
                body.setDeltaMovement(Vec3.ZERO);
                // Zeroing this counter keeps the long hover from counting toward the server's
                // flying check. fallDistance 0 spares fall damage when carrying stops.
                if (body.connection != null) body.connection.aboveGroundTickCount = 0;
            }

            // The case labels must stay distinct constants. Retuning the tick constants so two
            // coincide (say, LAUNCH_TICK moved to 11) stops this compiling.
            switch (t) {
                case 0 -> sound(origin, SoundEvents.WARDEN_HEARTBEAT, 1.4f, 0.8f);
                case 11 -> {
                    if (exec == null) break;
                    // the windup: stones break loose in front of the caster
                    Vec3 hand = exec.position().add(ahead.scale(0.7));
                    for (int i = 0; i < 4; i++)
                        throwStone(hand, ground(hand), 0.2f + random.nextFloat() * 0.15f, 0.25, 0.1, 18);
                    sound(hand, SoundEvents.STONE_BREAK, 1.2f, 0.6f);
                }
                case LAUNCH_TICK -> {
                    erupt();
                    if (body != null && body.isAlive()) {
                        body.setNoGravity(true);
                        PlayerPatch<?> patch = EpicFightBridge.patch(body);
                        if (patch != null) patch.playAnimationSynchronized(MurimAnimations.SCARLET_BLOOM_FLUNG, 0);
                    }
                }
                // the eruption spikes shrink away, then go
                case PEAK_TICK -> { for (ScarletPieceEntity s : spikes) s.grow(0.01f, 6); }
                // The 6-tick shrink begun at PEAK_TICK is over by now.
                case PEAK_TICK + 7 -> { spikes.forEach(Entity::discard); spikes.clear(); }
                // bodyYaw stays 0 if the body is gone at this tick.
                case BURST_TICK - 1 -> { if (body != null && body.isAlive()) bodyYaw = body.getYRot(); }
                // From here the body stays hidden and without gravity while its limb pieces stand
                // in for it.
                case BURST_TICK -> { if (body != null) { body.setInvisible(true); body.setNoGravity(true); } }
            }
            // Ticks 100 to 179 at BLOOD_DROPS each: 400 drops.
            if (t >= BURST_TICK && t < BURST_TICK + BLOOD_RAIN_TICKS) bloodRain(t);
            // CAGE_TICK equals PEAK_TICK, so this can't be another case of the switch above; two
            // equal case labels don't compile.
            if (t == CAGE_TICK && exec != null) cageShards(exec);
            // t 41..48 gives k 1..8. The shards reach their corners at t = 48, the tick weave
            // starts, and they move before weave draws in the same tick.
            if (t > CAGE_TICK && t <= CAGE_TICK + 8) flyShards(t - CAGE_TICK);
            // once the shards are in place, the cage edges are drawn one per tick
            if (t >= PEAK_TICK + 8 && t < PEAK_TICK + 8 + EDGES.length) weave(t - PEAK_TICK - 8);
            if (t >= CLOSE_TICK && t < BURST_TICK) close(t);

            // three heartbeats as the cage closes
            if (t == CLOSE_TICK || t == CLOSE_TICK + 12 || t == CLOSE_TICK + 24)
                sound(body(t), SoundEvents.WARDEN_HEARTBEAT, 2.0f, 0.6f);

            if (t == BURST_TICK) burst();
            // the slowed pieces tumble until they fly on
            if (t > BURST_TICK && t < RESUME_TICK) spin();
            if (t == RESUME_TICK) resume();
            // the bloom shrinks away before the landing
            if (t == RESUME_TICK + 4 && bloom != null) bloom.grow(0.01f, 5);
            if (t == LAND_TICK - 1 && bloom != null) { bloom.discard(); bloom = null; }
            if (t == LAND_TICK) land();
            // Even ticks 124 to 150: 14 calls of two shards.
            if (t > LAND_TICK && t <= RAIN_END_TICK && t % 2 == 0) rain();

            moveFlying(t);
            return true;
        }

        /** A central spike and a ring of smaller ones burst from the ground under the victim, throwing stones. */
        void erupt() {
            spikes.add(spike(origin.add(0, -0.6, 0), new Vec3(0, 1, 0), 1.2f, 5f, 3));
            for (int i = 0; i < 14; i++) {
                double a = 2 * Math.PI * i / 14 + random.nextDouble() * 0.3;
                Vec3 out = new Vec3(Math.cos(a), 0, Math.sin(a));
                // Ring spikes stand 1.6 to 2.5 blocks out, jittered up to 0.3 rad around.
                Vec3 base = origin.add(out.scale(1.6 + random.nextDouble() * 0.9)).add(0, -0.4, 0);
                // Tilts each ring spike 22° to 35° outward from vertical.
                Vec3 dir = out.scale(Math.tan(Math.toRadians(22 + random.nextInt(14)))).add(0, 1, 0).normalize();
                spikes.add(spike(base, dir, 0.55f + random.nextFloat() * 0.4f,
                        2.4f + random.nextFloat() * 1.8f, 2 + random.nextInt(3)));
            }
            BlockState earth = ground(origin);
            for (int i = 0; i < 24; i++)
                throwStone(origin.add(0, 0.2, 0), earth, 0.35f + random.nextFloat() * 0.6f,
                        0.15 + random.nextDouble() * 0.25, 0.45 + random.nextDouble() * 0.45, 64);
            sound(origin, SoundEvents.GENERIC_EXPLODE.value(), 1.3f, 0.7f);
            sound(origin, SoundEvents.AMETHYST_BLOCK_BREAK, 1.6f, 0.5f);
        }

        /** Throws ten shards from behind the caster toward the corners of two rings around the victim. */
        void cageShards(ServerPlayer exec) {
            Vec3 centre = body(BURST_TICK - 1).add(0, 0.9, 0);
            cage = new Vec3[10];
            shardFrom = new Vec3[10];
            // they start just behind the caster, at shoulder height
            Vec3 back = exec.position().add(0, 1.4, 0).subtract(ahead.scale(0.35));
            for (int i = 0; i < 10; i++) {
                int ring = i / 5, j = i % 5;
                double a = 2 * Math.PI * j / 5 + (ring == 1 ? Math.PI / 5 : 0); // ring two between the first's corners
                // Corners 0 to 4 form the lower ring and 5 to 9 the upper, 1.4 below and above the
                // centre, 3 out.
                cage[i] = centre.add(Math.cos(a) * 3, ring == 0 ? -1.4 : 1.4, Math.sin(a) * 3);
                double b = 2 * Math.PI * i / 10;
                // spread in a small loop so the shards don't start on top of each other
                shardFrom[i] = back.add(Math.cos(b) * 0.4, 0.3 * Math.sin(b * 2), Math.sin(b) * 0.4);
                ScarletPieceEntity shard = piece(shardFrom[i], (byte) 2, 0.45f, 1.3f,
                        along(centre.subtract(cage[i]).normalize()));
                shards.add(shard);
            }
            sound(back, SoundEvents.AMETHYST_CLUSTER_BREAK, 1.2f, 1.4f);
        }

        /** Carries each shard from its start to its cage corner in an arc over the top. */
        void flyShards(int k) {
            // At k = 4, e = 0.75 and the arc lifts 2·sin(0.75π) ≈ 1.41. At k = 8, e = 1 and the
            // arc is 0, so each shard sits exactly on its corner.
            float e = 1f - (1f - k / 8f) * (1f - k / 8f); // ease-out
            for (int i = 0; i < shards.size(); i++) {
                Vec3 at = shardFrom[i].lerp(cage[i], e).add(0, 2.0 * Math.sin(e * Math.PI), 0);
                shards.get(i).moveTo(at.x, at.y, at.z);
            }
        }

        /** Cage edges by corner index: each ring's sides and the zigzag between the two rings. */
        static final int[][] EDGES = {
                {0, 1}, {5, 6}, {0, 5}, {1, 5}, {1, 2}, {6, 7}, {1, 6}, {2, 6}, {2, 3}, {7, 8},
                {2, 7}, {3, 7}, {3, 4}, {8, 9}, {3, 8}, {4, 8}, {4, 0}, {9, 5}, {4, 9}, {0, 9}};

        /** Draws cage edge {@code i} as a beam growing from one corner to the other. */
        void weave(int i) {
            // cage stays empty when the caster was gone at CAGE_TICK; then no edges are drawn and
            // nothing closes.
            if (cage.length == 0) return;
            // Upper corner 5+j sits between lower j and j+1, so the zigzag joins it to both.
            Vec3 a = cage[EDGES[i][0]];
            Vec3 b = cage[EDGES[i][1]];
            ScarletPieceEntity beam = piece(a, (byte) 1, 0.16f, 0.01f, along(b.subtract(a).normalize()));
            beam.grow((float) a.distanceTo(b), 3);
            beams.add(beam);
            // Pitch climbs 0.05 per edge, from 1.2 to 2.15.
            level.playSound(null, BlockPos.containing(a), SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.PLAYERS, 1.4f, 1.2f + 0.05f * i);
        }

        /**
         * Draws the cage in toward the victim while turning it, keeping each shard aimed at the
         * centre and each beam spanning its edge.
         */
        void close(int t) {
            if (cage.length == 0) return;
            // This is the same fixed centre that cageShards used: the body's spot one tick before
            // the burst. The cage closes on that point instead of following the bob.
            Vec3 centre = body(BURST_TICK - 1).add(0, 0.9, 0);
            float k = (t - CLOSE_TICK) / (float) (BURST_TICK - CLOSE_TICK);
            // Smoothstep scaled by CLOSE_SHARE. At t = 85, k = 0.5 and in = 0.275. At t = 99, k ≈
            // 0.967 and in ≈ 0.548, so the horizontal radius of 3 ends near 1.36, turned 29 ×
            // 0.025 ≈ 0.73 rad.
            double in = CLOSE_SHARE * k * k * (3f - 2f * k); // eased
            // the cage slowly turns about the column
            double turn = (t - CLOSE_TICK) * CLOSE_TURN;
            double c = Math.cos(turn), sn = Math.sin(turn);
            Vec3[] now = new Vec3[cage.length];
            for (int i = 0; i < cage.length; i++) {
                // Each tick turns and shrinks the original corners, and cage is never overwritten,
                // so turning and closing don't pile up drift from tick to tick.
                Vec3 r = cage[i].subtract(centre);
                now[i] = centre.add(new Vec3(r.x * c - r.z * sn, r.y, r.x * sn + r.z * c).scale(1 - in));
                if (i < shards.size()) {
                    shards.get(i).moveTo(now[i].x, now[i].y, now[i].z);
                    shards.get(i).turn(along(centre.subtract(now[i]).normalize()));
                }
            }
            for (int i = 0; i < beams.size(); i++) {
                // beams.get(i) spans EDGES[i] because weave adds exactly one beam per tick in
                // EDGES order, and nothing removes a beam before the burst.
                Vec3 a = now[EDGES[i][0]], b = now[EDGES[i][1]];
                ScarletPieceEntity beam = beams.get(i);
                beam.moveTo(a.x, a.y, a.z);
                beam.turn(along(b.subtract(a).normalize()));
                beam.grow((float) a.distanceTo(b), 1);
            }
            if (t == CLOSE_TICK) sound(centre, SoundEvents.BEACON_POWER_SELECT, 1.6f, 0.5f);
        }

        /**
         * Bursts the cage: the beams vanish, the shards and fresh splinters fly out slowly, the body
         * comes apart and the bloom grows.
         */
        void burst() {
            Vec3 c = body(BURST_TICK).add(0, 0.9, 0);
            beams.forEach(Entity::discard);
            beams.clear();
            // the cage shards fly straight out from the centre
            for (ScarletPieceEntity shard : shards) {
                Vec3 out = shard.position().subtract(c).normalize();
                flying.add(new Flying(shard, out.scale(0.10), 142, true));
            }
            // The shards are now owned by flying; clearing the list keeps clear() from seeing them
            // twice.
            shards.clear();
            for (int i = 0; i < 16; i++) {
                Vec3 out = new Vec3(random.nextGaussian(), random.nextGaussian() * 0.6 + 0.2, random.nextGaussian()).normalize();
                ScarletPieceEntity s = piece(c.add(out.scale(0.6)), (byte) 2,
                        0.4f + random.nextFloat() * 0.35f, 1.1f + random.nextFloat() * 0.9f, along(out));
                flying.add(new Flying(s, out.scale(0.06 + random.nextDouble() * 0.07), 142, true));
            }
            burstBody(body(BURST_TICK));
            // Starts at 0.01 and grows to 3 over 12 ticks. It shrinks at RESUME_TICK + 4 and is
            // discarded at LAND_TICK - 1.
            bloom = piece(c, (byte) 3, 1f, 0.01f, new Quaternionf());
            bloom.grow(3f, 12);
            sound(c, SoundEvents.GLASS_BREAK, 2f, 0.4f);
            sound(c, SoundEvents.AMETHYST_BLOCK_RESONATE, 2f, 0.5f);
            sound(c, SoundEvents.GENERIC_EXPLODE.value(), 1f, 0.5f);
        }

        void burstBody(Vec3 feet) {
            double yaw = Math.toRadians(-bodyYaw);
            Vec3 side = new Vec3(Math.cos(yaw), 0, Math.sin(yaw));
            Vec3 centre = feet.add(0, 1, 0);
            // limb index, sideways offset, height above the feet
            double[][] parts = {{0, 0, 1.75}, {1, 0, 1.1}, {2, -0.37, 1.15}, {3, 0.37, 1.15}, {4, -0.12, 0.4}, {5, 0.12, 0.4}};
            for (double[] p : parts) {
                Vec3 at = feet.add(side.scale(p[1])).add(0, p[2], 0);
                // Each limb flies out from a point a block above the feet, with sideways jitter
                // and a 0.25 lift before normalising.
                Vec3 out = at.subtract(centre).add(random.nextGaussian() * 0.3, 0.25, random.nextGaussian() * 0.3).normalize();
                ScarletPieceEntity limb = piece(at, (byte) 5, 1f, 1f, new Quaternionf().rotationY((float) Math.toRadians(-bodyYaw)));
                limb.limb(victim, (byte) (int) p[0]);
                Flying f = new Flying(limb, out.scale(0.10 + random.nextDouble() * 0.04), CLEAR_TICK, true);
                f.sticks = true;
                f.resume = 1.6;
                flying.add(f);
            }
            // gouts of blood
            for (int i = 0; i < 18; i++) {
                Vec3 out = new Vec3(random.nextGaussian(), random.nextGaussian() * 0.5 + 0.3, random.nextGaussian()).normalize();
                ScarletPieceEntity gout = piece(centre.add(out.scale(0.3)), (byte) 6, 1f,
                        0.25f + random.nextFloat() * 0.35f,
                        new Quaternionf().rotationXYZ(random.nextFloat() * 6.28f, random.nextFloat() * 6.28f, random.nextFloat() * 6.28f));
                Flying f = new Flying(gout, out.scale(0.05 + random.nextDouble() * 0.06), CLEAR_TICK, true);
                f.sticks = true;
                f.resume = 2.8;
                flying.add(f);
            }
            sound(centre, SoundEvents.SLIME_SQUISH, 1.6f, 0.5f);
            sound(centre, SoundEvents.PLAYER_HURT, 1.2f, 0.6f);
        }

        /** Blood drops fall from above the burst height over a circle around the spot. */
        void bloodRain(int t) {
            Vec3 sky = body(BURST_TICK);
            for (int i = 0; i < BLOOD_DROPS; i++) {
                double a = random.nextDouble() * Math.PI * 2;
                double r = Math.sqrt(random.nextDouble()) * BLOOD_RAIN_RADIUS; // sqrt: even by area, not pooled at the centre
                Vec3 at = new Vec3(origin.x + Math.cos(a) * r, sky.y + 1.5 + random.nextDouble() * 3, origin.z + Math.sin(a) * r);
                ScarletPieceEntity drop = piece(at, (byte) 6, 1f, 0.12f + random.nextFloat() * 0.12f, new Quaternionf());
                // A drop that never lands is removed 60 ticks after it spawns.
                Flying f = new Flying(drop, new Vec3(0, -0.35 - random.nextDouble() * 0.25, 0), t + 60);
                f.sticks = true;
                f.rain = random.nextInt(4) != 0; // three in four vanish on landing instead of pooling
                flying.add(f);
            }
            // a drip sound every half second
            if (t % 10 == 0) sound(origin, SoundEvents.POINTED_DRIPSTONE_DRIP_LAVA, 1.2f, 0.6f);
        }

        /** Tumbles the slowed pieces: shards about one axis, body parts and blood about another. */
        void spin() {
            for (Flying f : flying) {
                if (!f.slow) continue;
                byte k = f.piece.kind();
                if (k == 2)
                    f.piece.turn(f.piece.turn().rotateAxis(0.06f, 0.3f, 1f, 0.2f));
                else if (k == 5 || k == 6)
                    f.piece.turn(f.piece.turn().rotateAxis(0.04f, 1f, 0.2f, 0.5f));
            }
        }

        /** Sends every slowed piece on at its full speed with a small lift. */
        void resume() {
            for (Flying f : flying) {
                if (!f.slow) continue;
                f.slow = false;
                // A cage shard bursting out at 0.10 per tick goes on at 0.6, plus 0.15 up. A limb
                // at 0.10 to 0.14 goes on at 0.16 to 0.22.
                f.velocity = f.velocity.scale(f.resume).add(0, 0.15, 0);
            }
            sound(body(RESUME_TICK), SoundEvents.LIGHTNING_BOLT_IMPACT, 1.4f, 0.6f);
        }

        /** A second ring of spikes where the victim stood, left open on the caster's side, with stones. */
        void land() {
            for (int i = 0; i < 12; i++) {
                double a = 2 * Math.PI * i / 12 + 0.2;
                Vec3 out = new Vec3(Math.cos(a), 0, Math.sin(a));
                // Skips directions within about 69.5° of the way back to the caster.
                if (out.dot(ahead) < -0.35) continue; // no spikes on the caster's side
                // tan 40° outward plus unit up tilts each spike 40° off vertical.
                Vec3 dir = out.scale(Math.tan(Math.toRadians(40))).add(0, 1, 0).normalize();
                crater.add(spike(origin.add(out.scale(1.3 + (i % 2) * 0.6)).add(0, -0.4, 0), dir,
                        0.45f + random.nextFloat() * 0.35f, 1.6f + random.nextFloat() * 1.6f, 2));
            }
            BlockState earth = ground(origin);
            for (int i = 0; i < 10; i++)
                throwStone(origin.add(0, 0.2, 0), earth, 0.25f + random.nextFloat() * 0.3f,
                        0.2 + random.nextDouble() * 0.2, 0.3 + random.nextDouble() * 0.3, 152);
            sound(origin, SoundEvents.ANVIL_LAND, 1.2f, 0.5f);
            sound(origin, SoundEvents.GENERIC_EXPLODE.value(), 1f, 0.6f);
        }

        /** Small shards falling around the spot after the landing. */
        void rain() {
            for (int i = 0; i < 2; i++) {
                double a = random.nextDouble() * Math.PI * 2;
                double r = random.nextDouble() * 4;
                Vec3 at = origin.add(Math.cos(a) * r, 7 + random.nextDouble() * 2, Math.sin(a) * r);
                ScarletPieceEntity s = piece(at, (byte) 2, 0.15f, 0.3f + random.nextFloat() * 0.25f,
                        along(new Vec3(0, -1, 0)));
                // tick is already t + 1 here, so the shard lives to t + 41.
                flying.add(new Flying(s, new Vec3(0, -0.3, 0), tick + 40));
            }
        }

        /** Throws a chunk of the given block outward from {@code from}. */
        void throwStone(Vec3 from, BlockState state, float size, double out, double up, int until) {
            double a = random.nextDouble() * Math.PI * 2;
            Vec3 vel = new Vec3(Math.cos(a) * out, up, Math.sin(a) * out);
            // The stone starts 0.6 out along the same angle it flies.
            ScarletPieceEntity stone = piece(from.add(Math.cos(a) * 0.6, 0, Math.sin(a) * 0.6),
                    (byte) 4, size, size, new Quaternionf().rotationXYZ(
                            random.nextFloat() * 6.28f, random.nextFloat() * 6.28f, random.nextFloat() * 6.28f));
            stone.block(state);
            flying.add(new Flying(stone, vel, until));
        }

        /** Moves the flying pieces: gravity, landing into pools, and removal once they are done. */
        void moveFlying(int t) {
            // A copy, because pieces are removed from flying inside the loop; iterating the live
            // list would throw ConcurrentModificationException.
            for (Flying f : List.copyOf(flying)) {
                // Landed pieces are frozen and skip the until check, so limbs, gouts and their
                // pools stay until clear() ends the show.
                if (f.landed) continue;
                if (!f.slow) {
                    // Gravity is 0.06 per tick with 2% drag. Slowed pieces keep their small burst
                    // velocity and don't fall.
                    f.velocity = f.velocity.add(0, -0.06, 0).scale(0.98);
                }
                Vec3 at = f.piece.position().add(f.velocity);
                // Only sticking pieces on the way down look for ground. Everything else passes
                // through terrain and goes by the check below.
                if (f.sticks && f.velocity.y < 0) {
                    // MOTION_BLOCKING_NO_LEAVES gives the first free block above the column's top,
                    // so ground sits 0.02 above that surface.
                    BlockPos column = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.containing(at));
                    double ground = column.getY() + 0.02;
                    // Limbs rest higher off the ground than blood does.
                    double rest = f.piece.kind() == 5 ? 0.18 : 0.08;
                    if (at.y <= ground + rest && f.rain) {
                        f.piece.discard();
                        flying.remove(f);
                        continue;
                    }
                    if (at.y <= ground + rest) {
                        f.landed = true;
                        f.piece.moveTo(at.x, ground + rest, at.z);
                        ScarletPieceEntity pool = piece(new Vec3(at.x, ground, at.z), (byte) 7, 1f, 0.05f,
                                new Quaternionf().rotationY(random.nextFloat() * 6.28f));
                        // limbs leave the largest pools, small drops the smallest
                        pool.grow(f.piece.kind() == 5 ? 1.4f
                                : f.piece.length(0) < 0.25f ? 0.35f + random.nextFloat() * 0.3f
                                : 0.6f + random.nextFloat() * 0.5f, 10);
                        pools.add(pool);
                        if (random.nextInt(3) == 0) sound(at, SoundEvents.SLIME_SQUISH_SMALL, 0.8f, 0.6f);
                        continue;
                    }
                }
                // past its time or fallen below the spot: gone
                if (t > f.until || at.y < origin.y - 1) {
                    f.piece.discard();
                    flying.remove(f);
                    continue;
                }
                f.piece.moveTo(at.x, at.y, at.z);
            }
        }

        ScarletPieceEntity spike(Vec3 base, Vec3 dir, float width, float length, int grow) {
            ScarletPieceEntity s = piece(base, (byte) 0, width, 0.01f, along(dir));
            s.grow(length, grow);
            return s;
        }

        /**
         * Shapes and places a new piece, then adds it to the level.
         */
        ScarletPieceEntity piece(Vec3 at, byte kind, float width, float length, Quaternionf turn) {
            ScarletPieceEntity p = new ScarletPieceEntity(MurimEntities.SCARLET_PIECE.get(), level);
            p.shape(kind, width, length, turn);
            p.moveTo(at.x, at.y, at.z);
            level.addFreshEntity(p);
            return p;
        }

        static Quaternionf along(Vec3 dir) {
            // Pieces are modelled along +Y; this turns +Y onto dir.
            return new Quaternionf().rotationTo(new Vector3f(0, 1, 0),
                    new Vector3f((float) dir.x, (float) dir.y, (float) dir.z));
        }

        void clear() {
            // Removes every piece, landed ones and pools included.
            for (List<ScarletPieceEntity> list : List.of(spikes, shards, beams, crater)) {
                list.forEach(Entity::discard);
                list.clear();
            }
            flying.forEach(f -> f.piece.discard());
            flying.clear();
            pools.forEach(Entity::discard);
            pools.clear();
            if (bloom != null) { bloom.discard(); bloom = null; }
        }

        BlockState ground(Vec3 at) {
            BlockState s = level.getBlockState(BlockPos.containing(at.x, at.y - 0.5, at.z));
            // Air or fluid underneath falls back to dirt, so a thrown stone always shows a solid
            // block.
            return s.isAir() || !s.getFluidState().isEmpty() ? Blocks.DIRT.defaultBlockState() : s;
        }

        void sound(Vec3 at, SoundEvent sound, float volume, float pitch) {
            level.playSound(null, at.x, at.y, at.z, sound, SoundSource.PLAYERS, volume, pitch);
        }
    }
}
