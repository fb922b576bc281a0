package com.peldevex.client;

import com.peldevex.martial.MartialArts;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * One drawing routine for every place a technique icon appears.
 *
 * Hand-drawn art may exist; where it does not, a coloured square with the
 * name's initials is drawn instead.
 */
public final class TechniqueIcons {

    private TechniqueIcons() {}

    /** assets/&lt;ns&gt;/textures/gui/technique/&lt;path&gt;.png — 32×32 textures. */
    public static ResourceLocation texture(MartialArts.Technique technique) {
        return texture(technique.id());
    }

    public static ResourceLocation texture(ResourceLocation techniqueId) {
        return ResourceLocation.fromNamespaceAndPath(techniqueId.getNamespace(),
                "textures/gui/technique/" + techniqueId.getPath() + ".png");
    }

    /** Cached; a resource lookup would otherwise run every frame. */
    private static final Map<ResourceLocation, Boolean> PRESENT = new HashMap<>();

    static boolean has(ResourceLocation id) {
        // Both present and absent answers are cached per id, so each texture is looked up once.
        return PRESENT.computeIfAbsent(id, i ->
                Minecraft.getInstance().getResourceManager().getResource(texture(i)).isPresent());
    }

    public static void draw(GuiGraphics graphics, MartialArts.Technique technique, int x, int y, int size) {
        // Technique icons always fall back to this teal.
        draw(graphics, technique.id(), Component.translatable(technique.translationKey()),
                x, y, size, 0xFF2E8A72);
    }

    /**
     * Draws the icon for the id if its texture exists, otherwise a square of the
     * given colour with the name's initials.
     */
    public static void draw(GuiGraphics graphics, ResourceLocation id, Component name,
                            int x, int y, int size, int color) {
        if (has(id)) {
            // The whole 32×32 texture is scaled to size×size.
            graphics.blit(texture(id), x, y, size, size, 0, 0, 32, 32, 32, 32);
            return;
        }
        drawLabel(graphics, name, x, y, size, color);
    }

    public static void drawLabel(GuiGraphics graphics, Component name,
                                 int x, int y, int size, int color) {
        graphics.fill(x, y, x + size, y + size, color);
        Minecraft mc = Minecraft.getInstance();
        // Centres an 8-pixel text line; for size 20 that is y + 6.
        graphics.drawCenteredString(mc.font, initials(name.getString()),
                x + size / 2, y + (size - 8) / 2, 0xFFF3EBD4);
    }

    /** Upper-cased first letters of the first two words, split on spaces and hyphens. */
    static String initials(String name) {
        StringBuilder out = new StringBuilder();
        // "Plum Blossom-Sword" gives "PB". Empty pieces from repeated separators are skipped, and
        // an empty name gives "".
        for (String word : name.split("[ -]")) {
            if (!word.isEmpty() && out.length() < 2) {
                out.append(Character.toUpperCase(word.charAt(0)));
            }
        }
        return out.toString();
    }
}
