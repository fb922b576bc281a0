// Stand-in for GeckoLib's GeoBlockEntity: a block entity whose controllers can have animations triggered by name.
package software.bernie.geckolib.animatable;

public interface GeoBlockEntity extends GeoAnimatable {
    /** Triggers the named triggerable animation on the named controller; the controller records it as current. */
    default void triggerAnim(String controllerName, String animName) {
        getAnimatableInstanceCache().getManager().tryTriggerAnimation(controllerName, animName);
    }
}
