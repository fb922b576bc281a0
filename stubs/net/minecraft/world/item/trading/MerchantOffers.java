// Stand-in for Minecraft's MerchantOffers: a merchant's list of offers.
package net.minecraft.world.item.trading;

import java.util.ArrayList;

public class MerchantOffers extends ArrayList<MerchantOffer> {
    public MerchantOffers() {
    }

    /** The offer the payments pay for: the hinted one if they do, else the first they do; null when none. */
    public MerchantOffer getRecipeFor(net.minecraft.world.item.ItemStack paymentA, net.minecraft.world.item.ItemStack paymentB, int index) {
        if (index >= 0 && index < size()) {
            MerchantOffer hinted = get(index);
            return hinted.satisfiedBy(paymentA, paymentB) ? hinted : null;
        }
        for (MerchantOffer offer : this) {
            if (offer.satisfiedBy(paymentA, paymentB)) return offer;
        }
        return null;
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
