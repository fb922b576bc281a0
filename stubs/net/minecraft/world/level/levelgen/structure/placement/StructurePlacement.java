// Stand-in for Minecraft's StructurePlacement: where in the world a structure set may start, with its salt; read by its type.
package net.minecraft.world.level.levelgen.structure.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public abstract class StructurePlacement {
    private static final String RANDOM_SPREAD = "minecraft:random_spread";
    /** A placement written with its "type"; the stand-in knows random spread. */
    public static final Codec<StructurePlacement> CODEC = Codec.lazyInitialized(() -> Codec.STRING.dispatch(
            p -> RANDOM_SPREAD, type -> type.equals(RANDOM_SPREAD) ? RandomSpreadStructurePlacement.CODEC
                    : RandomSpreadStructurePlacement.CODEC.flatXmap(
                            p -> DataResult.error(() -> "Unknown structure placement " + type), DataResult::success)));

    private final int salt;

    protected StructurePlacement(int salt) {
        this.salt = salt;
    }

    public int salt() {
        return salt;
    }
}
