// Stand-in for Minecraft's Potion: a named potion kind (its id lives in the potion registry).
package net.minecraft.world.item.alchemy;

public class Potion {
    private final String name;

    public Potion(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
