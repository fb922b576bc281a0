// Stand-in for GeckoLib's AnimatableManager: the controllers an animatable registered, by name.
package software.bernie.geckolib.animation;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<?>> controllers = new LinkedHashMap<>();

    public AnimatableManager(GeoAnimatable animatable) {
        animatable.registerControllers(new ControllerRegistrar(controllers));
    }

    public Map<String, AnimationController<?>> getAnimationControllers() {
        return Collections.unmodifiableMap(controllers);
    }

    public Collection<AnimationController<?>> controllers() {
        return controllers.values();
    }

    /** Triggers a registered triggerable animation; false if the controller or animation is unknown. */
    public boolean tryTriggerAnimation(String controllerName, String animName) {
        AnimationController<?> controller = controllers.get(controllerName);
        return controller != null && controller.tryTriggerAnimation(animName);
    }

    /** Passed to registerControllers; adds controllers to the manager. */
    public static final class ControllerRegistrar {
        private final Map<String, AnimationController<?>> target;

        ControllerRegistrar(Map<String, AnimationController<?>> target) {
            this.target = target;
        }

        public ControllerRegistrar add(AnimationController<?>... controllers) {
            for (AnimationController<?> c : controllers) target.put(c.getName(), c);
            return this;
        }
    }
}
