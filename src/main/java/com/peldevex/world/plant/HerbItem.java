/*
 * Herb item tied to one catalog species that keeps a maturity string and a purity number in the
 * stack's custom data component. The of method builds a stack carrying both values. The maturity
 * and purity readers fall back to "mature" and 60 when the component or key is missing. The
 * tooltip and the enchantment glint both go through those readers, so a stack made without of
 * still shows as a mature herb of purity 60.
 */
package com.peldevex.world.plant;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

/** A gathered herb: carries maturity (mature / spirit) and a purity rating in its components. */
public class HerbItem extends Item {
    private final PlantCatalog.Species species;

    public HerbItem(PlantCatalog.Species species, Properties props) {
        super(props);
        this.species = species;
    }

    public PlantCatalog.Species species() {
        return species;
    }

    public static ItemStack of(Item item, int count, String maturity, int purity) {
        ItemStack stack = new ItemStack(item, count);
        CompoundTag tag = new CompoundTag();
        // The maturity string becomes the last part of a translation key, so "spirit" yields
        // tooltip.peldevex.herb.maturity.spirit.
        tag.putString("maturity", maturity);
        tag.putInt("purity", purity);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    public static String maturity(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // The tag is copied on each read, so calling this does not change the stack's data.
        return data != null && data.contains("maturity") ? data.copyTag().getString("maturity") : "mature";
    }

    public static int purity(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null && data.contains("purity") ? data.copyTag().getInt("purity") : 60;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        String maturity = maturity(stack);
        tooltip.add(Component.translatable("tooltip.peldevex.herb.maturity." + maturity)
                .withStyle(maturity.equals("spirit") ? ChatFormatting.GOLD : ChatFormatting.GREEN));
        tooltip.add(Component.translatable("tooltip.peldevex.herb.purity", purity(stack)).withStyle(ChatFormatting.GRAY));
        // VERY_RARE lowercases under Locale.ROOT to very_rare, giving
        // tooltip.peldevex.herb.rarity.very_rare regardless of the system locale.
        tooltip.add(Component.translatable("tooltip.peldevex.herb.rarity." + species.rarity().name().toLowerCase(java.util.Locale.ROOT))
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Only "spirit" gets the glint; any other or missing maturity returns false.
        return maturity(stack).equals("spirit");
    }
}
