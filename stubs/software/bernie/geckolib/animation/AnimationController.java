// Stand-in for GeckoLib's AnimationController: a named controller whose handler picks the animation; keeps the current and triggered animation.
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.Map;
import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationController<T extends GeoAnimatable> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    private final T animatable;
    private final String name;
    private final AnimationStateHandler<T> handler;
    private final Map<String, RawAnimation> triggerable = new HashMap<>();
    private RawAnimation currentAnimation;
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
     * a triggered animation stays current over the handler's choice.
     */
    public PlayState process() {
        PlayState result = handler.handle(new AnimationState<>(animatable, this));
        if (triggeredAnimation != null) {
            currentAnimation = triggeredAnimation;
            return PlayState.CONTINUE;
        }
        if (result == PlayState.STOP) currentAnimation = null;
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
