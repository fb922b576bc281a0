// Stand-in for Minecraft's Level: block states by position, block entities, entities, time, weather and rules as plain state.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public abstract class Level extends AttachmentHolder implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();

    private final ResourceKey<Level> dimension;
    private final Holder<DimensionType> dimensionTypeHolder;
    private final RegistryAccess registryAccess;
    private final GameRules gameRules;
    private final WorldBorder worldBorder = new WorldBorder();
    private DamageSources damageSources;

    /** Every block state set (air only where it replaces generated ground), by packed position. */
    private final Map<Long, BlockState> blocks = new HashMap<>();
    /** The highest y ever given a non-air block, per packed (x, z) column; heights scan down from here. */
    private final Map<Long, Integer> columnTop = new HashMap<>();
    /** Light-emitting blocks and their emission. */
    private final Map<Long, Integer> lightSources = new HashMap<>();
    /** Positions of blocks whose state ticks randomly. */
    protected final Set<Long> randomTickers = new HashSet<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    /** Entities by id, in the order they joined. */
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();

    private long gameTime;
    private long dayTime;
    private boolean raining;
    private boolean thundering;
    private float rainLevel;
    private float thunderLevel;
    private Difficulty difficulty = Difficulty.NORMAL;
    private BlockPos sharedSpawnPos = BlockPos.ZERO;
    private float sharedSpawnAngle;
    /** Explosions so far, newest last. */
    protected final List<Explosion> explosions = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, Holder<DimensionType> dimensionType, boolean isClientSide, GameRules gameRules) {
        this.dimension = dimension;
        this.dimensionTypeHolder = dimensionType;
        this.isClientSide = isClientSide;
        this.registryAccess = RegistryAccess.BUILTIN;
        this.gameRules = gameRules;
    }

    // ----- identity -----

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public DimensionType dimensionType() {
        return dimensionTypeHolder.value();
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess);
        return damageSources;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Override
    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    @Override
    public int getMinBuildHeight() {
        return dimensionType().minY();
    }

    @Override
    public int getHeight() {
        return dimensionType().height();
    }

    @Override
    public int getSeaLevel() {
        return 63;
    }

    // ----- time, weather, difficulty -----

    @Override
    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long time) {
        this.gameTime = time;
    }

    public long getDayTime() {
        return dayTime;
    }

    @Override
    public long dayTime() {
        return dayTime;
    }

    public void setDayTime(long time) {
        this.dayTime = time;
    }

    /** Advances game time by one tick, and day time too when the daylight rule is on. */
    protected void tickTime() {
        gameTime++;
        if (gameRules.getBoolean(GameRules.RULE_DAYLIGHT)) dayTime++;
    }

    /**
     * How far the sky light is dimmed, 0 to 11: 0 through the day (0 to 12000), fading to 11 at dusk
     * (12000 to 13800), 11 through the night, brightening again before dawn (22200 to 24000); rain and
     * storms dim it further.
     */
    @Override
    public int getSkyDarken() {
        // Computed on every call and rounded; the game's Level keeps this value in a field
        // refreshed each tick from a cosine of the time of day, and truncates it. Day time 12900
        // without rain: light 0.5, (1 - 0.5) × 11 = 5.5, rounded to 6.
        long t = Math.floorMod(dayTime, 24000L);
        double light;
        if (t < 12000L) {
            light = 1.0;
        } else if (t < 13800L) {
            light = 1.0 - (t - 12000L) / 1800.0;
        } else if (t < 22200L) {
            light = 0.0;
        } else {
            light = (t - 22200L) / 1800.0;
        }
        light *= 1.0 - rainLevel * 5.0 / 16.0;
        light *= 1.0 - thunderLevel * 5.0 / 16.0;
        return (int) Math.round((1.0 - light) * 11.0);
    }

    public boolean isDay() {
        // Ignores fixed time; the game's isDay is false in any dimension whose type has fixed
        // time.
        return getSkyDarken() < 4;
    }

    public boolean isRaining() {
        return raining;
    }

    public boolean isThundering() {
        return raining && thundering;
    }

    public void setRaining(boolean raining) {
        this.raining = raining;
        // The levels jump straight to 1 or 0; in the game they fade a step each tick, and
        // isRaining and isThundering compare those levels with thresholds instead of reading
        // flags.
        this.rainLevel = raining ? 1.0F : 0.0F;
        if (!raining) setThundering(false);
    }

    public void setThundering(boolean thundering) {
        this.thundering = thundering;
        this.thunderLevel = thundering ? 1.0F : 0.0F;
    }

    @Override
    public Difficulty getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    @Override
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Uses game time, no inhabited time and full moon brightness; the game's Level passes day
        // time, the chunk's inhabited time and the current moon brightness.
        return new DifficultyInstance(difficulty, gameTime, 0L, 1.0F);
    }

    public BlockPos getSharedSpawnPos() {
        return sharedSpawnPos;
    }

    public float getSharedSpawnAngle() {
        return sharedSpawnAngle;
    }

    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        this.sharedSpawnPos = pos.immutable();
        this.sharedSpawnAngle = angle;
    }

    // ----- chunks -----

    /** Every chunk exists in the stand-in (its unset blocks are air unless a server level generated it). */
    @Override
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean require) {
        return chunks.computeIfAbsent(ChunkPos.asLong(x, z), k -> new LevelChunk(this, new ChunkPos(x, z)));
    }

    @Override
    public LevelChunk getChunk(int x, int z) {
        return (LevelChunk) getChunk(x, z, ChunkStatus.FULL, true);
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Override
    public boolean hasChunk(int x, int z) {
        return true;
    }

    /** The chunk at (x, z) if it was touched so far (it may hold block entities or structure starts), else null. */
    @Nullable
    public LevelChunk touchedChunk(int x, int z) {
        return chunks.get(ChunkPos.asLong(x, z));
    }

    // ----- blocks -----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos.asLong());
        return state == null ? generatedState(pos) : state;
    }

    /** The top of a generated column's ground, or null where nothing was generated. */
    @Nullable
    protected Integer generatedTop(int x, int z) {
        return null;
    }

    /** What a position never set holds: air, unless a server level generated its chunk. */
    protected BlockState generatedState(BlockPos pos) {
        return Blocks.AIR.defaultBlockState();
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    /**
     * Stores the state; swaps the block entity when the block changes (the new block's newBlockEntity),
     * calls the old state's onRemove and the new one's onPlace (server side), and unless UPDATE_KNOWN_SHAPE
     * lets the six neighbours adapt their shapes (a neighbour that turns to air is destroyed, with drops
     * unless UPDATE_SUPPRESS_DROPS).
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        BlockPos at = pos.immutable();
        long key = at.asLong();
        BlockState old = getBlockState(at);
        if (old == state) return false;
        if (state.isAir() && generatedState(at).isAir()) {
            blocks.remove(key);
        } else if (state.isAir()) {
            blocks.put(key, state);
        } else {
            blocks.put(key, state);
            columnTop.merge(ChunkPos.asLong(at.getX(), at.getZ()), at.getY(), Math::max);
        }
        int light = state.getLightEmission();
        if (light > 0) lightSources.put(key, light); else lightSources.remove(key);
        if (state.isRandomlyTicking()) randomTickers.add(key); else randomTickers.remove(key);

        boolean sameBlock = old.getBlock() == state.getBlock();
        if (!isClientSide) old.onRemove(this, at, state, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
        BlockEntity existing = getBlockEntity(at);
        if (existing != null && (!sameBlock || !state.hasBlockEntity())) {
            removeBlockEntity(at);
        } else if (existing != null) {
            existing.setBlockState(state);
        }
        if (state.hasBlockEntity() && getBlockEntity(at) == null) {
            BlockEntity created = ((EntityBlock) state.getBlock()).newBlockEntity(at, state);
            if (created != null) setBlockEntity(created);
        }
        if (!isClientSide) state.onPlace(this, at, old, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);

        // Only shape updates run here: neighbours' neighborChanged is never called for
        // UPDATE_NEIGHBORS and no light is recomputed, both of which the game's setBlock does.
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            for (Direction direction : Direction.values()) {
                BlockPos neighbourPos = at.relative(direction);
                BlockState neighbour = getBlockState(neighbourPos);
                if (neighbour.isAir()) continue;
                BlockState updated = neighbour.updateShape(direction.getOpposite(), state, this, neighbourPos, at);
                if (updated == neighbour) continue;
                if (updated.isAir()) {
                    destroyBlock(neighbourPos, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft - 1);
                } else {
                    setBlock(neighbourPos, updated, flags & ~Block.UPDATE_NEIGHBORS, recursionLeft - 1);
                }
            }
        }
        return true;
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        BlockState fluidBlock = getFluidState(pos).createLegacyBlock();
        return setBlock(pos, fluidBlock, Block.UPDATE_ALL | (isMoving ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    /** Replaces the block by its fluid (or air), dropping its loot-table drops as items when asked. */
    @Override
    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop && !isClientSide) {
            BlockEntity be = getBlockEntity(pos);
            // Drops come from Block.getDrops alone; the game goes through Block.dropResources,
            // which also calls the state's spawnAfterBreak (ore experience, for example), and also
            // emits the break level event and a block-destroy game event.
            for (ItemStack stack : Block.getDrops(state, this, pos, be, breaker)) {
                Block.popResource(this, pos, stack);
            }
        }
        BlockState replacement = getFluidState(pos).createLegacyBlock();
        return setBlock(pos, replacement, Block.UPDATE_ALL, recursionLeft);
    }

    /** Tells clients a block changed; the stand-in's client reads the shared state, so nothing to send. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(pos));
        BlockEntity be = chunk == null ? null : chunk.getBlockEntities().get(pos);
        return be == null || be.isRemoved() ? null : be;
    }

    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        be.setLevel(this);
        be.clearRemoved();
        // Stores the block entity whatever state stands there; the game's chunk logs a warning and
        // keeps it out when that state has no block entity.
        BlockEntity old = getChunkAt(pos).getBlockEntities().put(pos, be);
        if (old != null && old != be) old.setRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(pos));
        BlockEntity old = chunk == null ? null : chunk.getBlockEntities().remove(pos);
        if (old != null) old.setRemoved();
    }

    /** Every block entity of the level. */
    public List<BlockEntity> blockEntities() {
        List<BlockEntity> out = new ArrayList<>();
        for (LevelChunk chunk : chunks.values()) out.addAll(chunk.getBlockEntities().values());
        return out;
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        Integer top = columnTop.get(ChunkPos.asLong(x, z));
        Integer ground = generatedTop(x, z);
        if (top == null || ground != null && ground > top) top = ground;
        if (top == null) return getMinBuildHeight();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = Math.min(top, getMaxBuildHeight() - 1); y >= getMinBuildHeight(); y--) {
            if (type.isOpaque().test(getBlockState(pos.set(x, y, z)))) return y + 1;
        }
        return getMinBuildHeight();
    }

    /**
     * Sky light: 15 under open sky, else 0 (dimensions without sky light: 0). Block light: the
     * strongest emitter's level minus its block distance (no occlusion).
     */
    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) {
            return dimensionType().hasSkyLight() && canSeeSky(pos) ? 15 : 0;
        }
        int best = 0;
        for (Map.Entry<Long, Integer> e : lightSources.entrySet()) {
            long p = e.getKey();
            int d = Math.abs(BlockPos.getX(p) - pos.getX()) + Math.abs(BlockPos.getY(p) - pos.getY())
                    + Math.abs(BlockPos.getZ(p) - pos.getZ());
            best = Math.max(best, e.getValue() - d);
        }
        return best;
    }

    // ----- entities -----

    /** Adds the entity (posting EntityJoinLevelEvent; a cancelled event keeps it out). */
    @Override
    public boolean addFreshEntity(Entity entity) {
        // Duplicates are judged by numeric id; the game rejects an entity whose UUID is already in
        // the level, while here a second entity with the same UUID and another id joins and takes
        // over the UUID lookup.
        if (entity.isRemoved() || entities.containsKey(entity.getId())) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
        entitiesByUuid.put(entity.getUUID(), entity);
        return true;
    }

    /** Takes a removed entity out of the lookups, posting EntityLeaveLevelEvent. */
    public void removeEntity(Entity entity) {
        if (entities.remove(entity.getId()) != null) {
            entitiesByUuid.remove(entity.getUUID());
            NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }

    /** Drops entities that were removed since the last purge. */
    protected void purgeRemovedEntities() {
        for (Entity e : new ArrayList<>(entities.values())) {
            if (e.isRemoved()) removeEntity(e);
        }
    }

    @Nullable
    public Entity getEntity(int id) {
        Entity e = entities.get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        Entity e = entitiesByUuid.get(uuid);
        return e == null || e.isRemoved() ? null : e;
    }

    /** All entities of the level, in joining order. */
    public Iterable<Entity> getAllEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) if (!e.isRemoved()) out.add(e);
        return out;
    }

    @Override
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (e == except || e.isRemoved()) continue;
            // Only whole entities are tested; the game's getEntities also tests and returns the
            // part entities of multipart entities such as the ender dragon.
            if (e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    @Override
    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof Player p && !e.isRemoved()) out.add(p);
        return out;
    }

    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    /** A hit that hurt the entity, sent to the clients that see it. */
    public void broadcastDamageEvent(Entity entity, DamageSource source) {
    }

    // ----- sounds and particles (accepted, not played or drawn) -----

    @Override
    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Player except, BlockPos pos, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source) {
    }

    public void playSound(@Nullable Player except, Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public void playLocalSound(Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void addParticle(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) {
    }

    @Override
    public void levelEvent(@Nullable Player except, int type, BlockPos pos, int data) {
    }

    // ----- explosions -----

    /** How an explosion treats blocks. */
    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT, TRIGGER
    }

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, x, y, z, radius, false, interaction);
    }

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, boolean fire,
                             ExplosionInteraction interaction) {
        return explode(source, null, x, y, z, radius, fire, interaction);
    }

    /**
     * Records the explosion; gathers the entities within twice the radius and (unless NONE, or MOB
     * with mob griefing off) the blocks within the radius that the blast's power, weakened by distance
     * and each block's resistance (no shielding), still breaks; posts ExplosionEvent.Detonate;
     * then hurts and pushes the entities left in the list and removes the blocks left in it.
     */
    public Explosion explode(@Nullable Entity source, @Nullable DamageSource damage, double x, double y, double z,
                             float radius, boolean fire, ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(this, source, damage, x, y, z, radius, fire, interaction);
        // No ExplosionEvent.Start is posted, so a listener cannot cancel the blast; in NeoForge
        // that event comes first and cancelling it stops the explosion.
        explosions.add(explosion);
        if (isClientSide) return explosion;
        Vec3 centre = new Vec3(x, y, z);
        double reach = radius * 2.0;
        List<Entity> hit = new ArrayList<>(getEntities(source, new AABB(x - reach, y - reach, z - reach,
                x + reach, y + reach, z + reach), e -> e.position().distanceTo(centre) <= reach));
        List<BlockPos> toBlow = new ArrayList<>();
        boolean breaks = interaction != ExplosionInteraction.NONE && interaction != ExplosionInteraction.TRIGGER
                && (interaction != ExplosionInteraction.MOB || gameRules.getBoolean(GameRules.RULE_MOBGRIEFING));
        if (breaks) {
            int r = Mth.ceil(radius);
            BlockPos origin = BlockPos.containing(x, y, z);
            for (BlockPos p : BlockPos.betweenClosed(origin.offset(-r, -r, -r), origin.offset(r, r, r))) {
                double distance = Vec3.atCenterOf(p).distanceTo(centre);
                if (distance > radius) continue;
                BlockState state = getBlockState(p);
                if (state.isAir() || state.getDestroySpeed(this, p) < 0.0F) continue;
                // The blast's power left at this block after distance and the block's resistance.
                double power = radius * 1.3 - distance * 0.75 - (state.getBlock().getExplosionResistance() + 0.3) * 0.3;
                if (power > 0.0) toBlow.add(p.immutable());
            }
        }
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, explosion, toBlow, hit));
        explosion.getToBlow().addAll(toBlow);
        DamageSource cause = damage != null ? damage : damageSources().explosion(source, source);
        for (Entity e : hit) {
            double distance = e.position().distanceTo(centre);
            double impact = 1.0 - distance / reach;
            if (impact <= 0.0) continue;
            // Damage grows linearly with impact and ignores exposure; the game deals (impact² +
            // impact) / 2 × 7 × twice the radius + 1, with impact scaled by how much of the entity
            // the blast sees. Radius 4 at the centre: 1 × 4 × 6 + 1 = 25 here, (1 + 1) / 2 × 7 × 8
            // + 1 = 57 in the game.
            e.hurt(cause, (float) (impact * radius * 6.0 + 1.0));
            Vec3 away = e.position().subtract(centre);
            if (away.lengthSqr() > 1.0E-8) {
                e.setDeltaMovement(e.getDeltaMovement().add(away.normalize().scale(impact)));
            }
        }
        for (BlockPos p : toBlow) {
            // TNT blasts drop nothing, the others drop all loot, and the fire flag lights nothing;
            // in the game with default rules TNT drops all loot, block and mob blasts apply
            // explosion decay (loot survives by a one-in-radius chance), and a fire explosion
            // lights some cleared spots standing on solid ground.
            destroyBlock(p, interaction != ExplosionInteraction.TNT, source);
        }
        return explosion;
    }

    /** The explosions set off in this level so far. */
    public List<Explosion> getExplosions() {
        return explosions;
    }
}
