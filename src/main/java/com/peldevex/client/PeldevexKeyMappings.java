package com.peldevex.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

/**
 * Client-side keybinds of the mod, all in one category.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class PeldevexKeyMappings {
    /**
     * Translation key of the group that every mapping here belongs to in the controls screen.
     */
    public static final String CATEGORY = "key.categories.peldevex";

    /** Charge qi. Bound to C by default. */
    public static final KeyMapping MEDITATE = new KeyMapping("key.peldevex.charge_qi",
            InputConstants.Type.KEYSYM, InputConstants.KEY_C, CATEGORY);

    /** Toggle combat mode. Bound to V by default. */
    public static final KeyMapping COMBAT_MODE = new KeyMapping("key.peldevex.combat_mode",
            InputConstants.Type.KEYSYM, InputConstants.KEY_V, CATEGORY);

    /** Open the cultivator profile. Bound to K by default. */
    public static final KeyMapping OPEN_PROFILE = new KeyMapping("key.peldevex.open_profile",
            InputConstants.Type.KEYSYM, InputConstants.KEY_K, CATEGORY);

    /** Execute an exposed enemy. Bound to B by default. */
    public static final KeyMapping EXECUTE = new KeyMapping("key.peldevex.execute",
            InputConstants.Type.KEYSYM, InputConstants.KEY_B, CATEGORY);

    /** Qi sense. Bound to G by default. */
    public static final KeyMapping QI_SENSE = new KeyMapping("key.peldevex.qi_sense",
            InputConstants.Type.KEYSYM, InputConstants.KEY_G, CATEGORY);

    /** Aura pressure. Bound to H by default. */
    public static final KeyMapping AURA_PRESSURE = new KeyMapping("key.peldevex.aura_pressure",
            InputConstants.Type.KEYSYM, InputConstants.KEY_H, CATEGORY);

    /** Open the Murim map ({@link MurimMapScreen}). Bound to M by default. */
    public static final KeyMapping MURIM_MAP = new KeyMapping("key.peldevex.murim_map",
            InputConstants.Type.KEYSYM, InputConstants.KEY_M, CATEGORY);

    /** The tenth combat-mode slot. Bound to 0 by default. */
    public static final KeyMapping COMBAT_SLOT_10 = new KeyMapping("key.peldevex.combat_slot_10",
            InputConstants.Type.KEYSYM, InputConstants.KEY_0, CATEGORY);

    /**
     * Holder of constants only; no instances.
     */
    private PeldevexKeyMappings() {
    }

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // Every constant above must be registered here. One left out never appears in the controls
        // screen and its binding is not saved.
        event.register(MEDITATE);
        event.register(QI_SENSE);
        event.register(COMBAT_MODE);
        event.register(OPEN_PROFILE);
        event.register(EXECUTE);
        // Defaults to 0, alongside the 1–9 hotbar keys, as the tenth slot.
        event.register(COMBAT_SLOT_10);
        event.register(MURIM_MAP);
        event.register(AURA_PRESSURE);
    }
}
