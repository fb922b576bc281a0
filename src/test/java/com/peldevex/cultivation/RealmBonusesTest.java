/*
 * Tests the body bonuses a realm gives on respawn and the damage shield a higher realm gives
 * against a weaker attacker. Realms are written straight into the PLAYER_CULTIVATION attachment,
 * and they take effect through a posted PlayerRespawnEvent or a hurt call. Results are read from
 * attributes, or from LANDED, which a lowest-priority damage listener fills with the final amount.
 */
package com.peldevex.cultivation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevex.Boot;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;

/** Realm bonuses on the body and the realm shield. */
class RealmBonusesTest {

    /** The amount each of our players was last hit for, after every other listener. */
    private static final Map<UUID, Float> LANDED = new HashMap<>();
    /**
     * Stops listen from adding the listener twice when more tests call it.
     */
    private static boolean listening;

    /**
     * Registers the listener at most once; synchronized so two callers cannot both pass the flag
     * check.
     */
    private static synchronized void listen() {
        if (listening) return;
        listening = true;
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, (LivingIncomingDamageEvent e) ->
                LANDED.put(e.getEntity().getUUID(), e.getAmount()));
    }

    // CULT-15
    @Test
    void respawnAppliesTheRealmsBodyBonusesAndTheFistFollowsTheHand() {
        ServerPlayer player = Boot.player();
        // Baselines taken before any realm data is set; the asserts below compare against them.
        double speed = player.getAttributeValue(Attributes.MOVEMENT_SPEED);
        double damage = player.getAttributeValue(Attributes.ATTACK_DAMAGE);
        player.setData(CultivationAttachments.PLAYER_CULTIVATION,
                new CultivationData(CultivationRealm.QI_LIQUIDATION, CultivationStage.EARLY));
        // Posting the respawn event directly applies the realm's bonuses without a real death and
        // respawn.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
        CultivationRules.Bonuses b = CultivationRules.bonuses(CultivationRealm.QI_LIQUIDATION);
        assertEquals(20 + b.health(), player.getMaxHealth(), 1e-6);
        assertEquals(b.armor(), player.getAttributeValue(Attributes.ARMOR), 1e-6);
        assertEquals(b.toughness(), player.getAttributeValue(Attributes.ARMOR_TOUGHNESS), 1e-6);
        assertTrue(player.getAttributeValue(Attributes.MOVEMENT_SPEED) > speed);
        assertTrue(player.getAttributeValue(Attributes.SAFE_FALL_DISTANCE) > 3);
        double fisted = player.getAttributeValue(Attributes.ATTACK_DAMAGE);
        // The fist bonus adds to the base before the multiplier is applied. For example, base 1,
        // fist 2 and damage 0.5 give (1 + 2) * 1.5 = 4.5.
        assertEquals((damage + b.fist()) * (1 + b.damage()), fisted, 1e-6);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        // Six ticks give the hand change time to take effect before attack damage is read again.
        Boot.tick(6);
        // the iron sword's +5 in place of the fist bonus
        assertEquals((damage + 5) * (1 + b.damage()), player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6,
                "no fist bonus with a blade in hand");
        // back to the first realm: the bonuses go, health is capped to the lower maximum
        player.setData(CultivationAttachments.PLAYER_CULTIVATION, CultivationData.initial());
        // Resetting to CultivationData.initial() and respawning again must remove the bonuses.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
        assertEquals(20, player.getMaxHealth(), 1e-6);
        // Health may have been above 20 under the higher maximum, so it is checked to have come
        // down.
        assertTrue(player.getHealth() <= 20);
        assertEquals(0, player.getAttributeValue(Attributes.ARMOR), 1e-6);
    }

    // CULT-16
    @Test
    void aStrongerDefenderShrugsOffPartOfAWeakerHit() {
        // Adds the damage listener so LANDED holds the player's final hit amount.
        listen();
        ServerPlayer player = Boot.player();
        player.teleportTo(-30.5, 65, 30.5);
        Zombie zombie = EntityType.ZOMBIE.create(player.serverLevel());
        zombie.moveTo(-29.5, 65, 30.5);
        player.serverLevel().addFreshEntity(zombie);
        player.setData(CultivationAttachments.PLAYER_CULTIVATION,
                new CultivationData(CultivationRealm.QI_GUIDING, CultivationStage.EARLY));
        // A 10-point zombie hit on a Qi Guiding Early defender must land reduced by four stages of
        // shield. For example, a per-stage value of 0.05 would land 10 * 0.8 = 8.
        player.hurt(player.damageSources().mobAttack(zombie), 10);
        assertEquals(10 * (1 - 4 * CultivationRules.SHIELD_PER_STAGE), LANDED.get(player.getUUID()), 1e-4);
        // damage that bypasses invulnerability passes whole
        player.invulnerableTime = 0;
        // genericKill bypasses invulnerability, and the shield leaves it whole, so all 3 points
        // land.
        player.hurt(player.damageSources().genericKill(), 3);
        assertEquals(3f, LANDED.get(player.getUUID()), 1e-4);
        // the lead is capped
        CultivationData top = new CultivationData(CultivationRealm.SOUL_TRANSFORMATION, CultivationStage.PEAK);
        // The widest lead is capped at SHIELD_MAX, and with the roles swapped the shield is 0, so
        // a weaker defender gets no negative shield.
        assertEquals(CultivationRules.SHIELD_MAX, CultivationRules.shield(top, CultivationData.initial()), 1e-9);
        assertEquals(0, CultivationRules.shield(CultivationData.initial(), top), 1e-9);
        zombie.discard();
    }
}
