/*
 * Decides whether a player may use a martial technique and then carries it out, by matching the
 * technique's art against each known art in turn. canUse checks the art's weapon or bare-hand
 * requirement. perform first blocks players who are busy in another action, then hands the cast to
 * that art's own perform method. Both methods need an Epic Fight patch for the player and give
 * false without one. The two methods test the arts in the same order but separately, so a new art
 * needs a branch in each. An art missing from canUse is allowed by default, while an art missing
 * from perform does nothing and returns false.
 */
package com.peldevex.martial;

import com.peldevex.integration.epicfight.EpicFightBridge;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Dispatches a technique to whichever martial art owns it: checks the art's weapon requirement
 * and routes the cast to the art's own implementation.
 */
final class Techniques {
    private Techniques() {
    }

    /** Whether {@code player} has an Epic Fight patch and holds what the technique's art needs. */
    static boolean canUse(ServerPlayer player, MartialArts.Technique technique) {
        // Without an Epic Fight patch, perform would refuse anyway, so canUse fails early and
        // matches perform's outcome.
        if (EpicFightBridge.patch(player) == null) {
            return false;
        }
        if (technique.art().equals(MartialArts.AZURE_CLOUD_SWORD)) {
            return AzureCloudSword.holdsSword(player);
        }
        if (technique.art().equals(MartialArts.LONG_FIST)) {
            return LongFist.bareHanded(player);
        }
        if (technique.art().equals(MartialArts.SANGUINE_ART)) {
            return SanguineArt.bareHanded(player);
        }
        if (technique.art().equals(MartialArts.CELESTIAL_PEAK_SPEAR)) {
            return CelestialPeakSpear.holdsSpear(player);
        }
        if (technique.art().equals(MartialArts.TRAVELLER_STAFF)) {
            return TravellerStaff.holdsStaff(player);
        }
        if (technique.art().equals(MartialArts.MOUNTAIN_SHATTERING_FIST)) {
            return MountainShatteringFist.bareHanded(player);
        }
        if (technique.art().equals(MartialArts.SEVEN_STARS_SWORD)) {
            return SevenStarsSword.holdsFlorett(player);
        }
        if (technique.art().equals(MartialArts.THUNDER_SABER)) {
            return ThunderSaber.holdsSaber(player);
        }
        if (technique.art().equals(MartialArts.MAJIN_FIST)) {
            return MajinFistArt.bareHanded(player);
        }
        if (technique.art().equals(MartialArts.GOLDEN_BELL)) {
            return GoldenBell.bareHanded(player);
        }
        if (technique.art().equals(MartialArts.DEVOURING_DEMON)) {
            return DevouringDemon.bareHanded(player);
        }
        if (technique.art().equals(MartialArts.OVERLORD_SPEAR)) {
            return OverlordSpear.holdsSpear(player);
        }
        if (technique.art().equals(MartialArts.CRESCENT_MOON_HALBERD)) {
            return CrescentMoonHalberd.holdsHalberd(player);
        }
        // Java's && binds tighter than ||, so the sneak exception covers only CLOSED_ROOM. A
        // player without a fan can use CLOSED_ROOM only while holding shift, and every other Raven
        // Art technique needs the fan.
        if (technique.art().equals(MartialArts.RAVEN_ART)) {
            return RavenArt.holdsFan(player)
                    || technique == MartialArts.CLOSED_ROOM && player.isShiftKeyDown();
        }
        // Arts with no branch above have no weapon requirement here and always pass.
        return true;
    }

    /** Runs {@code technique} for {@code player} — the art's own strike, state and effects. */
    static boolean perform(ServerPlayer player, MartialArts.Technique technique, @Nullable MartialCombat.Riposte riposte) {
        // The patch is looked up again rather than taken from canUse. It supplies the entity state
        // for the busy check and is passed to each art's perform.
        PlayerPatch<?> patch = EpicFightBridge.patch(player);
        if (patch == null) {
            return false;
        }
        // A counter comes either from a riposte supplied by the caller or from Long Fist
        // recognising a parry counter. It only lets a busy player act when Azure Cloud Sword's
        // guard motion is also active.
        boolean counter = riposte != null || LongFist.countersParry(player, technique);
        // Busy players may only act out of a guard counter, aiming, charging, or a charged finisher.
        if (!patch.getEntityState().inaction()
                || counter && AzureCloudSword.inGuardMotion(patch)
                || AzureCloudSword.aiming(player)
                || SanguineArt.charging(player)
                || technique == MartialArts.SEVERING_FLASH && ThunderSaberMoves.charging(player)
                || technique == MartialArts.TYRANTS_THRUST && OverlordSpear.charging(player)) {
            // Each branch returns the art's own result. Only Azure Cloud Sword receives the
            // riposte. Thunder Saber casts go to ThunderSaberMoves, not ThunderSaber.
            if (technique.art().equals(MartialArts.AZURE_CLOUD_SWORD)) {
                return AzureCloudSword.perform(player, patch, technique, riposte);
            }
            if (technique.art().equals(MartialArts.LONG_FIST)) {
                return LongFist.perform(player, patch, technique);
            }
            if (technique.art().equals(MartialArts.SANGUINE_ART)) {
                return SanguineArt.perform(player, patch, technique);
            }
            if (technique.art().equals(MartialArts.CELESTIAL_PEAK_SPEAR)) {
                return CelestialPeakSpear.perform(player, patch, technique);
            }
            if (technique.art().equals(MartialArts.TRAVELLER_STAFF)) {
                return TravellerStaff.perform(player, patch, technique);
            }
            if (technique.art().equals(MartialArts.MOUNTAIN_SHATTERING_FIST)) {
                return MountainShatteringFist.perform(player, patch, technique);
            }
            if (technique.art().equals(MartialArts.SEVEN_STARS_SWORD)) {
                return SevenStarsSword.perform(player, patch, technique);
            }
            if (technique.art().equals(MartialArts.THUNDER_SABER)) {
                return ThunderSaberMoves.perform(player, patch, technique);
            }
            if (technique.art().equals(MartialArts.MAJIN_FIST)) {
                return MajinFistArt.perform(player, patch, technique);
            }
            if (technique.art().equals(MartialArts.GOLDEN_BELL)) {
                return GoldenBell.perform(player, patch, technique);
            }
            if (technique.art().equals(MartialArts.DEVOURING_DEMON)) {
                return DevouringDemon.perform(player, patch, technique);
            }
            if (technique.art().equals(MartialArts.OVERLORD_SPEAR)) {
                return OverlordSpear.perform(player, patch, technique);
            }
            if (technique.art().equals(MartialArts.CRESCENT_MOON_HALBERD)) {
                return CrescentMoonHalberd.perform(player, patch, technique);
            }
            if (technique.art().equals(MartialArts.RAVEN_ART)) {
                return RavenArt.perform(player, patch, technique);
            }
            // An art with no branch here performs nothing and reports false, even when canUse
            // allowed it.
            return false;
        }
        // The player is mid-action and none of the allowed exceptions apply, so the cast is
        // refused without side effects.
        return false;
    }
}
