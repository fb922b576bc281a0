// Stand-in for Epic Fight's ActionAnimation: a one-shot clip during which the entity is busy (inaction, movement locked).
package yesman.epicfight.api.animation.types;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;

public class ActionAnimation extends StaticAnimation {
    public ActionAnimation(float convertTime, AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor,
            AssetAccessor<? extends Armature> armature) {
        super(convertTime, false, accessor, armature);
        this.stateSpectrumBlueprint.newTimePair(0.0F, Float.MAX_VALUE)
                .addState(EntityState.MOVEMENT_LOCKED, true)
                .addState(EntityState.TURNING_LOCKED, true)
                .addState(EntityState.INACTION, true)
                .addState(EntityState.CAN_BASIC_ATTACK, false)
                .addState(EntityState.UPDATE_LIVING_MOTION, false)
                .addState(EntityState.CAN_USE_ITEM, false)
                .addState(EntityState.CAN_SWITCH_HAND_ITEM, false);
    }

    @SuppressWarnings("unchecked")
    public <V, A extends ActionAnimation> A addProperty(AnimationProperty.ActionAnimationProperty<V> property, V value) {
        this.properties.put(property, value);
        return (A) this;
    }
}
