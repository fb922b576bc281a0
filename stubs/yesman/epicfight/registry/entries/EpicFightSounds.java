// Stand-in for Epic Fight's sound events (played sounds are reported by id; nothing is heard).
package yesman.epicfight.registry.entries;

import java.util.function.Supplier;

import com.google.common.base.Suppliers;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class EpicFightSounds {
    public static final Supplier<SoundEvent> WHOOSH = sound("whoosh");
    public static final Supplier<SoundEvent> WHOOSH_SMALL = sound("whoosh_small");
    public static final Supplier<SoundEvent> WHOOSH_SHARP = sound("whoosh_sharp");
    public static final Supplier<SoundEvent> WHOOSH_BIG = sound("whoosh_big");
    public static final Supplier<SoundEvent> BLADE_HIT = sound("blade_hit");
    public static final Supplier<SoundEvent> BLUNT_HIT = sound("blunt_hit");
    public static final Supplier<SoundEvent> BLUNT_HIT_HARD = sound("blunt_hit_hard");
    public static final Supplier<SoundEvent> CLASH = sound("clash");

    private EpicFightSounds() {
    }

    /**
     * Each sound is made on first use and never put in the sound event registry, unlike Epic
     * Fight, which registers its sounds.
     */
    private static Supplier<SoundEvent> sound(String name) {
        return Suppliers.memoize(() -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("epicfight", name)));
    }
}
