// Stand-in for Epic Fight's entity attributes (registered into the attribute registry under "epicfight").
package yesman.epicfight.registry.entries;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

public final class EpicFightAttributes {
    public static final Holder<Attribute> MAX_STRIKES = register("max_strikes", 1.0, 1.0, 1024.0);
    public static final Holder<Attribute> ARMOR_NEGATION = register("armor_negation", 0.0, 0.0, 100.0);
    public static final Holder<Attribute> IMPACT = register("impact", 0.5, 0.0, 1024.0);
    public static final Holder<Attribute> STUN_ARMOR = register("stun_armor", 0.0, 0.0, 1024.0);
    public static final Holder<Attribute> OFFHAND_MAX_STRIKES = register("offhand_max_strikes", 1.0, 1.0, 1024.0);
    public static final Holder<Attribute> OFFHAND_ARMOR_NEGATION = register("offhand_armor_negation", 0.0, 0.0, 100.0);
    public static final Holder<Attribute> OFFHAND_IMPACT = register("offhand_impact", 0.5, 0.0, 1024.0);

    private EpicFightAttributes() {
    }

    /**
     * Each attribute goes straight into the attribute registry when the class loads, unlike Epic
     * Fight, which registers its attributes through the registry event on the mod bus.
     */
    private static Holder<Attribute> register(String name, double defaultValue, double min, double max) {
        Attribute attribute = new RangedAttribute("attribute.name.epicfight." + name, defaultValue, min, max);
        return Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE, ResourceLocation.fromNamespaceAndPath("epicfight", name), attribute);
    }
}
