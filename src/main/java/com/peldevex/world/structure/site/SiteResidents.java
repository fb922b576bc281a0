package com.peldevex.world.structure.site;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.slf4j.Logger;

/**
 * Settles the residents of the Murim sites. Every {@link #EVERY} ticks each
 * player looks at the sites around their chunk; once all of a site's chunks
 * have their entities loaded, the residents its plan calls for are placed,
 * unless some of them are already there. Each site is settled once, and the
 * set of settled sites is saved with the level.
 */
@EventBusSubscriber(modid = "peldevex")
public final class SiteResidents extends SavedData {
    private static final Logger LOGGER = LogUtils.getLogger();

    static final String NAME = "peldevex_site_residents";

    public static final SavedData.Factory<SiteResidents> FACTORY =
            new SavedData.Factory<>(SiteResidents::new, SiteResidents::load);

    /** Settlements, by {@code plan@chunk}. */
    private final Set<String> settled = new HashSet<>();

    /**
     * This loads the data saved under NAME, or creates it empty, once per level.
     */
    public static SiteResidents get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, NAME);
    }

    /** How often, in ticks, each player checks the sites around them. */
    static final int EVERY = 40;

    /**
     * How far beyond the site's box, sideways, a mob of a planned kind still
     * counts as a resident already there.
     */
    private static final double RADIUS = 4;

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The check follows each player's own tick count, so the checks of different players need
        // not fall on the same tick.
        if (player.tickCount % EVERY != 0) return;
        ServerLevel level = player.serverLevel();
        ChunkPos here = player.chunkPosition();
        // Only sites whose pieces reach the player's current chunk are found.
        for (var start : level.structureManager().startsForStructure(here, s -> s instanceof SiteStructure)) {
            if (!start.isValid()) continue;
            String key = key(start);
            SiteResidents data = get(level);
            // A site is settled once, as soon as every chunk it stands in has its entities loaded.
            if (data.settled.contains(key) || !entitiesLoaded(level, start.getBoundingBox())) continue;
            int placed = settle(level, pieces(start), start.getBoundingBox());
            if (placed > 0) LOGGER.info("Murim site {} at {}: placed its {} missing resident(s)",
                    key, start.getBoundingBox().getCenter(), placed);
            // Marked settled whatever was placed, so an emptied site is not refilled.
            data.settled.add(key);
            data.setDirty();
        }
    }

    /** Whether a site's residents have already been settled. */
    public static boolean settled(ServerLevel level, StructureStart start) {
        return get(level).settled.contains(key(start));
    }

    private static String key(StructureStart start) {
        return start.getStructure() instanceof SiteStructure site
                ? site.plan().getSerializedName() + "@" + start.getChunkPos().toLong() : "?";
    }

    private static List<SitePiece> pieces(StructureStart start) {
        List<SitePiece> pieces = new ArrayList<>();
        for (var piece : start.getPieces()) if (piece instanceof SitePiece site) pieces.add(site);
        return pieces;
    }

    /** Whether every chunk the box touches has its entities loaded. */
    public static boolean entitiesLoaded(ServerLevel level, BoundingBox box) {
        // Shifting by 4 turns block coordinates into chunk coordinates and rounds negatives down.
        // For example, block -1 lands in chunk -1.
        for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++)
            for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++)
                if (!level.areEntitiesLoaded(ChunkPos.asLong(cx, cz))) return false;
        return true;
    }

    /**
     * Places the residents the site's pieces plan, unless a mob of any of the
     * planned kinds already stands within the box, widened by {@link #RADIUS}
     * sideways and 16 blocks up and down. Returns how many were placed.
     */
    public static int settle(ServerLevel level, List<SitePiece> pieces, BoundingBox box) {
        List<Canvas.Planned> planned = new ArrayList<>();
        for (SitePiece piece : pieces) planned.addAll(piece.residents());
        // A site that plans no residents places nothing and returns 0.
        if (planned.isEmpty()) return 0;
        Set<EntityType<?>> kinds = new HashSet<>();
        for (Canvas.Planned p : planned) kinds.add(p.type());
        // AABB.of reaches to the far face of the box's last block. For example, x from 10 to 20 is
        // searched from 6.0 to 25.0.
        AABB area = AABB.of(box).inflate(RADIUS, 16, RADIUS);
        // This is all or nothing: one mob of any planned kind anywhere in the area cancels the
        // whole set.
        if (!level.getEntitiesOfClass(Mob.class, area, m -> kinds.contains(m.getType())).isEmpty()) return 0;
        int placed = 0;
        for (Canvas.Planned p : planned) {
            @SuppressWarnings("unchecked")
            EntityType<Mob> type = (EntityType<Mob>) p.type();
            // Only placements that return a mob are counted.
            if (Canvas.place(level, type, p.at(), p.yaw(), p.setup()) != null) placed++;
        }
        return placed;
    }

    /**
     * Forgets the settlement of the sites around a position, so a test can
     * watch them settle again.
     */
    public static void forgetForTests(ServerLevel level, BlockPos pos) {
        SiteResidents data = get(level);
        for (var start : level.structureManager().startsForStructure(new ChunkPos(pos),
                s -> s instanceof SiteStructure)) {
            data.settled.remove(key(start));
        }
        // The data is marked dirty even when no key was removed.
        data.setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (String key : settled) list.add(StringTag.valueOf(key));
        tag.put("settled", list);
        return tag;
    }

    private static SiteResidents load(CompoundTag tag, HolderLookup.Provider registries) {
        SiteResidents data = new SiteResidents();
        // Entries of any type other than string are not read.
        for (Tag t : tag.getList("settled", Tag.TAG_STRING)) data.settled.add(t.getAsString());
        return data;
    }
}
