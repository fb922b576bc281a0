package com.peldevex.combat;

import com.peldevex.world.structure.site.BanditCampCount;
import com.peldevex.world.structure.site.SitePiece;
import com.peldevex.world.structure.site.SitePlan;
import com.peldevex.world.structure.site.SiteStructure;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Blocks broken in combat, remembered per level and put back after {@link #RESTORE_TICKS}.
 */
@EventBusSubscriber(modid = "peldevex")
public final class ShatteredGround extends SavedData {

    /** Game rule that turns combat destruction on or off. */
    public static final GameRules.Key<GameRules.BooleanValue> RULE = GameRules.register(
            "murimDestruction", GameRules.Category.MISC, GameRules.BooleanValue.create(true));

    /** Ticks a broken block waits before it is put back. */
    public static final int RESTORE_TICKS = 300;

    /**
     * Key in the level's data storage; changing it leaves saved records unread.
     */
    static final String NAME = "peldevex_shattered_ground";

    public static final Factory<ShatteredGround> FACTORY = new Factory<>(
            ShatteredGround::new, ShatteredGround::load);

    /**
     * `state` is the block as it stood before breaking; `at` is the game time it broke.
     */
    private record Broken(BlockPos pos, BlockState state, long at) {
    }

    /**
     * Keyed by position, so each spot has at most one record.
     */
    private final Map<BlockPos, Broken> broken = new HashMap<>();

    public static void init() {
        // Called at startup so the class loads and its game rule is registered.
    }

    public static ShatteredGround get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, NAME);
    }

    /**
     * Whether combat may break this block, without touching it.
     */
    public static boolean breakable(ServerLevel level, BlockPos pos) {
        // Unloaded spots are refused rather than read.
        if (!level.getGameRules().getBoolean(RULE) || !level.isLoaded(pos)) return false;

        BlockState state = level.getBlockState(pos);
        // Only the block state is remembered, so air, fluids and blocks with block entities are
        // left whole.
        if (state.isAir() || !state.getFluidState().isEmpty() || state.hasBlockEntity()) return false;

        // Unbreakable and very hard blocks stay.
        float hardness = state.getDestroySpeed(level, pos);
        // Negative hardness marks unbreakable blocks; 50 and up includes obsidian.
        if (hardness < 0 || hardness >= 50) return false;

        return !protectedSite(level, pos);
    }

    /**
     * The mod's own sites keep their blocks.
     */
    static boolean protectedSite(ServerLevel level, BlockPos pos) {
        // Only the mod's site structures count here.
        StructureStart start =
                level.structureManager().getStructureWithPieceAt(pos, h -> h.value() instanceof SiteStructure);
        if (!start.isValid()) return false;
        // A bandit camp is protected only until its warlord has come.
        if (start.getStructure() instanceof SiteStructure site && site.plan() == SitePlan.BANDIT_CAMP) {
            // The first site piece's origin names the camp; the loop returns on it.
            for (StructurePiece piece : start.getPieces()) {
                if (piece instanceof SitePiece sp) {
                    return !BanditCampCount.warlordCame(
                            level, BanditCampCount.camp(sp.origin().getX(), sp.origin().getZ()));
                }
            }
        }
        // Any other site, or a bandit camp with no site piece, is protected.
        return true;
    }

    /**
     * Breaks the block and remembers it for restoring.
     *
     * @return false if the block may not be broken
     */
    public static boolean smash(ServerLevel level, BlockPos pos) {
        if (!breakable(level, pos)) return false;

        BlockState state = level.getBlockState(pos);
        ShatteredGround data = get(level);
        BlockPos at = pos.immutable();
        // putIfAbsent keeps the first record. A block placed in a broken spot and smashed again is
        // replaced by the original block, on the original timer.
        data.broken.putIfAbsent(at, new Broken(at, state, level.getGameTime()));
        data.setDirty();

        // Updates neighbours and sends the change to clients.
        level.setBlock(at, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);

        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5, 4, 0.3, 0.3, 0.3, 0.15);
        return true;
    }

    /**
     * Digs a bowl of depth `depth` and radius `radius` around `ground`, deepest in the centre.
     *
     * @return how many blocks were broken
     */
    public static int crater(ServerLevel level, BlockPos ground, double radius, int depth) {
        int broken = 0;
        // Rounded up so the square covers the whole circle.
        int r = (int) Math.ceil(radius);

        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                double d = Math.sqrt(x * x + z * z);
                if (d > radius) continue;

                // Full depth in the centre, shallower towards the edge.
                int h = (int) Math.round(depth * (1 - d / radius * (d / radius)));
                // Always clears two blocks above ground. Example: h 4 clears from y 2 down to y
                // -3; h 0 clears only y 2 and 1.
                for (int y = 2; y > -h; y--) {
                    if (smash(level, ground.offset(x, y, z))) broken++;
                }
            }
        }
        return broken;
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Checked every 10 ticks, so restores come up to 9 ticks after they fall due.
        if (!(event.getLevel() instanceof ServerLevel level) || level.getGameTime() % 10 != 0) return;

        ShatteredGround data = get(level);
        if (data.broken.isEmpty()) return;

        long now = level.getGameTime();
        List<Broken> due = new ArrayList<>();
        for (Broken b : data.broken.values()) {
            // Unloaded spots wait, while their time keeps counting, so they come back on the first
            // check after loading.
            if (now - b.at >= RESTORE_TICKS && level.isLoaded(b.pos)) due.add(b);
        }
        if (due.isEmpty()) return;

        // Bottom first, so blocks that need support have it.
        due.sort(Comparator.comparingInt(b -> b.pos.getY()));

        for (Broken b : due) {
            // Something else was placed there since; drop the record.
            BlockState there = level.getBlockState(b.pos);
            // Air or replaceable blocks are written over.
            if (!there.isAir() && !there.canBeReplaced()) {
                data.broken.remove(b.pos);
                continue;
            }
            // Wait while a living entity stands in the spot.
            if (!level.getEntitiesOfClass(LivingEntity.class, new AABB(b.pos)).isEmpty()) continue;

            level.setBlock(b.pos, b.state, Block.UPDATE_ALL);
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, b.state),
                    b.pos.getX() + 0.5, b.pos.getY() + 0.5, b.pos.getZ() + 0.5, 2, 0.3, 0.3, 0.3, 0.02);
            data.broken.remove(b.pos);
        }
        data.setDirty();
    }

    /** Drops the records inside `space` without restoring them. */
    public static void forget(ServerLevel level, AABB space) {
        ShatteredGround data = get(level);
        // Tested by block centre, so a block counts as inside when its centre is in `space`.
        if (data.broken.keySet().removeIf(p -> space.contains(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5))) {
            data.setDirty();
        }
    }

    /** How many blocks are waiting to be restored. */
    public static int waiting(ServerLevel level) {
        return get(level).broken.size();
    }

    /** Restores every broken block at once. */
    public static void restoreAllForTests(ServerLevel level) {
        ShatteredGround data = get(level);
        List<Broken> all = new ArrayList<>(data.broken.values());
        all.sort(Comparator.comparingInt(b -> b.pos.getY()));
        for (Broken b : all) {
            // Only air spots get their block back; every record is dropped either way.
            if (level.getBlockState(b.pos).isAir()) level.setBlock(b.pos, b.state, Block.UPDATE_ALL);
        }
        data.broken.clear();
        data.setDirty();
    }

    // === Serialization ====================================================================

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Broken b : broken.values()) {
            CompoundTag c = new CompoundTag();
            c.put("Pos", NbtUtils.writeBlockPos(b.pos));
            c.put("State", NbtUtils.writeBlockState(b.state));
            c.putLong("At", b.at);
            list.add(c);
        }
        tag.put("broken", list);
        return tag;
    }

    private static ShatteredGround load(CompoundTag tag, HolderLookup.Provider registries) {
        ShatteredGround data = new ShatteredGround();
        HolderLookup.RegistryLookup<Block> blocks = registries.lookupOrThrow(Registries.BLOCK);
        // A missing list reads as empty, giving an empty record set.
        for (Tag t : tag.getList("broken", Tag.TAG_COMPOUND)) {
            CompoundTag c = (CompoundTag) t;
            BlockPos pos = NbtUtils.readBlockPos(c, "Pos").orElse(null);
            // Entries without a readable position are skipped.
            if (pos == null) continue;
            data.broken.put(pos, new Broken(
                    pos, NbtUtils.readBlockState(blocks, c.getCompound("State")), c.getLong("At")));
        }
        return data;
    }
}
