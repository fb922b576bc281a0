package com.peldevex.integration.epicfight;

import com.peldevex.mob.GoldenDragonSageEntity;

/** The Golden Dragon Sage's patch: an immobile sage who only stands. */
public class GoldenDragonSagePatch extends PeacefulHumanoidPatch<GoldenDragonSageEntity> {

    public GoldenDragonSagePatch(GoldenDragonSageEntity original) {
        super(original);
    }
}
