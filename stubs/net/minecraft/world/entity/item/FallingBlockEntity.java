// Stand-in for Minecraft's FallingBlockEntity: a falling block state that lands as a block or vanishes.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.SAND.defaultBlockState();
    public int time;
    public boolean dropItem = true;
    private boolean cancelDrop;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    public BlockState getBlockState() {
        return blockState;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    /** Falls; on landing it places its block (unless CancelDrop) and is gone. */
    @Override
    public void tick() {
        super.tick();
        if (blockState.isAir()) {
            discard();
            return;
        }
        time++;
        applyGravity();
        Vec3 motion = getDeltaMovement();
        move(MoverType.SELF, motion);
        setDeltaMovement(motion.scale(0.98));
        if (level().isClientSide()) {
            return;
        }
        BlockPos pos = blockPosition();
        boolean landed = onGround();
        if (landed) {
            // The block is placed only into air and dropItem is never used, so a failed landing
            // leaves nothing; Minecraft also places into replaceable blocks and otherwise drops
            // the block as an item when dropItem is set.
            if (!cancelDrop && level().getBlockState(pos).isAir()) {
                level().setBlock(pos, blockState, 3);
            }
            discard();
        } else if (time > 600 || pos.getY() < level().getMinBuildHeight()) {
            discard();
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("BlockState", NbtUtils.writeBlockState(blockState));
        tag.putInt("Time", time);
        tag.putBoolean("DropItem", dropItem);
        tag.putBoolean("CancelDrop", cancelDrop);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.blockState = NbtUtils.readBlockState(level().holderLookup(Registries.BLOCK), tag.getCompound("BlockState"));
        this.time = tag.getInt("Time");
        if (tag.contains("DropItem")) {
            this.dropItem = tag.getBoolean("DropItem");
        }
        this.cancelDrop = tag.getBoolean("CancelDrop");
    }
}
