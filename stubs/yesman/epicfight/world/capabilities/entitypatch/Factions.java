// Stand-in for Epic Fight's factions of patched mobs.
package yesman.epicfight.world.capabilities.entitypatch;

public enum Factions {
    NEUTRAL
}
