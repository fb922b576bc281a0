// Stand-in for NeoForge's VanillaGuiLayers: the ids of the game's own HUD layers, in drawing order.
package net.neoforged.neoforge.client.gui;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds only fourteen of NeoForge's layer ids; the real class also names others, such as chat, tab
 * list, effects and title, and has no ORDER list.
 */
public final class VanillaGuiLayers {
    public static final ResourceLocation CROSSHAIR = id("crosshair");
    public static final ResourceLocation HOTBAR = id("hotbar");
    public static final ResourceLocation JUMP_METER = id("jump_meter");
    public static final ResourceLocation EXPERIENCE_BAR = id("experience_bar");
    public static final ResourceLocation PLAYER_HEALTH = id("player_health");
    public static final ResourceLocation ARMOR_LEVEL = id("armor_level");
    public static final ResourceLocation FOOD_LEVEL = id("food_level");
    public static final ResourceLocation VEHICLE_HEALTH = id("vehicle_health");
    public static final ResourceLocation AIR_LEVEL = id("air_level");
    public static final ResourceLocation SELECTED_ITEM_NAME = id("selected_item_name");
    public static final ResourceLocation SPECTATOR_TOOLTIP = id("spectator_tooltip");
    public static final ResourceLocation EXPERIENCE_LEVEL = id("experience_level");
    public static final ResourceLocation BOSS_OVERLAY = id("boss_overlay");
    public static final ResourceLocation OVERLAY_MESSAGE = id("overlay_message");

    /** The layers above, bottom first. */
    public static final List<ResourceLocation> ORDER = List.of(
            CROSSHAIR,
            HOTBAR,
            JUMP_METER,
            EXPERIENCE_BAR,
            PLAYER_HEALTH,
            ARMOR_LEVEL,
            FOOD_LEVEL,
            VEHICLE_HEALTH,
            AIR_LEVEL,
            SELECTED_ITEM_NAME,
            SPECTATOR_TOOLTIP,
            EXPERIENCE_LEVEL,
            BOSS_OVERLAY,
            OVERLAY_MESSAGE);

    private VanillaGuiLayers() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.withDefaultNamespace(path);
    }
}
