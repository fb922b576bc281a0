package com.peldevex.martial;

import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Bare-fisted strike bonuses per fist art: a flat extra and a factor, read from
 * {@link #BOOSTS} for the player's main art.
 */
public final class FistPower {

    /** What a fist art adds, out of {@link #BOOSTS}. */
    public record Boost(float extra, float factor) {}

    /**
     * Map.of builds an immutable map and throws at class load on a duplicate key or a null.
     */
    public static final Map<ResourceLocation, Boost> BOOSTS = Map.of(
            MartialArts.GOLDEN_BELL, new Boost(1.0F, 1.10F),
            MartialArts.LONG_FIST, new Boost(2.0F, 1.15F),
            MartialArts.MOUNTAIN_SHATTERING_FIST, new Boost(4.0F, 1.30F),
            MartialArts.MAJIN_FIST, new Boost(5.0F, 1.40F));

    private FistPower() {}

    /** @return the bare-fisted boost of {@code player}'s main art, if it has one.
     *          Empty when anything is held in the main hand. */
    public static Optional<Boost> boost(ServerPlayer player) {
        // Any item in the main hand, not only a weapon, cancels the boost.
        if (!player.getMainHandItem().isEmpty()) return Optional.empty();
        // An art missing from BOOSTS makes get return null, which map turns into an empty
        // Optional.
        return MartialService.data(player).mainArt().map(BOOSTS::get);
    }
}
