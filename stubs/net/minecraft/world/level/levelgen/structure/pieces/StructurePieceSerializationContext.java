// Stand-in for Minecraft's StructurePieceSerializationContext: what saving or loading a piece may look things up in.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.core.RegistryAccess;

public record StructurePieceSerializationContext(RegistryAccess registryAccess) {
}
