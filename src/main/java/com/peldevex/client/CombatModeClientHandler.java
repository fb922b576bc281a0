/*
 * Each client post-tick drains the queued presses of three mod keys. The combat-mode key may send
 * a toggle to the server, and the profile and map keys open their screens, but only while no
 * screen is open.
 */
package com.peldevex.client;

import com.peldevex.network.CombatModeTogglePayload;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import yesman.epicfight.client.input.EpicFightKeyMappings;

@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class CombatModeClientHandler {
    private CombatModeClientHandler() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        while (PeldevexKeyMappings.COMBAT_MODE.consumeClick()) {
            Minecraft minecraft = Minecraft.getInstance();
            // With a screen open the screen == null test fails, so handleCarryKey is only called
            // with no screen and must return false for a toggle. The toggle is also skipped when
            // the combat key shares its binding with Epic Fight's switch-mode key.
            if ((minecraft.screen != null || !KnockdownClient.handleCarryKey(minecraft))
                    && minecraft.player != null && minecraft.screen == null
                    && !PeldevexKeyMappings.COMBAT_MODE.getKey().equals(EpicFightKeyMappings.SWITCH_MODE.getKey())) {
                PacketDistributor.sendToServer(CombatModeTogglePayload.INSTANCE);
            }
        }
        // The profile and map keys open their screens from the world.
        while (PeldevexKeyMappings.OPEN_PROFILE.consumeClick()) {
            if (Minecraft.getInstance().screen == null) ProfileScreen.open();
        }
        while (PeldevexKeyMappings.MURIM_MAP.consumeClick()) {
            if (Minecraft.getInstance().screen == null) MurimMapScreen.open();
        }
    }
}
