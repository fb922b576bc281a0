package com.peldevex.cultivation.inner;

import com.peldevex.cultivation.MeditationOrbs;
import com.peldevex.cultivation.MeditationService;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A mote of qi owned by one player. A {@link #MISSION} mote is gathered when its
 * owner touches it; the other kinds ({@link #MEDITATION}, {@link #GOLDEN}) circle a
 * meditating owner until pulled in and absorbed. The behaviour runs server side only.
 */
public class QiMoteEntity extends Entity {
    /**
     * Empty until setOwner is called. A mote that has no owner is discarded after its 40-tick
     * grace period in tick().
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.defineId(QiMoteEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final EntityDataAccessor<Integer> KIND =
            SynchedEntityData.defineId(QiMoteEntity.class, EntityDataSerializers.INT);
    /** A meditation mote that is being pulled toward the owner's chest. */
    private static final EntityDataAccessor<Boolean> PULLED =
            SynchedEntityData.defineId(QiMoteEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * MISSION is 0, so it is both the synced default and what a save without a "Kind" entry reads
     * back as.
     */
    public static final int MISSION = 0;
    /** Your own qi, drifting around your seat while you cultivate. */
    public static final int MEDITATION = 1;
    public static final int GOLDEN = 2;

    /** A meditation mote is discarded after this many ticks. */
    public static final int MEDITATION_LIFETIME = 320;
    /** Pull speed, blocks per tick. */
    static final double PULL_SPEED = 0.32;
    /** How fast a free mote circles the seat, radians per tick. */
    static final double DRIFT = 0.012;

    /** A mission mote is discarded after this many ticks. */
    public static final int LIFETIME = 2400;

    public QiMoteEntity(EntityType<? extends QiMoteEntity> type, Level level) {
        super(type, level);
        // The mote moves only through setPos below, never by velocity, so nothing in the world
        // blocks it.
        this.noPhysics = true;
    }

    public void setOwner(UUID owner) {
        this.entityData.set(OWNER, Optional.of(owner));
    }

    public int kind() {
        return this.entityData.get(KIND);
    }

    public void setKind(int kind) {
        this.entityData.set(KIND, kind);
    }

    /**
     * Any kind other than MISSION counts as a meditation mote, including GOLDEN and unrecognised
     * values.
     */
    public boolean meditation() {
        return kind() != MISSION;
    }

    public boolean pulled() {
        return this.entityData.get(PULLED);
    }

    public void pull() {
        this.entityData.set(PULLED, true);
    }

    @Nullable
    public UUID owner() {
        return this.entityData.get(OWNER).orElse(null);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OWNER, Optional.empty());
        builder.define(KIND, MISSION);
        builder.define(PULLED, false);
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        // The lifetime is checked before the owner lookup, so even ownerless motes expire. A
        // meditation mote is gone on its 321st tick.
        if (tickCount > (meditation() ? MEDITATION_LIFETIME : LIFETIME)) {
            discard();
            return;
        }
        UUID owner = owner();
        ServerPlayer player = owner == null ? null : server.getServer().getPlayerList().getPlayer(owner);
        if (player == null || player.level() != level()) {
            // The first 40 ticks after spawning are a grace period for the owner to be found.
            // After that, an owner who is offline or in another level removes the mote at once.
            if (tickCount > 40) {
                discard();
            }
            return;
        }
        if (meditation()) {
            meditationTick(player);
            return;
        }
        // A mission mote is gathered anywhere within the owner's hitbox grown by 0.6 blocks on
        // every side.
        if (player.getBoundingBox().inflate(0.6).contains(position())) {
            InnerMissions.moteGathered(player, this);
            discard();
        }
    }

    /**
     * A pulled meditation mote flies to the owner's chest and is absorbed there;
     * the rest circle the seat. Motes vanish once the owner stops meditating.
     */
    private void meditationTick(ServerPlayer player) {
        if (!MeditationService.isMeditating(player)) {
            discard();
            return;
        }
        Vec3 chest = player.position().add(0, 0.7, 0);
        Vec3 here = position();
        if (pulled()) {
            Vec3 to = chest.subtract(here);
            // Each step is 0.32 blocks, and any step taken starts more than 0.52 blocks out, so a
            // step ends at least 0.20 blocks short of the chest. The vector passed to normalize is
            // never zero.
            if (to.length() <= 0.52) {
                MeditationOrbs.absorbed(player, this);
                discard();
            } else {
                setPos(here.add(to.normalize().scale(PULL_SPEED)));
            }
            return;
        }
        // This rotates the mote about a vertical axis through the chest, keeping its radius and
        // height. At 0.012 rad per tick over 320 ticks it turns 3.84 rad, a little over half a
        // circle.
        double dx = here.x - chest.x;
        double dz = here.z - chest.z;
        double cos = Math.cos(DRIFT);
        double sin = Math.sin(DRIFT);
        setPos(chest.x + dx * cos - dz * sin, here.y, chest.z + dx * sin + dz * cos);
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    /**
     * PULLED is not saved, so a reloaded mote starts unpulled. Without an "Owner" entry, the owner
     * stays empty.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) {
            this.entityData.set(OWNER, Optional.of(tag.getUUID("Owner")));
        }
        this.entityData.set(KIND, tag.getInt("Kind"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        UUID owner = owner();
        if (owner != null) {
            tag.putUUID("Owner", owner);
        }
        tag.putInt("Kind", kind());
    }
}
