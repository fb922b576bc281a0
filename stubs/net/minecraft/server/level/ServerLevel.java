// Stand-in for Minecraft's ServerLevel: a server-side level that ticks its blocks, block entities and entities, and generates the chunks its players and tickets load.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class ServerLevel extends Level implements WorldGenLevel {
    public static final BlockPos END_SPAWN_POINT = new BlockPos(100, 50, 0);

    /** A block tick waiting for its game time; ties run in scheduling order. */
    private record ScheduledTick(BlockPos pos, Block block, long due, long order) {
    }

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final long seed;
    private final StructureManager structureManager;
    private final DimensionDataStorage dataStorage;
    private final PriorityQueue<ScheduledTick> scheduledTicks = new PriorityQueue<>(
            (a, b) -> a.due != b.due ? Long.compare(a.due, b.due) : Long.compare(a.order, b.order));
    private long tickOrder;
    /** The chunks a player or ticket has loaded, so generated: their unset blocks are the generator's base column. */
    private final it.unimi.dsi.fastutil.longs.LongSet generated = new it.unimi.dsi.fastutil.longs.LongOpenHashSet();
    /** The chunks whose structure starts step has run. */
    private final it.unimi.dsi.fastutil.longs.LongSet started = new it.unimi.dsi.fastutil.longs.LongOpenHashSet();
    /** The base columns last read (a few thousand, least recently used first out). */
    private final it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap<net.minecraft.world.level.NoiseColumn> columns =
            new it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Holder<DimensionType> dimensionType,
                       ChunkGenerator generator, RandomState randomState, long seed, GameRules gameRules) {
        super(dimension, dimensionType, false, gameRules);
        this.server = server;
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(this, generator, randomState);
        this.structureManager = new StructureManager(this);
        this.dataStorage = new DimensionDataStorage(registryAccess());
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public long getSeed() {
        return seed;
    }

    /**
     * A chunk loaded for the first time is generated as the game generates it, as far as the stand-in goes:
     * the terrain of the generator's base column (no surface, carvers or features), the structure starts
     * step of every chunk whose start could reach it, then the pieces of the starts that do reach it.
     */
    public void generate(net.minecraft.world.level.ChunkPos pos) {
        if (!generated.add(pos.toLong())) return;
        ChunkGenerator generator = chunkSource.getGenerator();
        for (int x = pos.x - StructureManager.REACH; x <= pos.x + StructureManager.REACH; x++) {
            for (int z = pos.z - StructureManager.REACH; z <= pos.z + StructureManager.REACH; z++) {
                if (started.add(net.minecraft.world.level.ChunkPos.asLong(x, z))) {
                    generator.createStructures(this, new net.minecraft.world.level.ChunkPos(x, z));
                }
            }
        }
        generator.placeStructures(this, pos);
    }

    @Override
    protected BlockState generatedState(BlockPos pos) {
        net.minecraft.world.level.NoiseColumn column = column(pos.getX(), pos.getZ());
        return column == null ? super.generatedState(pos) : column.getBlock(pos.getY());
    }

    @Override
    protected Integer generatedTop(int x, int z) {
        net.minecraft.world.level.NoiseColumn column = column(x, z);
        if (column == null) return null;
        int y = getMaxBuildHeight() - 1;
        while (y >= getMinBuildHeight() && column.getBlock(y).isAir()) y--;
        return y;
    }

    @javax.annotation.Nullable
    private net.minecraft.world.level.NoiseColumn column(int x, int z) {
        if (!generated.contains(net.minecraft.world.level.ChunkPos.asLong(x >> 4, z >> 4))) return null;
        long key = net.minecraft.world.level.ChunkPos.asLong(x, z);
        net.minecraft.world.level.NoiseColumn column = columns.getAndMoveToLast(key);
        if (column == null) {
            column = chunkSource.getGenerator().getBaseColumn(x, z, this, chunkSource.randomState());
            columns.putAndMoveToLast(key, column);
            if (columns.size() > 4096) columns.removeFirst();
        }
        return column;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public int getSeaLevel() {
        return chunkSource.getGenerator().getSeaLevel();
    }

    /** The generator's biome at the position (biomes are not stored, so this asks the biome source). */
    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        return chunkSource.getGenerator().getBiomeSource().getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2,
                chunkSource.randomState().sampler());
    }

    // ----- players and entities -----

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : players()) if (filter.test(p)) out.add(p);
        return out;
    }

    /** Every live entity of the type that passes the filter, anywhere in the level. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> List<? extends T> getEntities(EntityType<T> type, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (e.getType() == type && filter.test((T) e)) out.add((T) e);
        }
        return out;
    }

    /** Every chunk is present in the stand-in, so its entities are always loaded. */
    public boolean areEntitiesLoaded(long chunkPos) {
        return true;
    }

    /** An entity event reaches the in-process client's copy of the entity, as the tracking packet would. */
    @Override
    public void broadcastEntityEvent(Entity entity, byte event) {
        net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.getInstance();
        Entity copy = minecraft == null || minecraft.level == null ? null : minecraft.level.getEntity(entity.getId());
        if (copy != null && copy != entity && copy.getUUID().equals(entity.getUUID())) copy.handleEntityEvent(event);
    }

    /** The in-process client shows the hurt entity (it flashes red; printed, as nothing is drawn) with its health. */
    @Override
    public void broadcastDamageEvent(Entity entity, net.minecraft.world.damagesource.DamageSource source) {
        net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.getInstance();
        Entity copy = minecraft == null || minecraft.level == null ? null : minecraft.level.getEntity(entity.getId());
        if (copy != null && copy.getUUID().equals(entity.getUUID()) && entity instanceof net.minecraft.world.entity.LivingEntity living) {
            net.minecraft.client.gui.Gui.print(minecraft, "hurt", living.getDisplayName().getString() + " "
                    + living.getHealth() + "/" + living.getMaxHealth());
        }
    }

    // ----- particles (not drawn; the count of players in range is real) -----

    /** Returns how many players are within 32 blocks, the ones the particles would be sent to. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        int sent = 0;
        for (ServerPlayer p : players()) {
            if (p.distanceToSqr(x, y, z) < 32.0 * 32.0) sent++;
        }
        return sent;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean longDistance,
                                                             double x, double y, double z, int count,
                                                             double dx, double dy, double dz, double speed) {
        return player.level() == this && player.distanceToSqr(x, y, z) < (longDistance ? 512.0 * 512.0 : 32.0 * 32.0);
    }

    // ----- ticks -----

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        scheduledTicks.add(new ScheduledTick(pos.immutable(), block, getGameTime() + delay, tickOrder++));
    }

    /**
     * One game tick: LevelTickEvent.Pre, time, the chunks around players, due block ticks, random ticks, block entity tickers,
     * entities (each wrapped in EntityTickEvent.Pre/Post, passengers after their vehicle), removal of
     * removed entities, LevelTickEvent.Post.
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTimeLeft, this));
        tickTime();
        chunkSource.tick();
        runScheduledTicks();
        runRandomTicks();
        tickBlockEntities();
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved() || entity.isPassenger()) continue;
            tickNonPassenger(entity);
        }
        purgeRemovedEntities();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTimeLeft, this));
    }

    private void runScheduledTicks() {
        while (!scheduledTicks.isEmpty() && scheduledTicks.peek().due <= getGameTime()) {
            ScheduledTick t = scheduledTicks.poll();
            BlockState state = getBlockState(t.pos);
            if (state.is(t.block)) state.tick(this, t.pos, random);
        }
    }

    /** Each randomly ticking block gets a random tick with chance randomTickSpeed / 4096 per game tick. */
    private void runRandomTicks() {
        int speed = getGameRules().getInt(GameRules.RULE_RANDOMTICKING);
        if (speed <= 0) return;
        for (Long key : new ArrayList<>(randomTickers)) {
            if (random.nextInt(4096) >= speed) continue;
            BlockPos pos = BlockPos.of(key);
            BlockState state = getBlockState(pos);
            if (state.isRandomlyTicking()) state.randomTick(this, pos, random);
        }
    }

    private void tickBlockEntities() {
        for (BlockEntity be : blockEntities()) {
            if (be.isRemoved()) continue;
            BlockState state = getBlockState(be.getBlockPos());
            if (state.getBlock() instanceof EntityBlock block) tickBlockEntity(block, state, be);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(EntityBlock block, BlockState state, T be) {
        BlockEntityTicker<T> ticker = block.getTicker(this, state, (BlockEntityType<T>) be.getType());
        if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
    }

    private void tickNonPassenger(Entity entity) {
        if (!NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) {
            entity.tickCount++;
            entity.tick();
            checkInsideBlocks(entity);
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        for (Entity passenger : new ArrayList<>(entity.getPassengers())) {
            tickPassenger(entity, passenger);
        }
    }

    private void tickPassenger(Entity vehicle, Entity passenger) {
        if (passenger.isRemoved() || passenger.getVehicle() != vehicle) return;
        if (!NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(passenger)).isCanceled()) {
            passenger.tickCount++;
            passenger.rideTick();
            checkInsideBlocks(passenger);
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(passenger));
        }
        for (Entity next : new ArrayList<>(passenger.getPassengers())) {
            tickPassenger(passenger, next);
        }
    }

    /** Lets every block the entity's box overlaps react to it (the block's entityInside). */
    private void checkInsideBlocks(Entity entity) {
        if (entity.isRemoved()) return;
        AABB box = entity.getBoundingBox().deflate(1.0E-7);
        BlockPos from = BlockPos.containing(box.minX, box.minY, box.minZ);
        BlockPos to = BlockPos.containing(box.maxX, box.maxY, box.maxZ);
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) {
            BlockState state = getBlockState(pos);
            if (state.isAir()) continue;
            state.entityInside(this, pos.immutable(), entity);
            if (entity.isRemoved() || entity.level() != this) return;
        }
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().location() + "]";
    }
}
