/*
 * Boots the shared launcher, checks that one item, one block and one entity type of the mod are
 * registered, then that a single tick advances the server's tick count by one and that a command
 * returns 1.
 */
package com.peldevex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

/** CORE-01: the mod boots through the launcher, registers its content and ticks. */
class PeldevexBootTest {

    @Test
    void bootsRegistersItsContentAndTicks() {
        StandInLauncher launcher = Boot.launcher();
        assertNotNull(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("peldevex", "sect_token")));
        assertNotNull(BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("peldevex", "alchemy_furnace")));
        assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(ResourceLocation.fromNamespaceAndPath("peldevex", "mountain_bandit")));
        // The count is read just before ticking so the comparison holds however far earlier tests
        // ticked the shared server.
        int before = launcher.server.getTickCount();
        launcher.tick(1);
        assertEquals(before + 1, launcher.server.getTickCount());
        assertEquals(1, launcher.command("/kagune hunger"));
    }
}
