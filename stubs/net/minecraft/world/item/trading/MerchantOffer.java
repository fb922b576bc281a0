// Stand-in for Minecraft's MerchantOffer: one trade with its costs, result, uses and demand as plain state.
package net.minecraft.world.item.trading;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemCost baseCostA;
    private final Optional<ItemCost> costB;
    private final ItemStack result;
    private int uses;
    private final int maxUses;
    private int demand;
    private final float priceMultiplier;
    private final int xp;

    public MerchantOffer(ItemCost baseCostA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(baseCostA, Optional.empty(), result, maxUses, xp, priceMultiplier);
    }

    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int maxUses, int xp,
                         float priceMultiplier) {
        this(baseCostA, costB, result, 0, maxUses, xp, priceMultiplier, 0);
    }

    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int uses, int maxUses,
                         int xp, float priceMultiplier, int demand) {
        this.baseCostA = baseCostA;
        this.costB = costB;
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
        this.demand = demand;
    }

    public ItemCost getItemCostA() {
        return baseCostA;
    }

    public Optional<ItemCost> getItemCostB() {
        return costB;
    }

    public ItemStack getResult() {
        return result;
    }

    public int getUses() {
        return uses;
    }

    public void increaseUses() {
        uses++;
    }

    public void resetUses() {
        uses = 0;
    }

    public int getMaxUses() {
        return maxUses;
    }

    public boolean isOutOfStock() {
        return uses >= maxUses;
    }

    public int getDemand() {
        return demand;
    }

    public float getPriceMultiplier() {
        return priceMultiplier;
    }

    public int getXp() {
        return xp;
    }

    /** Whether the two payments cover the costs (each its item, at least its count). */
    public boolean satisfiedBy(ItemStack paymentA, ItemStack paymentB) {
        // Compares the raw base counts; the game's offer adds demand, the price multiplier and any
        // special price to cost A, both here and when payment is taken.
        return covers(baseCostA, paymentA) && costB.map(cost -> covers(cost, paymentB)).orElse(paymentB.isEmpty());
    }

    private static boolean covers(ItemCost cost, ItemStack payment) {
        return cost.test(payment) && payment.getCount() >= cost.count();
    }

    /** Takes the costs out of the payments; false (nothing taken) when they do not cover them. */
    public boolean take(ItemStack paymentA, ItemStack paymentB) {
        if (!satisfiedBy(paymentA, paymentB)) return false;
        paymentA.shrink(baseCostA.count());
        costB.ifPresent(cost -> paymentB.shrink(cost.count()));
        return true;
    }

    /** A fresh copy of the result. */
    public ItemStack assemble() {
        return result.copy();
    }

}
