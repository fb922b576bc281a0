// Stand-in for Minecraft's TridentItem: the trident (a weapon kind; throwing is not rebuilt).
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Properties properties) {
        super(properties);
    }
}
