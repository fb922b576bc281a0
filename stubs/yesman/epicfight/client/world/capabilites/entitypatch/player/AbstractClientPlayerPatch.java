// Stand-in for Epic Fight's client player patch: its living motions pass through the client motion hooks each tick.
package yesman.epicfight.client.world.capabilites.entitypatch.player;

import net.minecraft.client.player.AbstractClientPlayer;

import yesman.epicfight.api.client.event.EpicFightClientEventHooks;
import yesman.epicfight.api.client.event.types.entity.ModifyPlayerLivingMotionEvent;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class AbstractClientPlayerPatch<T extends AbstractClientPlayer> extends PlayerPatch<T> {
    public AbstractClientPlayerPatch(T original) {
        super(original);
    }

    @Override
    public void updateMotion(boolean considerInaction) {
        super.updateMotion(considerInaction);
        ModifyPlayerLivingMotionEvent.BaseLayer base = EpicFightClientEventHooks.Entity.MODIFY_PLAYER_LIVING_MOTION_BASE
                .post(new ModifyPlayerLivingMotionEvent.BaseLayer(this, this.currentLivingMotion));
        this.currentLivingMotion = base.getMotion();
        ModifyPlayerLivingMotionEvent.CompositeLayer composite = EpicFightClientEventHooks.Entity.MODIFY_PLAYER_LIVING_MOTION_COMPOSITE
                .post(new ModifyPlayerLivingMotionEvent.CompositeLayer(this, this.currentCompositeMotion));
        this.currentCompositeMotion = composite.getMotion();
    }
}
