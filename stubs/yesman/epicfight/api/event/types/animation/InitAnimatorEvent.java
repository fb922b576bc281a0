// Stand-in for Epic Fight's InitAnimatorEvent: a patch's animator was set up and may get more living motions.
package yesman.epicfight.api.event.types.animation;

import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.event.EntityPatchEvent;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class InitAnimatorEvent implements EntityPatchEvent {
    private final LivingEntityPatch<?> entitypatch;
    private final Animator animator;

    public InitAnimatorEvent(LivingEntityPatch<?> entitypatch, Animator animator) {
        this.entitypatch = entitypatch;
        this.animator = animator;
    }

    @Override
    public LivingEntityPatch<?> getEntityPatch() {
        return this.entitypatch;
    }

    public Animator getAnimator() {
        return this.animator;
    }
}
