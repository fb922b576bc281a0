// Stand-in for Minecraft's SpawnPlacementType: a kind of spawn placement.
package net.minecraft.world.entity;

public interface SpawnPlacementType {
    record Named(String name) implements SpawnPlacementType {
    }
}
