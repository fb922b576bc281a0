package com.peldevex.integration.epicfight;

import java.util.Map;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.model.Armature;

/**
 * The Crab Man's rig, with its named joints looked up from the joint map.
 */
public final class CrabManArmature extends Armature {

    public final Joint torso;
    public final Joint head;
    public final Joint claw;   // right pincer
    public final Joint jaw;

    public CrabManArmature(String name, int jointNumber, Joint rootJoint, Map<String, Joint> jointMap) {
        super(name, jointNumber, rootJoint, jointMap);

        // getOrLogException logs the joint name if it is missing.
        this.torso = getOrLogException(jointMap, "torso");
        this.head = getOrLogException(jointMap, "head");
        // ATTACK_CLAW and CLAW_SNAP hang the claw collider on this joint, so this string must
        // match the model's joint name.
        this.claw = getOrLogException(jointMap, "claw.R");
        this.jaw = getOrLogException(jointMap, "jaw_inner.R");
    }
}
