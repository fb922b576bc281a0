package com.peldevex.world.structure.site;

import com.peldevex.mob.BanditWarlordEntity;
import com.peldevex.mob.MurimEntities;
import com.peldevex.network.WarlordEntrancePayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The warlord's entrance: three drumbeats at the camp, then the warlord falls out of the sky onto the plaza.
 */
@EventBusSubscriber(modid = "peldevex")
public final class WarlordEntrance
{
    /** The ticks at which the drum sounds. */
    public static final int[] BEATS = {10, 22, 34};

    /** The tick at which the warlord is dropped. */
    public static final int FALL_AT = 50;

    /** How far above the plaza the warlord starts falling. */
    public static final int FALL_HEIGHT = 70;

    /** The drum, in the site's frame. */
    static final int DRUM_X = 8;
    /**
     * Offsets in the site frame, turned into world coordinates by the site piece's rotation in
     * begin.
     */
    static final int DRUM_Z = -21;

    private static final class Pending
    {
        final ServerLevel level;
        final long camp;
        final BlockPos plaza;
        final BlockPos drum;
        int ticks;

        Pending(ServerLevel level, long camp, BlockPos plaza, BlockPos drum)
        {
            this.level = level;
            this.camp = camp;
            this.plaza = plaza;
            this.drum = drum;
        }
    }

    private static final List<Pending> PENDING = new ArrayList<>();

    private WarlordEntrance()
    {
    }

    /**
     * This is what keeps each camp down to one running sequence.
     */
    static boolean pending(long camp)
    {
        return PENDING.stream().anyMatch(p -> p.camp == camp);
    }

    /**
     * Begin the sequence for a camp's warlord, placing the plaza and drum from the camp's site piece. Does nothing if
     * the camp is already pending or its site cannot be found.
     */
    static void begin(ServerLevel level, long camp)
    {
        if (pending(camp))
            return;
        StructureStart start = find(level, camp);
        if (start == null)
            return;
        // Only the first SitePiece of the start is used.
        SitePiece piece = null;
        for (StructurePiece p : start.getPieces())
            if (p instanceof SitePiece site)
            {
                piece = site;
                break;
            }
        if (piece == null)
            return;
        BlockPos origin = piece.origin();
        Canvas frame = Canvas.dry(origin.getX(), origin.getZ(), piece.rotation());
        BlockPos plaza = origin.above();
        // The drum is two blocks above the origin. The plaza is one block above it.
        BlockPos drum = new BlockPos(frame.wx(DRUM_X, DRUM_Z), origin.getY() + 2, frame.wz(DRUM_X, DRUM_Z));
        beginAt(level, camp, plaza, drum);
    }

    /** Begin at explicit points. */
    public static void beginAt(ServerLevel level, long camp, BlockPos plaza, BlockPos drum)
    {
        if (pending(camp))
            return;
        PENDING.add(new Pending(level, camp, plaza, drum));
        WarlordEntrancePayload film = new WarlordEntrancePayload(plaza, drum);
        // Only players inside the camp at the start get the film and the effects. Players who
        // arrive later get neither.
        for (ServerPlayer player : level.players())
            if (BanditCampCount.inside(player, plaza))
            {
                // The film tells the client where to watch; the effects shield players inside the camp during the fall.
                PacketDistributor.sendToPlayer(player, film);
                // Resistance at amplifier 4 is level V and blocks all damage it applies to. It
                // lasts 160 ticks, which covers the 50-tick sequence with 110 ticks to spare.
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 160, 4, false, false));
                player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 200, 0, false, false));
            }
    }

    @Nullable
    private static StructureStart find(ServerLevel level, long camp)
    {
        // camp is a packed block position. Starts match on its x and z only, not y.
        BlockPos at = BlockPos.of(camp);
        for (StructureStart start : level.structureManager().startsForStructure(
                new ChunkPos(at), s -> s instanceof SiteStructure site && site.plan() == SitePlan.BANDIT_CAMP))
        {
            if (!start.isValid())
                continue;
            for (StructurePiece p : start.getPieces())
                if (p instanceof SitePiece site && site.origin().getX() == at.getX() && site.origin().getZ() == at.getZ())
                    return start;
        }
        return null;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event)
    {
        if (PENDING.isEmpty())
            return;
        // Iterates over a copy so the loop can remove entries without a
        // ConcurrentModificationException.
        for (Pending p : new ArrayList<>(PENDING))
        {
            // The counter is incremented before it is compared, so the first tick after begin is
            // tick 1. At 20 ticks a second, the warlord drops 2.5 seconds in.
            p.ticks++;
            for (int beat : BEATS)
                if (p.ticks == beat)
                {
                    p.level.playSound(null, p.drum, SoundEvents.NOTE_BLOCK_BASEDRUM.value(), SoundSource.HOSTILE, 6.0F, 0.5F);
                    p.level.playSound(null, p.drum, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 0.6F, 0.4F);
                }
            if (p.ticks == FALL_AT)
            {
                // The entry is removed before the drop. If the spawn fails, the sequence is not
                // retried.
                PENDING.remove(p);
                fall(p.level, p.camp, p.plaza);
            }
        }
    }

    /**
     * Spawn the warlord high over the plaza and let it fall, marking the camp's warlord as come.
     */
    static BanditWarlordEntity fall(ServerLevel level, long camp, BlockPos plaza)
    {
        BanditWarlordEntity warlord = MurimEntities.BANDIT_WARLORD.get().create(level);
        // On a null spawn the camp is not marked and null is returned.
        if (warlord == null)
            return null;
        // The start height is kept 8 below the build limit. For example, a plaza at y 260 with a
        // limit of 320 starts at 312, not 330.
        warlord.moveTo(plaza.getX() + 0.5, Math.min(plaza.getY() + FALL_HEIGHT, level.getMaxBuildHeight() - 8),
                plaza.getZ() + 0.5, 180.0F, 0.0F);
        warlord.finalizeSpawn(level, level.getCurrentDifficultyAt(plaza), MobSpawnType.EVENT, null);
        warlord.fallFromSky(camp);
        level.addFreshEntity(warlord);
        BanditCampCount.markWarlord(level, camp);
        level.playSound(null, plaza.getX(), plaza.getY() + 30, plaza.getZ(),
                SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 4.0F, 0.6F);
        return warlord;
    }

    /** Bring one down at a given plaza without the drum sequence. */
    public static BanditWarlordEntity fallForTests(ServerLevel level, long camp, BlockPos plaza)
    {
        // Skips the pending check, the drum, the film and the player effects.
        return fall(level, camp, plaza);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event)
    {
        PENDING.clear();
    }
}
