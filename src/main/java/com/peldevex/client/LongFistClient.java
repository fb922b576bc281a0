/*
 * Adds the fist guard motion to each player animator at client setup and, on the composite motion
 * hook, replaces the motion with FIST_GUARD. A player counts as guarding when the composite motion
 * is already BLOCK or the held skill is a GuardSkill, and the swap also needs one of four martial
 * art classes to report a bare-handed guard.
 */
package com.peldevex.client;

import com.peldevex.integration.epicfight.MurimAnimations;
import com.peldevex.martial.GoldenBell;
import com.peldevex.martial.LongFist;
import com.peldevex.martial.MajinFistArt;
import com.peldevex.martial.MountainShatteringFist;

import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.client.event.EpicFightClientEventHooks;
import yesman.epicfight.api.event.EpicFightEventHooks;
import yesman.epicfight.client.world.capabilites.entitypatch.player.AbstractClientPlayerPatch;
import yesman.epicfight.skill.guard.GuardSkill;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Swaps a guarding player's motion to the bare-hand fist guard when Long Fist,
 * Mountain Shattering Fist, Majin Fist Art or Golden Bell guards bare-handed.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class LongFistClient {
    private LongFistClient() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        EpicFightEventHooks.Animation.INIT_ANIMATOR.registerEvent(e -> {
            if (e.getEntityPatch() instanceof PlayerPatch<?>) {
                e.getAnimator().addLivingAnimation(MurimAnimations.Motions.FIST_GUARD, MurimAnimations.LONG_FIST_GUARD);
            }
        }, "peldevex:long_fist_animations", 0);

        // Registered at priority -10 while the knockdown composite hook uses 0; their relative
        // order follows Epic Fight's handling of priorities.
        EpicFightClientEventHooks.Entity.MODIFY_PLAYER_LIVING_MOTION_COMPOSITE.registerEvent(e -> {
            AbstractClientPlayerPatch<?> patch = e.getPlayerPatch();
            boolean guarding = e.getMotion() == LivingMotions.BLOCK
                    || (Object) patch.getHoldingSkill() instanceof GuardSkill;
            // The four checks short-circuit, so later arts are asked only when earlier ones return
            // false, and none are asked unless the player is guarding.
            if (guarding && (LongFist.guardsBareHanded((Player) patch.getOriginal())
                    || MountainShatteringFist.guardsBareHanded((Player) patch.getOriginal())
                    || MajinFistArt.guardsBareHanded((Player) patch.getOriginal())
                    || GoldenBell.guardsBareHanded((Player) patch.getOriginal()))) {
                e.setMotion(MurimAnimations.Motions.FIST_GUARD);
            }
        }, "peldevex:long_fist_guard", -10);
    }
}
