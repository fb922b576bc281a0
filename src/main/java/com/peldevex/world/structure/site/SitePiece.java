package com.peldevex.world.structure.site;

import com.peldevex.world.MurimWorldgen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * One part of a placed Murim site. The piece stores which plan and part it
 * is, where and how the site stands (origin, rotation, seed) and the level of
 * every part; the geometry itself is the plan's code, walked through a
 * {@link Canvas} whenever the piece is built, checked or asked for its
 * residents.
 */
public final class SitePiece extends StructurePiece {
    private final SitePlan plan;
    private final int part;
    private final int ox;
    private final int oz;
    private final Rotation rotation;
    private final long seed;
    private final int[] levels;

    public SitePiece(SitePlan plan, int part, int ox, int oz, Rotation rotation, long seed, int[] levels) {
        // The box has to be computed before any field is set, because the supertype takes it in
        // its constructor.
        super(MurimWorldgen.SITE_PIECE.get(), 0, box(plan.site(), part, ox, oz, rotation, levels));
        this.plan = plan;
        this.part = part;
        this.ox = ox;
        this.oz = oz;
        this.rotation = rotation;
        this.seed = seed;
        // The array is copied so the caller can reuse its own array without moving this piece.
        // levels() also hands out a copy.
        this.levels = levels.clone();
    }

    public SitePiece(StructurePieceSerializationContext context, CompoundTag tag) {
        super(MurimWorldgen.SITE_PIECE.get(), tag);
        // byName throws for a name no constant carries, so a saved piece whose plan has been
        // renamed or removed fails to load.
        this.plan = SitePlan.byName(tag.getString("Plan"));
        this.part = tag.getInt("Part");
        this.ox = tag.getInt("OX");
        this.oz = tag.getInt("OZ");
        this.rotation = Rotation.valueOf(tag.getString("Rotation"));
        this.seed = tag.getLong("Seed");
        this.levels = tag.getIntArray("Levels");
    }

    /**
     * Where a part stands, computed from the level the part settled at during
     * placement.
     */
    static BoundingBox box(Site site, int part, int ox, int oz, Rotation rotation, int[] levels) {
        Site.Part p = site.parts().get(part);
        // Levels are indexed by the part's level slot, not by the part's index, so several parts
        // can share one level.
        int y = levels[p.level()];
        // The box starts one block above the level. For example, level 64 and height 5 give a box
        // from y 65 to 69.
        return Canvas.dry(ox, oz, rotation).box(p.x0(), y + 1, p.z0(), p.x1(), y + p.height(), p.z1());
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putString("Plan", plan.getSerializedName());
        tag.putInt("Part", part);
        tag.putInt("OX", ox);
        tag.putInt("OZ", oz);
        tag.putString("Rotation", rotation.name());
        tag.putLong("Seed", seed);
        tag.putIntArray("Levels", levels);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                            RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
        // postProcess runs once for each chunk the piece touches. The stored seed makes every pass
        // of the same part make the same choices.
        plan.site().build(new Canvas(level, chunkBox, ox, oz, rotation, seed, null), part, levels);
    }

    /** The plan this piece was placed from. */
    public SitePlan plan() {
        return plan;
    }

    public int part() {
        return part;
    }

    public Rotation rotation() {
        return rotation;
    }

    public int[] levels() {
        return levels.clone();
    }

    public BlockPos origin() {
        // The height comes from level slot 0, the same height the generation stub was placed at.
        return new BlockPos(ox, levels[0], oz);
    }

    /**
     * Where any part of a site would stand, from the same kept facts a piece
     * answers from — for callers that hold a site but not a piece.
     */
    public static BoundingBox partBox(SitePlan plan, int part, int ox, int oz, Rotation rotation, int[] levels) {
        return box(plan.site(), part, ox, oz, rotation, levels);
    }

    public List<Canvas.Check> checks() {
        List<Canvas.Check> checks = new ArrayList<>();
        // A dry canvas given a list only collects checks and writes nothing to the world.
        plan.site().build(Canvas.dry(ox, oz, rotation, seed, checks), part, levels);
        return checks;
    }

    /**
     * The residents this piece's part calls for, planned from the kept facts
     * without touching the world.
     */
    public List<Canvas.Planned> residents() {
        List<Canvas.Planned> planned = new ArrayList<>();
        plan.site().build(Canvas.planning(ox, oz, rotation, seed, planned), part, levels);
        return planned;
    }

    /** The result of one whole-site build: what it learned and what it spawned. */
    public record Built(List<Canvas.Check> checks, List<Mob> spawned) {}

    /**
     * Builds the whole site at once into a live level, part by part, from
     * the kept facts.
     */
    public static Built buildWhole(ServerLevel level, SitePlan plan, int ox, int oz,
                                   Rotation rotation, long seed, int[] levels) {
        List<Canvas.Check> checks = new ArrayList<>();
        Canvas c = new Canvas(level, null, ox, oz, rotation, seed, checks);
        // One canvas with no chunk box serves every part. finish() runs only after the last part
        // has been built.
        for (int i = 0; i < plan.site().parts().size(); i++) plan.site().build(c, i, levels);
        c.finish();
        return new Built(checks, c.spawned());
    }

    /** Where the whole site stands: the union of every part's box. */
    public static BoundingBox wholeBox(SitePlan plan, int ox, int oz, Rotation rotation, int[] levels) {
        // This stays null, and is returned as null, when the plan has no parts.
        BoundingBox all = null;
        for (int i = 0; i < plan.site().parts().size(); i++) {
            BoundingBox b = box(plan.site(), i, ox, oz, rotation, levels);
            // A list of two boxes always has an encapsulating box, so orElseThrow never throws
            // here.
            all = all == null ? b : BoundingBox.encapsulatingBoxes(List.of(all, b)).orElseThrow();
        }
        return all;
    }
}
