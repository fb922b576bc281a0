package com.peldevex.integration.epicfight;

import java.util.Map;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.model.Armature;

/**
 * The Tiger's rig, with the joints its swipes, bite and pounce hang their colliders on.
 */
public final class TigerArmature extends Armature {

    public final Joint frontFootRight;
    public final Joint frontFootLeft;
    public final Joint head;
    public final Joint body;

    public TigerArmature(String name, int jointNumber, Joint rootJoint, Map<String, Joint> jointMap) {
        super(name, jointNumber, rootJoint, jointMap);
        // These strings must match the joint names in entity/tiger.
        this.frontFootRight = getOrLogException(jointMap, "front_foot.R");
        this.frontFootLeft = getOrLogException(jointMap, "front_foot.L");
        this.head = getOrLogException(jointMap, "head");
        this.body = getOrLogException(jointMap, "body");
    }
}
