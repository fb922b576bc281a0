/*
 * Fills a creative tab by scanning the whole item registry: isWeapon filters each item, weapons()
 * sorts the ones that pass, and fill turns each into a stack. Nothing is cached, so every fill
 * call rebuilds the list.
 */
package com.peldevex.item;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.neoforged.neoforge.common.Tags;

import yesman.epicfight.world.item.WeaponItem;

/**
 * Members of the mod's "Weapons" creative tab: items of the vanilla weapon classes or Epic Fight's
 * weapon class, with NeoForge's weapon tags as backstop. Our own weapons sort first, then Epic Fight's,
 * Epic Fight DD's and vanilla's; other mods follow by namespace, and ties go by registry id.
 */
public final class WeaponsTab {

    private WeaponsTab() {
    }

    public static boolean isWeapon(Item item) {
        // The class checks catch vanilla and Epic Fight weapon types. The two tag checks then
        // admit any other item tagged as a melee or ranged weapon tool, which works only once tags
        // are bound.
        return item instanceof SwordItem
                || item instanceof AxeItem
                || item instanceof TridentItem
                || item instanceof MaceItem
                || item instanceof ProjectileWeaponItem
                || item instanceof ShieldItem
                || item instanceof WeaponItem
                || item.builtInRegistryHolder().is(Tags.Items.MELEE_WEAPON_TOOLS)
                || item.builtInRegistryHolder().is(Tags.Items.RANGED_WEAPON_TOOLS);
    }

    /**
     * Any namespace not listed gets 4, so weapons() falls back to ordering those by the namespace
     * string itself.
     */
    private static int rank(String namespace) {
        return switch (namespace) {
            case "peldevex" -> 0;
            case "epicfight" -> 1;
            case "epicfight_dd" -> 2;
            case "minecraft" -> 3;
            default -> 4;
        };
    }

    public static List<Item> weapons() {
        // Items sort by rank, then by namespace only for rank 4 (all others compare as equal empty
        // strings), then by numeric registry id. For example, peldevex:a, zmod:b and amod:c sort
        // as peldevex:a, amod:c, zmod:b.
        return BuiltInRegistries.ITEM.stream()
                .filter(WeaponsTab::isWeapon)
                .sorted(Comparator.comparingInt((Item item) -> rank(key(item).getNamespace()))
                        .thenComparing(item -> rank(key(item).getNamespace()) == 4
                                ? key(item).getNamespace() : "")
                        .thenComparingInt(BuiltInRegistries.ITEM::getId))
                .toList();
    }

    private static ResourceLocation key(Item item) {
        return BuiltInRegistries.ITEM.getKey(item);
    }

    static void fill(CreativeModeTab.ItemDisplayParameters parameters, CreativeModeTab.Output output) {
        for (Item item : weapons()) {
            ItemStack stack = new ItemStack(item);
            // Skips items whose feature flags are not enabled for this display.
            if (stack.isItemEnabled(parameters.enabledFeatures())) {
                output.accept(stack);
            }
        }
    }
}
