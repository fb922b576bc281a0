package com.peldevex.integration.epicfight;

import com.peldevex.mob.AllianceMerchantEntity;

/** The Alliance Merchant's patch: a peaceful trader who only walks and stands. */
public class AllianceMerchantPatch extends PeacefulHumanoidPatch<AllianceMerchantEntity> {

    public AllianceMerchantPatch(AllianceMerchantEntity original) {
        super(original);
    }
}
