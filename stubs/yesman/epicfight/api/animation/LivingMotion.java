// Stand-in for Epic Fight's LivingMotion: a kind of movement an animator maps to a looping animation.
package yesman.epicfight.api.animation;

import yesman.epicfight.api.utils.ExtendableEnum;
import yesman.epicfight.api.utils.ExtendableEnumManager;

public interface LivingMotion extends ExtendableEnum {
    ExtendableEnumManager<LivingMotion> ENUM_MANAGER = new ExtendableEnumManager<>("living_motion");

    default boolean isSame(LivingMotion other) {
        return this == other;
    }
}
