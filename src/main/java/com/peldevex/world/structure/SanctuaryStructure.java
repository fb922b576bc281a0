package com.peldevex.world.structure;

import com.mojang.serialization.MapCodec;
import com.peldevex.world.MurimWorldgen;

import java.util.Optional;

import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * The registered structure type of the sanctuary. It never places itself through the structure
 * system: {@link #findGenerationPoint} always answers empty.
 */
public final class SanctuaryStructure extends Structure {
    /**
     * simpleCodec carries only the StructureSettings, so this structure has no fields of its own
     * to serialize.
     */
    public static final MapCodec<SanctuaryStructure> CODEC = simpleCodec(SanctuaryStructure::new);

    public SanctuaryStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        // Returning empty means chunk generation never starts a sanctuary from this type, whatever
        // its settings.
        return Optional.empty();
    }

    @Override
    public StructureType<?> type() {
        return MurimWorldgen.SANCTUARY_STRUCTURE.get();
    }
}
