// Stand-in for Epic Fight's AnimationBeginEvent: an entity started playing an animation.
package yesman.epicfight.api.event.types.animation;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.event.EntityPatchEvent;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class AnimationBeginEvent implements EntityPatchEvent {
    private final LivingEntityPatch<?> entitypatch;
    private final AnimationManager.AnimationAccessor<? extends StaticAnimation> animation;

    public AnimationBeginEvent(LivingEntityPatch<?> entitypatch, AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        this.entitypatch = entitypatch;
        this.animation = animation;
    }

    @Override
    public LivingEntityPatch<?> getEntityPatch() {
        return this.entitypatch;
    }

    public AnimationManager.AnimationAccessor<? extends StaticAnimation> getAnimation() {
        return this.animation;
    }
}
