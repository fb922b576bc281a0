package com.peldevex.client;

import com.peldevex.integration.epicfight.MurimAnimations;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;

import yesman.epicfight.api.client.event.EpicFightClientEventHooks;
import yesman.epicfight.api.client.event.types.entity.ModifyPlayerLivingMotionEvent;
import yesman.epicfight.api.event.EpicFightEventHooks;
import yesman.epicfight.api.event.types.animation.InitAnimatorEvent;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Client side of the staff's rampart spin: keeps track of which entities are
 * spinning, stops the local player jumping while spinning, and plays the
 * rampart motion (see {@link MurimAnimations}) for spinning players.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class StaffClient {

    /** Ids of the entities currently spinning. */
    public static final Set<Integer> SPINNING = ConcurrentHashMap.newKeySet();

    private StaffClient() {}

    /** Marks an entity as spinning or no longer spinning. */
    public static void spin(int entityId, boolean on) {
        if (on) {
            // A concurrent set, so it can be changed on one thread while render and input code
            // read it on another.
            SPINNING.add(entityId);
        } else {
            SPINNING.remove(entityId);
        }
    }

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        // Only the jump input is cleared; walking and strafing keep working while the entity
        // spins.
        if (SPINNING.contains(event.getEntity().getId())) {
            // No jumping while spinning.
            event.getInput().jumping = false;
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Entity ids are only valid within one connection, so stale ids could otherwise match
        // unrelated entities on the next server.
        SPINNING.clear();
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Every player's animator gets the rampart loop; while a player spins, both the base and
        // the composite motion layer switch to it.
        EpicFightEventHooks.Animation.INIT_ANIMATOR.registerEvent((InitAnimatorEvent e) -> {
            // Only player animators get the loop, which is why the motion overrides below only
            // look at players.
            if (e.getEntityPatch() instanceof PlayerPatch) {
                e.getAnimator().addLivingAnimation(MurimAnimations.Motions.STAFF_RAMPART, MurimAnimations.STAFF_RAMPART_LOOP);
            }
        }, "peldevex:staff_animations", 0);

        EpicFightClientEventHooks.Entity.MODIFY_PLAYER_LIVING_MOTION_BASE.registerEvent((ModifyPlayerLivingMotionEvent.BaseLayer e) -> {
            // Looked up by the id of the patch's underlying entity, the same id that spin records.
            if (SPINNING.contains(e.getPlayerPatch().getOriginal().getId())) {
                e.setMotion(MurimAnimations.Motions.STAFF_RAMPART);
            }
        }, "peldevex:staff_rampart_motion", 0);

        EpicFightClientEventHooks.Entity.MODIFY_PLAYER_LIVING_MOTION_COMPOSITE.registerEvent((ModifyPlayerLivingMotionEvent.CompositeLayer e) -> {
            // Also set on the composite layer; otherwise that layer keeps its own motion over the
            // rampart spin.
            if (SPINNING.contains(e.getPlayerPatch().getOriginal().getId())) {
                e.setMotion(MurimAnimations.Motions.STAFF_RAMPART);
            }
        }, "peldevex:staff_rampart_composite", 0);
    }
}
