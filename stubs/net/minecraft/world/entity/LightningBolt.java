// Stand-in for Minecraft's LightningBolt: a short-lived strike that hurts nearby entities unless visual only.
package net.minecraft.world.entity;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        this.noCulling = true;
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    public boolean isVisualOnly() {
        return visualOnly;
    }

    @Override
    public void tick() {
        super.tick();
        if (life == 2 && !level().isClientSide() && !visualOnly) {
            List<Entity> hit = level().getEntities(this, getBoundingBox().inflate(3.0, 6.0, 3.0), Entity::isAlive);
            for (Entity e : hit) {
                // Minecraft calls each entity's thunderHit here, so creepers charge and pigs and
                // villagers convert; this stub only hurts and ignites.
                e.hurt(damageSources().lightningBolt(), 5.0F);
                e.igniteForSeconds(8.0F);
            }
        }
        life--;
        if (life < 0 && !level().isClientSide()) {
            discard();
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
