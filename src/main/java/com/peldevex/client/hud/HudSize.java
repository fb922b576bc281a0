package com.peldevex.client.hud;

import java.util.Locale;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Player preference for how large the HUD stands, independent of Minecraft's GUI scale.
 */
public enum HudSize {
    /**
     * Step added to the GUI scale.
     */
    SMALL(-1),
    NORMAL(0),
    LARGE(1),
    HUGE(2);

    // Window pixels the HUD needs for each step of scale.
    static final int HUD_WIDTH = 240;

    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.EnumValue<HudSize> VALUE;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        VALUE = builder
                .comment("Size of the HUD at the bottom of the screen, apart from the GUI scale.")
                .defineEnum("hudSize", NORMAL);
        SPEC = builder.build();
    }

    private final int step;

    HudSize(int step) {
        this.step = step;
    }

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Cycles, wrapping from HUGE back to SMALL.
     */
    public HudSize next() {
        return values()[(ordinal() + 1) % values().length];
    }

    public static HudSize current() {
        // NORMAL until the config file has loaded.
        return SPEC.isLoaded() ? VALUE.get() : NORMAL;
    }

    /** Apply and persist. */
    public static void set(HudSize size) {
        VALUE.set(size);
        // Saved to disk only once the spec is loaded.
        if (SPEC.isLoaded()) {
            SPEC.save();
        }
    }

    /**
     * One GUI scale step per size, never below 1 and never above what the window width fits,
     * unless the GUI scale itself is already higher.
     */
    public int pixels(int guiScale, int windowWidth) {
        // Example: 1920 wide fits 8; below 240 wide, fit is still 1. At GUI 4 in a 720-wide
        // window, LARGE stays at 4, since the bound is the higher of the GUI scale and fit.
        int fit = Math.max(1, windowWidth / HUD_WIDTH);
        return Math.clamp(guiScale + step, 1, Math.max(guiScale, fit));
    }
}
