/*
 * Holds the body that InnerWorldService.enter spawns where the player sat: enter calls setup and
 * then adds the entity, and leave later discards it by the UUID stored in the session. The owner's
 * UUID, name and main art live in synced entity data, so clients can render the name tag, and are
 * written to and read from save data under the keys "Owner", "OwnerName" and "Art". Every second
 * the body checks the owner's session. A hit on it hands off to InnerWorldService.bodyHit, which
 * queues a BODY_HIT exit that leave turns into a deviation.
 */
package com.peldevex.cultivation.inner;

import com.peldevex.martial.MartialService;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * The body left behind while its owner is on their inner island. It shows the owner's
 * name and carries their main art, discards itself once the owner's session no longer
 * claims it, and a strike from anyone but the owner pulls the owner out.
 */
public class MeditatingBodyEntity extends Entity {
    /**
     * Empty until setup or a load that finds an "Owner" key; while empty, owner() returns null and
     * the next periodic check discards the body.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.defineId(MeditatingBodyEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final EntityDataAccessor<String> OWNER_NAME =
            SynchedEntityData.defineId(MeditatingBodyEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> ART =
            SynchedEntityData.defineId(MeditatingBodyEntity.class, EntityDataSerializers.STRING);

    public MeditatingBodyEntity(EntityType<? extends MeditatingBodyEntity> type, Level level) {
        super(type, level);
        this.noPhysics = false;
    }

    /** Fill the body from its owner's state. */
    public void setup(ServerPlayer owner) {
        // setup must run before the entity is added to the level, as enter does, so that the owner
        // and position are already set when it first appears.
        entityData.set(OWNER, Optional.of(owner.getUUID()));
        entityData.set(OWNER_NAME, owner.getGameProfile().getName());
        entityData.set(ART,
                MartialService.data(owner).mainArt().map(Object::toString).orElse(""));
        // Keeps the owner's yaw but levels the pitch to 0, and the head turns to match the body.
        moveTo(owner.getX(), owner.getY(), owner.getZ(), owner.getYRot(), 0f);
        setYHeadRot(owner.getYRot());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OWNER, Optional.empty());
        builder.define(OWNER_NAME, "");
        builder.define(ART, "");
    }

    @Nullable
    public UUID owner() {
        return entityData.get(OWNER).orElse(null);
    }

    public String ownerName() {
        return entityData.get(OWNER_NAME);
    }

    /** The main art's id, or "". */
    public String art() {
        return entityData.get(ART);
    }

    @Override
    public Component getName() {
        return Component.literal(ownerName());
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        // Runs on ticks 0, 20, 40 and so on, once a second, rather than doing a player-list lookup
        // on every tick.
        if (tickCount % 20 == 0) {
            // Discard once there is no owner, or an online owner's session no longer
            // claims this body.
            UUID owner = owner();
            ServerPlayer player = owner == null ? null
                    : server.getServer().getPlayerList().getPlayer(owner);
            // An offline owner leaves the body alone, so it survives a logout. On login, onLogin
            // either discards the body through leave or clears the stale session, and then this
            // check removes the body.
            if (owner == null || (player != null && !InnerWorldService.isBodyOf(player, getUUID()))) {
                discard();
            }
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isInvulnerableTo(source)) {
            return false;
        }
        UUID owner = owner();
        ServerPlayer player = owner == null ? null
                : ((ServerLevel) level()).getServer().getPlayerList().getPlayer(owner);
        // Only hits from the owner are exempt; damage with no causing entity also pulls them out.
        // bodyHit does nothing unless the owner is inside with an active session.
        if (player != null && source.getEntity() != player) {
            // Any damage not caused by the owner pulls them out.
            InnerWorldService.bodyHit(player);
        }
        // Reports the hit as taken even though nothing is subtracted, because the body has no
        // health to lose.
        return true;
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith() {
        // Players pass through the body and cannot shove it, yet isPickable and isAttackable still
        // let them target it and strike it.
        return false;
    }

    @Override
    public boolean isAttackable() {
        return true;
    }

    @Override
    public boolean shouldShowName() {
        return true;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) {
            entityData.set(OWNER, Optional.of(tag.getUUID("Owner")));
        }
        entityData.set(OWNER_NAME, tag.getString("OwnerName"));
        entityData.set(ART, tag.getString("Art"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        UUID owner = owner();
        if (owner != null) {
            tag.putUUID("Owner", owner);
        }
        tag.putString("OwnerName", ownerName());
        tag.putString("Art", art());
    }
}
