// Stand-in for Minecraft's ArmorMaterials: the vanilla armor materials the stand-in's items use.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.crafting.Ingredient;

public final class ArmorMaterials {
    /**
     * Only iron is defined here; the game's ArmorMaterials also holds leather, chainmail, gold,
     * diamond, turtle, netherite and armadillo.
     */
    public static final Holder<ArmorMaterial> IRON = register("iron", defense(2, 5, 6, 2, 5), 9);

    private ArmorMaterials() {
    }

    private static Map<ArmorItem.Type, Integer> defense(int boots, int leggings, int chestplate, int helmet, int body) {
        Map<ArmorItem.Type, Integer> map = new EnumMap<>(ArmorItem.Type.class);
        map.put(ArmorItem.Type.BOOTS, boots);
        map.put(ArmorItem.Type.LEGGINGS, leggings);
        map.put(ArmorItem.Type.CHESTPLATE, chestplate);
        map.put(ArmorItem.Type.HELMET, helmet);
        map.put(ArmorItem.Type.BODY, body);
        return map;
    }

    private static Holder<ArmorMaterial> register(String id, Map<ArmorItem.Type, Integer> defense, int enchantmentValue) {
        ResourceLocation location = ResourceLocation.withDefaultNamespace(id);
        return Registry.registerForHolder(BuiltInRegistries.ARMOR_MATERIAL, location,
                new ArmorMaterial(defense, enchantmentValue, SoundEvents.ARMOR_EQUIP_IRON,
                        () -> Ingredient.of(Items.IRON_INGOT), List.of(new ArmorMaterial.Layer(location)), 0.0F, 0.0F));
    }
}
