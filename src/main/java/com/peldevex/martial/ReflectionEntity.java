/*
 * Spawns an unmoving mirror mob tied to one player by a synced UUID. owned() sets the owner and
 * the end tick. The server tick then discards the mob once tickCount reaches that tick or once the
 * owner can no longer be found in the level. hurt() ignores the owner's blows and sourceless
 * damage, and sends any other hit into shatter(). shatter() plays glass particles and sounds on
 * the server and removes the mob. The overrides below turn off pushing, fall damage, saving,
 * distance despawning, loot and name display.
 */
package com.peldevex.martial;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/**
 * A mirror reflection of its owning player. It has no AI, cannot be hurt by its owner, and lives
 * for a limited number of ticks or until its owner is gone. Any other attributable blow breaks it
 * like glass.
 */
public class ReflectionEntity extends PathfinderMob {

    /**
     * Synced so both sides know the owner's UUID; it stays empty until owned() is called.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.defineId(ReflectionEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    /**
     * An end tick compared against tickCount, never decremented. With the default 80, the
     * reflection is gone about four seconds after spawning at 20 ticks per second.
     */
    private int life = 80;

    public ReflectionEntity(EntityType<? extends ReflectionEntity> type, Level level) {
        super(type, level);
        // With no AI no goals run, so it stands still, and the persistence flag keeps natural
        // despawn rules from removing it.
        this.setNoAi(true);
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        // One health point, zero speed and full knockback resistance, so hits never shove it.
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Called first so the living-entity data, health among it, is defined before OWNER.
        super.defineSynchedData(builder);
        builder.define(OWNER, Optional.empty());
    }

    public ReflectionEntity owned(Player owner, int liveTicks) {
        this.entityData.set(OWNER, Optional.of(owner.getUUID()));
        // Stored as the end tick, not added to tickCount. owned(p, 40) right after spawning ends
        // it at tick 40, but the same call at tick 30 leaves only 10 ticks.
        this.life = liveTicks;
        return this;
    }

    public Optional<UUID> owner() {
        return this.entityData.get(OWNER);
    }

    @Nullable
    public Player ownerPlayer() {
        // Null when no owner was set or that player is not in this level; tick() treats both as
        // the owner being gone.
        return this.owner().map(id -> this.level().getPlayerByUUID(id)).orElse(null);
    }

    public boolean ownedBy(Player player) {
        // An unowned reflection filters to empty, so this is false for every player.
        return this.owner().filter(player.getUUID()::equals).isPresent();
    }

    /** Re-times the lifespan to end {@code ticks} from now. */
    public void liveFor(int ticks) {
        // Unlike owned(), this adds to the current count: at tick 30, liveFor(20) sets the end to
        // 50.
        this.life = this.tickCount + ticks;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide) {
            return;
        }
        // Dissolves when its life runs out or the owner is gone.
        if (this.tickCount >= this.life || this.ownerPlayer() == null) {
            this.discard();
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (this.level().isClientSide || this.isRemoved()) {
            return false;
        }
        // Returning false reports the hit as not taken.
        if (source.getEntity() instanceof Player player && this.ownedBy(player)) {
            return false; // never hurt your own mirror
        }
        if (source.getEntity() == null && source.getDirectEntity() == null) {
            return false; // damage without a source entity is ignored
        }
        // Any amount, however small, breaks it. super.hurt is never called, so health is not
        // reduced and no death sequence runs on this path.
        this.shatter();
        return true;
    }

    /** Breaks the mirror like glass: glass shards, splash and light particles, sounds, then discard. */
    public void shatter() {
        // sendParticles and these broadcast sounds need a ServerLevel. The removed check stops the
        // effects from replaying on a mirror that is already gone.
        if (!(this.level() instanceof ServerLevel level) || this.isRemoved()) {
            return;
        }
        double x = this.getX();
        // One block above the feet, near the body's middle, is used for all particles and the
        // flash.
        double y = this.getY() + 1.0;
        double z = this.getZ();
        // The arguments are count, x/y/z spread and speed: 50 light-blue and 20 white glass
        // fragments, then 40 splash and 10 end-rod particles.
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.LIGHT_BLUE_STAINED_GLASS.defaultBlockState()),
                x, y, z, 50, 0.35, 0.6, 0.35, 0.25);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.WHITE_STAINED_GLASS.defaultBlockState()),
                x, y, z, 20, 0.3, 0.5, 0.3, 0.2);
        level.sendParticles(ParticleTypes.SPLASH, x, y, z, 40, 0.4, 0.6, 0.4, 0.2);
        level.sendParticles(ParticleTypes.END_ROD, x, y, z, 10, 0.3, 0.5, 0.3, 0.06);
        // A null player sends the sound to every player in range, at a pitch above normal.
        level.playSound(null, this.blockPosition(), SoundEvents.GLASS_BREAK,
                SoundSource.PLAYERS, 1.0F, 1.3F);
        level.playSound(null, this.blockPosition(), SoundEvents.PLAYER_SPLASH,
                SoundSource.PLAYERS, 0.6F, 1.6F);
        CrescentMoonFx.flash(level, this.position().add(0, 1.0, 0), 5.0F);
        this.discard();
    }

    @Override
    public boolean isPushable() {
        // Together with the empty doPush, it is never pushed and never pushes others.
        return false;
    }

    @Override
    protected void doPush(Entity entity) {
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // Never written to disk, so the empty save methods lose nothing, and neither life nor the
        // owner needs storing.
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    protected boolean shouldDropLoot() {
        return false;
    }

    @Override
    public boolean shouldShowName() {
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
    }
}
