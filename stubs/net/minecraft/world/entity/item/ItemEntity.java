// Stand-in for Minecraft's ItemEntity: an item stack lying in the world, with pickup delay and age.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM =
            SynchedEntityData.defineId(ItemEntity.class, EntityDataSerializers.ITEM_STACK);
    private int age;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.random.nextDouble() * 0.2 - 0.1, 0.2, level.random.nextDouble() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(dx, dy, dz);
        setItem(stack);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ITEM, ItemStack.EMPTY);
    }

    public ItemStack getItem() {
        return entityData.get(DATA_ITEM);
    }

    public void setItem(ItemStack stack) {
        entityData.set(DATA_ITEM, stack);
    }

    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    public void setDefaultPickUpDelay() {
        this.pickupDelay = 10;
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    /** A touching player takes what fits into its inventory once the pickup delay is over. */
    @Override
    public void playerTouch(net.minecraft.world.entity.player.Player player) {
        if (level().isClientSide() || hasPickUpDelay()) {
            return;
        }
        ItemStack stack = getItem();
        int before = stack.getCount();
        ItemStack rest = stack.copy();
        // Minecraft also refuses a player other than the item's target and awards the pickup stat;
        // this stub does neither.
        if (player.getInventory().add(rest) || rest.getCount() < before) {
            if (rest.isEmpty()) {
                discard();
                setItem(ItemStack.EMPTY);
            } else {
                setItem(rest);
            }
        }
    }

    public int getAge() {
        return age;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    @Override
    public void tick() {
        if (getItem().isEmpty()) {
            discard();
            return;
        }
        super.tick();
        if (pickupDelay > 0 && pickupDelay != 32767) {
            pickupDelay--;
        }
        applyGravity();
        Vec3 motion = getDeltaMovement();
        move(MoverType.SELF, motion);
        // On the ground the block's friction (0.6) slows it too, so a drop comes to rest near where it fell.
        double slow = onGround() ? 0.98 * 0.6 : 0.98;
        // Minecraft uses the friction of the block below rather than a fixed 0.6, and its tick
        // also merges nearby item entities, which this tick does not.
        setDeltaMovement(getDeltaMovement().multiply(slow, 0.98, slow));
        if (age != -32768) {
            age++;
        }
        if (!level().isClientSide() && age >= 6000) {
            discard();
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // The stack itself is not saved, unlike Minecraft, which writes it under Item.
        tag.putShort("Age", (short) age);
        tag.putShort("PickupDelay", (short) pickupDelay);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.age = tag.getShort("Age");
        if (tag.contains("PickupDelay")) {
            this.pickupDelay = tag.getShort("PickupDelay");
        }
    }
}
