// Stand-in for NeoForge's IPayloadContext: the receiving side's player, and work to run on its main thread (at once here).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** On the server, the sender; on the client, the client's own player. */
    Player player();

    /** Runs the work on the receiving side's main thread; in the stand-in that is at once. */
    default CompletableFuture<Void> enqueueWork(Runnable work) {
        // A failure propagates to the caller, as a failed setup or handler would be reported.
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
