package com.peldevex.cultivation;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

/**
 * A cultivation method: it shapes qi absorption by circumstance.
 */
public enum CultivationMethod {
    ORDINARY_BREATH("ordinary_breath", 0xB8B8B0),
    AZURE_SKY_BREATHING("azure_sky_breathing", 0x4CB8FF),
    FROST_LOTUS_HEART("frost_lotus_heart", 0x9FE8FF),
    BLAZING_SUN_SCRIPTURE("blazing_sun_scripture", 0xFF8A1E);

    /** Altitude from which Azure Sky Breathing gains its bonus. */
    public static final int HIGH_UP = 100;

    private final String id;
    /** Display colour. */
    public final int colour;

    CultivationMethod(String id, int colour) {
        this.id = id;
        this.colour = colour;
    }

    /** The serialized id. */
    public String id() { return id; }

    /** Localization key for the base name. */
    public String key() { return "cultivation.peldevex.method." + id; }

    /** The method with the given id, if any. */
    public static Optional<CultivationMethod> byId(String id) {
        // A linear scan over the constants; an unknown or renamed id gives an empty result.
        return Arrays.stream(values()).filter(m -> m.id.equals(id)).findFirst();
    }

    /**
     * The method's level by realm: 0 (unrealized), 1 (realized at Qi Condensation),
     * 2 (realized at Foundation), 3 (perfected at Nascent Soul).
     */
    public static int level(CultivationRealm realm) {
        // Relies on CultivationRealm's declaration order. The highest threshold is tested first so
        // each realm gets the largest level it qualifies for.
        if (realm.ordinal() >= CultivationRealm.NASCENT_SOUL.ordinal()) return 3;
        if (realm.ordinal() >= CultivationRealm.FOUNDATION_ESTABLISHMENT.ordinal()) return 2;
        if (realm.ordinal() >= CultivationRealm.QI_CONDENSATION.ordinal()) return 1;
        return 0;
    }

    /**
     * The method's passive absorption factor at the player's current position —
     * 1.0 ordinarily, boosted under the right circumstance.
     */
    public double factor(Player player) {
        Level level = player.level();
        BlockPos at = player.blockPosition();
        return switch (this) {
            case ORDINARY_BREATH -> 1.0;
            // Both the height and the sky test use the player's block. The sky is checked from the
            // block above the feet, at head height.
            case AZURE_SKY_BREATHING ->
                    at.getY() >= HIGH_UP && level.canSeeSky(at.above()) ? 1.4 : 1.0;
            case FROST_LOTUS_HEART -> cold(level, at) ? 1.5 : 1.0;
            case BLAZING_SUN_SCRIPTURE ->
                    level.isDay() && level.canSeeSky(at.above()) ? 1.5 : 1.0;
        };
    }

    /** Whether the position counts as cold (snowy biome, or a Tianshan / Kunlun biome by path). */
    static boolean cold(Level level, BlockPos at) {
        Holder<Biome> biome = level.getBiome(at);
        // coldEnoughToSnow takes the position, so the same biome can be cold high up and not lower
        // down.
        if (biome.value().coldEnoughToSnow(at)) return true;
        // Matches on the key path only, so a biome with "tianshan" or "kunlun" in its path counts
        // in any namespace. A biome holder without a key is not cold by this test.
        return biome.unwrapKey()
                .map(k -> k.location().getPath())
                .filter(p -> p.contains("tianshan") || p.contains("kunlun"))
                .isPresent();
    }
}
