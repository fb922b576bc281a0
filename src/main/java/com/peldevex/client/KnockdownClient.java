/*
 * Drives the client side of knockdown, carrying and executing. Epic Fight animator hooks turn
 * downed, crawling, carrying and carried states into custom living motions. A per-tick pass sets
 * each loaded player's pose, death animation and body rotation. Key presses and the HUD both use
 * pickDowned to find the downed player in front of the local player. Nothing is applied locally;
 * each action goes to the server as a KnockdownActionPayload holding an action and a target entity
 * id. The only state kept is LYING_DEATH, which is cleared on logout and trimmed as players leave
 * the client level.
 */
package com.peldevex.client;

import com.peldevex.combat.knockdown.KnockdownService;
import com.peldevex.integration.epicfight.MurimAnimations;
import com.peldevex.integration.epicfight.MurimAnimations.Motions;
import com.peldevex.network.KnockdownActionPayload;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.client.event.EpicFightClientEventHooks;
import yesman.epicfight.api.event.EpicFightEventHooks;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Holds only static handlers subscribed for the client distribution; the private constructor
 * prevents instances.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class KnockdownClient {
    private KnockdownClient() {}

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        registerHooks();
    }

    /**
     * Threshold for walkAnimation.speed() in motion(): at or below it a player counts as still, so
     * a downed player gets DOWNED instead of CRAWL and a carrier gets CARRY instead of CARRY_WALK.
     */
    private static final float MOVING = 0.02f; // walking animation speed above noise
    /**
     * Starting best angle in pickDowned, so a downed player is picked only if the direction to his
     * bounding-box centre is under 35 degrees from the look vector.
     */
    private static final double PICK_CONE = 35d; // degrees off the crosshair line

    static void registerHooks() {
        // Each player patch's animator gets the five knockdown motions bound to animations, so the
        // motions motion() returns have something to play; non-player patches are untouched.
        EpicFightEventHooks.Animation.INIT_ANIMATOR.registerEvent(e -> {
            if (e.getEntityPatch() instanceof PlayerPatch<?>) {
                Animator animator = e.getAnimator();
                animator.addLivingAnimation(MurimAnimations.Motions.DOWNED, MurimAnimations.DOWNED_IDLE);
                animator.addLivingAnimation(MurimAnimations.Motions.CRAWL, MurimAnimations.DOWNED_CRAWL);
                animator.addLivingAnimation(MurimAnimations.Motions.CARRY, MurimAnimations.CARRY_IDLE);
                animator.addLivingAnimation(MurimAnimations.Motions.CARRY_WALK, MurimAnimations.CARRY_WALK);
                animator.addLivingAnimation(MurimAnimations.Motions.CARRIED, MurimAnimations.CARRIED);
            }
        }, "peldevex:knockdown_animations", 0);

        // Overrides the base motion with motion()'s choice; when it returns null, the motion Epic
        // Fight already computed is kept.
        EpicFightClientEventHooks.Entity.MODIFY_PLAYER_LIVING_MOTION_BASE.registerEvent(e -> {
            Motions motion = motion((Player) e.getPlayerPatch().getOriginal());
            if (motion != null) {
                e.setMotion(motion);
            }
        }, "peldevex:knockdown_motion", 0);
        // Same override on the composite motion, so both layers follow the same knockdown choice.
        EpicFightClientEventHooks.Entity.MODIFY_PLAYER_LIVING_MOTION_COMPOSITE.registerEvent(e -> {
            Motions motion = motion((Player) e.getPlayerPatch().getOriginal());
            if (motion != null) {
                e.setMotion(motion);
            }
        }, "peldevex:knockdown_composite", 0);
    }

    @Nullable
    static Motions motion(Player player) {
        // Computed up front because both the downed branch and the carrying branch use it.
        boolean moving = player.walkAnimation.speed() > MOVING;

        // Downed states win over carrying, and inside them no-gravity is checked first, then
        // carried, then moving; a downed player who is carried and moving gets CARRIED, not CRAWL.
        if (KnockdownService.isDowned(player)) {
            if (player.isNoGravity()) {
                // A downed player without gravity keeps his current animation.
                return null;
            }
            if (KnockdownService.isCarried(player)) {
                return Motions.CARRIED;
            }
            return moving ? Motions.CRAWL : Motions.DOWNED;
        }
        if (KnockdownService.isCarrying(player)) {
            return moving ? Motions.CARRY_WALK : Motions.CARRY;
        }
        // Neither downed nor carrying, so the motion Epic Fight chose stays.
        return null;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Without a level there are no players to adjust and no target to pick, so key presses
        // stay queued until a level exists.
        if (mc.level == null) {
            return;
        }
        // Includes the local player, so every player's pose and death animation follow what
        // KnockdownService reports on this client.
        for (Player other : mc.level.players()) {
            dieWhereTheyLie(other);
            // Forced swimming pose lies a downed player flat.
            if (KnockdownService.isDowned(other) && !other.isNoGravity()) {
                // Reapplied each tick while downed with gravity; the else branch clears only a
                // SWIMMING forced pose, so other forced poses are left alone.
                other.setForcedPose(Pose.SWIMMING);
            } else if (other.getForcedPose() == Pose.SWIMMING) {
                other.setForcedPose(null);
            }
            // A carried player's body and head follow his carrier's body rotation.
            Player bearer = KnockdownService.carrier(other);
            if (bearer != null) {
                // Current and previous rotations get the same value so interpolation between ticks
                // doesn't swing the body; the head follows the carrier's body yaw, not his head
                // yaw.
                other.yBodyRot = other.yBodyRotO = bearer.yBodyRot;
                other.yHeadRot = other.yHeadRotO = bearer.yBodyRot;
            }
        }
        // Drains every queued press; a press made with a screen open, with no target, or at an
        // already carried target is consumed without sending anything.
        while (PeldevexKeyMappings.EXECUTE.consumeClick()) {
            Player target = pickDowned(mc);
            if (mc.screen == null && target != null && !KnockdownService.isCarried(target)) {
                PacketDistributor.sendToServer(new KnockdownActionPayload(
                        KnockdownActionPayload.Action.EXECUTE, target.getId()));
            }
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Entity ids mean nothing in the next session, so the set is emptied on logout.
        LYING_DEATH.clear();
    }

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        // A player that comes back into range gets a fresh animator, so his entry must not remain.
        if (event.getLevel().isClientSide()) {
            // With the id gone, dieWhereTheyLie sees a mismatch and rewrites the DEATH entry the
            // next time that player is ticked while downed.
            LYING_DEATH.remove(event.getEntity().getId());
        }
    }

    /**
     * Ids of players whose client animator currently maps DEATH to DOWNED_IDLE; compared with
     * isDowned so the animator is written only when the state changes.
     */
    private static final Set<Integer> LYING_DEATH = new HashSet<>();

    /**
     * Swaps the death animation to the downed idle while a player is downed, and
     * back to the regular death when he is not, writing the animator entry on each
     * change of downed state.
     */
    private static void dieWhereTheyLie(Player player) {
        boolean downed = KnockdownService.isDowned(player);
        // A player just downed has no entry: true versus false, so the entry is written and the id
        // added; on the next tick both are true and this returns at once.
        if (downed == LYING_DEATH.contains(player.getId())) {
            return;
        }
        PlayerPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, PlayerPatch.class);
        if (patch == null || patch.getClientAnimator() == null) {
            return; // try again next tick
        }
        patch.getClientAnimator().addLivingAnimation(LivingMotions.DEATH,
                downed ? MurimAnimations.DOWNED_IDLE : Animations.BIPED_DEATH);
        // Membership changes only after the animator was written, so an early return above leaves
        // the mismatch to retry.
        if (downed) {
            LYING_DEATH.add(player.getId());
        } else {
            LYING_DEATH.remove(player.getId());
        }
    }

    /** @return whether the key press was used to carry or release */
    public static boolean handleCarryKey(Minecraft mc) {
        LocalPlayer self = mc.player;
        if (self == null) {
            return false;
        }
        // Carrying takes priority: the press becomes a release with target id -1, since no target
        // is needed, and no pick is tried.
        if (KnockdownService.isCarrying(self)) {
            PacketDistributor.sendToServer(new KnockdownActionPayload(KnockdownActionPayload.Action.RELEASE, -1));
            return true;
        }
        // Same pick as execute; false means the press was used for neither carry nor release.
        Player target = pickDowned(mc);
        if (target != null && !KnockdownService.isCarried(target)) {
            PacketDistributor.sendToServer(new KnockdownActionPayload(
                    KnockdownActionPayload.Action.CARRY, target.getId()));
            return true;
        }
        return false;
    }

    @Nullable
    static Player pickDowned(Minecraft mc) {
        LocalPlayer self = mc.player;
        // The HUD prompt, carry and execute all go through here, so a hindered or riding local
        // player gets none of them.
        if (self == null || mc.level == null || KnockdownService.isHindered(self) || self.isPassenger()) {
            return null;
        }
        Vec3 eye = self.getEyePosition();
        Vec3 look = self.getViewVector(1f);
        Player best = null;
        double bestAngle = PICK_CONE;
        for (Player other : mc.level.players()) {
            // Only downed players within 3 blocks qualify; distanceTo measures between entity
            // positions, not from the eye.
            if (other == self || !KnockdownService.isDowned(other) || self.distanceTo(other) > 3d) {
                continue;
            }
            Vec3 to = other.getBoundingBox().getCenter().subtract(eye).normalize();
            // The dot product is clamped to [-1, 1] because rounding can push it just outside,
            // where acos gives NaN. A target dead ahead gives dot 1 and angle 0; one at a right
            // angle gives 90, outside the cone.
            double angle = Math.toDegrees(Math.acos(Math.max(-1d, Math.min(1d, to.dot(look)))));
            // Strict less-than keeps the first of equally placed candidates and rejects a target
            // at exactly 35 degrees.
            if (angle < bestAngle) {
                bestAngle = angle;
                best = other;
            }
        }
        return best;
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer self = mc.player;
        // Nothing is drawn while the GUI is hidden, a screen is open or FinishCinematic is active.
        if (self == null || mc.options.hideGui || mc.screen != null || FinishCinematic.active()) {
            return;
        }

        Component line = null;
        // Priority: own downed state (carried notice or countdown), then carrying (release hint),
        // then a pickable target (action hint).
        if (KnockdownService.isDowned(self)) {
            line = KnockdownService.isCarried(self)
                    ? Component.translatable("knockdown.peldevex.hud.carried")
                    : Component.translatable("knockdown.peldevex.hud.downed",
                    (KnockdownService.data(self).ticksLeft() + 19) / 20);
        } else if (KnockdownService.isCarrying(self)) {
            // The release hint shows the key bound to COMBAT_MODE.
            line = Component.translatable("knockdown.peldevex.hud.release",
                    PeldevexKeyMappings.COMBAT_MODE.getTranslatedKeyMessage());
        } else {
            Player target = pickDowned(mc);
            if (target != null && !KnockdownService.isCarried(target)) {
                line = Component.translatable("knockdown.peldevex.hud.actions",
                        PeldevexKeyMappings.COMBAT_MODE.getTranslatedKeyMessage(),
                        PeldevexKeyMappings.EXECUTE.getTranslatedKeyMessage());
            }
        }
        if (line == null) {
            return;
        }

        GuiGraphics gfx = event.getGuiGraphics();
        int width = mc.font.width(line);
        // Centred horizontally; the fill pads the text 4 pixels on each side, 3 above y and up to
        // 11 below it.
        int x = (gfx.guiWidth() - width) / 2;
        int y = gfx.guiHeight() - 92; // above the hotbar
        gfx.fill(x - 4, y - 3, x + width + 4, y + 11, 0x88000000);
        gfx.drawString(mc.font, line, x, y, 0xFFF3EBD4);
    }
}
