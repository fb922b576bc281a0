/*
 * A cylinder of fog that, on the server, only counts down its 240-tick life and discards itself,
 * while every client tick scatters cloud particles inside it. Radius and height are held in synced
 * data, so clients use the values the server set through setSize. density gives the fade-in and
 * fade-out over time, and densityAt adds the position test and the edge falloff. The particle code
 * keeps only sample points for which densityAt is above zero. The entity is never written to disk.
 */
package com.peldevex.mob;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * <b>螃蟹雾</b> — 圆柱范围内的雾：客户端生成云粒子，浓度随时间淡入/淡出，并在边缘逐渐变淡；
 * 存在 {@link #LIFETIME} 刻后消失，不保存。
 */
public final class CrabMistEntity extends Entity {
    /** 默认水平半径/默认高度/最大半径/总时长（刻）。 */
    public static final double RADIUS = 11.0;
    public static final double HEIGHT = 9.0;
    public static final double MAX_RADIUS = 50.0;
    public static final int LIFETIME = 240;

    /** 淡入/淡出时长（刻）。 */
    public static final int FADE = 30;

    /** 半径超过此值时只在雾中玩家附近生成粒子，此值也是那时的撒点半径。 */
    private static final double PUFFS_ROUND = 16.0;

    /**
     * These values are synced so that densityAt on the client sees the server's radius and height.
     * Their defaults are set in defineSynchedData.
     */
    private static final EntityDataAccessor<Float> SIZE =
        SynchedEntityData.defineId(CrabMistEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> TALL =
        SynchedEntityData.defineId(CrabMistEntity.class, EntityDataSerializers.FLOAT);

    public CrabMistEntity(EntityType<? extends CrabMistEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public void setSize(double radius, double height) {
        // The radius is capped, so 80 is stored as 50. Height is stored unchanged.
        this.entityData.set(SIZE, (float) Math.min(radius, MAX_RADIUS));
        this.entityData.set(TALL, (float) height);
    }

    public double radius() {
        return this.entityData.get(SIZE);
    }

    public double height() {
        return this.entityData.get(TALL);
    }

    /**
     * 随时间变化的浓度：淡入 → 维持 → 淡出，范围 0..1。
     */
    public float density(float partialTick) {
        float age = this.tickCount + partialTick;
        // With FADE 30 and LIFETIME 240, age 15 gives 0.5, ages 30 through 210 give 1, age 225
        // gives 0.5, and age 240 or more clamps to 0.
        return Mth.clamp(Math.min(age / (float) FADE, (LIFETIME - age) / (float) FADE), 0f, 1f);
    }

    /** 某点的浓度：范围外为 0，距边缘 3 格内逐渐变淡。 */
    public float densityAt(Vec3 point, float partialTick) {
        double radius = radius();
        // Distance is measured horizontally only. Vertically the mist spans from 3 blocks below
        // the entity up to its height above it.
        double horizontal = Math.sqrt(Math.pow(point.x - this.getX(), 2) + Math.pow(point.z - this.getZ(), 2));
        if (horizontal > radius || point.y < this.getY() - 3 || point.y > this.getY() + height()) {
            return 0f;
        }
        // Density is full more than 3 blocks inside the edge. For example, radius 11 at distance
        // 9.5 gives a ring factor of 0.5.
        double ring = Mth.clamp((radius - horizontal) / 3.0, 0, 1);
        return density(partialTick) * (float) ring;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(SIZE, (float) RADIUS);
        builder.define(TALL, (float) HEIGHT);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide) {
            // The loop in puffs runs while i < count, so 12 * n sets the sample count. For
            // example, n = 0.5 draws 6 points, and n = 0 draws none.
            float n = density(0f);
            double r = radius();
            if (r <= PUFFS_ROUND) {
                puffs(this.getX(), this.getY(), this.getZ(), r, 12f * n);
            } else {
                // 大范围时只在雾中的玩家周围生成粒子
                for (Player player : this.level().players()) {
                    if (densityAt(player.position(), 0f) > 0f) {
                        // For a radius above 16, each player inside the mist gets a 16-block disc
                        // of samples centred one block below their position, instead of one disc
                        // for the whole area.
                        puffs(player.getX(), player.getY() - 1.0, player.getZ(), PUFFS_ROUND, 12f * n);
                    }
                }
            }
        } else if (this.tickCount >= LIFETIME) {
            // The entity is discarded on the server only, once its age reaches LIFETIME, by which
            // point density has fallen to 0.
            this.discard();
        }
    }

    /**
     * 在圆盘内均匀撒点生成云粒子，只保留落在雾中的点。
     */
    private void puffs(double x, double y, double z, double round, float count) {
        for (int i = 0; i < count; i++) {
            double a = this.random.nextDouble() * Math.PI * 2;
            // Taking the square root of a uniform value spreads points evenly by area across the
            // disc. A plain uniform radius would crowd them toward the centre.
            double r = Math.sqrt(this.random.nextDouble()) * round;
            Vec3 at = new Vec3(x + Math.cos(a) * r, y + this.random.nextDouble() * 3.5, z + Math.sin(a) * r);
            // Points outside the cylinder, such as the parts of a player's disc past the mist's
            // rim, are dropped and not replaced, so fewer particles than count can appear.
            if (densityAt(at, 0f) <= 0f) {
                continue;
            }
            this.level().addParticle(ParticleTypes.CLOUD, at.x, at.y, at.z,
                (this.random.nextDouble() - 0.5) * 0.02, 0.003, (this.random.nextDouble() - 0.5) * 0.02);
        }
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // The mist is never written to disk, which is why both save-data methods below are empty.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag nbt) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag nbt) {
    }
}
