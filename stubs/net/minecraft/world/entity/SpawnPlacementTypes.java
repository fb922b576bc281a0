// Stand-in for Minecraft's SpawnPlacementTypes: the named placement kinds.
package net.minecraft.world.entity;

public interface SpawnPlacementTypes {
    /**
     * Names only; the game's types test positions.
     */
    SpawnPlacementType ON_GROUND = new SpawnPlacementType.Named("on_ground");
    SpawnPlacementType IN_WATER = new SpawnPlacementType.Named("in_water");
    SpawnPlacementType IN_LAVA = new SpawnPlacementType.Named("in_lava");
    SpawnPlacementType NO_RESTRICTIONS = new SpawnPlacementType.Named("no_restrictions");
}
