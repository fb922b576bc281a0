// Stand-in for Minecraft's MerchantOffers: a merchant's list of offers.
package net.minecraft.world.item.trading;

import java.util.ArrayList;

public class MerchantOffers extends ArrayList<MerchantOffer> {
    public MerchantOffers() {
    }

    public MerchantOffers copy() {
        MerchantOffers copy = new MerchantOffers();
        for (MerchantOffer o : this) {
            copy.add(new MerchantOffer(o.getItemCostA(), o.getItemCostB(), o.getResult().copy(), o.getUses(),
                    o.getMaxUses(), o.getXp(), o.getPriceMultiplier(), o.getDemand()));
        }
        return copy;
    }
}
