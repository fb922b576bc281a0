// Stand-in for Epic Fight's HitAnimation: a hurt reaction during which the entity is stunned.
package yesman.epicfight.api.animation.types;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;

public class HitAnimation extends ActionAnimation {
    public HitAnimation(float convertTime, AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor,
            AssetAccessor<? extends Armature> armature) {
        super(convertTime, accessor, armature);
        // Fixed 0.5 s here; Epic Fight takes the length from the loaded clip.
        this.totalTime = 0.5F;
        this.stateSpectrumBlueprint.newTimePair(0.0F, Float.MAX_VALUE)
                .addState(EntityState.HURT, true)
                .addState(EntityState.SKILL_EXECUTABLE, false);
    }
}
