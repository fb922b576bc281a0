// Stand-in for Minecraft's NeutralMob: a mob that holds a timed grudge against one target.
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface NeutralMob {
    int getRemainingPersistentAngerTime();

    void setRemainingPersistentAngerTime(int time);

    @Nullable
    UUID getPersistentAngerTarget();

    void setPersistentAngerTarget(@Nullable UUID target);

    void startPersistentAngerTimer();

    @Nullable
    LivingEntity getLastHurtByMob();

    void setLastHurtByMob(@Nullable LivingEntity mob);

    void setLastHurtByPlayer(@Nullable Player player);

    void setTarget(@Nullable LivingEntity target);

    boolean canAttack(LivingEntity target);

    @Nullable
    LivingEntity getTarget();

    default void addPersistentAngerSaveData(CompoundTag tag) {
        tag.putInt("AngerTime", getRemainingPersistentAngerTime());
        if (getPersistentAngerTarget() != null) {
            tag.putUUID("AngryAt", getPersistentAngerTarget());
        }
    }

    default void readPersistentAngerSaveData(Level level, CompoundTag tag) {
        setRemainingPersistentAngerTime(tag.getInt("AngerTime"));
        if (level instanceof ServerLevel serverLevel) {
            if (!tag.hasUUID("AngryAt")) {
                setPersistentAngerTarget(null);
                return;
            }
            UUID id = tag.getUUID("AngryAt");
            setPersistentAngerTarget(id);
            Entity entity = serverLevel.getEntity(id);
            if (entity != null) {
                if (entity instanceof Mob mob) {
                    setTarget(mob);
                    setLastHurtByMob(mob);
                }
                if (entity instanceof Player player) {
                    setTarget(player);
                    setLastHurtByPlayer(player);
                }
            }
        }
    }

    /** Counts the anger down; with no target left the grudge is dropped. */
    default void updatePersistentAnger(ServerLevel level, boolean updateAnger) {
        LivingEntity target = getTarget();
        UUID id = getPersistentAngerTarget();
        if ((target == null || target.isDeadOrDying()) && id != null && level.getEntity(id) instanceof Mob) {
            stopBeingAngry();
            return;
        }
        if (target != null && !java.util.Objects.equals(id, target.getUUID())) {
            setPersistentAngerTarget(target.getUUID());
            startPersistentAngerTimer();
        }
        if (getRemainingPersistentAngerTime() > 0 && (target == null || target.getType() != EntityType.PLAYER || !updateAnger)) {
            setRemainingPersistentAngerTime(getRemainingPersistentAngerTime() - 1);
            if (getRemainingPersistentAngerTime() == 0) {
                stopBeingAngry();
            }
        }
    }

    default boolean isAngryAt(LivingEntity entity) {
        if (!canAttack(entity)) {
            return false;
        }
        return entity.getType() == EntityType.PLAYER && isAngryAtAllPlayers(entity.level())
                || entity.getUUID().equals(getPersistentAngerTarget());
    }

    default boolean isAngryAtAllPlayers(Level level) {
        // Always false here; the game's default is true only with the universal anger game rule
        // on, an active anger time and no single anger target.
        return false;
    }

    default boolean isAngry() {
        return getRemainingPersistentAngerTime() > 0;
    }

    default void playerDied(Player player) {
        // Forgives regardless of game rules here; the game's default does this only when the
        // forgive dead players rule is on.
        if (player.getUUID().equals(getPersistentAngerTarget())) {
            stopBeingAngry();
        }
    }

    default void forgetCurrentTargetAndRefreshUniversalAnger() {
        stopBeingAngry();
        startPersistentAngerTimer();
    }

    default void stopBeingAngry() {
        setLastHurtByMob(null);
        setPersistentAngerTarget(null);
        setTarget(null);
        setRemainingPersistentAngerTime(0);
    }
}
