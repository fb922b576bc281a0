// Stand-in for Epic Fight's Joint: a named bone of an armature with its id, children and bind matrices.
package yesman.epicfight.api.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import yesman.epicfight.api.utils.math.OpenMatrix4f;

public class Joint {
    private final String name;
    private final int jointId;
    private final OpenMatrix4f localTransform;
    private final OpenMatrix4f toOrigin = new OpenMatrix4f();
    private final List<Joint> subJoints = new ArrayList<>();

    public Joint(String name, int jointId, OpenMatrix4f localTransform) {
        this.name = name;
        this.jointId = jointId;
        this.localTransform = localTransform;
    }

    public void addSubJoints(Joint... joints) {
        Collections.addAll(this.subJoints, joints);
    }

    public List<Joint> getSubJoints() {
        return Collections.unmodifiableList(this.subJoints);
    }

    /** Fills the to-origin (inverse bind) matrices down the hierarchy. */
    public void initOriginTransform(OpenMatrix4f parentTransform) {
        OpenMatrix4f bind = OpenMatrix4f.mul(parentTransform, this.localTransform, null);
        OpenMatrix4f inverse = new OpenMatrix4f(bind).invert();
        OpenMatrix4f.mul(inverse, new OpenMatrix4f(), this.toOrigin);
        for (Joint joint : this.subJoints) {
            joint.initOriginTransform(bind);
        }
    }

    public String getName() {
        return this.name;
    }

    public int getId() {
        return this.jointId;
    }

    public OpenMatrix4f getLocalTransform() {
        return this.localTransform;
    }

    public OpenMatrix4f getToOrigin() {
        return this.toOrigin;
    }

    @Override
    public String toString() {
        return "Joint[" + this.name + "#" + this.jointId + "]";
    }
}
