// Stand-in for NeoForge's VillageSiegeEvent: a zombie siege is about to start at a village; cancelling stops it.
package net.neoforged.neoforge.event.village;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * NeoForge's event also carries the VillageSiege, returned by getSiege; this stub does not.
 */
public class VillageSiegeEvent extends Event implements ICancellableEvent {
    private final Level level;
    private final Player player;
    private final Vec3 attemptedSpawnPos;

    public VillageSiegeEvent(Level level, Player player, Vec3 attemptedSpawnPos) {
        this.level = level;
        this.player = player;
        this.attemptedSpawnPos = attemptedSpawnPos;
    }

    public Level getLevel() {
        return level;
    }

    public Player getPlayer() {
        return player;
    }

    public Vec3 getAttemptedSpawnPos() {
        return attemptedSpawnPos;
    }
}
