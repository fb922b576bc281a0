package com.peldevex.world.structure;

import com.mojang.logging.LogUtils;
import com.peldevex.cultivation.CultivationRealm;
import com.peldevex.cultivation.CultivationService;
import com.peldevex.martial.SevenStarsItems;
import com.peldevex.world.map.MurimBiomeSource;
import com.peldevex.world.map.MurimMap;
import com.peldevex.world.structure.site.SiteSpacing;

import java.util.Comparator;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

/**
 * Finds a site for the Star-Plucking Peak once per world and raises it with
 * {@link StarPeakBuilder} in budgeted slices, one tick at a time.
 *
 * <p>A player seated on the summit long enough, having reached {@link #REALM}, is given the Seven
 * Stars manual and florett. The gift is one per player, kept in the player's persistent data.
 */
public final class StarPeakPlacement extends SavedData {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String NAME = "peldevex_star_peak";

    /** Ticks seated on the summit before the gift is given. */
    public static final int MEDITATION_TICKS = 3600;

    /** The realm a player must have reached for the gift. */
    public static final CultivationRealm REALM = CultivationRealm.QI_LIQUIDATION;

    /** How close to the summit the seat counts. */
    public static final double SUMMIT_REACH = 4.5;

    /** The persistent-data flag the gift hangs on. */
    public static final String GIFT = "peldevex:star_peak_gift";

    /** Passed to {@link MurimMap#heart} for the search's starting point. */
    static final double HEART_SHARE = 0.55;

    /** The summit, or {@code null} until the peak is built. */
    @Nullable
    private BlockPos summit;

    public static final SavedData.Factory<StarPeakPlacement> FACTORY = new SavedData.Factory<>(StarPeakPlacement::new, StarPeakPlacement::load);

    /** The peak's horizontal reach. */
    static final int REACH = 224;

    public static StarPeakPlacement get(final ServerLevel overworld) {
        // computeIfAbsent makes an empty record, with no summit, on the first call for a save.
        return overworld.getDataStorage().computeIfAbsent(FACTORY, NAME);
    }

    /** The summit, once it has been raised. */
    @Nullable
    public BlockPos summit() {
        return this.summit;
    }

    public void record(@Nullable final BlockPos summit) {
        this.summit = summit;
        setDirty();
    }

    /** Whether the player stands on the summit platform in the overworld. */
    public static boolean onSummit(final ServerPlayer player) {
        // The summit is kept only in the overworld's data, so every other dimension is refused.
        if (player.level().dimension() != Level.OVERWORLD) {
            return false;
        }
        var s = get(player.serverLevel()).summit;
        if (s == null) {
            return false;
        }
        // Measured from the block centre; the seat counts within a horizontal circle of 4.5
        // blocks.
        var dx = player.getX() - (s.getX() + 0.5);
        var dz = player.getZ() - (s.getZ() + 0.5);
        return dx * dx + dz * dz <= (SUMMIT_REACH * SUMMIT_REACH)
               // Standing on the platform, not merely below it.
               && player.getY() >= s.getY() + 0.5 && player.getY() <= s.getY() + 3;
    }

    /**
     * Checked every second while seated on the summit: a message after two seconds, the gift once
     * the seat has lasted {@link #MEDITATION_TICKS}. {@code true} when the gift was given.
     */
    public static boolean meditating(final ServerPlayer player, final long seated) {
        // Runs only on whole seconds, so seated must be a multiple of 20 ticks; 40 and
        // MEDITATION_TICKS (3600, three minutes) both are.
        if (seated % 20L == 0L && onSummit(player)) {
            // Realms compare by enum declaration order, so any realm declared after REALM also
            // qualifies.
            boolean ready = CultivationService.getRealm(player).ordinal() >= REALM.ordinal();
            boolean given = player.getPersistentData().getBoolean(GIFT);
            // The message tick never gives the gift, even to a player who qualifies.
            if (seated == 40L) {
                player.displayClientMessage(Component.translatable(given ? "message.peldevex.star_peak.again"
                        : ready ? "message.peldevex.star_peak.stars" : "message.peldevex.star_peak.silent",
                        REALM.displayName()), true);
                return false;
            }
            // The flag is only ever set in give, so each player receives the gift once.
            if (seated >= MEDITATION_TICKS && !given && ready) {
                give(player);
                return true;
            }
            return false;
        }
        return false;
    }

    /** Marks the gift given, hands over the manual and florett (dropped if the inventory is full). */
    static void give(final ServerPlayer player) {
        // The flag is set before the items are handed over.
        player.getPersistentData().putBoolean(GIFT, true);
        for (ItemStack stack : new ItemStack[]{new ItemStack(SevenStarsItems.MANUAL.get()),
                new ItemStack(SevenStarsItems.FLORETT.get())}) {
            // Whatever does not fit in the inventory is dropped at the player rather than lost.
            if (!player.getInventory().add(stack)) {
                player.drop(stack, false);
            }
        }
        player.displayClientMessage(Component.translatable("message.peldevex.star_peak.gift"), false);
        player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.PLAYERS, 1.2F, 0.6F);
        LOGGER.info("{} was given the Seven Stars Sword on the Star-Plucking Peak", player.getGameProfile().getName());
    }

    /** One gift per player. */
    public static boolean given(final ServerPlayer player) {
        return player.getPersistentData().getBoolean(GIFT);
    }

    /** The one raise in progress, or {@code null} when none is running. */
    @Nullable
    private static volatile Job job;

    public static boolean building() {
        return job != null;
    }

    public static void onServerStarted(final ServerStartedEvent event) {
        // A job left over from a previous server in the same JVM is discarded.
        job = null;
        var overworld = event.getServer().overworld();
        var data = get(overworld);
        if (data.summit != null) {
            // Already raised in this save.
            return;
        }
        if (!(overworld.getChunkSource().getGenerator().getBiomeSource() instanceof MurimBiomeSource)) {
            // Third-party generator: it keeps its own land
            return;
        }
        job = new Job(overworld, data);
    }

    public static void onServerTick(final ServerTickEvent.Post event) {
        var j = job;
        // The second test ignores a job that belongs to another server instance.
        if (j == null || j.level.getServer() != event.getServer()) {
            return;
        }
        // One big builder at a time: never stacked with another structure's placement pass.
        if (SanctuaryPlacement.building() || CrabLairPlacement.building()) {
            return;
        }
        if (!j.tick()) {
            job = null;
        }
    }

    public static void onServerStopping(final ServerStoppingEvent event) {
        job = null;
    }

    final static class Job {
        /**
         * 12 ms of each 50 ms tick goes to the build.
         */
        static final long BUILD_BUDGET_NANOS = 12_000_000;
        /**
         * A ticket radius of 16 chunks is 256 blocks, enough to cover the 224-block reach.
         */
        static final int CHUNKS = 16;

        /**
         * After 1200 ticks, one minute, the build starts even if some chunks are still missing.
         */
        static final int LOAD_TIMEOUT_TICKS = 1200;

        /** Keeps the chunks around the site loaded while the peak is built. */
        static final TicketType<ChunkPos> TICKET = TicketType.create("peldevex:star_peak", Comparator.comparingLong(ChunkPos::toLong));

        final ServerLevel level;
        final StarPeakPlacement data;
        final long started = System.nanoTime();
        @Nullable
        BlockPos site;
        int loadTicks;
        int buildTicks;
        @Nullable
        StarPeakBuilder builder;

        Job(final ServerLevel level, final StarPeakPlacement data) {
            this.level = level;
            this.data = data;
        }

        /** @return {@code false} once finished. */
        boolean tick() {
            // The first tick only searches and requests the chunks; they load over the following
            // ticks.
            if (this.site == null) {
                this.site = search(this.level);
                this.level.getChunkSource().addRegionTicket(TICKET, new ChunkPos(this.site), CHUNKS, new ChunkPos(this.site));
                return true;
            }
            if (this.builder == null) {
                // loadTicks counts only ticks spent waiting on chunks that are not yet loaded.
                if (!chunksReady() && ++this.loadTicks < LOAD_TIMEOUT_TICKS) {
                    return true;
                }
                this.builder = StarPeakPlacement.prepare(this.level, this.site);
            }
            this.buildTicks++;
            if (this.builder.buildSome(BUILD_BUDGET_NANOS)) {
                return true;
            }
            // Removed with the same position and radius it was added with; anything else would
            // leave the ticket in place.
            this.level.getChunkSource().removeRegionTicket(TICKET, new ChunkPos(this.site), CHUNKS, new ChunkPos(this.site));
            // Until the summit is recorded nothing is saved, so a restart mid-build searches and
            // raises again from the first column.
            this.data.record(this.builder.summit());
            LOGGER.info("Star-Plucking Peak built at {}: {} ms in all, {} build ticks",
                    this.data.summit, (System.nanoTime() - this.started) / 1_000_000L, this.buildTicks);
            return false;
        }

        private boolean chunksReady() {
            int cx = this.site.getX() >> 4;
            int cz = this.site.getZ() >> 4;
            // 33 by 33 chunks, 1,089 in all, must be loaded.
            for (int x = cx - CHUNKS; x <= cx + CHUNKS; x++) {
                for (int z = cz - CHUNKS; z <= cz + CHUNKS; z++) {
                    if (this.level.getChunkSource().getChunkNow(x, z) == null) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    // ================================================================================= the search

    /**
     * The first candidate that {@link #fits}, walking rings outward from the North's heart; the
     * heart itself if none does.
     */
    static BlockPos search(final ServerLevel level) {
        int[] heart = MurimMap.heart(MurimMap.Region.NORTH, HEART_SHARE);
        // Rings 256 blocks apart, eight more candidates on each ring than on the last.
        for (int ring = 0; ring <= 16; ring++) {
            for (int k = 0; k < Math.max(1, ring * 8); k++) {
                var a = ring == 0 ? 0.0 : k * Math.PI * 2.0 / (ring * 8);
                int x = heart[0] + (int) Math.round(Math.cos(a) * ring * 256.0);
                int z = heart[1] + (int) Math.round(Math.sin(a) * ring * 256.0);
                if (fits(level, x, z)) {
                    // Y is 0: only the horizontal position is used.
                    return new BlockPos(x, 0, z);
                }
            }
        }
        return new BlockPos(heart[0], 0, heart[1]);
    }

    static boolean fits(final ServerLevel level, final int x, final int z) {
        if (MurimMap.reach(x, z) > 18552.0) {
            return false;
        }
        // Twelve points on a circle of 256 blocks around the candidate must all lie in the North.
        for (int k = 0; k < 12; k++) {
            var a = k * Math.PI / 6.0;
            // One point every 30 degrees on the 256-block circle.
            if (MurimMap.region(x + (int) (Math.cos(a) * 256.0), z + (int) (Math.sin(a) * 256.0))
                    != MurimMap.Region.NORTH) {
                return false;
            }
        }
        // The centre itself must be North as well, and SiteSpacing.crowded is asked with the
        // peak's reach of 224.
        return MurimMap.region(x, z) == MurimMap.Region.NORTH && !SiteSpacing.crowded(level, x, z, REACH);
    }

    /** The budgeted builder for a site: its foot on the lowest sampled ground, its top at the build limit. */
    static StarPeakBuilder prepare(final ServerLevel level, final BlockPos site) {
        // The lowest ground on a ring at 70% of the reach, but never below sea level.
        int base = Integer.MAX_VALUE;
        // 24 samples, every 15 degrees, about 156 blocks out.
        for (int k = 0; k < 24; k++) {
            var a = k * Math.PI / 12.0;
            base = Math.min(base, level.getHeight(Heightmap.Types.OCEAN_FLOOR,
                    site.getX() + (int) (Math.cos(a) * StarPeakBuilder.RADIUS * 0.7),
                    site.getZ() + (int) (Math.sin(a) * StarPeakBuilder.RADIUS * 0.7)));
        }
        // Raised to sea level so the foot of the peak never starts below the water line.
        base = Math.max(level.getSeaLevel(), base);
        // The top is one below the build limit, e.g. 319 for a limit of 320.
        return new StarPeakBuilder(level, site.getX(), site.getZ(), base, level.getMaxBuildHeight() - 1, level.getSeed());
    }

    @Override
    public CompoundTag save(final CompoundTag tag, final HolderLookup.Provider registries) {
        // Without a summit nothing is written, and load then yields null.
        if (this.summit != null) {
            tag.put("summit", NbtUtils.writeBlockPos(this.summit));
        }
        return tag;
    }

    private static StarPeakPlacement load(final CompoundTag tag, final HolderLookup.Provider registries) {
        var data = new StarPeakPlacement();
        // A save without the key loads with no summit, so the next start searches and builds
        // again.
        data.summit = NbtUtils.readBlockPos(tag, "summit").orElse(null);
        return data;
    }
}
