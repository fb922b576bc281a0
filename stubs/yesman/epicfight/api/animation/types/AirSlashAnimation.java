// Stand-in for Epic Fight's AirSlashAnimation: an attack played while airborne (collider live from antic to contact).
package yesman.epicfight.api.animation.types;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.api.model.Armature;

public class AirSlashAnimation extends AttackAnimation {
    public AirSlashAnimation(float convertTime, float antic, float contact, float recovery, Collider collider,
            Joint colliderJoint, AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor,
            AssetAccessor<? extends Armature> armature) {
        super(convertTime, antic, antic, contact, recovery, collider, colliderJoint, accessor, armature);
    }
}
