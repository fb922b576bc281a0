// Stand-in for GeckoLib's AnimationController: a named controller whose handler picks the animation; keeps the current and triggered animation.
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

public class AnimationController<T extends GeoAnimatable> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    private static final Logger LOGGER = LoggerFactory.getLogger("geckolib");

    private final T animatable;
    private final String name;
    private final AnimationStateHandler<T> handler;
    private final Map<String, RawAnimation> triggerable = new HashMap<>();
    private RawAnimation currentAnimation;
    /** The animation last found whole in the model's animation file. */
    private RawAnimation loadedAnimation;
    private RawAnimation triggeredAnimation;
    private String triggeredName;

    /** transitionTicks (the blend between animations) only matters for drawing, which is not done here. */
    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.handler = handler;
    }

    public AnimationController<T> triggerableAnim(String animName, RawAnimation animation) {
        triggerable.put(animName, animation);
        return this;
    }

    /** Makes a registered triggerable animation current; false if no such name was registered. */
    public boolean tryTriggerAnimation(String animName) {
        RawAnimation anim = triggerable.get(animName);
        if (anim == null) return false;
        triggeredAnimation = anim;
        triggeredName = animName;
        currentAnimation = anim;
        return true;
    }

    /**
     * Runs the handler once, as a frame does, and records the animation it set (none after STOP);
     * a triggered animation stays current over the handler's choice. A newly set animation is
     * looked up in the model's animation file: a stage the file lacks is logged and the controller
     * stops, trying again on the next frame.
     */
    public PlayState process(GeoModel<T> model) {
        PlayState result = handler.handle(new AnimationState<>(animatable, this));
        if (triggeredAnimation != null) {
            currentAnimation = triggeredAnimation;
            result = PlayState.CONTINUE;
        } else if (result == PlayState.STOP) {
            currentAnimation = null;
        }
        if (currentAnimation != null && !currentAnimation.equals(loadedAnimation)) {
            for (RawAnimation.Stage stage : currentAnimation.getAnimationStages()) {
                if (!model.hasAnimation(animatable, stage.animationName())) {
                    LOGGER.warn("Unable to find animation: {} for {}", stage.animationName(),
                            animatable.getClass().getSimpleName());
                    currentAnimation = null;
                }
            }
            loadedAnimation = currentAnimation;
        }
        return result;
    }

    void setAnimation(RawAnimation animation) {
        if (triggeredAnimation == null) currentAnimation = animation;
    }

    public String getName() {
        return name;
    }

    public RawAnimation getCurrentRawAnimation() {
        return currentAnimation;
    }

    public String getTriggeredAnimationName() {
        return triggeredName;
    }
}
