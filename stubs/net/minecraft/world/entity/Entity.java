// Stand-in for Minecraft's Entity: position, rotation, motion, box, passengers, tags and data as plain state.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class Entity extends AttachmentHolder implements net.minecraft.network.syncher.SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    protected static final int FLAG_ONFIRE = 0;
    protected static final int FLAG_SHIFT_KEY_DOWN = 1;
    protected static final int FLAG_SPRINTING = 3;
    protected static final int FLAG_INVISIBLE = 5;
    protected static final int FLAG_GLOWING = 6;
    protected static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID =
            SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BYTE);
    protected static final EntityDataAccessor<Boolean> DATA_NO_GRAVITY =
            SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BOOLEAN);
    protected static final EntityDataAccessor<Boolean> DATA_SILENT =
            SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BOOLEAN);
    /** The pose, kept as its ordinal so client copies receive it with the other synced values. */
    protected static final EntityDataAccessor<Byte> DATA_POSE =
            SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BYTE);

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;

    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    private AABB bb;
    private EntityDimensions dimensions;
    private float eyeHeight;

    protected boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean hurtMarked;
    public boolean noPhysics;
    public boolean noCulling;
    public float fallDistance;
    public int tickCount;
    public int invulnerableTime;
    protected boolean firstTick = true;
    protected boolean wasTouchingWater;
    protected boolean wasEyeInWater;
    private boolean inLava;
    private int remainingFireTicks;
    private boolean invulnerable;
    private boolean glowingTag;
    private Component customName;
    private boolean customNameVisible;
    private int portalCooldown;

    @Nullable
    private RemovalReason removalReason;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable
    private Entity vehicle;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = Mth.createInsecureUUID(this.random);
        this.dimensions = type.getDimensions();
        this.eyeHeight = this.dimensions.eyeHeight();
        this.setPos(0.0, 0.0, 0.0);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        builder.define(DATA_SHARED_FLAGS_ID, (byte) 0);
        builder.define(DATA_NO_GRAVITY, false);
        builder.define(DATA_SILENT, false);
        builder.define(DATA_POSE, (byte) Pose.STANDING.ordinal());
        this.defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        if (DATA_POSE.equals(accessor)) {
            refreshDimensions();
        }
    }

    @Override
    public void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> values) {
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    // ---------------------------------------------------------------- identity

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    @Nullable
    public MinecraftServer getServer() {
        return level == null ? null : level.getServer();
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    // ---------------------------------------------------------------- names

    public Component getName() {
        Component custom = getCustomName();
        return custom != null ? custom : getTypeName();
    }

    protected Component getTypeName() {
        return type.getDescription();
    }

    public Component getDisplayName() {
        return getName();
    }

    @Nullable
    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(@Nullable Component name) {
        this.customName = name;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public boolean shouldShowName() {
        return isCustomNameVisible() && hasCustomName();
    }

    public String getScoreboardName() {
        return getStringUUID();
    }

    // ---------------------------------------------------------------- position

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public double getX(double scale) {
        return position.x + getBbWidth() * scale;
    }

    public double getY(double scale) {
        return position.y + getBbHeight() * scale;
    }

    public double getZ(double scale) {
        return position.z + getBbWidth() * scale;
    }

    public double getRandomX(double scale) {
        return getX((2.0 * random.nextDouble() - 1.0) * scale);
    }

    public double getRandomY() {
        return getY(random.nextDouble());
    }

    public double getRandomZ(double scale) {
        return getZ((2.0 * random.nextDouble() - 1.0) * scale);
    }

    public int getBlockX() {
        return blockPosition.getX();
    }

    public int getBlockY() {
        return blockPosition.getY();
    }

    public int getBlockZ() {
        return blockPosition.getZ();
    }

    public final Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return blockPosition;
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos(blockPosition);
    }

    public BlockPos getOnPos() {
        return BlockPos.containing(getX(), getY() - 0.2, getZ());
    }

    public Vec3 getPosition(float partialTick) {
        double x = Mth.lerp(partialTick, xo, getX());
        double y = Mth.lerp(partialTick, yo, getY());
        double z = Mth.lerp(partialTick, zo, getZ());
        return new Vec3(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        setPosRaw(x, y, z);
        setBoundingBox(makeBoundingBox());
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void setPosRaw(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.blockPosition = BlockPos.containing(x, y, z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPosRaw(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.xOld = x;
        this.yOld = y;
        this.zOld = z;
        setYRot(yRot);
        setXRot(xRot);
        this.yRotO = getYRot();
        this.xRotO = getXRot();
        setBoundingBox(makeBoundingBox());
    }

    public void moveTo(double x, double y, double z) {
        moveTo(x, y, z, getYRot(), getXRot());
    }

    public void moveTo(Vec3 pos) {
        moveTo(pos.x, pos.y, pos.z);
    }

    public void moveTo(Vec3 pos, float yRot, float xRot) {
        moveTo(pos.x, pos.y, pos.z, yRot, xRot);
    }

    public void moveTo(BlockPos pos, float yRot, float xRot) {
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot);
    }

    public void absMoveTo(double x, double y, double z, float yRot, float xRot) {
        absMoveTo(x, y, z);
        setYRot(yRot % 360.0F);
        setXRot(Mth.clamp(xRot, -90.0F, 90.0F) % 360.0F);
        this.yRotO = getYRot();
        this.xRotO = getXRot();
    }

    public void absMoveTo(double x, double y, double z) {
        double cx = Mth.clamp(x, -3.0E7, 3.0E7);
        double cz = Mth.clamp(z, -3.0E7, 3.0E7);
        this.xo = cx;
        this.yo = y;
        this.zo = cz;
        setPos(cx, y, cz);
    }

    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z, getYRot(), getXRot());
        for (Entity passenger : getPassengers()) {
            positionRider(passenger);
        }
    }

    /**
     * The relatives set is ignored and the pitch is not clamped, unlike Minecraft, which clamps it
     * to plus or minus 90 and moves passengers along.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<?> relatives,
                              float yRot, float xRot) {
        if (level != this.level) {
            changeLevel(level);
        }
        moveTo(x, y, z, yRot, xRot);
        setYHeadRot(yRot);
        return true;
    }

    /** Moves this entity out of its level into another one. */
    protected void changeLevel(Level target) {
        Level old = this.level;
        if (old == target) {
            return;
        }
        if (old != null) {
            old.removeEntity(this);
        }
        this.level = target;
        if (target != null) {
            target.addFreshEntity(this);
        }
    }

    public void setOldPosAndRot() {
        this.xo = getX();
        this.yo = getY();
        this.zo = getZ();
        this.xOld = getX();
        this.yOld = getY();
        this.zOld = getZ();
        this.yRotO = getYRot();
        this.xRotO = getXRot();
    }

    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        setPos(x, y, z);
        setRot(yRot, xRot);
    }

    public void copyPosition(Entity other) {
        moveTo(other.getX(), other.getY(), other.getZ(), other.getYRot(), other.getXRot());
    }

    public double distanceTo(Entity other) {
        return Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x;
        double dy = getY() - y;
        double dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean closerThan(Entity other, double distance) {
        return distanceToSqr(other) < distance * distance;
    }

    // ---------------------------------------------------------------- rotation

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) {
            this.yRot = yRot;
        }
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) {
            this.xRot = xRot;
        }
    }

    protected void setRot(float yRot, float xRot) {
        setYRot(yRot % 360.0F);
        setXRot(xRot % 360.0F);
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public void setYBodyRot(float yBodyRot) {
    }

    public float getVisualRotationYInDegrees() {
        return getYRot();
    }

    public float getViewYRot(float partialTick) {
        return partialTick == 1.0F ? getYRot() : Mth.lerp(partialTick, yRotO, getYRot());
    }

    public float getViewXRot(float partialTick) {
        return partialTick == 1.0F ? getXRot() : Mth.lerp(partialTick, xRotO, getXRot());
    }

    public Vec3 getViewVector(float partialTick) {
        return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick));
    }

    /** What the entity looks at within the given distance: the first block its view ray meets, else a miss. */
    public net.minecraft.world.phys.HitResult pick(double distance, float partialTick, boolean hitFluids) {
        Vec3 from = getEyePosition(partialTick);
        Vec3 to = from.add(getViewVector(partialTick).scale(distance));
        return level.clip(new net.minecraft.world.level.ClipContext(from, to,
                net.minecraft.world.level.ClipContext.Block.OUTLINE,
                hitFluids ? net.minecraft.world.level.ClipContext.Fluid.ANY : net.minecraft.world.level.ClipContext.Fluid.NONE,
                this));
    }

    public Vec3 getLookAngle() {
        return calculateViewVector(getXRot(), getYRot());
    }

    public Vec3 getForward() {
        return Vec3.directionFromRotation(0.0F, getYRot());
    }

    public Vec3 getUpVector(float partialTick) {
        return calculateViewVector(getViewXRot(partialTick) - 90.0F, getViewYRot(partialTick));
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * (float) (Math.PI / 180.0);
        float yaw = -yRot * (float) (Math.PI / 180.0);
        float cy = Mth.cos(yaw);
        float sy = Mth.sin(yaw);
        float cp = Mth.cos(pitch);
        float sp = Mth.sin(pitch);
        return new Vec3(sy * cp, -sp, cy * cp);
    }

    public net.minecraft.core.Direction getDirection() {
        return net.minecraft.core.Direction.fromYRot(getYRot());
    }

    // ---------------------------------------------------------------- eyes and box

    public float getEyeHeight() {
        return eyeHeight;
    }

    public final float getEyeHeight(Pose pose) {
        return getDimensions(pose).eyeHeight();
    }

    public double getEyeY() {
        return getY() + eyeHeight;
    }

    public final Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public final Vec3 getEyePosition(float partialTick) {
        double x = Mth.lerp(partialTick, xo, getX());
        double y = Mth.lerp(partialTick, yo, getY()) + eyeHeight;
        double z = Mth.lerp(partialTick, zo, getZ());
        return new Vec3(x, y, z);
    }

    public final AABB getBoundingBox() {
        return bb;
    }

    public final void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    public AABB getBoundingBoxForCulling() {
        return getBoundingBox();
    }

    protected AABB makeBoundingBox() {
        return dimensions.makeBoundingBox(position);
    }

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public void refreshDimensions() {
        EntityDimensions old = this.dimensions;
        EntityDimensions fresh = getDimensions(getPose());
        net.neoforged.neoforge.event.entity.EntityEvent.Size event =
                new net.neoforged.neoforge.event.entity.EntityEvent.Size(this, getPose(), old);
        event.setNewSize(fresh);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(event);
        this.dimensions = event.getNewSize();
        this.eyeHeight = this.dimensions.eyeHeight();
        setBoundingBox(makeBoundingBox());
    }

    public final float getBbWidth() {
        return dimensions.width();
    }

    public final float getBbHeight() {
        return dimensions.height();
    }

    public Pose getPose() {
        return Pose.values()[entityData.get(DATA_POSE)];
    }

    public void setPose(Pose pose) {
        entityData.set(DATA_POSE, (byte) pose.ordinal());
    }

    public boolean hasPose(Pose pose) {
        return getPose() == pose;
    }

    // ---------------------------------------------------------------- motion

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void addDeltaMovement(Vec3 add) {
        setDeltaMovement(deltaMovement.add(add));
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
        this.hasImpulse = true;
    }

    public void push(Vec3 vec) {
        push(vec.x, vec.y, vec.z);
    }

    public void push(Entity other) {
        if (isPassengerOfSameVehicle(other) || other.noPhysics || this.noPhysics) {
            return;
        }
        double dx = other.getX() - getX();
        double dz = other.getZ() - getZ();
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max >= 0.01) {
            max = Math.sqrt(max);
            dx /= max;
            dz /= max;
            double scale = Math.min(1.0, 1.0 / max) * 0.05;
            dx *= scale;
            dz *= scale;
            if (!isVehicle() && isPushable()) {
                push(-dx, 0.0, -dz);
            }
            if (!other.isVehicle() && other.isPushable()) {
                other.push(dx, 0.0, dz);
            }
        }
    }

    public boolean hasImpulse;

    /** Moves by the given offset without collision; landing is found by looking at the block below the feet. */
    public void move(MoverType type, Vec3 movement) {
        // Unlike Minecraft, no block or entity shape stops the movement sideways or upward, and
        // horizontalCollision stays false. Only the landing below and the step-up onto the block
        // at the feet are checked.
        double oldY = getY();
        // Made before moving, so shapes are asked about the feet where they were.
        net.minecraft.world.phys.shapes.CollisionContext context =
                net.minecraft.world.phys.shapes.CollisionContext.of(this);
        setPos(getX() + movement.x, getY() + movement.y, getZ() + movement.z);
        if (noPhysics) {
            return;
        }
        this.horizontalCollision = false;
        this.verticalCollision = false;
        boolean landed = false;
        if (movement.y <= 0.0) {
            // The first collision shape between the old feet and the new feet stops the fall on its top.
            int from = Mth.floor(oldY - 1.0E-3);
            int to = Mth.floor(getY() - 1.0E-3);
            for (int by = from; by >= to; by--) {
                double top = collisionTop(BlockPos.containing(getX(), by, getZ()), context);
                if (!Double.isNaN(top) && top <= oldY + 1.0E-3 && top >= getY() - 1.0E-3) {
                    setPos(getX(), top, getZ());
                    landed = true;
                    this.verticalCollision = true;
                    if (deltaMovement.y < 0.0) {
                        setDeltaMovement(deltaMovement.x, 0.0, deltaMovement.z);
                    }
                    break;
                }
            }
        }
        if (!landed && maxUpStep() > 0.0F && movement.y <= 0.0 && (movement.x != 0.0 || movement.z != 0.0)) {
            BlockPos feet = blockPosition();
            double top = collisionTop(feet, context);
            if (!Double.isNaN(top) && top - getY() <= maxUpStep() && Double.isNaN(collisionTop(feet.above(), context))) {
                setPos(getX(), top, getZ());
                landed = true;
            }
        }
        this.onGround = landed;
        checkFallDamage(movement.y, landed);
    }

    /** The top of the block's collision shape at the position, or NaN when nothing there can be stood on. */
    private double collisionTop(BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
        net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            return Double.NaN;
        }
        net.minecraft.world.phys.shapes.VoxelShape shape = state.getCollisionShape(level, pos, context);
        return shape.isEmpty() ? Double.NaN : pos.getY() + shape.max(net.minecraft.core.Direction.Axis.Y);
    }

    /** How high the entity steps up onto a block while walking. */
    public float maxUpStep() {
        return 0.0F;
    }

    /** Falling adds to the fall distance; landing turns it into fall damage and resets it. */
    protected void checkFallDamage(double y, boolean onGround) {
        if (onGround) {
            if (fallDistance > 0.0F) {
                if (!level.isClientSide()) {
                    causeFallDamage(fallDistance, 1.0F, damageSources().fall());
                }
                resetFallDistance();
            }
        } else if (y < 0.0) {
            this.fallDistance -= (float) y;
        }
    }

    public void moveRelative(float amount, Vec3 relative) {
        double len = relative.lengthSqr();
        if (len < 1.0E-7) {
            return;
        }
        Vec3 v = (len > 1.0 ? relative.normalize() : relative).scale(amount);
        float sin = Mth.sin(getYRot() * (float) (Math.PI / 180.0));
        float cos = Mth.cos(getYRot() * (float) (Math.PI / 180.0));
        setDeltaMovement(deltaMovement.add(v.x * cos - v.z * sin, v.y, v.z * cos + v.x * sin));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isNoGravity() {
        return entityData.get(DATA_NO_GRAVITY);
    }

    public void setNoGravity(boolean noGravity) {
        entityData.set(DATA_NO_GRAVITY, noGravity);
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    public final double getGravity() {
        return isNoGravity() ? 0.0 : getDefaultGravity();
    }

    protected void applyGravity() {
        double g = getGravity();
        if (g != 0.0) {
            setDeltaMovement(deltaMovement.add(0.0, -g, 0.0));
        }
    }

    public void resetFallDistance() {
        this.fallDistance = 0.0F;
    }

    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    // ---------------------------------------------------------------- flags

    protected boolean getSharedFlag(int flag) {
        return (entityData.get(DATA_SHARED_FLAGS_ID) & 1 << flag) != 0;
    }

    protected void setSharedFlag(int flag, boolean set) {
        byte b = entityData.get(DATA_SHARED_FLAGS_ID);
        entityData.set(DATA_SHARED_FLAGS_ID, (byte) (set ? b | 1 << flag : b & ~(1 << flag)));
    }

    public boolean isShiftKeyDown() {
        return getSharedFlag(FLAG_SHIFT_KEY_DOWN);
    }

    public void setShiftKeyDown(boolean down) {
        setSharedFlag(FLAG_SHIFT_KEY_DOWN, down);
    }

    public boolean isCrouching() {
        return hasPose(Pose.CROUCHING);
    }

    public boolean isSteppingCarefully() {
        return isShiftKeyDown();
    }

    public boolean isSprinting() {
        return getSharedFlag(FLAG_SPRINTING);
    }

    public void setSprinting(boolean sprinting) {
        setSharedFlag(FLAG_SPRINTING, sprinting);
    }

    public boolean isSwimming() {
        return hasPose(Pose.SWIMMING);
    }

    public boolean isInvisible() {
        return getSharedFlag(FLAG_INVISIBLE);
    }

    public void setInvisible(boolean invisible) {
        setSharedFlag(FLAG_INVISIBLE, invisible);
    }

    public boolean isInvisibleTo(net.minecraft.world.entity.player.Player player) {
        return isInvisible() && !player.isSpectator();
    }

    public boolean isSilent() {
        return entityData.get(DATA_SILENT);
    }

    public void setSilent(boolean silent) {
        entityData.set(DATA_SILENT, silent);
    }

    public void setGlowingTag(boolean glowing) {
        this.glowingTag = glowing;
        setSharedFlag(FLAG_GLOWING, glowing);
    }

    public boolean hasGlowingTag() {
        return glowingTag;
    }

    public boolean isCurrentlyGlowing() {
        return getSharedFlag(FLAG_GLOWING);
    }

    /** The glowing outline's colour, 0xRRGGBB: white, as no entity is on a scoreboard team here. */
    public int getTeamColor() {
        return net.neoforged.fml.loading.MixinHooks.atReturn(this, Entity.class, "getTeamColor", 0xFFFFFF);
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isInWater() {
        return wasTouchingWater;
    }

    public boolean isUnderWater() {
        return wasEyeInWater;
    }

    public boolean isInLava() {
        return inLava;
    }

    /**
     * Bubble columns are not checked, unlike Minecraft.
     */
    public boolean isInWaterOrBubble() {
        return isInWater();
    }

    /**
     * Rain is not checked, unlike Minecraft.
     */
    public boolean isInWaterOrRain() {
        return isInWater();
    }

    /**
     * Rain and bubble columns are not checked, unlike Minecraft.
     */
    public boolean isInWaterRainOrBubble() {
        return isInWater();
    }

    /**
     * Always false in this stub; Minecraft tests the eye area against blocks that suffocate.
     */
    public boolean isInWall() {
        return false;
    }

    // ---------------------------------------------------------------- fire

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void igniteForSeconds(float seconds) {
        igniteForTicks(Mth.floor(seconds * 20.0F));
    }

    public void igniteForTicks(int ticks) {
        if (remainingFireTicks < ticks) {
            setRemainingFireTicks(ticks);
        }
    }

    public void clearFire() {
        setRemainingFireTicks(0);
    }

    public boolean isOnFire() {
        return !fireImmune() && remainingFireTicks > 0;
    }

    public boolean fireImmune() {
        return type.fireImmune();
    }

    // ---------------------------------------------------------------- damage

    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) {
            return false;
        }
        markHurt();
        return false;
    }

    protected void markHurt() {
        this.hurtMarked = true;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /**
     * Minecraft also lets creative-mode players hurt invulnerable entities, and makes fall damage
     * miss types tagged as fall-damage immune. This stub has neither case.
     */
    public boolean isInvulnerableTo(DamageSource source) {
        return isRemoved() || invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)
                || source.is(net.minecraft.tags.DamageTypeTags.IS_FIRE) && fireImmune();
    }

    public boolean isAttackable() {
        return true;
    }

    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player,
                                                          net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    /** Drops the stack as an item entity at this entity's feet (server side only). */
    @Nullable
    public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(net.minecraft.world.item.ItemStack stack) {
        if (stack.isEmpty() || level().isClientSide()) return null;
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(level(), getX(), getY(), getZ(), stack);
        item.setDefaultPickUpDelay();
        level().addFreshEntity(item);
        return item;
    }

    /** A player's box touched this entity (items are picked up here). */
    public void playerTouch(net.minecraft.world.entity.player.Player player) {
    }

    public boolean canBeHitByProjectile() {
        return isAlive() && isPickable();
    }

    public float getPickRadius() {
        return 0.0F;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean canBeCollidedWith() {
        return false;
    }

    public boolean isAlliedTo(Entity other) {
        return false;
    }

    public void handleEntityEvent(byte id) {
    }

    public boolean killedEntity(net.minecraft.server.level.ServerLevel level, LivingEntity killed) {
        return true;
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    // ---------------------------------------------------------------- life cycle

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        setOldPosAndRot();
        updateFluidState();
        if (isPassenger() && getVehicle().isRemoved()) {
            stopRiding();
        }
        if (remainingFireTicks > 0) {
            if (isInWater()) {
                clearFire();
            } else if (fireImmune()) {
                setRemainingFireTicks(remainingFireTicks - 4 < 0 ? 0 : remainingFireTicks - 4);
            } else {
                if (remainingFireTicks % 20 == 0 && !level.isClientSide()) {
                    hurt(damageSources().onFire(), 1.0F);
                }
                setRemainingFireTicks(remainingFireTicks - 1);
            }
        }
        if (inLava && !level.isClientSide()) {
            lavaHurt();
            this.fallDistance *= 0.5F;
        }
        setSharedFlag(FLAG_ONFIRE, remainingFireTicks > 0);
        if (portalCooldown > 0) {
            portalCooldown--;
        }
        if (level != null && getY() < level.getMinBuildHeight() - 64) {
            onBelowWorld();
        }
        this.firstTick = false;
    }

    /** Water and lava are looked up at the feet and the middle of the box; the eyes are checked for water. */
    protected void updateFluidState() {
        // Minecraft tests the box against fluid heights and pushes the entity along currents. This
        // stub only looks up single block positions and never changes motion.
        if (level == null) {
            return;
        }
        net.minecraft.world.level.material.FluidState feet = level.getFluidState(blockPosition());
        net.minecraft.world.level.material.FluidState middle =
                level.getFluidState(BlockPos.containing(getX(), getY() + getBbHeight() / 2.0, getZ()));
        net.minecraft.world.level.material.FluidState eyes =
                level.getFluidState(BlockPos.containing(getX(), getEyeY(), getZ()));
        this.wasTouchingWater = isWater(feet) || isWater(middle);
        this.wasEyeInWater = isWater(eyes);
        this.inLava = isLava(feet) || isLava(middle);
        if (wasTouchingWater) {
            resetFallDistance();
        }
    }

    private static boolean isWater(net.minecraft.world.level.material.FluidState fluid) {
        return !fluid.isEmpty() && fluid.is(net.minecraft.tags.FluidTags.WATER);
    }

    private static boolean isLava(net.minecraft.world.level.material.FluidState fluid) {
        return fluid.is(net.minecraft.world.level.material.Fluids.LAVA)
                || fluid.is(net.minecraft.world.level.material.Fluids.FLOWING_LAVA);
    }

    /** Lava sets the entity alight for 15 seconds and hurts it. */
    public void lavaHurt() {
        if (!fireImmune()) {
            igniteForSeconds(15.0F);
            hurt(damageSources().lava(), 4.0F);
        }
    }

    protected void onBelowWorld() {
        discard();
    }

    /** Ticks this entity the way a level does: its tick count grows, then it ticks. */
    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (isPassenger()) {
            getVehicle().positionRider(this);
        }
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public final boolean isRemoved() {
        return removalReason != null;
    }

    @Nullable
    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public final void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void setRemoved(RemovalReason reason) {
        if (this.removalReason == null) {
            this.removalReason = reason;
        }
        if (reason.shouldDestroy()) {
            ejectPassengers();
            stopRiding();
        }
    }

    public void onClientRemoval() {
    }

    public void unsetRemoved() {
        this.removalReason = null;
    }

    public boolean shouldBeSaved() {
        return (removalReason == null || removalReason.shouldSave()) && !isPassenger() && type.canSerialize();
    }

    public boolean shouldRender(double x, double y, double z) {
        double dx = getX() - x;
        double dy = getY() - y;
        double dz = getZ() - z;
        return shouldRenderAtSqrDistance(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Minecraft also multiplies by a view-distance scale, which this stub leaves out.
     */
    public boolean shouldRenderAtSqrDistance(double distanceSqr) {
        double size = getBoundingBox().getSize();
        if (Double.isNaN(size)) {
            size = 1.0;
        }
        size *= 64.0;
        return distanceSqr < size * size;
    }

    public void startSeenByPlayer(ServerPlayer player) {
    }

    public void stopSeenByPlayer(ServerPlayer player) {
    }

    public boolean isControlledByLocalInstance() {
        return !level.isClientSide();
    }

    public boolean isEffectiveAi() {
        return !level.isClientSide();
    }

    public int getPortalCooldown() {
        return portalCooldown;
    }

    public void setPortalCooldown(int cooldown) {
        this.portalCooldown = cooldown;
    }

    public void setPortalCooldown() {
        this.portalCooldown = 300;
    }

    public boolean isOnPortalCooldown() {
        return portalCooldown > 0;
    }

    public boolean canChangeDimensions(Level from, Level to) {
        return isAlive();
    }

    @Nullable
    public Entity changeDimension(net.minecraft.world.level.portal.DimensionTransition transition) {
        ServerLevel target = transition.newLevel();
        if (target == null || isRemoved()) {
            return null;
        }
        changeLevel(target);
        Vec3 pos = transition.pos();
        moveTo(pos.x, pos.y, pos.z, transition.yRot(), transition.xRot());
        setDeltaMovement(transition.speed());
        return this;
    }

    // ---------------------------------------------------------------- sound

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!isSilent() && level != null) {
            level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
        }
    }

    protected void playStepSound(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
    }

    public void playSound(SoundEvent sound) {
        playSound(sound, 1.0F, 1.0F);
    }

    public net.minecraft.sounds.SoundSource getSoundSource() {
        return net.minecraft.sounds.SoundSource.NEUTRAL;
    }

    // ---------------------------------------------------------------- passengers

    public boolean startRiding(Entity vehicle) {
        return startRiding(vehicle, false);
    }

    /**
     * force is ignored. Minecraft's canRide and canAddPassenger checks, which force skips, are
     * absent here.
     */
    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle || vehicle == this) {
            return false;
        }
        for (Entity v = vehicle; v != null; v = v.vehicle) {
            if (v == this) {
                return false;
            }
        }
        net.neoforged.neoforge.event.entity.EntityMountEvent event =
                new net.neoforged.neoforge.event.entity.EntityMountEvent(this, vehicle, level, true);
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(event).isCanceled()) {
            return false;
        }
        if (isPassenger()) {
            stopRiding();
        }
        setPose(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        return true;
    }

    public void stopRiding() {
        removeVehicle();
    }

    public void removeVehicle() {
        if (this.vehicle != null) {
            Entity old = this.vehicle;
            net.neoforged.neoforge.event.entity.EntityMountEvent event =
                    new net.neoforged.neoforge.event.entity.EntityMountEvent(this, old, level, false);
            if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(event).isCanceled()) {
                return;
            }
            this.vehicle = null;
            old.removePassenger(this);
        }
    }

    protected void addPassenger(Entity passenger) {
        passengers.add(passenger);
    }

    protected void removePassenger(Entity passenger) {
        passengers.remove(passenger);
    }

    public void ejectPassengers() {
        for (int i = passengers.size() - 1; i >= 0; i--) {
            passengers.get(i).stopRiding();
        }
    }

    public List<Entity> getPassengers() {
        return Collections.unmodifiableList(new ArrayList<>(passengers));
    }

    @Nullable
    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    @Nullable
    public LivingEntity getControllingPassenger() {
        return null;
    }

    public boolean hasPassenger(Entity entity) {
        return passengers.contains(entity);
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    @Nullable
    public Entity getVehicle() {
        return vehicle;
    }

    public Entity getRootVehicle() {
        Entity e = this;
        while (e.isPassenger()) {
            e = e.getVehicle();
        }
        return e;
    }

    public boolean isPassengerOfSameVehicle(Entity other) {
        return getRootVehicle() == other.getRootVehicle();
    }

    public boolean hasIndirectPassenger(Entity entity) {
        for (Entity p : passengers) {
            if (p == entity || p.hasIndirectPassenger(entity)) {
                return true;
            }
        }
        return false;
    }

    public void positionRider(Entity passenger) {
        if (hasPassenger(passenger)) {
            passenger.setPos(getX(), getY() + getBbHeight(), getZ());
        }
    }

    // ---------------------------------------------------------------- tags and data

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    /**
     * Minecraft writes Pos, Motion and Rotation as list tags and also saves air and portal
     * cooldown. This stub uses separate keys and leaves those values out.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.putDouble("PosX", getX());
        tag.putDouble("PosY", getY());
        tag.putDouble("PosZ", getZ());
        tag.putDouble("MotionX", deltaMovement.x);
        tag.putDouble("MotionY", deltaMovement.y);
        tag.putDouble("MotionZ", deltaMovement.z);
        tag.putFloat("YRot", getYRot());
        tag.putFloat("XRot", getXRot());
        tag.putFloat("FallDistance", fallDistance);
        tag.putShort("Fire", (short) remainingFireTicks);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putUUID("UUID", uuid);
        if (customName != null) {
            // Saved as plain text, unlike Minecraft, which stores the component as JSON.
            tag.putString("CustomName", customName.getString());
        }
        if (customNameVisible) {
            tag.putBoolean("CustomNameVisible", true);
        }
        if (isSilent()) {
            tag.putBoolean("Silent", true);
        }
        if (isNoGravity()) {
            tag.putBoolean("NoGravity", true);
        }
        if (glowingTag) {
            tag.putBoolean("Glowing", true);
        }
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) {
                list.add(StringTag.valueOf(t));
            }
            tag.put("Tags", list);
        }
        if (persistentData != null) {
            tag.put("NeoForgeData", persistentData.copy());
        }
        CompoundTag attachments = serializeAttachments(level == null ? null : level.registryAccess());
        if (attachments != null) {
            tag.put("neoforge:attachments", attachments);
        }
        addAdditionalSaveData(tag);
        return tag;
    }

    public boolean save(CompoundTag tag) {
        if (isPassenger()) {
            return false;
        }
        String id = getEncodeId();
        if (id == null) {
            return false;
        }
        tag.putString("id", id);
        saveWithoutId(tag);
        return true;
    }

    @Nullable
    public final String getEncodeId() {
        net.minecraft.resources.ResourceLocation key = EntityType.getKey(type);
        return type.canSerialize() && key != null ? key.toString() : null;
    }

    public void load(CompoundTag tag) {
        setPos(tag.getDouble("PosX"), tag.getDouble("PosY"), tag.getDouble("PosZ"));
        setDeltaMovement(tag.getDouble("MotionX"), tag.getDouble("MotionY"), tag.getDouble("MotionZ"));
        setOldPosAndRot();
        setYRot(tag.getFloat("YRot"));
        setXRot(tag.getFloat("XRot"));
        this.yRotO = getYRot();
        this.xRotO = getXRot();
        setYHeadRot(getYRot());
        setYBodyRot(getYRot());
        this.fallDistance = tag.getFloat("FallDistance");
        this.remainingFireTicks = tag.getShort("Fire");
        this.onGround = tag.getBoolean("OnGround");
        this.invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) {
            this.uuid = tag.getUUID("UUID");
        }
        if (tag.contains("CustomName")) {
            // Read back as a literal, so formatting from a Minecraft save is lost.
            this.customName = Component.literal(tag.getString("CustomName"));
        }
        this.customNameVisible = tag.getBoolean("CustomNameVisible");
        setSilent(tag.getBoolean("Silent"));
        setNoGravity(tag.getBoolean("NoGravity"));
        setGlowingTag(tag.getBoolean("Glowing"));
        tags.clear();
        if (tag.contains("Tags")) {
            ListTag list = tag.getList("Tags", 8);
            for (int i = 0; i < list.size(); i++) {
                tags.add(list.getString(i));
            }
        }
        if (tag.contains("NeoForgeData")) {
            this.persistentData = tag.getCompound("NeoForgeData").copy();
        }
        if (tag.contains("neoforge:attachments")) {
            deserializeAttachments(level == null ? null : level.registryAccess(), tag.getCompound("neoforge:attachments"));
        }
        readAdditionalSaveData(tag);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + getX()
                + ", y=" + getY() + ", z=" + getZ() + "]";
    }

    /** Why an entity left its level. */
    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return destroy;
        }

        public boolean shouldSave() {
            return save;
        }
    }
}
