/*
 * Keeps per-dimension saved tallies of bandits lost by each bandit-camp structure, keyed by the
 * camp centre's x and z packed into a long. Camp bandits carry that key in their persistent data,
 * and the death handler removes it as it adds one kill, with the tally capped at 35. Every tenth
 * tick, each player's check finds the camp they stand in, surveys it once its residents are
 * settled and loaded, and adds them to an in-memory boss bar showing the kills. Reaching 35 closes
 * the bar, tells nearby players and begins the warlord entrance unless the camp is already marked.
 * Bars are never saved and are dropped on logout, dimension change, clone and server stop.
 */
package com.peldevex.world.structure.site;

import com.peldevex.mob.BanditChiefEntity;
import com.peldevex.mob.MountainBanditEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Tallies the bandits each mountain camp has lost. */
@EventBusSubscriber(modid = "peldevex")
public final class BanditCampCount extends SavedData {
    /**
     * Key of this data in the level's data storage, used by get.
     */
    static final String NAME = "peldevex_bandit_camps";

    /** Marks a mob as belonging to the camp at the given centre. */
    static final String TAG = "peldevex:bandit_camp";

    /** Ticks between checks of which camp a player stands in. */
    static final int EVERY = 10;

    /**
     * Horizontal radius in blocks for inside, compared squared (2500) against the squared
     * distance.
     */
    static final int SHOWN = 50;

    /**
     * Builds an empty instance when nothing is stored and otherwise reads the stored tag through
     * load.
     */
    public static final SavedData.Factory<BanditCampCount> FACTORY =
            new SavedData.Factory<>(BanditCampCount::new, BanditCampCount::load);

    /** Bandits killed per camp, capped at 35. */
    private final Map<Long, Integer> kills = new HashMap<>();

    /** Camps already counted on their entry (the bar opens there, not before). */
    private final Set<Long> surveyed = new HashSet<>();

    /** Camps whose warlord has come. */
    private final Set<Long> warlords = new HashSet<>();

    /**
     * Open bars per dimension by camp origin; not saved, re-created when a player
     * next stands in the camp.
     */
    private static final Map<ResourceKey<Level>, Map<Long, ServerBossEvent>> BARS = new HashMap<>();

    /**
     * Each ServerLevel has its own storage, so kills, surveys and warlords are tracked per
     * dimension.
     */
    public static BanditCampCount get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, NAME);
    }

    /**
     * Height is fixed at 0, so camp(100, -20) equals BlockPos.asLong(100, 0, -20), and camps
     * sharing x and z share a key.
     */
    public static long camp(int x, int z) {
        return BlockPos.asLong(x, 0, z);
    }

    /**
     * The tag lives in the mob's persistent data, so it is saved with the entity and survives
     * unloading.
     */
    public static void enlist(Mob bandit, int x, int z) {
        bandit.getPersistentData().putLong(TAG, camp(x, z));
    }

    /**
     * A tag under this name with another type counts as no camp.
     */
    public static OptionalLong campOf(Mob mob) {
        CompoundTag tag = mob.getPersistentData();
        return tag.contains(TAG, Tag.TAG_LONG) ? OptionalLong.of(tag.getLong(TAG)) : OptionalLong.empty();
    }

    public static int killed(ServerLevel level, long camp) {
        return get(level).kills.getOrDefault(camp, 0);
    }

    /**
     * Since count caps the tally at 35, this holds exactly when the tally is 35.
     */
    public static boolean cleared(ServerLevel level, long camp) {
        return killed(level, camp) >= 35;
    }

    /**
     * Lowest priority lets earlier handlers cancel the death first; a cancelled death counts
     * nothing and leaves the tag in place.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        if (event.isCanceled() || !(event.getEntity() instanceof Mob mob) || !(mob.level() instanceof ServerLevel level)) {
            return;
        }
        OptionalLong camp = campOf(mob);
        if (camp.isEmpty()) {
            return;
        }
        // The body counts once.
        mob.getPersistentData().remove(TAG);
        count(level, camp.getAsLong(), 1);
    }

    /**
     * Adds n, clamped to 35, e.g. 33 plus 5 gives 35. When nothing changes (n of 0, or already
     * 35), it returns before marking dirty, so fallSilent runs only on the step that reaches 35.
     */
    static void count(ServerLevel level, long camp, int n) {
        BanditCampCount data = get(level);
        int before = data.kills.getOrDefault(camp, 0);
        int now = Math.min(35, before + n);
        if (now == before) {
            return;
        }
        data.kills.put(camp, now);
        data.setDirty();
        // Only updates a bar that is already open in this dimension; bars are created solely by
        // onPlayerTick.
        ServerBossEvent bar = bars(level).get(camp);
        if (bar != null) {
            show(bar, now);
        }
        if (now >= 35) {
            fallSilent(level, camp);
        }
    }

    /** The camp is cleared: the bar closes, nearby players are told, the warlord's entrance begins. */
    private static void fallSilent(ServerLevel level, long camp) {
        // The key keeps no height, so the centre is taken at the camp's ground.
        BlockPos centre = level.getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                BlockPos.of(camp));
        // Removing the bar from the map matters: onPlayerTick never sets a cleared camp as the
        // current one, so no bar is created for it again.
        ServerBossEvent bar = bars(level).remove(camp);
        if (bar != null) {
            bar.removeAllPlayers();
        }
        // The vertical part of inside is measured from the heightmap centre found above.
        for (ServerPlayer player : level.players()) {
            if (inside(player, centre)) {
                player.displayClientMessage(Component.translatable("message.peldevex.bandit_camp.cleared"), true);
                player.playNotifySound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.HOSTILE, 1.0F, 0.8F);
            }
        }
        // Camps already in warlords get no new entrance.
        if (!get(level).warlords.contains(camp)) {
            WarlordEntrance.begin(level, camp);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs only for server players, on every tenth tick of each player.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % EVERY != 0) {
            return;
        }
        ServerLevel level = player.serverLevel();
        // At most one camp's bar shows per player.
        Long here = null;
        // Only structures with the bandit-camp site plan are looked at, and only starts in the
        // player's chunk. The first valid start with a site piece whose origin puts the player
        // inside ends the loop.
        for (StructureStart start : level.structureManager().startsForStructure(player.chunkPosition(),
                s -> s instanceof SiteStructure site && site.plan() == SitePlan.BANDIT_CAMP)) {
            BlockPos centre = centre(start);
            if (!start.isValid() || centre == null || !inside(player, centre)) {
                continue;
            }
            long camp = camp(centre.getX(), centre.getZ());
            // Surveying first lets a camp filled to 35 by its shortfall be cleared in this same
            // check.
            survey(level, start, camp);
            // While a cleared camp has no warlord marked, each check that finds the player there
            // begins the entrance again.
            if (cleared(level, camp) && !get(level).warlords.contains(camp)) {
                WarlordEntrance.begin(level, camp);
            }
            // A bar is shown only for a camp that has been surveyed and is not cleared.
            if (get(level).surveyed.contains(camp) && !cleared(level, camp)) {
                here = camp;
            }
            break;
        }
        // Takes the player off every other bar in this dimension, or off all of them when here is
        // null, since equals(null) is false.
        Map<Long, ServerBossEvent> bars = bars(level);
        for (Map.Entry<Long, ServerBossEvent> e : bars.entrySet()) {
            if (!e.getKey().equals(here)) {
                e.getValue().removePlayer(player);
            }
        }
        if (here != null) {
            long camp = here;
            // One bar per camp is shared by every player there, created on demand with the current
            // tally.
            bars.computeIfAbsent(camp, k ->
                    show(new ServerBossEvent(Component.empty(), BossEvent.BossBarColor.RED,
                            BossEvent.BossBarOverlay.NOTCHED_10), killed(level, camp)))
                    .addPlayer(player);
        }
    }

    /**
     * Progress is killed over 35, so 14 kills gives 0.4, and the ten notches fall every 3.5 kills.
     */
    private static ServerBossEvent show(ServerBossEvent bar, int killed) {
        bar.setName(Component.translatable("bossbar.peldevex.bandit_camp", killed, 35));
        bar.setProgress(killed / 35.0F);
        return bar;
    }

    /** Within 50 blocks horizontally and under 48 vertically of the camp centre. */
    static boolean inside(ServerPlayer player, BlockPos centre) {
        // The 0.5 offsets measure from the middle of the centre block: a player at x 100.5 over
        // centre x 100 has dx 0.
        double dx = player.getX() - centre.getX() - 0.5;
        double dz = player.getZ() - centre.getZ() - 0.5;
        // Horizontal distance may equal 50, but vertical distance must stay strictly under 48.
        return dx * dx + dz * dz <= SHOWN * SHOWN && Math.abs(player.getY() - centre.getY()) < 48.0;
    }

    /** The origin of the start's first site piece, or null when it has none. */
    private static BlockPos centre(StructureStart start) {
        // A start with no site piece gives null, and onPlayerTick then skips it.
        for (StructurePiece piece : start.getPieces()) {
            if (piece instanceof SitePiece site) {
                return site.origin();
            }
        }
        return null;
    }

    /** Counts a settled camp's standing bandits once; those missing count as killed. */
    private static void survey(ServerLevel level, StructureStart start, long camp) {
        BanditCampCount data = get(level);
        // An unsettled or unloaded camp is not marked surveyed, so a later check tries again.
        if (data.surveyed.contains(camp) || !SiteResidents.settled(level, start)
                || !SiteResidents.entitiesLoaded(level, start.getBoundingBox())) {
            return;
        }
        // The box grows 4 blocks on each side horizontally and 16 vertically, and counts only
        // living, persistent bandits and chiefs.
        List<Mob> home = level.getEntitiesOfClass(Mob.class,
                AABB.of(start.getBoundingBox()).inflate(4.0, 16.0, 4.0),
                m -> (m instanceof MountainBanditEntity || m instanceof BanditChiefEntity)
                        && m.isPersistenceRequired() && m.isAlive());
        // Any prior kills, or any bandit here already carrying a camp key, means the camp was
        // tracked before.
        boolean marked = data.kills.containsKey(camp) || home.stream().anyMatch(m -> campOf(m).isPresent());
        // Marked as surveyed in both outcomes, so enlisting happens at most once per camp.
        data.surveyed.add(camp);
        data.setDirty();
        if (marked) {
            // Already tracked: nothing to enlist.
            return;
        }
        // Enlist up to 35 standing bandits; the shortfall counts as already killed.
        BlockPos centre = BlockPos.of(camp);
        // With 28 standing bandits, all 28 are enlisted and 7 kills are added. With 40, the first
        // 35 in list order are enlisted and count adds 0, which changes nothing.
        int n = Math.min(home.size(), 35);
        for (int i = 0; i < n; i++) {
            enlist(home.get(i), centre.getX(), centre.getZ());
        }
        count(level, camp, 35 - n);
    }

    /** Whether the camp's warlord has come. */
    public static boolean warlordCame(ServerLevel level, long camp) {
        return get(level).warlords.contains(camp);
    }

    /**
     * Once a camp is recorded here, fallSilent and onPlayerTick stop beginning its entrance.
     */
    static void markWarlord(ServerLevel level, long camp) {
        BanditCampCount data = get(level);
        data.warlords.add(camp);
        data.setDirty();
    }

    /**
     * Per-dimension bar maps are created on first use and kept until the server stops.
     */
    private static Map<Long, ServerBossEvent> bars(ServerLevel level) {
        return BARS.computeIfAbsent(level.dimension(), k -> new HashMap<>());
    }

    /** Drops a player from every dimension's bars. */
    private static void forget(ServerPlayer player) {
        // All dimensions are swept, since the player may no longer be in the one whose bar holds
        // them.
        for (Map<Long, ServerBossEvent> bars : BARS.values()) {
            for (ServerBossEvent bar : bars.values()) {
                bar.removePlayer(player);
            }
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            forget(player);
        }
    }

    /**
     * The player is added again to a bar in the new dimension on their next check there.
     */
    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            forget(player);
        }
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // The old player object is dropped from bars, and the new one is added on its own next
        // check.
        if (event.getOriginal() instanceof ServerPlayer original) {
            forget(original);
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The static map outlives a server run, so it is emptied when the server stops.
        BARS.clear();
    }

    /** The camp's open bar, for game tests: null when none is open. */
    public static ServerBossEvent barForTests(ServerLevel level, long camp) {
        return bars(level).get(camp);
    }

    /** Unmakes a camp wholesale (kills, the survey, the warlord, the bar), for game-test re-runs. */
    public static void forgetForTests(ServerLevel level, long camp) {
        BanditCampCount data = get(level);
        data.kills.remove(camp);
        data.surveyed.remove(camp);
        data.warlords.remove(camp);
        data.setDirty();
        ServerBossEvent bar = bars(level).remove(camp);
        if (bar != null) {
            bar.removeAllPlayers();
        }
    }

    /**
     * Writes one entry per camp found in any of the three collections, with 0 kills where none
     * were recorded.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag camps = new ListTag();
        Set<Long> all = new HashSet<>(kills.keySet());
        all.addAll(surveyed);
        all.addAll(warlords);
        for (long camp : all) {
            CompoundTag c = new CompoundTag();
            c.putLong("Camp", camp);
            c.putInt("Killed", kills.getOrDefault(camp, 0));
            c.putBoolean("Surveyed", surveyed.contains(camp));
            c.putBoolean("Warlord", warlords.contains(camp));
            camps.add(c);
        }
        tag.put("camps", camps);
        return tag;
    }

    /**
     * Camps with 0 kills are left out of the kills map, which getOrDefault treats the same. Absent
     * keys read as 0 or false.
     */
    private static BanditCampCount load(CompoundTag tag, HolderLookup.Provider registries) {
        BanditCampCount data = new BanditCampCount();
        for (Tag t : tag.getList("camps", Tag.TAG_COMPOUND)) {
            CompoundTag c = (CompoundTag) t;
            long camp = c.getLong("Camp");
            if (c.getInt("Killed") > 0) {
                data.kills.put(camp, c.getInt("Killed"));
            }
            if (c.getBoolean("Surveyed")) {
                data.surveyed.add(camp);
            }
            if (c.getBoolean("Warlord")) {
                data.warlords.add(camp);
            }
        }
        return data;
    }
}
