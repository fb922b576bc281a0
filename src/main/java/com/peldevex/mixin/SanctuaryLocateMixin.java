/*
 * Intercepts ChunkGenerator.findNearestMapStructure at its head so that an overworld search for
 * exactly one structure, the sanctuary, is answered from the centre stored by SanctuaryPlacement
 * instead of by the normal search. Every other lookup falls through to the original method.
 */
package com.peldevex.mixin;

import com.mojang.datafixers.util.Pair;
import com.peldevex.world.structure.SanctuaryPlacement;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.Structure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Answers an overworld lookup for the sanctuary structure alone with the
 * centre recorded by {@link SanctuaryPlacement}, or nothing if none is set.
 */
@Mixin(ChunkGenerator.class)
public abstract class SanctuaryLocateMixin {

    @Inject(method = "findNearestMapStructure", at = @At("HEAD"), cancellable = true)
    private void peldevex$findSanctuary(ServerLevel level, HolderSet<Structure> structures,
                                          BlockPos origin, int radius, boolean findUnexplored,
                                          CallbackInfoReturnable<Pair<BlockPos, Holder<Structure>>> cir) {
        // A search for several structures, or in any other dimension, returns without touching the
        // callback, so the normal search runs.
        if (structures.size() != 1 || level.dimension() != Level.OVERWORLD) {
            return;
        }
        Holder<Structure> only = structures.get(0);
        if (!only.is(SanctuaryPlacement.STRUCTURE)) {
            return;
        }
        // Setting the return value cancels the normal search even when no centre is recorded, so
        // the caller gets null, meaning not found, and origin and radius are never consulted.
        BlockPos at = SanctuaryPlacement.get(level).centre();
        cir.setReturnValue(at == null ? null : Pair.of(at, only));
    }
}
