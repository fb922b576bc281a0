package com.peldevex.world.structure.site;

import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

/**
 * The fighting floor of the Son of the Demon, pasted from a Sponge schematic.
 *
 * <p>Pasting and removal go through a queue: each server tick sets at most
 * {@link #BUDGET} non-air blocks of the first queued job.</p>
 */
@EventBusSubscriber(modid = "peldevex")
public final class SkyArena {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static final ResourceLocation FILE =
            ResourceLocation.fromNamespaceAndPath("peldevex",
                    "schematics/warlord_sky_arena.schem");

    /** The highest Y the arena is pasted at. */
    public static final int PASTE_Y = 250;

    /** Non-air blocks set per server tick. */
    public static final int BUDGET = 8000;

    /** A Sponge schematic as the game holds it: the blocks, nothing else. */
    public record Schematic(int width, int height, int length,
                            int[] offset, BlockState[] palette, int[] cells) {
        int at(int x, int y, int z) {
            // Cells run x fastest, then z, then y. With width 10 and length 20, (3, 2, 1) sits at
            // 3 + 2*10 + 1*200 = 223.
            return cells[x + z * width + y * width * length];
        }
    }

    /** One paste or removal in progress; {@code index} is the next cell to handle. */
    private static final class Job {
        final ServerLevel level; final Schematic schem;
        final BlockPos paste; final boolean remove; int index;

        Job(ServerLevel level, Schematic schem, BlockPos paste, boolean remove) {
            this.level = level; this.schem = schem;
            this.paste = paste; this.remove = remove;
        }

        boolean done() {
            return index >= schem.cells.length;
        }
    }

    /** Queued jobs, worked through one at a time. */
    private static final List<Job> JOBS = new ArrayList<>();

    @Nullable
    private static Schematic cached;
    private static boolean missing;

    private SkyArena() {}

    /** The schematic, read once; {@code null} when the mod carries none or it cannot be read. */
    @Nullable
    public static Schematic schematic(ServerLevel level) {
        // Setting missing stops an absent file from being looked up on every call. A read error
        // sets neither field, so the next call reads again.
        if (cached == null && !missing) {
            if (level.getServer().getResourceManager().getResource(FILE).isEmpty()) {
                missing = true;
                LOGGER.warn("No sky arena in the mod ({}): the Son of the Demon fights on the ground",
                        FILE);
                return null;
            }
            try (InputStream in = level.getServer().getResourceManager()
                    .getResourceOrThrow(FILE).open()) {
                cached = read(level, NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap()));
            } catch (Exception e) {
                LOGGER.error("Could not read the sky arena {}", FILE, e);
            }
            return cached;
        }

        return cached;
    }

    /** A Sponge schematic: palette by name, blocks as packed varint ids. */
    static Schematic read(ServerLevel level, CompoundTag root) throws Exception {
        CompoundTag s = root.contains("Schematic") ? root.getCompound("Schematic") : root;

        // These are read as unsigned shorts, so a size above 32767 does not turn negative.
        int w = s.getShort("Width") & 0xffff, h = s.getShort("Height") & 0xffff,
                l = s.getShort("Length") & 0xffff;
        int[] offset = s.contains("Offset") ? s.getIntArray("Offset") : new int[3];

        CompoundTag blocks = s.getCompound("Blocks");
        CompoundTag paletteTag = blocks.getCompound("Palette");
        BlockState[] palette = new BlockState[paletteTag.size()];
        HolderLookup<net.minecraft.world.level.block.Block> lookup =
                level.holderLookup(Registries.BLOCK);

        // Each key's int is its palette index. An index outside 0 to size-1 throws, which fails
        // the whole read.
        for (String key : paletteTag.getAllKeys())
            palette[paletteTag.getInt(key)] = BlockStateParser
                    .parseForBlock(lookup, key, false).blockState();

        byte[] data = blocks.getByteArray("Data");
        int[] cells = new int[w * h * l];
        int i = 0, n = 0;

        while (i < data.length && n < cells.length) {
            int value = 0, shift = 0, b;

            // Each byte gives 7 low bits, and a set high bit means another byte follows. So 0x96
            // 0x01 is 22 + 1*128 = 150.
            do {
                b = data[i++];
                value |= (b & 0x7f) << shift;
                shift += 7;
            } while ((b & 0x80) != 0);

            cells[n++] = value;
        }

        // Too little data throws. Extra bytes past the last cell are ignored, because the loop
        // stops once every cell is filled.
        if (n != cells.length)
            throw new IllegalStateException("the arena's block data holds " + n
                    + " cells, not " + cells.length);

        return new Schematic(w, h, l, offset, palette, cells);
    }

    /** Switch for the arena: when off, nothing is pasted or removed. */
    public static boolean enabled = true;

    /**
     * Queues the arena for pasting at the given column, its Y capped by
     * {@link #PASTE_Y} and by the build height. False when there is no
     * schematic, or the arena is switched off.
     */
    public static boolean place(ServerLevel level, int x, int z) {
        Schematic schem = enabled ? schematic(level) : null;
        if (schem == null) return false;

        // This must match the Y in floorMiddle, or removal at floorMiddle misses the pasted
        // blocks. For example, build height 320, schematic height 40 and Y offset 0 give 279, so
        // the arena goes to 250.
        JOBS.add(new Job(level, schem, new BlockPos(x,
                Math.min(PASTE_Y, level.getMaxBuildHeight() - 1 - schem.height - schem.offset[1]),
                z), false));
        return true;
    }

    /**
     * Queues the removal of the arena pasted at the given position: every
     * non-air block of the schematic is set to air, through the same queue
     * and budget as pasting. False when there is no schematic, or the arena
     * is switched off.
     */
    public static boolean remove(ServerLevel level, BlockPos middle) {
        Schematic schem = enabled ? schematic(level) : null;
        if (schem == null) return false;

        // The arena is removed only if middle is the position it was pasted at.
        JOBS.add(new Job(level, schem, middle, true));
        return true;
    }

    /** Where the arena is pasted for the given column. */
    public static BlockPos floorMiddle(ServerLevel level, int x, int z) {
        Schematic schem = schematic(level);
        int y = schem == null ? PASTE_Y
                : Math.min(PASTE_Y, level.getMaxBuildHeight() - 1 - schem.height - schem.offset[1]);

        return new BlockPos(x, y, z);
    }

    /** True while a paste or removal is queued. */
    public static boolean building() {
        return !JOBS.isEmpty();
    }

    /** Tests and tooling: place the floor at once. */
    public static void placeNowForTests(ServerLevel level, int x, int z) {
        place(level, x, z);

        // Jobs queued earlier are finished before this one.
        while (!JOBS.isEmpty())
            step(JOBS.get(0), Integer.MAX_VALUE);

        JOBS.clear();
    }

    /** Sets up to {@code budget} non-air cells of the job, and drops the job once it is done. */
    private static void step(Job job, int budget) {
        Schematic s = job.schem;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int placed = 0;

        while (!job.done() && placed < budget) {
            int i = job.index++;
            BlockState state = s.palette[s.cells[i]];

            // Air cells are skipped and do not count against the budget. Removal therefore leaves
            // those positions untouched.
            if (state.isAir())
                continue;

            // This inverts at(). With width 10 and length 20, cell 223 gives x = 3, z = 22 % 20 =
            // 2 and y = 223 / 200 = 1.
            int x = i % s.width, z = (i / s.width) % s.length, y = i / (s.width * s.length);

            p.set(job.paste.getX() + s.offset[0] + x, job.paste.getY() + s.offset[1] + y,
                    job.paste.getZ() + s.offset[2] + z);

            // This loads the chunk first so that setBlock does not land in an unloaded one.
            job.level.getChunk(p.getX() >> 4, p.getZ() >> 4);
            // Flag 2 sends the change to clients, and 16 skips shape updates. Without flag 1,
            // neighbours get no block update.
            job.level.setBlock(p, job.remove ? Blocks.AIR.defaultBlockState() : state, 2 | 16);

            placed++;
        }

        if (job.done())
            JOBS.remove(job);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (JOBS.isEmpty())
            return;

        // Only the head job advances, so queued jobs run strictly in order.
        step(JOBS.get(0), BUDGET);
    }

    @SubscribeEvent
    public static void onServerStopped(net.neoforged.neoforge.event.server.ServerStoppedEvent event) {
        // The fields are static and outlive the server, so the queue and cache are reset. This
        // also drops jobs that still hold the stopped server's levels.
        JOBS.clear();
        cached = null;
        missing = false;
    }
}
