// Stand-in for Epic Fight's Pose: joint transforms of one animation frame (empty here: nothing is posed).
package yesman.epicfight.api.animation;

import java.util.HashMap;
import java.util.Map;

import yesman.epicfight.api.utils.math.OpenMatrix4f;

public class Pose {
    private final Map<String, OpenMatrix4f> jointTransforms = new HashMap<>();

    public OpenMatrix4f getJointTransform(String jointName) {
        OpenMatrix4f transform = this.jointTransforms.get(jointName);
        return transform == null ? new OpenMatrix4f() : new OpenMatrix4f(transform);
    }
}
