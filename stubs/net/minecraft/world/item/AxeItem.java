// Stand-in for Minecraft's AxeItem: a tiered axe (a digger tool).
package net.minecraft.world.item;

public class AxeItem extends DiggerItem {
    public AxeItem(Tier tier, Properties properties) {
        super(tier, properties);
    }
}
