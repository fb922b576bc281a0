package com.peldevex.integration.epicfight;

import com.peldevex.mob.CrowMasterEntity;

/** The Crow Master's patch: a stationary merchant who only stands. */
public class CrowMasterPatch extends PeacefulHumanoidPatch<CrowMasterEntity> {

    public CrowMasterPatch(CrowMasterEntity original) {
        super(original);
    }
}
