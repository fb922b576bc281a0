package com.peldevex.integration.epicfight;

import java.util.Map;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.model.Armature;

/**
 * The Armored Crab's rig, with the claw joints its attacks hang their colliders on.
 */
public final class ArmoredCrabArmature extends Armature {

    public final Joint clawRightPalm;
    public final Joint clawLeftPalm;

    public ArmoredCrabArmature(String name, int jointNumber, Joint rootJoint, Map<String, Joint> jointMap) {
        super(name, jointNumber, rootJoint, jointMap);
        // These strings must match the joint names in entity/armored_crab.
        this.clawRightPalm = getOrLogException(jointMap, "claw_palm.R");
        this.clawLeftPalm = getOrLogException(jointMap, "claw_palm.L");
    }
}
