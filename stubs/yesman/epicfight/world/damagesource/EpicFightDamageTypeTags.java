// Stand-in for Epic Fight's damage type tags (spellings as the library has them).
package yesman.epicfight.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;

public final class EpicFightDamageTypeTags {
    public static final TagKey<DamageType> UNBLOCKALBE = create("unblockable");
    public static final TagKey<DamageType> GUARD_PUNCTURE = create("guard_puncture");
    public static final TagKey<DamageType> EXECUTION = create("execution");

    private EpicFightDamageTypeTags() {
    }

    private static TagKey<DamageType> create(String path) {
        return TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("epicfight", path));
    }
}
