package com.peldevex.cultivation.inner;

import com.peldevex.cultivation.CultivationAttachments;
import com.peldevex.cultivation.CultivationData;
import com.peldevex.cultivation.CultivationEffects;
import com.peldevex.cultivation.CultivationRules;
import com.peldevex.cultivation.CultivationService;
import com.peldevex.cultivation.MeditationService;
import com.peldevex.dialogue.DialogueService;
import com.peldevex.martial.MartialData;
import com.peldevex.martial.MartialService;
import com.peldevex.mob.MurimEntities;
import com.peldevex.qi.QiService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * The lifecycle of meditation-as-a-place. A meditating player steps into the inner
 * world onto their own island (see {@link InnerIsland}), leaving their body behind.
 *
 * <p>Three things can happen on the way back:
 * <ul>
 *   <li>they woke — {@link MeditationService} resumes;</li>
 *   <li>a bottleneck's demon fell — a great breakthrough;</li>
 *   <li>they were defeated, their body was struck, or they left a breakthrough session
 *       with the demon still alive — a <b>deviation</b>.</li>
 * </ul>
 */
public final class InnerWorldService {
    /** The dimension every meditation happens in. */
    public static final ResourceKey<Level> INNER_WORLD = ResourceKey.create(
            Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("peldevex", "inner_world"));

    /** Share of the qi maximum a player must hold to enter. */
    public static final double ENTRY_QI_SHARE = 0.8;

    /** Why a player is leaving their island — decides what happens on return. */
    public enum Exit {
        /** Eyes opened. */
        WOKE,
        /** The bottleneck's demon fell. */
        VICTORY,
        /** A blow that would have killed them. */
        DEFEAT,
        /** The body left behind was struck. */
        BODY_HIT,
        /** Fell below the island. */
        FELL,
        /** Logged in on the island. */
        LOGIN
    }

    // -- The world in hand -------------------------------------------------------------

    @Nullable private static ServerLevel standIn;
    private static int standInZ;

    /** Use a level you built yourself for tests; islands are centred at {@code z} in it.
     *  A production server needs {@link #INNER_WORLD} to exist. */
    public static void useStandInForTests(@Nullable ServerLevel level, int z) {
        standIn = level;
        standInZ = z;
    }

    /** The meditation dimension — the real one if present, else the test stand-in. */
    @Nullable
    static ServerLevel innerLevel(MinecraftServer server) {
        ServerLevel real = server.getLevel(INNER_WORLD);
        return real != null ? real : standIn;
    }

    /** True if {@code level} is any place one goes to sit: the dimension, or the stand-in. */
    public static boolean isInnerWorld(Level level) {
        return level.dimension() == INNER_WORLD || (standIn != null && level == standIn);
    }

    public static boolean isInside(Player player) {
        return isInnerWorld(player.level());
    }

    public static InnerSession session(Player player) {
        return player.getData(CultivationAttachments.PLAYER_INNER_SESSION);
    }

    static void setSession(ServerPlayer player, InnerSession session) {
        player.setData(CultivationAttachments.PLAYER_INNER_SESSION, session);
    }

    // -- what the island reads ---------------------------------------------------------

    public static boolean isBodyOf(ServerPlayer player, UUID body) {
        InnerSession s = session(player);
        // Both conditions are needed: an inactive session can still carry an old body id, which
        // must not match.
        return s.active() && s.body().filter(body::equals).isPresent();
    }

    static InnerIsland.Look lookOf(ServerPlayer player) {
        MartialData martial = MartialService.data(player);
        return new InnerIsland.Look(CultivationService.getRealm(player).ordinal(),
                martial.mainArt(), martial.arts().stream().sorted().toList(),
                CultivationService.journal(player).failures());
    }

    static BlockPos centreOf(ServerPlayer player) {
        // Islands sit 2048 blocks apart along X, one per slot, all at Y 100. Slot 3 gives X 6144.
        // Z is 0 in the real dimension, or standInZ when falling back as innerLevel does.
        int slot = InnerWorldData.get(player.server.overworld()).slot(player.getUUID());
        return new BlockPos(slot * InnerWorldData.SPACING, 100,
                player.server.getLevel(INNER_WORLD) == null ? standInZ : 0);
    }

    public static InnerIsland.Layout layoutOf(ServerPlayer player) {
        return InnerIsland.layout(centreOf(player), lookOf(player).radius());
    }

    /**
     * Find — and only when the look changed or the terrain is missing, rebuild — a
     * player's island, and give them their soul back. Returns the layout.
     */
    public static InnerIsland.Layout island(ServerPlayer player, ServerLevel inner) {
        InnerWorldData data = InnerWorldData.get(player.server.overworld());
        BlockPos centre = centreOf(player);
        InnerIsland.Look look = lookOf(player);
        // Rebuild when the recorded look signature differs, or when the centre block is air,
        // meaning the terrain is gone.
        boolean rebuilt = !look.signature().equals(data.look(player.getUUID()))
                || inner.getBlockState(centre).isAir();
        InnerIsland.Layout layout;
        if (rebuilt) {
            // The radius recorded from the last build is passed in, and the radius actually built
            // is stored alongside the new signature.
            layout = InnerIsland.build(inner, centre, look, data.radius(player.getUUID()));
            data.built(player.getUUID(), look.signature(), layout.radius());
        } else {
            layout = InnerIsland.layout(centre, look.radius());
        }
        // A rebuilt island, or one with no recorded soul, gets a fresh soul.
        if (rebuilt || data.soul(player.getUUID()) == null) {
            RemnantSoulEntity soul = MurimEntities.REMNANT_SOUL.get().create(inner);
            if (soul != null) {
                BlockPos at = layout.soul();
                soul.moveTo(at.getX() + 0.5, at.getY() + 0.2, at.getZ() + 0.5, -135f, 0f);
                soul.setOwner(player.getUUID());
                inner.addFreshEntity(soul);
                data.soul(player.getUUID(), soul.getUUID());
                // Discard every other soul around the island.
                AABB area = new AABB(centre).inflate(layout.radius() + 40, 60, layout.radius() + 40);
                for (RemnantSoulEntity old : inner.getEntitiesOfClass(RemnantSoulEntity.class, area,
                        s -> s != soul)) {
                    old.discard();
                }
            }
        }
        return layout;
    }

    // -- entering ----------------------------------------------------------------------

    /**
     * Lift {@code player} onto their island. Returns false if they are already on it, are
     * not meditating, the dimension is missing, their qi is too low, or the body could
     * not be created.
     */
    public static boolean enter(ServerPlayer player) {
        if (isInside(player) || !MeditationService.isMeditating(player)) {
            return false;
        }
        ServerLevel inner = innerLevel(player.server);
        if (inner == null) {
            return false;
        }
        // The 1e-6 slack lets a reserve of exactly 80% pass despite rounding. With a maximum of
        // 100, 80 qi is enough.
        if (QiService.getQi(player) < QiService.getQiMax(player) * ENTRY_QI_SHARE - 1e-6) {
            player.displayClientMessage(
                    Component.translatable("cultivation.peldevex.inner.reserve"), true);
            return false;
        }
        CultivationData data = CultivationService.getCultivation(player);
        // Whether this is a breakthrough and how strong the demon is are fixed here,
        // for the whole session.
        boolean breakthrough = CultivationRules.atBottleneck(data, QiService.getQiMax(player));
        // The place is taken before teleporting, so the strength reflects where the body sits.
        double strength = CultivationService.demonStrength(player, CultivationService.placeOf(player));

        // Leave the body behind where they sit.
        MeditatingBodyEntity body = MurimEntities.MEDITATING_BODY.get().create(player.serverLevel());
        // Nothing has changed yet, so failing here leaves the player exactly as they were.
        if (body == null) {
            return false;
        }
        body.setup(player);
        player.serverLevel().addFreshEntity(body);

        // The return point and facing are recorded here, and leave() restores them. The
        // breakthrough flag is stored as 1 or 0.
        setSession(player, new InnerSession(true, player.level().dimension().location(),
                player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot(),
                Optional.of(body.getUUID()), breakthrough ? InnerSession.BREAKTHROUGH : InnerSession.VISIT, strength));

        CultivationEffects.show(body, 3);
        CultivationEffects.show(player, 3);

        // Meditation is set aside while inside. leave() resumes it on a non-failing exit other
        // than LOGIN.
        MeditationService.forget(player);
        // The island is built before teleporting so the arrival spot exists on landing.
        InnerIsland.Layout layout = island(player, inner);
        BlockPos arrival = layout.arrival();
        player.teleportTo(inner, arrival.getX() + 0.5, arrival.getY(), arrival.getZ() + 0.5,
                InnerIsland.arrivalYaw(), 0f);
        // Cleared so the jump between levels does not carry a fall into the island.
        player.resetFallDistance();
        inner.playSound(null, arrival, SoundEvents.PORTAL_TRAVEL, SoundSource.PLAYERS, 0.25f, 1.6f);

        player.sendSystemMessage(Component.translatable(breakthrough
                ? "cultivation.peldevex.inner.gate"
                : "cultivation.peldevex.inner.arrived"));
        return true;
    }

    // -- the trial ---------------------------------------------------------------------

    /** The delay between starting the trial and its demon appearing. */
    public static final int TRIAL_RISE_TICKS = 60;

    /**
     * Player id mapped to the game time their demon appears. This lives only in memory; logout,
     * clearIsland and clearForTests drop it.
     */
    private static final java.util.Map<UUID, Long> TRIALS = new java.util.HashMap<>();

    /**
     * Start the trial: an ink swirl grows at the demon's spot, and after
     * {@link #TRIAL_RISE_TICKS} the demon appears. Returns false if they are not on their
     * island, not at a breakthrough, or a trial is already underway.
     */
    public static boolean beginTrial(ServerPlayer player) {
        // Only one trial can run at a time, and only in a session marked as a breakthrough at
        // entry.
        if (!isInside(player) || !session(player).breakthrough() || trialUnderway(player)) {
            return false;
        }
        ServerLevel inner = player.serverLevel();
        BlockPos at = layoutOf(player).demon();
        TRIALS.put(player.getUUID(), inner.getGameTime() + TRIAL_RISE_TICKS);
        inner.playSound(null, at, SoundEvents.AMBIENT_SOUL_SAND_VALLEY_MOOD.value(),
                SoundSource.HOSTILE, 1f, 0.7f);
        return true;
    }

    /** True while this player has a trial rising or their demon alive. */
    public static boolean trialUnderway(ServerPlayer player) {
        // A queued trial counts even before any demon exists, so beginTrial cannot be called twice
        // during the rise.
        if (TRIALS.containsKey(player.getUUID())) {
            return true;
        }
        // Searches the same 80×60×80 box around the player that clearIsland uses. Shadows and dead
        // demons do not count.
        return isInside(player) && !player.serverLevel()
                .getEntitiesOfClass(HeartDemonEntity.class,
                        player.getBoundingBox().inflate(80, 60, 80),
                        d -> !d.shadow() && d.isAlive() && player.getUUID().equals(d.owner()))
                .isEmpty();
    }

    private static void tickTrial(ServerPlayer player) {
        Long at = TRIALS.get(player.getUUID());
        if (at == null) {
            return;
        }
        ServerLevel inner = player.serverLevel();
        BlockPos spot = layoutOf(player).demon();
        // Ticks left until the demon appears, counting down from TRIAL_RISE_TICKS.
        long left = at - inner.getGameTime();
        if (left > 0) {
            // The swirl narrows as the demon's arrival nears.
            double r = 0.4 + left / (double) TRIAL_RISE_TICKS * 1.6;
            for (int i = 0; i < 6; i++) {
                double a = inner.random.nextDouble() * Math.PI * 2;
                inner.sendParticles(ParticleTypes.SQUID_INK,
                        spot.getX() + 0.5 + Math.cos(a) * r,
                        spot.getY() + 0.2 + inner.random.nextDouble() * 1.8,
                        spot.getZ() + 0.5 + Math.sin(a) * r, 0,
                        -Math.cos(a), 0.1, -Math.sin(a), 0.08);
            }
            return;
        }
        // The entry is removed before summoning, so a failed summon drops the trial instead of
        // retrying every tick.
        TRIALS.remove(player.getUUID());
        HeartDemonEntity demon = summonDemon(player, inner, layoutOf(player), false);
        if (demon == null) {
            return;
        }
        inner.sendParticles(ParticleTypes.LARGE_SMOKE, spot.getX() + 0.5, spot.getY() + 1,
                spot.getZ() + 0.5, 40, 0.5, 0.9, 0.5, 0.02);
        player.sendSystemMessage(Component.translatable(
                "cultivation.peldevex.inner.demon",
                Math.round(session(player).strength() * 100)));
    }

    /** A player's own heart demon strikes at the strength fixed when the session began. */
    public static float demonBlow(ServerPlayer player, DamageSource source, float amount) {
        // Only the player's own non-shadow demon is scaled; every other source passes through
        // unchanged.
        if (!isInside(player) || !(source.getEntity() instanceof HeartDemonEntity demon)
                || demon.shadow() || !player.getUUID().equals(demon.owner())) {
            return amount;
        }
        // For example, 6 damage at strength 1.5 becomes 9.
        return (float) (amount * session(player).strength());
    }

    /** Where the body sits, as a place, while the player is inside; otherwise where the
     *  player stands. */
    public static CultivationRules.Place bodyPlace(ServerPlayer player) {
        InnerSession s = session(player);
        if (!isInside(player) || !s.active()) {
            return CultivationService.placeOf(player);
        }
        ServerLevel level = player.server.getLevel(
                ResourceKey.create(Registries.DIMENSION, s.dimension()));
        if (level == null) {
            // If the stored dimension no longer exists, the body's place falls back to ORDINARY.
            return CultivationRules.Place.ORDINARY;
        }
        return CultivationService.placeAt(level,
                BlockPos.containing(s.x(), s.y(), s.z()), s.y());
    }

    /** Spawn the player's heart demon, or its shadow, at the island's demon spot. */
    static HeartDemonEntity summonDemon(ServerPlayer player, ServerLevel inner,
            InnerIsland.Layout layout, boolean shadow) {
        HeartDemonEntity demon = MurimEntities.HEART_DEMON.get().create(inner);
        if (demon == null) {
            return null;
        }
        BlockPos at = layout.demon();
        demon.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0f, 0f);
        demon.setYHeadRot(0f);
        demon.setup(player, shadow);
        // Loads the chunk at the spot so the new entity is added to a loaded chunk.
        inner.getChunkAt(at);
        if (!inner.addFreshEntity(demon)) {
            return null;
        }
        inner.playSound(null, at, SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 0.5f, 1.4f);
        return demon;
    }

    // -- leaving -----------------------------------------------------------------------

    private record Pending(Exit exit, long at) {}

    private static final Map<UUID, Pending> PENDING = new HashMap<>();

    /**
     * Bring {@code player} back to where they sat, including their facing and a clean
     * fall state, then settle the outcome of the session.
     */
    public static void leave(ServerPlayer player, Exit exit) {
        // Cleared first so tick() does not fire this exit again.
        PENDING.remove(player.getUUID());
        InnerSession s = session(player);
        // Must run before the teleport: clearIsland searches around the player and does nothing
        // once they are outside.
        boolean demonAlive = clearIsland(player);
        InnerMissions.end(player);
        DialogueService.forget(player);
        if (!s.active()) {
            if (isInside(player)) {
                // No stored place to return to: send them to spawn.
                sendHome(player);
            }
            return;
        }
        // Cleared before the teleport. From now on the body no longer matches isBodyOf, so its own
        // tick discards it even if the lookup below misses it.
        setSession(player, InnerSession.NONE);

        MinecraftServer server = player.server;
        ServerLevel back = server.getLevel(ResourceKey.create(Registries.DIMENSION, s.dimension()));
        if (back == null) {
            back = server.overworld(); // the dimension is gone
        }
        // If the dimension is gone, the stored coordinates are reused in the overworld.
        player.teleportTo(back, s.x(), s.y(), s.z(), s.yaw(), s.pitch());
        player.resetFallDistance();
        player.setDeltaMovement(0.0, 0.0, 0.0);
        // Marking the player as hurt pushes the zeroed motion to the client.
        player.hurtMarked = true;
        player.setOnGround(true);
        if (player.getHealth() < 4f) {
            player.setHealth(4f); // at least two hearts
        }

        // The lambda needs an effectively final copy, because back may be reassigned above.
        ServerLevel bodyLevel = back;
        s.body().ifPresent(id -> {
            Entity body = bodyLevel.getEntity(id);
            if (body != null) {
                body.discard();
            }
        });
        CultivationEffects.show(player, 4);

        // DEFEAT and BODY_HIT always fail. WOKE and FELL fail only when a breakthrough session
        // ends with its demon alive. VICTORY and LOGIN never fail.
        boolean failed = switch (exit) {
            case DEFEAT, BODY_HIT -> true;
            case WOKE, FELL -> s.breakthrough() && demonAlive;
            default -> false;
        };
        if (exit == Exit.VICTORY) {
            MeditationService.resume(player);
            CultivationService.greatBreakthrough(player);
        } else if (failed) {
            if (exit == Exit.BODY_HIT) {
                player.sendSystemMessage(Component.translatable(
                        "cultivation.peldevex.inner.torn_out"));
            }
            CultivationService.deviation(player);
        } else if (exit != Exit.LOGIN) {
            MeditationService.resume(player);
        }
    }

    /** Send a player with no stored place to return to back to spawn. */
    static void sendHome(ServerPlayer player) {
        ServerLevel overworld = player.server.overworld();
        BlockPos spawn = overworld.getSharedSpawnPos();
        // The height comes from the motion-blocking heightmap at the spawn column, so they land on
        // top of whatever stands there.
        player.teleportTo(overworld, spawn.getX() + 0.5,
                overworld.getHeight(Heightmap.Types.MOTION_BLOCKING,
                        spawn.getX(), spawn.getZ()),
                spawn.getZ() + 0.5, player.getYRot(), 0f);
    }

    /**
     * Take the session's own things back out of the world — the demons and the motes.
     * Returns whether a non-shadow demon belonging to this player was alive.
     */
    static boolean clearIsland(ServerPlayer player) {
        // Any queued trial is dropped even when the player is no longer inside.
        TRIALS.remove(player.getUUID());
        if (!isInside(player)) {
            return false;
        }
        boolean alive = false;
        // Only entities within 80 blocks horizontally and 60 vertically of the player are cleared.
        AABB area = player.getBoundingBox().inflate(80, 60, 80);
        List<Entity> gone = new ArrayList<>();
        for (HeartDemonEntity demon : player.serverLevel().getEntitiesOfClass(
                HeartDemonEntity.class, area, d -> player.getUUID().equals(d.owner()))) {
            if (!demon.shadow() && demon.isAlive()) {
                alive = true;
            }
            gone.add(demon);
        }
        gone.addAll(player.serverLevel().getEntitiesOfClass(
                QiMoteEntity.class, area, m -> player.getUUID().equals(m.owner())));
        gone.forEach(Entity::discard);
        return alive;
    }

    // -- minding the session -----------------------------------------------------------

    public static void demonSlain(ServerPlayer player, HeartDemonEntity demon) {
        if (demon.shadow()) {
            // A shadow only counts toward the missions.
            InnerMissions.shadowDefeated(player);
            return;
        }
        // Outside a breakthrough session, slaying the demon ends nothing.
        if (!session(player).breakthrough()) {
            return; // only a breakthrough session is decided by the demon
        }
        player.sendSystemMessage(Component.translatable("cultivation.peldevex.inner.demon_slain"));
        player.level().playSound(null, player.blockPosition(), SoundEvents.SOUL_ESCAPE.value(),
                SoundSource.PLAYERS, 1f, 0.8f);
        // 40 ticks is two seconds at 20 ticks per second.
        schedule(player, Exit.VICTORY, 40); // leave after a short delay
    }

    /** Their body was struck while they were inside: they are pulled out. */
    public static void bodyHit(ServerPlayer player) {
        if (isInside(player) && session(player).active()) {
            // A delay of 0 makes the exit due on the player's next tick().
            schedule(player, Exit.BODY_HIT, 0);
        }
    }

    /**
     * Called from the incoming-damage handler. Returns true when the damage should be
     * cancelled: fall damage is ignored, the void ends the session as a fall, and a
     * killing blow ends it as a defeat (or loses the current sparring match).
     */
    public static boolean onIncomingDamage(ServerPlayer player, DamageSource source, float amount) {
        if (!isInside(player)) {
            return false;
        }
        if (source.is(DamageTypeTags.IS_FALL)) {
            return true; // fall damage is ignored on the island
        }
        if (source.is(DamageTypes.FELL_OUT_OF_WORLD)) {
            schedule(player, Exit.FELL, 0);
            return true;
        }
        // Compared against current health. Anything at or above it counts as a killing blow.
        if (amount < player.getHealth()) {
            return false; // non-lethal damage applies normally
        }
        if (InnerMissions.sparring(player)) {
            // A lost sparring match does not end the session.
            InnerMissions.sparringLost(player);
        } else {
            schedule(player, Exit.DEFEAT, 0);
        }
        // The damage is cancelled, so health stays unchanged unless it was already below 1.
        player.setHealth(Math.max(1f, player.getHealth())); // keep them alive
        return true;
    }

    public static void tick(ServerPlayer player) {
        Pending pending = PENDING.get(player.getUUID());
        // Checked before isInside, so a due exit still runs after the player has left the inner
        // world.
        if (pending != null && player.level().getGameTime() >= pending.at) {
            leave(player, pending.exit);
            return;
        }
        if (!isInside(player)) {
            return;
        }
        if (!session(player).active()) {
            // Inside with no session, so nowhere to go back to: send them home.
            if (player.tickCount % 20 == 0) {
                sendHome(player);
            }
            return;
        }
        // Below the island counts as a fall.
        if (player.getY() < 70.0) {
            schedule(player, Exit.FELL, 0);
        }
        tickTrial(player);
        InnerMissions.tick(player);
    }

    /** Queue an exit after {@code delay} ticks; only a pending WOKE exit can be replaced. */
    static void schedule(ServerPlayer player, Exit exit, int delay) {
        Pending now = PENDING.get(player.getUUID());
        if (now != null && now.exit != Exit.WOKE) {
            return;
        }
        PENDING.put(player.getUUID(), new Pending(exit, player.level().getGameTime() + delay));
    }

    public static void serverTick(MinecraftServer server) {
    }

    /** A player logging in on the island is brought back; a stale session elsewhere is
     *  cleared. */
    public static void onLogin(ServerPlayer player) {
        // Logging in on the island always returns the player. The session decides where: the
        // stored place, or spawn if there is none.
        if (isInside(player)) {
            leave(player, Exit.LOGIN);
        } else if (session(player).active()) {
            // Not on the island, so the session is stale.
            setSession(player, InnerSession.NONE);
        }
    }

    public static void onLogout(ServerPlayer player) {
        // The session itself is kept, so onLogin can bring the player back on their next login.
        PENDING.remove(player.getUUID());
        TRIALS.remove(player.getUUID());
        InnerMissions.end(player);
        DialogueService.forget(player);
    }

    public static void clearForTests() {
        PENDING.clear();
        TRIALS.clear();
        DialogueService.clearForTests();
    }

    private InnerWorldService() {}
}
