/*
 * Covers cultivation methods: learning one from a scroll, switching to it with a PractiseMethod
 * payload, and the discord window a switch opens. It also checks each method's factor for the
 * player's circumstance and the on-hit effects of Frost Lotus Heart and Blazing Sun Scripture. It
 * supplies two static helpers that other cultivation tests import. toServer round-trips a payload
 * through its registered codec and handler, and realm overwrites the player's cultivation at a
 * realm's EARLY stage. Method state is read through MethodService and written directly with
 * MethodService.set where a test needs a known start.
 */
package com.peldevex.cultivation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevex.Boot;
import com.peldevex.item.MurimItems;
import com.peldevex.network.CultivationPayloads;

import io.netty.buffer.Unpooled;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;

/** Cultivation methods: learning by scroll, switching by payload, factors and on-hit hooks. */
class CultivationMethodTest {

    /** Sends a client-to-server payload from this player through its registered handler. */
    @SuppressWarnings("unchecked")
    static <T extends CustomPacketPayload> void toServer(ServerPlayer player, T payload) {
        // Finds the registration by the payload's type id; the cast to this payload's type is
        // unchecked.
        PayloadRegistrar.Registration<T> reg =
                (PayloadRegistrar.Registration<T>) PayloadRegistrar.toServer(payload.type().id());
        // The fresh buffer is bound to the level's registry access, so codecs that read registries
        // can encode and decode.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.level().registryAccess());
        reg.codec().encode(buf, payload);
        // The handler gets the decoded copy, so the codec runs as it would on the wire, and the
        // lambda hands it this player as the sender.
        reg.handler().handle(reg.codec().decode(buf), () -> player);
    }

    static void realm(ServerPlayer player, CultivationRealm realm) {
        // Replaces the whole cultivation record, so any stage reached earlier is reset to EARLY.
        player.setData(CultivationAttachments.PLAYER_CULTIVATION, new CultivationData(realm, CultivationStage.EARLY));
    }

    // CULT-06 CULT-07
    @Test
    void scrollTeachesAMethodAndPractisingItStartsDiscord() {
        ServerPlayer player = Boot.player();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(MurimItems.AZURE_SKY_BREATHING_SCROLL.get(), 2));
        // not known yet: the switch is refused
        toServer(player, new CultivationPayloads.PractiseMethod("azure_sky_breathing"));
        assertEquals(CultivationMethod.ORDINARY_BREATH, MethodService.method(player));
        // Reading the first scroll teaches the method and uses up one of the two.
        player.getMainHandItem().use(player.level(), player, InteractionHand.MAIN_HAND);
        assertTrue(MethodService.data(player).knows(CultivationMethod.AZURE_SKY_BREATHING));
        assertEquals(1, player.getMainHandItem().getCount());
        // a second read teaches nothing and keeps the scroll
        player.getMainHandItem().use(player.level(), player, InteractionHand.MAIN_HAND);
        assertEquals(1, player.getMainHandItem().getCount());

        toServer(player, new CultivationPayloads.PractiseMethod("azure_sky_breathing"));
        assertEquals(CultivationMethod.AZURE_SKY_BREATHING, MethodService.method(player));
        long now = player.level().getGameTime();
        // The discord window opened by the switch covers now but has closed DISCORD_TICKS later.
        assertTrue(MethodService.data(player).discordAt(now));
        assertFalse(MethodService.data(player).discordAt(now + MethodService.DISCORD_TICKS));
        // on the low pad the method counts 1.0, halved in discord
        assertEquals(0.5, MethodService.factor(player), 1e-9);
        long until = MethodService.data(player).discordUntil();
        // A second switch to the same method must leave discordUntil where it was.
        toServer(player, new CultivationPayloads.PractiseMethod("azure_sky_breathing"));
        assertEquals(until, MethodService.data(player).discordUntil(), "practising the same method again keeps the window");
        // An unknown id is ignored and the current method stays.
        toServer(player, new CultivationPayloads.PractiseMethod("no_such_method"));
        assertEquals(CultivationMethod.AZURE_SKY_BREATHING, MethodService.method(player));
    }

    // CULT-08
    @Test
    void methodFactorsFollowTheirCircumstance() {
        ServerPlayer player = Boot.player();
        player.teleportTo(-20.5, 65, -40.5);
        assertEquals(1.0, CultivationMethod.AZURE_SKY_BREATHING.factor(player), 1e-9);
        player.teleportTo(-20.5, 120, -40.5);
        // At y 120 Azure Sky Breathing counts 1.4, against 1.0 at y 65.
        assertEquals(1.4, CultivationMethod.AZURE_SKY_BREATHING.factor(player), 1e-9);
        assertEquals(1.0, CultivationMethod.ORDINARY_BREATH.factor(player), 1e-9);
        assertEquals(1.0, CultivationMethod.FROST_LOTUS_HEART.factor(player), 1e-9, "a temperate plain is not cold");
        long time = player.level().getDayTime();
        try {
            // On the vanilla clock, day time 6000 is noon and 18000 is midnight, so Blazing Sun
            // counts 1.5 by day and 1.0 by night.
            player.serverLevel().setDayTime(6000);
            assertEquals(1.5, CultivationMethod.BLAZING_SUN_SCRIPTURE.factor(player), 1e-9);
            player.serverLevel().setDayTime(18000);
            assertEquals(1.0, CultivationMethod.BLAZING_SUN_SCRIPTURE.factor(player), 1e-9);
        } finally {
            // Puts the level's clock back even if an assertion fails.
            player.serverLevel().setDayTime(time);
        }
    }

    // CULT-09
    @Test
    void frostLotusSlowsTheStrikerAndBlazingSunMayIgnite() {
        ServerPlayer player = Boot.player();
        player.teleportTo(-24.5, 65, -40.5);
        Zombie zombie = EntityType.ZOMBIE.create(player.serverLevel());
        zombie.moveTo(-23.5, 65, -40.5);
        player.serverLevel().addFreshEntity(zombie);
        // Frost Lotus Heart is learned and set as practised with a time of 0.
        MethodService.set(player, MethodData.INITIAL.learn(CultivationMethod.FROST_LOTUS_HEART)
                .practise(CultivationMethod.FROST_LOTUS_HEART, 0));
        // level 0 (below Qi Condensation): no slow
        player.hurt(player.damageSources().mobAttack(zombie), 1);
        assertFalse(zombie.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        realm(player, CultivationRealm.QI_CONDENSATION);
        // Clearing the vanilla invulnerability timer lets this hit land although one just did.
        player.invulnerableTime = 0;
        player.hurt(player.damageSources().mobAttack(zombie), 1);
        assertTrue(zombie.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        // then a cool-down before the next slow
        zombie.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        player.invulnerableTime = 0;
        player.hurt(player.damageSources().mobAttack(zombie), 1);
        // The slow was removed by hand, and this hit inside the cool-down does not put it back.
        assertFalse(zombie.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));

        MethodService.set(player, MethodData.INITIAL.learn(CultivationMethod.BLAZING_SUN_SCRIPTURE)
                .practise(CultivationMethod.BLAZING_SUN_SCRIPTURE, 0));
        realm(player, CultivationRealm.FOUNDATION_ESTABLISHMENT);
        // Ignition comes only now and then, so up to 200 half-point hits are tried. The zombie is
        // healed and its invulnerability is cleared each time, so every hit lands and the zombie
        // survives.
        for (int i = 0; i < 200 && !zombie.isOnFire(); i++) {
            zombie.invulnerableTime = 0;
            zombie.setHealth(zombie.getMaxHealth());
            zombie.hurt(player.damageSources().mobAttack(player), 0.5f);
        }
        assertTrue(zombie.isOnFire(), "a Blazing Sun striker sets the foe burning now and then");
        zombie.discard();
    }
}
