/*
 * Picks an inner-world sky colour by scanning the themes for the one whose art equals the player's
 * main art, and falls back to PLAIN when there is no art or no match. Each sky is packed as
 * 0xRRGGBB, and red, green and blue unpack it into 0–1 floats.
 */
package com.peldevex.cultivation.inner;

import com.peldevex.martial.MartialArts;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * The sky colour over an inner world, chosen by the player's main martial art.
 */
public enum InnerTheme {

    /**
     * PLAIN's art is null, so equals never matches it during the scan, and PLAIN is reached only
     * as the fallback.
     */
    PLAIN(null, 0x14264F),
    AZURE_CLOUD(MartialArts.AZURE_CLOUD_SWORD, 0x5E9BD8),
    LONG_FIST(MartialArts.LONG_FIST, 0xC8784A),
    GOLDEN_BELL(MartialArts.GOLDEN_BELL, 0xC89A3C),
    CELESTIAL_PEAK(MartialArts.CELESTIAL_PEAK_SPEAR, 0x8FB8E0),
    TRAVELLER_STAFF(MartialArts.TRAVELLER_STAFF, 0xB07A9A),
    THUNDER_SABER(MartialArts.THUNDER_SABER, 0x3A2458),
    SEVEN_STARS(MartialArts.SEVEN_STARS_SWORD, 0x070B1E),
    MOUNTAIN_SHATTERING(MartialArts.MOUNTAIN_SHATTERING_FIST, 0x6A4A36),
    OVERLORD_SPEAR(MartialArts.OVERLORD_SPEAR, 0x8A2A1A),
    SANGUINE(MartialArts.SANGUINE_ART, 0x4A0810),
    DEVOURING_DEMON(MartialArts.DEVOURING_DEMON, 0x120608),
    MAJIN_FIST(MartialArts.MAJIN_FIST, 0x1E0A12),
    CRESCENT_MOON(MartialArts.CRESCENT_MOON_HALBERD, 0x0B1636);

    private final ResourceLocation art;
    public final int sky;

    InnerTheme(ResourceLocation art, int sky) {
        this.art = art;
        this.sky = sky;
    }

    public static InnerTheme of(Optional<ResourceLocation> mainArt) {
        if (mainArt.isEmpty()) {
            return PLAIN;
        }
        for (InnerTheme t : values()) {
            if (mainArt.get().equals(t.art)) {
                return t;
            }
        }
        return PLAIN;
    }

    /**
     * For 0x5E9BD8, shifting by 16 and masking gives 0x5E = 94, and 94/255 ≈ 0.369.
     */
    public float red() { return ((sky >> 16) & 255) / 255f; }

    public float green() { return ((sky >> 8) & 255) / 255f; }

    public float blue() { return (sky & 255) / 255f; }
}
