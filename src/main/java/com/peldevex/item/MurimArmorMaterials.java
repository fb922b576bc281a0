/*
 * Declares three armor materials in a NeoForge deferred register. Each is built lazily by a
 * supplier that fills a per-slot defense map and sets enchantability, the iron equip sound,
 * iron-ingot repair, one texture layer named after the material, toughness and zero knockback
 * resistance. A holder yields its material only after the register has run during registration.
 */
package com.peldevex.item;

import java.util.EnumMap;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's own armor materials, all repaired with iron ingots.
 */
public final class MurimArmorMaterials {

    /**
     * Must stay above the holders: static fields initialize in source order, so each register call
     * below needs this field already set.
     */
    public static final DeferredRegister<ArmorMaterial> MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "peldevex");

    /**
     * Only static members; never instantiated.
     */
    private MurimArmorMaterials() {
    }

    /** Durability value for chief lamellar pieces. */
    public static final int CHIEF_LAMELLAR_DURABILITY = 25;

    /** Chief lamellar: iron-repaired, with a little toughness. */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> CHIEF_LAMELLAR =
            MATERIALS.register("chief_lamellar", () -> new ArmorMaterial(
                    Util.make(new EnumMap<>(ArmorItem.Type.class), defense -> {
                        // Per-slot armor points; the four worn pieces total 2 + 7 + 6 + 2 = 17.
                        defense.put(ArmorItem.Type.HELMET, 2);
                        defense.put(ArmorItem.Type.CHESTPLATE, 7);
                        defense.put(ArmorItem.Type.LEGGINGS, 6);
                        defense.put(ArmorItem.Type.BOOTS, 2);
                        // BODY is vanilla's slot for animal body armor, set here to the chestplate
                        // value of 7.
                        defense.put(ArmorItem.Type.BODY, 7);
                    }),
                    12, // enchantability
                    SoundEvents.ARMOR_EQUIP_IRON,
                    () -> Ingredient.of(Items.IRON_INGOT),
                    List.of(new ArmorMaterial.Layer(
                            ResourceLocation.fromNamespaceAndPath("peldevex", "chief_lamellar"))),
                    1.0F, // toughness
                    0.0F));

    /** Peak guard: the strongest of the three, with more toughness than chief lamellar. */
    public static final int PEAK_GUARD_DURABILITY = 30;

    /**
     * Compared with chief lamellar, this adds one point each on helmet, chestplate and boots (20
     * total), with enchantability 14 and toughness 2.0.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> PEAK_GUARD =
            MATERIALS.register("peak_guard", () -> new ArmorMaterial(
                    Util.make(new EnumMap<>(ArmorItem.Type.class), defense -> {
                        defense.put(ArmorItem.Type.HELMET, 3);
                        defense.put(ArmorItem.Type.CHESTPLATE, 8);
                        defense.put(ArmorItem.Type.LEGGINGS, 6);
                        defense.put(ArmorItem.Type.BOOTS, 3);
                        defense.put(ArmorItem.Type.BODY, 8);
                    }),
                    14, // enchantability
                    SoundEvents.ARMOR_EQUIP_IRON,
                    () -> Ingredient.of(Items.IRON_INGOT),
                    List.of(new ArmorMaterial.Layer(
                            ResourceLocation.fromNamespaceAndPath("peldevex", "peak_guard"))),
                    2.0F, // toughness
                    0.0F));

    /** Blood lacquer: between chief lamellar and peak guard. */
    public static final int BLOOD_LACQUER_DURABILITY = 27;

    /**
     * Enchantability 13 and toughness 1.0 sit between the other two materials; the last argument,
     * 0.0F, is knockback resistance, as in the others.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> BLOOD_LACQUER =
            MATERIALS.register("blood_lacquer", () -> new ArmorMaterial(
                    Util.make(new EnumMap<>(ArmorItem.Type.class), defense -> {
                        // The four worn pieces total 2 + 8 + 5 + 3 = 18, between chief lamellar's
                        // 17 and peak guard's 20; leggings give one point less than the others' 6.
                        defense.put(ArmorItem.Type.HELMET, 2);
                        defense.put(ArmorItem.Type.CHESTPLATE, 8);
                        defense.put(ArmorItem.Type.LEGGINGS, 5);
                        defense.put(ArmorItem.Type.BOOTS, 3);
                        // BODY again matches the chestplate, here 8.
                        defense.put(ArmorItem.Type.BODY, 8);
                    }),
                    13,
                    SoundEvents.ARMOR_EQUIP_IRON,
                    () -> Ingredient.of(Items.IRON_INGOT),
                    List.of(new ArmorMaterial.Layer(
                            ResourceLocation.fromNamespaceAndPath("peldevex", "blood_lacquer"))),
                    1.0F,
                    0.0F));
}
