package com.peldevex.world.structure.site;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Opens a blast crater around a camp. The block changes are planned up front and applied a budget at a time across
 * server ticks.
 */
@EventBusSubscriber(modid = "peldevex")
public final class WarlordCrater
{
    /** The radius of the blast mouth. */
    public static final int RADIUS = 24;
    /** How far the bowl digs below grade. */
    public static final int DEPTH = 10;
    /** The width of the berm of displaced earth ringing it. */
    public static final int RIM = 4;
    /** How high above ground the blast clears. */
    public static final int HEIGHT = 30;

    /** The outer edge of the burned ring; nothing past it is carved. */
    static final int RUINS = RADIUS + RIM + 17;

    /** Changes applied per tick. */
    static final int BUDGET = 6000;

    /**
     * Holds only static members and is never instantiated.
     */
    private WarlordCrater()
    {
    }

    /**
     * The bowl's floor in plan: {@code groundY - DEPTH*(1 - z^2)}, with {@code z} the fraction of the radius. Deeper
     * at the heart, dishing up to the ground at the rim.
     */
    public static int floor(int groundY, double dist)
    {
        // z is 0 at the centre and 1 at the mouth. With groundY 64: dist 0 gives 54, dist 12 gives
        // 64 - 7.5 = 56.5, which rounds to 57, and dist 24 gives 64.
        double z = dist / RADIUS;
        return (int) Math.round(groundY - DEPTH * (1.0 - z * z));
    }

    private record Change(BlockPos pos, BlockState state)
    {
    }

    private record Job(ServerLevel level, Deque<Change> changes)
    {
    }

    /**
     * Jobs run one at a time in the order queued. Only the head advances each tick.
     */
    private static final List<Job> JOBS = new ArrayList<>();

    /** Queue the crater to open over the next ticks; containers and unbreakable blocks are left where they stand. */
    public static void open(ServerLevel level, BlockPos centre, int groundY)
    {
        JOBS.add(new Job(level, plan(level, centre.getX(), centre.getZ(), groundY)));
    }

    /** Carve it all now. */
    public static void openNow(ServerLevel level, BlockPos centre, int groundY)
    {
        // Applies at once with no loaded-chunk check and no second keeps check. Only changes
        // filtered while planning are left out.
        for (Change change : plan(level, centre.getX(), centre.getZ(), groundY))
            level.setBlock(change.pos, change.state, 2);
    }

    private static Deque<Change> plan(ServerLevel level, int cx, int cz, int groundY)
    {
        Deque<Change> out = new ArrayDeque<>();
        // Every draw comes from this one source in loop order, so reordering or adding any draw
        // changes all later blocks of the plan.
        RandomSource random = RandomSource.create(BanditCampCount.camp(cx, cz) * 31 + 24301L);
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        for (int x = -RUINS; x <= RUINS; x++)
            for (int z = -RUINS; z <= RUINS; z++)
            {
                // At most 45² + 45² = 4050, so the int sum cannot overflow.
                double d = Math.sqrt(x * x + z * z);
                if (d > RUINS)
                    continue;
                int wx = cx + x;
                int wz = cz + z;

                if (d < RADIUS)
                {
                    // The clamp keeps the three stone layers at floor - 3 at or above the world's
                    // minimum build height.
                    int floor = Math.max(floor(groundY, d), level.getMinBuildHeight() + 4);

                    // Clear everything above the floor, up to the blast height.
                    for (int y = floor + 1; y <= groundY + HEIGHT; y++)
                        clear(level, cursor.set(wx, y, wz), out, air);

                    // Re-floor the bowl: stone below, a charred surface that grows darker towards the heart.
                    double deep = 1.0 - d / RADIUS;
                    // Each column is queued clear first, then re-floor. The deque is applied in
                    // order, so the floor is set after the column above it is emptied.
                    for (int y = floor - 3; y <= floor; y++)
                    {
                        BlockState state = y < floor
                                ? Blocks.STONE.defaultBlockState()
                                : deep > 0.75 ? pick(random, 0.08, Blocks.MAGMA_BLOCK, 0.5, Blocks.BLACKSTONE, Blocks.BASALT)
                                      : deep > 0.4 ? pick(random, 0.5, Blocks.STONE, 0.6, Blocks.GRAVEL, Blocks.COBBLESTONE)
                                              : pick(random, 0.5, Blocks.COARSE_DIRT, 0.6, Blocks.DIRT, Blocks.GRAVEL);
                        if (!keeps(level, cursor.set(wx, y, wz)))
                            out.add(new Change(cursor.immutable(), state));
                    }
                    continue;
                }

                // Between RADIUS and RADIUS + RIM, which is 24 to 28 blocks out.
                if (d < RADIUS + RIM)
                {
                    // The berm: what came out, heaped up, and not flat.
                    double pile = 1.0 - (d - RADIUS) / RIM;
                    // pile is 1 at the mouth and 0 at the outer edge. The berm is 3 or 4 blocks
                    // high at the mouth and 0 or 1 at the edge.
                    int up = (int) Math.round(3 * pile + random.nextDouble() * 1.2);
                    for (int y = groundY + 1; y <= groundY + up; y++)
                        if (!keeps(level, cursor.set(wx, y, wz)))
                            out.add(new Change(cursor.immutable(), pick(random, 0.5, Blocks.DIRT, 0.6, Blocks.COBBLESTONE, Blocks.GRAVEL)));
                    // Clear most of what stands above the berm.
                    for (int y = groundY + up + 1; y <= groundY + HEIGHT; y++)
                        if (random.nextDouble() < 0.85)
                            clear(level, cursor.set(wx, y, wz), out, air);
                    continue;
                }

                // The burned ring: clearing thins with distance and thickens with height.
                double burn = Math.max(0.35, 1.0 - (d - RADIUS - RIM) / (double) (RUINS - RADIUS - RIM));
                // burn falls from 1.0 at 28 blocks to its 0.35 floor at RUINS, 45 blocks. At 12
                // blocks up the factor is 1.55, so wherever burn is at least 0.65, every block is
                // cleared.
                for (int y = groundY + 1; y <= groundY + HEIGHT; y++)
                {
                    double high = (y - groundY) / 12.0;
                    if (random.nextDouble() < burn * (0.55 + high))
                        clear(level, cursor.set(wx, y, wz), out, air);
                }
            }

        // Fallen trunks just past the burned ring, lying flat along their axis, only where the ground is near grade.
        for (int i = 0; i < 40; i++)
        {
            double a = random.nextDouble() * Math.PI * 2;
            // Between RUINS and RUINS + 9, which is 45 to 54 blocks out.
            double d = RUINS + random.nextDouble() * 9;
            int x = cx + (int) Math.round(Math.sin(a) * d);
            int z = cz + (int) Math.round(Math.cos(a) * d);
            // Trunks are 3 to 6 blocks long. An X-axis trunk runs toward +x, a Z-axis one toward
            // +z.
            int length = 3 + random.nextInt(4);
            boolean east = random.nextBoolean();
            BlockState log = Blocks.SPRUCE_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, east ? Direction.Axis.X : Direction.Axis.Z);
            for (int s = 0; s < length; s++)
            {
                int lx = east ? x + s : x;
                int lz = east ? z : z + s;
                int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, lx, lz);
                // Only segments whose heightmap top is within 3 of groundY + 1 are laid, so a
                // trunk can be broken into pieces on uneven ground.
                if (Math.abs(top - (groundY + 1)) <= 3)
                    out.add(new Change(new BlockPos(lx, top, lz), log));
            }
        }

        // Loose debris from the mouth outward, raised onto the berm where it lands on it.
        for (int i = 0; i < 70; i++)
        {
            double a = random.nextDouble() * Math.PI * 2;
            // Lands 24 to 44 blocks out. Spots inside the berm, below RADIUS + RIM, are raised by
            // the berm's lowest possible height at that column, so they rest on or in it.
            double d = RADIUS + random.nextDouble() * 20;
            int x = cx + (int) Math.round(Math.sin(a) * d);
            int z = cz + (int) Math.round(Math.cos(a) * d);
            // A second chance of 1.0 always succeeds, so debris is 60% cobblestone and 40% dirt.
            double dc = Math.sqrt((double) (x - cx) * (x - cx) + (double) (z - cz) * (z - cz));
            int rise = dc < RADIUS || dc >= RADIUS + RIM ? 0 : (int) Math.round(3 * (1.0 - (dc - RADIUS) / RIM));
            out.add(new Change(new BlockPos(x, groundY + 1 + rise, z),
                    pick(random, 0.6, Blocks.COBBLESTONE, 1.0, Blocks.DIRT, Blocks.DIRT)));
        }
        return out;
    }

    private static void clear(ServerLevel level, BlockPos pos, Deque<Change> out, BlockState air)
    {
        BlockState state = level.getBlockState(pos);
        // Air and kept blocks are skipped without queuing a change, which keeps the plan smaller.
        if (state.isAir() || keeps(level, pos))
            return;
        // A block holding fluid becomes that fluid's block rather than air, so water and lava stay
        // in place.
        out.add(new Change(pos.immutable(), state.getFluidState().isEmpty() ? air : state.getFluidState().createLegacyBlock()));
    }

    /**
     * Whether the blast leaves this block alone: containers, and blocks that cannot be broken at all.
     */
    static boolean keeps(ServerLevel level, BlockPos pos)
    {
        // A destroy speed below zero marks a block that cannot be broken.
        return level.getBlockEntity(pos) instanceof Container
                || level.getBlockState(pos).getDestroySpeed(level, pos) < 0;
    }

    private static BlockState pick(RandomSource random, double first, Block firstBlock, double second, Block secondBlock, Block otherwise)
    {
        // The second roll only happens when the first fails, so secondBlock's share is (1 - first)
        // * second.
        return (random.nextDouble() < first ? firstBlock : random.nextDouble() < second ? secondBlock : otherwise).defaultBlockState();
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event)
    {
        if (JOBS.isEmpty())
            return;
        Job job = JOBS.get(0);
        // Blocks are planned earlier than they are applied, so keeps is checked again here. A
        // change in an unloaded chunk is still polled and dropped.
        for (int n = 0; n < BUDGET && !job.changes.isEmpty(); n++)
        {
            Change change = job.changes.poll();
            // Flag 2 updates clients without notifying neighbouring blocks.
            if (job.level.isLoaded(change.pos) && !keeps(job.level, change.pos))
                job.level.setBlock(change.pos, change.state, 2);
        }
        if (job.changes.isEmpty())
            JOBS.remove(0);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event)
    {
        // Clears the jobs so they do not outlive their level into another server run.
        JOBS.clear();
    }

    /** Whether any crater is still opening. */
    public static boolean carving()
    {
        return !JOBS.isEmpty();
    }
}
