package com.peldevex.cultivation;

import com.peldevex.network.CultivationPayloads;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The prints a cultivator of Qi Condensation or above leaves as they walk.
 *
 * <p>A new print is laid only once the walker is 4 to 8 blocks from their
 * last one, or that one has expired.
 *
 * <p>Prints are kept in server memory only, so a restart clears them.
 */
@EventBusSubscriber(modid = "peldevex")
public final class QiTraces {

    /** Who can read them. */
    public static final CultivationRealm REALM = CultivationRealm.NASCENT_SOUL;
    /** Who leaves them. */
    public static final CultivationRealm STRONG = CultivationRealm.QI_CONDENSATION;
    /** How long a print lasts, in ticks. */
    public static final int LIFE_TICKS = 18_000;
    /** How far from the reader prints are sent. */
    public static final double REACH = 48;
    /**
     * Each print draws its own gap between these bounds, so strides vary from print to print.
     */
    static final double STRIDE_MIN = 4;
    static final double STRIDE_MAX = 8;
    /** At most this many prints ride one packet. */
    static final int SENT = 32;
    /** ...and at most this many are kept per dimension. */
    static final int KEPT = 2000;
    /** How far from the reader's eyes containers are read, in blocks. */
    public static final int CACHE_REACH = 16;

    /**
     * gap is how far the walker must move from this print before the next one is laid.
     */
    record Print(Vec3 at, float yaw, long tick, UUID who, String art, double gap) {
    }

    /**
     * Each dimension's deque is in laying order, oldest first. LAST holds each walker's newest
     * print, whatever the dimension.
     */
    private static final Map<ResourceKey<Level>, ArrayDeque<Print>> PRINTS = new HashMap<>();
    private static final Map<UUID, Print> LAST = new HashMap<>();

    private QiTraces() {
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // This runs on the server only, on every fifth tick of the entity, and only while it
        // stands on the ground alive and not spectating.
        if (!(event.getEntity() instanceof LivingEntity living) || living.level().isClientSide
                || living.tickCount % 5 != 0 || !living.onGround() || !living.isAlive() || living.isSpectator()) {
            return;
        }
        if (leavesTraces(living)) {
            step(living, living.level().getGameTime());
        }
    }

    public static boolean leavesTraces(LivingEntity living) {
        Optional<CultivationData> data = QiSense.cultivationOf(living);
        return data.isPresent() && data.get().realm().ordinal() >= STRONG.ordinal();
    }

    /** Lays a print where this one stands, unless they've barely moved. */
    public static void step(LivingEntity living, long now) {
        Print last = LAST.get(living.getUUID());
        // Distances are compared squared. An expired last print lets a new one be laid without
        // moving.
        if (last != null && last.at.distanceToSqr(living.position()) < last.gap * last.gap
                && now - last.tick < LIFE_TICKS) {
            return;
        }
        // A player with no aura art records "none". Non-players record an empty string.
        String art = living instanceof ServerPlayer player
                ? MeditationService.aura(player).auraArt().map(Object::toString).orElse("none") : "";
        double gap = STRIDE_MIN + living.getRandom().nextDouble() * (STRIDE_MAX - STRIDE_MIN);
        Print print = new Print(living.position(), living.getYRot(), now, living.getUUID(), art, gap);
        LAST.put(living.getUUID(), print);
        ArrayDeque<Print> prints = PRINTS.computeIfAbsent(living.level().dimension(), k -> new ArrayDeque<>());
        prints.addLast(print);
        // The oldest prints are dropped while the deque holds more than KEPT or its front has
        // expired. && binds tighter than ||.
        while (prints.size() > KEPT || !prints.isEmpty() && now - prints.peekFirst().tick > LIFE_TICKS) {
            Print gone = prints.pollFirst();
            // A walker's LAST entry goes only if it is this very print, so a newer print stays
            // their last.
            if (LAST.get(gone.who) == gone) {
                LAST.remove(gone.who);
            }
        }
    }

    /**
     * The prints worth seeing for one reader, newest first: not their own, and
     * only within reach. Each walker's prints share one index so they can be
     * told apart.
     */
    public static List<CultivationPayloads.Trace> seen(ServerPlayer reader) {
        List<CultivationPayloads.Trace> out = new ArrayList<>();
        ArrayDeque<Print> prints = PRINTS.get(reader.level().dimension());
        if (prints == null) {
            return out;
        }
        long now = reader.level().getGameTime();
        Map<UUID, Integer> walkers = new HashMap<>();
        // The walk runs newest first. The first expired print ends it, since every print behind it
        // is older.
        for (Iterator<Print> it = prints.descendingIterator(); it.hasNext();) {
            Print print = it.next();
            if (out.size() >= SENT || now - print.tick > LIFE_TICKS) {
                break;
            }
            // The reader's own prints are skipped. REACH is compared squared, 48 blocks.
            if (!print.who.equals(reader.getUUID()) && !(print.at.distanceToSqr(reader.position()) > REACH * REACH)) {
                // Indices follow the order walkers are first met, newest first, so prints by A, B,
                // A read 0, 1, 0. Age is in ticks.
                out.add(new CultivationPayloads.Trace((float) print.at.x, (float) print.at.y, (float) print.at.z,
                        print.yaw, (int) (now - print.tick), print.art,
                        walkers.computeIfAbsent(print.who, id -> walkers.size())));
            }
        }
        return out;
    }

    /** Once a second, sends a reader of high enough realm the prints and caches near them. */
    public static void tick(ServerPlayer reader) {
        if (reader.tickCount % 20 != 0 || CultivationService.getRealm(reader).ordinal() < REALM.ordinal()) {
            return;
        }
        if (reader.connection != null) {
            PacketDistributor.sendToPlayer(reader,
                    new CultivationPayloads.Traces(seen(reader), caches(reader)), new CustomPacketPayload[0]);
        }
    }

    /**
     * Filled chests and barrels in the surrounding chunks that lie within 16
     * blocks but are hidden behind another block. Each is marked by the first
     * air block above it (searching up to 12 blocks).
     */
    public static List<BlockPos> caches(ServerPlayer reader) {
        List<BlockPos> out = new ArrayList<>();
        ServerLevel level = reader.serverLevel();
        Vec3 eye = reader.getEyePosition();
        // Chunk coordinates come from shifting by 4, so block x 37 is chunk 2 and block x -1 is
        // chunk -1. The 3x3 chunks around the reader are scanned.
        int cx = reader.blockPosition().getX() >> 4, cz = reader.blockPosition().getZ() >> 4;
        for (int x = cx - 1; x <= cx + 1; x++) {
            for (int z = cz - 1; z <= cz + 1; z++) {
                // Chunks the level does not hold are skipped.
                if (!level.hasChunk(x, z)) continue;
                for (BlockEntity be : level.getChunk(x, z).getBlockEntities().values()) {
                    if (!(be instanceof ChestBlockEntity) && !(be instanceof BarrelBlockEntity)) continue;
                    BlockPos pos = be.getBlockPos();
                    Vec3 centre = Vec3.atCenterOf(pos);
                    if (centre.distanceToSqr(eye) > 256) continue; // 16 blocks
                    if (!holds(be)) continue;
                    // Only containers whose line of sight is blocked by some other block.
                    BlockHitResult hit = level.clip(new ClipContext(
                            eye, centre, ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE, reader));
                    // A container is skipped when the ray reaches its centre unblocked, or when
                    // the first block hit is the container itself.
                    if (hit.getType() != HitResult.Type.BLOCK
                            || hit.getBlockPos().equals(pos)) {
                        continue;
                    }
                    BlockPos up = pos.above();
                    // There are at most 12 steps. If no air turns up, the marker sits 13 blocks
                    // above the container, whatever block is there.
                    for (int i = 0; i < 12 && !level.getBlockState(up).isAir(); i++) up = up.above();
                    out.add(up);
                    // At most 12 caches are returned per reader.
                    if (out.size() >= 12) return out;
                }
            }
        }
        return out;
    }

    /** A container with contents or a pending loot table. */
    static boolean holds(BlockEntity be) {
        if (be instanceof RandomizableContainerBlockEntity box) {
            // A pending loot table counts even while the container is still empty. Block entities
            // that aren't RandomizableContainerBlockEntity hold nothing.
            if (box.getLootTable() != null) return true;
            return !box.isEmpty();
        }
        return false;
    }

    /** Test hook. */
    public static void clearForTests() {
        PRINTS.clear();
        LAST.clear();
    }
}
