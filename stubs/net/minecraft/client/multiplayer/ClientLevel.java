// Stand-in for Minecraft's ClientLevel: the client's copy of a level; its entities are the client copies put into it.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class ClientLevel extends Level {
    private final ClientPacketListener connection;
    /**
     * The server level this client level shows (single player): its blocks, block entities, light
     * and biomes are what the client sees. Null means an empty world of air.
     */
    private final Level mirror;

    public ClientLevel(ClientPacketListener connection, ResourceKey<Level> dimension, Holder<DimensionType> dimensionType,
                       Level mirror) {
        super(dimension, dimensionType, true, new GameRules());
        this.connection = connection;
        this.mirror = mirror;
    }

    /** The client's copy of a server level, with its own connection (player list). */
    public ClientLevel(Level mirror) {
        this(new ClientPacketListener(Minecraft.getInstance(), mirror.registryAccess()), mirror.dimension(),
                Holder.direct(mirror.dimensionType()), mirror);
    }

    public Level mirror() {
        return mirror;
    }

    /** The sky and fog of this level's dimension, by its type's effects id. */
    public DimensionSpecialEffects effects() {
        return DimensionSpecialEffects.forType(dimensionType());
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Blocks come straight from the mirrored server level, not from chunks the server sent, as
        // in Minecraft.
        return mirror != null ? mirror.getBlockState(pos) : super.getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return mirror != null ? mirror.getBlockEntity(pos) : super.getBlockEntity(pos);
    }

    @Override
    public List<BlockEntity> blockEntities() {
        return mirror != null ? mirror.blockEntities() : super.blockEntities();
    }

    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        return mirror != null ? mirror.getBrightness(layer, pos) : super.getBrightness(layer, pos);
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        // This stub throws when there is no mirror, whereas Minecraft's client level answers from
        // its own chunks.
        if (mirror == null) throw new IllegalStateException("A client level without a mirrored level has no biomes");
        return mirror.getBiome(pos);
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Adds a client entity (posting EntityJoinLevelEvent, as the level does). */
    public void addEntity(Entity entity) {
        addFreshEntity(entity);
    }

    public void removeEntity(int id, Entity.RemovalReason reason) {
        Entity e = getEntity(id);
        if (e == null) return;
        e.setRemoved(reason);
        removeEntity(e);
    }

    public Iterable<Entity> entitiesForRendering() {
        return getAllEntities();
    }

    @Override
    public List<AbstractClientPlayer> players() {
        // The list is built anew on each call by scanning all entities, whereas Minecraft keeps a
        // player list that it updates as players join and leave.
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof AbstractClientPlayer p) out.add(p);
        return out;
    }

    /**
     * One client tick: LevelTickEvent.Pre, time (taken from the mirrored level, as the server's time
     * updates would), each client entity wrapped in EntityTickEvent.Pre/Post, removal of removed
     * entities, LevelTickEvent.Post.
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTimeLeft, this));
        if (mirror != null) {
            setGameTime(mirror.getGameTime());
            setDayTime(mirror.getDayTime());
        } else {
            tickTime();
        }
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved() || entity.isPassenger()) continue;
            if (!NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) {
                entity.tickCount++;
                entity.tick();
                NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
            }
        }
        purgeRemovedEntities();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTimeLeft, this));
    }

    /** Block ticks are scheduled by the server only. */
    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
    }

    /** A client particle goes to the particle engine (made by its registered provider, if any). */
    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        // The particle goes straight to the engine with no check of camera distance or the
        // particle setting; in Minecraft the level renderer drops far or disabled particles unless
        // they are forced.
        Minecraft.getInstance().particleEngine.createParticle(particle, this, x, y, z, dx, dy, dz);
    }

    @Override
    public void addParticle(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy,
                            double dz) {
        // The force flag is ignored here.
        addParticle(particle, x, y, z, dx, dy, dz);
    }

    @Override
    public void addAlwaysVisibleParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy,
                                         double dz) {
        addParticle(particle, x, y, z, dx, dy, dz);
    }

    @Override
    public void addAlwaysVisibleParticle(ParticleOptions particle, boolean force, double x, double y, double z,
                                         double dx, double dy, double dz) {
        addParticle(particle, x, y, z, dx, dy, dz);
    }

    // ----- sounds: heard by the local player go to the sound manager -----

    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
                               float pitch, boolean distanceDelay) {
        // The distanceDelay flag is ignored and the sound plays at once; Minecraft delays a sound
        // by its distance when the flag is set and the sound is over 10 blocks from the camera.
        Minecraft.getInstance().getSoundManager().play(
                new SimpleSoundInstance(sound, source, volume, pitch, x, y, z, false));
    }

    @Override
    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch,
                               boolean distanceDelay) {
        playLocalSound(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch, distanceDelay);
    }

    @Override
    public void playLocalSound(Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // The sound plays at the entity's current spot and does not follow it, whereas Minecraft
        // binds the sound to the moving entity.
        playLocalSound(at.getX(), at.getY(), at.getZ(), sound, source, volume, pitch, false);
    }

    /** A sound "played for everyone but {@code except}" is heard here only when the local player made it. */
    @Override
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        if (except != null && except == Minecraft.getInstance().player) {
            playLocalSound(x, y, z, sound, source, volume, pitch, false);
        }
    }

    @Override
    public void playSound(Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source,
                          float volume, float pitch) {
        playSound(except, x, y, z, sound.value(), source, volume, pitch);
    }

    @Override
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source) {
        playSound(except, x, y, z, sound, source, 1.0F, 1.0F);
    }

    @Override
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    @Override
    public void playSound(Player except, BlockPos pos, Holder<SoundEvent> sound, SoundSource source, float volume,
                          float pitch) {
        playSound(except, pos, sound.value(), source, volume, pitch);
    }

    @Override
    public void playSound(Player except, Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, at.getX(), at.getY(), at.getZ(), sound, source, volume, pitch);
    }
}
