// Stand-in for Epic Fight's ModifyPlayerLivingMotionEvent: listeners may replace a client player's chosen living motion.
package yesman.epicfight.api.client.event.types.entity;

import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.event.EntityPatchEvent;
import yesman.epicfight.client.world.capabilites.entitypatch.player.AbstractClientPlayerPatch;

public abstract class ModifyPlayerLivingMotionEvent implements EntityPatchEvent {
    private final AbstractClientPlayerPatch<?> playerpatch;
    private LivingMotion motion;

    protected ModifyPlayerLivingMotionEvent(AbstractClientPlayerPatch<?> playerpatch, LivingMotion motion) {
        this.playerpatch = playerpatch;
        this.motion = motion;
    }

    public AbstractClientPlayerPatch<?> getPlayerPatch() {
        return this.playerpatch;
    }

    @Override
    public AbstractClientPlayerPatch<?> getEntityPatch() {
        return this.playerpatch;
    }

    public LivingMotion getMotion() {
        return this.motion;
    }

    public void setMotion(LivingMotion motion) {
        this.motion = motion;
    }

    /** The motion of the whole body. */
    public static class BaseLayer extends ModifyPlayerLivingMotionEvent {
        public BaseLayer(AbstractClientPlayerPatch<?> playerpatch, LivingMotion motion) {
            super(playerpatch, motion);
        }
    }

    /** The motion layered over the base (e.g. guarding while walking). */
    public static class CompositeLayer extends ModifyPlayerLivingMotionEvent {
        public CompositeLayer(AbstractClientPlayerPatch<?> playerpatch, LivingMotion motion) {
            super(playerpatch, motion);
        }
    }
}
