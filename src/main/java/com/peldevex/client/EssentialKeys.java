package com.peldevex.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Unbinds Essential's key bindings that sit on a key used by a Peldevex binding or a
 * hotbar slot.
 *
 * <h3>Why it is stamped</h3>
 * The pass runs once per install: a marker file in the config directory records that it
 * ran. Delete the file and it runs again.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class EssentialKeys {

    // One pass per install. Deleting the file re-opens it.
    static final String MARK = "peldevex-essential-keys.done";

    private EssentialKeys() {
    }

    // ── Which bindings are Essential's ──────────────────────────────────────────────────

    /**
     * Does this binding belong to Essential? True when {@code essential} appears anywhere in
     * its name or its category.
     */
    static boolean essentials(String name, String category) {
        // Case-insensitive substring match using the root locale. Any binding whose name or
        // category contains "essential" counts.
        return name.toLowerCase(Locale.ROOT).contains("essential")
                || category.toLowerCase(Locale.ROOT).contains("essential");
    }

    // ── The pass ────────────────────────────────────────────────────────────────────────

    private static boolean checked;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Set before any file work, so the pass is attempted at most once per session, even if the
        // marker write fails.
        if (checked) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.options == null) return;

        // Act exactly once, as soon as a screen or a world is up.
        if (mc.screen == null && mc.level == null) return;

        checked = true;

        Path mark = FMLPaths.CONFIGDIR.get().resolve(MARK);
        // An existing marker means the pass already ran on this install.
        if (Files.exists(mark)) return;

        // Keys held by Peldevex's own category, plus the hotbar slots.
        Set<InputConstants.Key> ours = new HashSet<>();
        for (KeyMapping k : mc.options.keyMappings) {
            // Only bindings in this exact category count as ours.
            if (k.getCategory().equals("key.categories.peldevex")) ours.add(k.getKey());
        }
        for (KeyMapping k : mc.options.keyHotbarSlots) ours.add(k.getKey());

        boolean essential = false;
        int unbound = 0;

        for (KeyMapping binding : mc.options.keyMappings) {

            if (!essentials(binding.getName(), binding.getCategory())) continue;
            essential = true;

            // Only a binding on one of our keys needs freeing.
            if (binding.isUnbound() || !ours.contains(binding.getKey())) continue;

            LogUtils.getLogger().info("Peldevex: Essential's key '{}' was on {}, which Peldevex uses: unbound",
                    binding.getName(), binding.getKey().getName());

            binding.setKey(InputConstants.UNKNOWN);
            unbound++;
        }

        // Nothing of Essential's to find (not installed) → nothing to write.
        if (!essential) return;

        if (unbound > 0) {
            // The key lookup is rebuilt so the cleared keys stop triggering, and the change is
            // saved to the options file.
            KeyMapping.resetMapping();
            mc.options.save();
        }

        try {
            Files.writeString(mark,
                    "Essential's keys on Peldevex's were unbound once (" + unbound + "). "
                    + "Delete this file to do it again.\n");
        } catch (Exception e) {
            LogUtils.getLogger().warn("Peldevex: could not write {}", mark, e);
        }
    }
}
