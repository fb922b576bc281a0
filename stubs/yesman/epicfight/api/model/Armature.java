// Stand-in for Epic Fight's Armature: the joints of a rig by name and id, and their bound transforms.
package yesman.epicfight.api.model;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.utils.math.OpenMatrix4f;

public class Armature {
    private static final Logger LOGGER = LoggerFactory.getLogger("epicfight");

    private final String name;
    private final int jointNumber;
    public final Joint rootJoint;
    private final Map<String, Joint> jointsByName;
    private final Map<Integer, Joint> jointsById = new HashMap<>();

    public Armature(String name, int jointNumber, Joint rootJoint, Map<String, Joint> jointMap) {
        this.name = name;
        this.jointNumber = jointNumber;
        this.rootJoint = rootJoint;
        this.jointsByName = new HashMap<>(jointMap);
        for (Joint joint : jointMap.values()) {
            this.jointsById.put(joint.getId(), joint);
        }
        if (rootJoint != null) {
            this.jointsByName.putIfAbsent(rootJoint.getName(), rootJoint);
            this.jointsById.putIfAbsent(rootJoint.getId(), rootJoint);
            rootJoint.initOriginTransform(new OpenMatrix4f());
        }
    }

    /** The joint of that name from the map, or null (logged) when the rig has none. */
    protected Joint getOrLogException(Map<String, Joint> jointMap, String name) {
        Joint joint = jointMap.get(name);
        if (joint == null) {
            LOGGER.warn("Armature {} has no joint named {}", this.name, name);
        }
        return joint;
    }

    public Joint searchJointByName(String name) {
        return this.jointsByName.get(name);
    }

    public Joint searchJointById(int id) {
        return this.jointsById.get(id);
    }

    public int getJointNumber() {
        return this.jointNumber;
    }

    public Joint getRootJoint() {
        return this.rootJoint;
    }

    public String getName() {
        return this.name;
    }

    /** The joint's transform in model space for the pose (bind pose composed with the pose's joint transform). */
    public OpenMatrix4f getBoundTransformFor(Pose pose, Joint joint) {
        OpenMatrix4f bind = new OpenMatrix4f(joint.getToOrigin()).invert();
        return OpenMatrix4f.mul(bind, pose.getJointTransform(joint.getName()), null);
    }
}
