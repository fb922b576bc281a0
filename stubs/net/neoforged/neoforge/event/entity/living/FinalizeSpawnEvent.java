// Stand-in for NeoForge's FinalizeSpawnEvent: a mob's spawn is being finalised; listeners may cancel the spawn.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.bus.api.ICancellableEvent;

public class FinalizeSpawnEvent extends MobSpawnEvent implements ICancellableEvent {
    private final MobSpawnType spawnType;
    private DifficultyInstance difficulty;
    private SpawnGroupData spawnData;
    private boolean spawnCancelled;

    public FinalizeSpawnEvent(Mob mob, ServerLevelAccessor level, double x, double y, double z,
            DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData spawnData) {
        super(mob, level, x, y, z);
        this.difficulty = difficulty;
        this.spawnType = spawnType;
        this.spawnData = spawnData;
    }

    public MobSpawnType getSpawnType() {
        return spawnType;
    }

    public DifficultyInstance getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(DifficultyInstance difficulty) {
        this.difficulty = difficulty;
    }

    public SpawnGroupData getSpawnData() {
        return spawnData;
    }

    public void setSpawnData(SpawnGroupData spawnData) {
        this.spawnData = spawnData;
    }

    /** Whether the mob is to be kept out of the level altogether. */
    public boolean isSpawnCancelled() {
        return spawnCancelled;
    }

    /**
     * The flag is kept on the event only; NeoForge's event sets and reads it on the mob itself.
     */
    public void setSpawnCancelled(boolean cancel) {
        this.spawnCancelled = cancel;
    }
}
