/*
 * Checks that player lifecycle events posted on the NeoForge bus end or restore cultivation state.
 * One player is seated in meditation, has qi sense on and is mounted on sword flight. A logout
 * must then end all three and take flight permission away, and a login must give back the realm's
 * health bonus. Two further sittings are ended, one by a change of dimension and one by a death
 * clone. Payloads go through CultivationMethodTest.toServer, so each reaches its server handler as
 * a client would send it.
 */
package com.peldevex.cultivation;

import static com.peldevex.cultivation.CultivationMethodTest.realm;
import static com.peldevex.cultivation.CultivationMethodTest.toServer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevex.Boot;
import com.peldevex.network.CultivationPayloads;
import com.peldevex.qi.QiService;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;

/** The lifecycle hooks that start and stop the cultivation services. */
class CultivationLifecycleTest {

    // CULT-24
    @Test
    void logoutDimensionChangeAndCloneEndTheSittingSenseAndFlight() {
        ServerPlayer player = Boot.player();
        player.teleportTo(-30.5, 65, -10.5);
        // Sets the realm at its EARLY stage and fills a 20,000 reserve before any ability is
        // started.
        realm(player, CultivationRealm.CORE_FORMATION);
        QiService.setQiMax(player, 20_000);
        QiService.refillQi(player);
        Boot.tick(2);
        toServer(player, new CultivationPayloads.Meditate(CultivationPayloads.Meditate.START));
        toServer(player, new CultivationPayloads.Sense(true));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        toServer(player, new CultivationPayloads.SwordFlight(CultivationPayloads.SwordFlight.CHARGE));
        // Thirty-one ticks pass between CHARGE and MOUNT, so the mount follows a charge of that
        // length.
        Boot.tick(31);
        toServer(player, new CultivationPayloads.SwordFlight(CultivationPayloads.SwordFlight.MOUNT));
        assertTrue(MeditationService.isMeditating(player) && QiSense.isActive(player) && SwordFlight.flying(player));
        // NeoForge posts events synchronously, so the logout hook has run before the next
        // assertion.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        assertFalse(MeditationService.isMeditating(player));
        assertFalse(QiSense.isActive(player));
        assertFalse(SwordFlight.flying(player));
        assertFalse(player.getAbilities().mayfly);

        // the login hook puts the realm's body back
        player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).removeModifier(RealmBonuses.HEALTH);
        // The health modifier was removed just above, so only the login hook can bring max health
        // back to 20 plus the realm's health bonus.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        assertEquals(20 + CultivationRules.bonuses(CultivationService.getCultivation(player)).health(), player.getMaxHealth(), 1e-6);

        // a change of dimension ends the sitting
        player = Boot.player();
        player.teleportTo(-34.5, 65, -10.5);
        Boot.tick(2);
        toServer(player, new CultivationPayloads.Meditate(CultivationPayloads.Meditate.START));
        assertTrue(MeditationService.isMeditating(player));
        ServerLevel halls = player.server.getLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("peldevex", "raven_halls")));
        // Teleporting into the peldevex:raven_halls level is the dimension change. The player is
        // sent back to the overworld afterwards.
        player.teleportTo(halls, 0.5, 200, 0.5, 0, 0);
        assertFalse(MeditationService.isMeditating(player));
        player.teleportTo(player.server.getLevel(Level.OVERWORLD), -34.5, 65, -10.5, 0, 0);

        // the clone left by a death starts standing
        player = Boot.player();
        player.teleportTo(-38.5, 65, -10.5);
        Boot.tick(2);
        toServer(player, new CultivationPayloads.Meditate(CultivationPayloads.Meditate.START));
        assertTrue(MeditationService.isMeditating(player));
        // The same player is passed as both the new and the old one, and true marks the clone as
        // following a death.
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(player, player, true));
        assertFalse(MeditationService.isMeditating(player));
    }
}
