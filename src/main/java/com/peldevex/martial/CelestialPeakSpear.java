package com.peldevex.martial;

import com.peldevex.cultivation.MeditationService;
import com.peldevex.integration.epicfight.MurimAnimations;
import com.peldevex.integration.epicfight.MurimGuardSkill;
import com.peldevex.item.MurimItems;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

/**
 * Celestial Peak Spear — hold the distance.
 *
 * <p>This class adds:
 * <ul>
 *   <li>the reach feel — enemies hit at reach are pushed away;</li>
 *   <li>the art's skills with airborne handoffs: Piercing Dragon turns into a dive when cast
 *       mid-air, Plum Blossom Thrusts uses an air variant, and Thousand Soldier Sweep becomes
 *       a landing sweep that drops the player down with fall damage held off.</li>
 * </ul>
 */
public final class CelestialPeakSpear {

    /** Flat distance (blocks) from which a spear hit counts as landing at reach. */
    public static final double REACH = 3.0;
    /** Reach multiplier for the stance. */
    public static final float REACH_BONUS = 1.2F;
    /** Push strength a foe takes from a hit at reach. */
    public static final double REACH_PUSH = 0.5;

    private CelestialPeakSpear() {}

    static MartialArts.Art art() { return MartialArts.art(MartialArts.CELESTIAL_PEAK_SPEAR); }

    /** True when the spear stance reads for {@code player}. Client reads its aura mirror. */
    public static boolean stanceActive(Player player) {
        // Both branches must test the same art id; only the server side reads the authoritative
        // martial data.
        return player.level().isClientSide
                ? MeditationService.aura(player).mainArt().filter(MartialArts.CELESTIAL_PEAK_SPEAR::equals).isPresent()
                : MartialService.data(player).mainArt().filter(MartialArts.CELESTIAL_PEAK_SPEAR::equals).isPresent();
    }

    /** True when the player fights with a spear (the traveller's staff excluded). */
    public static boolean holdsSpear(Player player) {
        ItemStack stack = player.getMainHandItem();
        // The staff is refused by item before the capability check, so it never counts as a spear
        // whatever its weapon category.
        if (stack.isEmpty() || stack.is(MurimItems.TRAVELLER_STAFF.get())) return false;
        CapabilityItem cap = EpicFightCapabilities.getItemStackCapability(stack);
        // A stack with no Epic Fight capability is not a spear.
        return cap != null && cap.getWeaponCategory() == CapabilityItem.WeaponCategories.SPEAR;
    }

    // ==================== attribution ====================

    static boolean isStrike(AnimationManager.AnimationAccessor<? extends StaticAnimation> a) {
        return a == Animations.SPEAR_ONEHAND_AUTO || a == Animations.SPEAR_ONEHAND_AIR_SLASH
                || a == Animations.SPEAR_TWOHAND_AUTO1 || a == Animations.SPEAR_TWOHAND_AUTO2
                || a == Animations.SPEAR_DASH || a == Animations.SPEAR_TWOHAND_AIR_SLASH;
    }

    /** The spear-art credit for an enacted animation under this stance, or null. */
    @Nullable
    static ResourceLocation creditOf(Player player, AnimationManager.AnimationAccessor<? extends StaticAnimation> a) {
        // A null clip earns no credit.
        if (a == null) return null;
        // Basic strikes earn Long Reach only under the stance with a spear in hand; the skill
        // clips below are credited whatever the stance or weapon.
        if (isStrike(a)) return stanceActive(player) && holdsSpear(player) ? MartialArts.LONG_REACH.id() : null;
        if (a == MurimAnimations.CELESTIAL_PIERCING_DRAGON || a == MurimAnimations.CELESTIAL_PIERCING_DRAGON_LONG
                || a == MurimAnimations.CELESTIAL_PIERCING_DIVE) return MartialArts.PIERCING_DRAGON.id();
        if (a == MurimAnimations.CELESTIAL_PLUM_BLOSSOM || a == MurimAnimations.CELESTIAL_PLUM_RAIN
                || a == MurimAnimations.CELESTIAL_PLUM_AIR) return MartialArts.PLUM_BLOSSOM_THRUSTS.id();
        if (a == MurimAnimations.CELESTIAL_THOUSAND_SWEEP || a == MurimAnimations.CELESTIAL_TEN_THOUSAND_SWEEP
                || a == MurimAnimations.CELESTIAL_SWEEP_LANDING) return MartialArts.THOUSAND_SOLDIER_SWEEP.id();
        return null;
    }

    /** The clips that bring the foe down. */
    static boolean knocksDown(AnimationManager.AnimationAccessor<? extends StaticAnimation> a) {
        // The landing sweep and the grounded Piercing Dragon clips are not in this list, so they
        // never knock down.
        return a == MurimAnimations.CELESTIAL_PIERCING_DIVE || a == MurimAnimations.CELESTIAL_PLUM_AIR
                || a == MurimAnimations.CELESTIAL_THOUSAND_SWEEP || a == MurimAnimations.CELESTIAL_TEN_THOUSAND_SWEEP;
    }

    // ==================== casting ====================

    /**
     * Cast a spear skill, choosing the airborne or evolved variant. Returns false when the
     * technique is not one of this art's.
     */
    static boolean perform(ServerPlayer player, PlayerPatch<?> patch, MartialArts.Technique technique) {
        MartialData data = MartialService.data(player);
        // Airborne is read once here and picks the variant for the whole cast.
        boolean air = AzureCloudSword.airborne(player);
        boolean evolved = data.evolved(art(), technique.id());

        if (technique == MartialArts.PIERCING_DRAGON) {
            if (air) {
                // Mid-air Piercing Dragon hands off to a dive thrust.
                play(player, patch, MurimAnimations.CELESTIAL_PIERCING_DIVE, technique);
                // Fall damage is held off for 40 ticks, two seconds at 20 ticks per second, so the
                // dive does not hurt on landing.
                MartialCombat.noFallFor(player, 40);
            } else {
                play(player, patch, evolved ? MurimAnimations.CELESTIAL_PIERCING_DRAGON_LONG
                        : MurimAnimations.CELESTIAL_PIERCING_DRAGON, technique);
            }
            return true;
        }
        if (technique == MartialArts.PLUM_BLOSSOM_THRUSTS) {
            if (air) {
                // Air variant of the thrusts.
                play(player, patch, MurimAnimations.CELESTIAL_PLUM_AIR, technique);
                MartialCombat.noFallFor(player, 40);
            } else {
                play(player, patch, evolved ? MurimAnimations.CELESTIAL_PLUM_RAIN
                        : MurimAnimations.CELESTIAL_PLUM_BLOSSOM, technique);
            }
            return true;
        }
        if (technique == MartialArts.THOUSAND_SOLDIER_SWEEP) {
            if (air) {
                // The landing sweep: drop the player straight down with fall damage held off,
                // and send the ring out shortly after.
                play(player, patch, MurimAnimations.CELESTIAL_SWEEP_LANDING, technique);
                Vec3 fall = player.getDeltaMovement();
                // Keep a fifth of the horizontal speed and force a fast drop: 0.5 blocks per tick
                // sideways becomes 0.1, and vertical becomes -1.2.
                player.setDeltaMovement(fall.x * 0.2, -1.2, fall.z * 0.2);
                // Without this mark the new velocity is not sent to the player's client, and the
                // player would not drop.
                player.hurtMarked = true;
                MartialCombat.noFallFor(player, 40);
                // The lambda reads the position when it runs, so the ring goes out where the
                // player is 5 ticks later, not at the cast point.
                MartialCombat.later(player, 5, () -> LongFist.ring(player.serverLevel(), player.position(), 3.0));
            } else {
                play(player, patch, evolved ? MurimAnimations.CELESTIAL_TEN_THOUSAND_SWEEP
                        : MurimAnimations.CELESTIAL_THOUSAND_SWEEP, technique);
                // The ring goes out during the spin; the evolved sweep sends a second, wider one.
                MartialCombat.later(player, 8, () -> LongFist.ring(player.serverLevel(), player.position(), 3.5));
                // The evolved second ring, at 26 ticks, comes 18 ticks after the first and is
                // larger (4.0 against 3.5).
                if (evolved) MartialCombat.later(player, 26,
                        () -> LongFist.ring(player.serverLevel(), player.position(), 4.0));
            }
            return true;
        }
        // False tells the caller that this art does not own the technique.
        return false;
    }

    private static void play(ServerPlayer player, PlayerPatch<?> patch,
                             AnimationManager.AnimationAccessor<? extends StaticAnimation> animation,
                             MartialArts.Technique technique) {
        // The expectation is registered before the clip starts, so the clip's hits can be matched
        // to this technique.
        MartialCombat.expect(player, animation, technique.id(), false);
        patch.playAnimationSynchronized(animation, 0.0F);
        // A null player sends the sound to everyone nearby, the caster included.
        player.level().playSound(null, player.blockPosition(), SoundEvents.TRIDENT_RIPTIDE_1.value(),
                SoundSource.PLAYERS, 0.5F, 1.4F);
    }

    // ==================== the reach feel ====================

    /** True when {@code target}'s edge is at least {@link #REACH} blocks from {@code attacker} horizontally. */
    public static boolean atReach(LivingEntity attacker, LivingEntity target) {
        Vec3 a = attacker.position();
        Vec3 t = target.position();
        // Horizontal distance to the target's near edge; height is ignored. A centre 3.4 blocks
        // away with width 0.6 gives 3.4 - 0.3 = 3.1, which is at reach.
        double flat = Math.hypot(t.x - a.x, t.z - a.z) - target.getBbWidth() / 2.0F;
        return flat >= REACH;
    }

    /** True when the player's spear is out — the reach feel lives. */
    static boolean reaches(ServerPlayer player) {
        return stanceActive(player) && holdsSpear(player);
    }

    /**
     * The reach read of a landed spear strike: a foe hit at reach is pushed away and the hit
     * plays the far-strike sound. A parried or guarded hit does nothing.
     */
    static void onHit(ServerPlayer player, LivingEntity target,
                      AnimationManager.AnimationAccessor<? extends StaticAnimation> animation, boolean enemy) {
        // A parried or guarded hit is rejected before any stance check.
        if (MurimGuardSkill.parriedThisTick(target) || MurimGuardSkill.guardedThisTick(target)) return;
        if (!reaches(player)) return;
        if (atReach(player, target)) {
            // Push the foe back, scaled down by its knockback resistance, and count the hit
            // towards progress when it was on an enemy.
            Vec3 out = target.position().subtract(player.position()).multiply(1, 0, 1);
            // Guards against normalising a near-zero vector.
            if (out.lengthSqr() > 1.0E-4) {
                // Resistance 0.5 gives 0.5 * 0.5 = 0.25; full resistance still gets the 0.2 floor,
                // 0.5 * 0.2 = 0.1.
                out = out.normalize().scale(REACH_PUSH
                        * Math.max(0.2, 1.0 - target.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE)));
                target.push(out.x, 0.05, out.z);
                // Marks the velocity change so it is sent to clients.
                target.hurtMarked = true;
            }
            // Only enemy hits count towards progress; the push and the sound apply to any target.
            if (enemy) MartialProgress.count(player, "hold_the_distance.reach_hits", 1);
            ServerLevel level = player.serverLevel();
            level.playSound(null, target.getX(), target.getY(), target.getZ(),
                    SoundEvents.TRIDENT_HIT, SoundSource.PLAYERS, 0.6F, 1.3F);
        }
    }
}
