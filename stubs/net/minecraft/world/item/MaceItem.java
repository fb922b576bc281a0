// Stand-in for Minecraft's MaceItem: the mace (a weapon kind).
package net.minecraft.world.item;

public class MaceItem extends Item {
    public MaceItem(Properties properties) {
        super(properties);
    }
}
