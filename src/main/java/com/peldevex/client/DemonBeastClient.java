package com.peldevex.client;

import com.peldevex.integration.epicfight.DemonArtAnimations;
import com.peldevex.integration.epicfight.MurimAnimations;
import com.peldevex.martial.KaguneState;

import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

import org.jetbrains.annotations.Nullable;

import yesman.epicfight.api.client.event.EpicFightClientEventHooks;
import yesman.epicfight.api.event.EpicFightEventHooks;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Swaps players onto the pursuit animations while they hold Demon Beast.
 *
 * <p>The three pursuit clips are registered as living motions on every player
 * animator, and the base and composite living-motion queries then pick one of
 * them while the player is in beast form, leaving the library's own choice
 * alone otherwise.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class DemonBeastClient {

    /** At or below this walk-animation speed the pursuit idle clip plays. */
    private static final float MOVING = 0.02f;

    private DemonBeastClient() {}

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Register the pursuit clips as living motions on each player animator.
        EpicFightEventHooks.Animation.INIT_ANIMATOR.registerEvent(e -> {
            // Only player animators get the pursuit clips; other patches keep their own set.
            if (!(e.getEntityPatch() instanceof PlayerPatch<?>)) return;
            e.getAnimator().addLivingAnimation(MurimAnimations.Motions.DEMON_BEAST, DemonArtAnimations.BEAST_IDLE);
            e.getAnimator().addLivingAnimation(MurimAnimations.Motions.DEMON_BEAST_WALK, DemonArtAnimations.BEAST_WALK);
            e.getAnimator().addLivingAnimation(MurimAnimations.Motions.DEMON_BEAST_RUN, DemonArtAnimations.BEAST_RUN);
        }, "peldevex:demon_beast_animations", 0);

        // Base layer motion.
        EpicFightClientEventHooks.Entity.MODIFY_PLAYER_LIVING_MOTION_BASE.registerEvent(e -> {
            // Assumes the patch wraps a Player. Leaving the motion unset when it is null keeps the
            // library's choice.
            MurimAnimations.Motions motion = motion((Player) e.getPlayerPatch().getOriginal());
            if (motion != null) e.setMotion(motion);
        }, "peldevex:demon_beast_motion", 0);

        // Composite layer motion.
        EpicFightClientEventHooks.Entity.MODIFY_PLAYER_LIVING_MOTION_COMPOSITE.registerEvent(e -> {
            // Mirrors the base layer so the composite (upper-body) motion never disagrees with it.
            MurimAnimations.Motions motion = motion((Player) e.getPlayerPatch().getOriginal());
            if (motion != null) e.setMotion(motion);
        }, "peldevex:demon_beast_composite", 0);
    }

    /**
     * The pursuit motion for this player, or null to leave the library's own
     * classic idle/walk/run alone.
     */
    @Nullable
    public static MurimAnimations.Motions motion(Player player) {
        if (!inBeastForm(player)) return null;
        // A walk speed at or below 0.02 counts as standing still. Otherwise sprinting picks the
        // run clip and anything else picks walk.
        if (player.walkAnimation.speed() <= MOVING) return MurimAnimations.Motions.DEMON_BEAST;
        return player.isSprinting() ? MurimAnimations.Motions.DEMON_BEAST_RUN : MurimAnimations.Motions.DEMON_BEAST_WALK;
    }

    /** True while the player is in the Demon Beast state. */
    public static boolean inBeastForm(Player player) {
        return KaguneState.beast(player);
    }
}
