// Stand-in for Minecraft's TieredItem: an item made of a tool tier (durability from the tier).
package net.minecraft.world.item;

public class TieredItem extends Item {
    private final Tier tier;

    public TieredItem(Tier tier, Properties properties) {
        super(withTierDurability(tier, properties));
        this.tier = tier;
    }

    private static Properties withTierDurability(Tier tier, Properties properties) {
        return properties.maxDamage > 0 ? properties : properties.durability(tier.getUses());
    }

    public Tier getTier() {
        return tier;
    }
}
