/*
 * Tests for the mod's mobs and NPCs, run against a live server. Each test spawns its entities in
 * the overworld and drives them with server ticks, direct hurt calls, interactions and network
 * payloads. It then asserts on health, targets, menus, dialogue pages, attributes and the entities
 * spawned or removed. The helpers spawn and position an entity, send a payload through its
 * registered codec and handler, read a line's translation key, and tick until a mob plays an
 * animation. The tests share one world and its players, so most use their own coordinates, discard
 * what they spawned, and restore changed game rules, blocks or player positions in finally blocks.
 */
package com.peldevex.mob;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevex.Boot;
import com.peldevex.dialogue.DialogueService;
import com.peldevex.item.MurimItems;
import com.peldevex.network.DialoguePayloads;
import com.peldevex.network.ScrollShopPayloads;

import io.netty.buffer.Unpooled;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;
import yesman.epicfight.registry.entries.EpicFightAttributes;

/** Mobs and NPCs: spawned in the overworld and driven by ticks, hits, clicks and payloads. */
class MurimMobsTest {

    /**
     * Creates the entity, places it at the given point with yaw and pitch zero and adds it to the
     * level, so it ticks with the server from then on. Yaw zero faces +z, which several tests rely
     * on when they put a foe or the player in front of a mob.
     */
    static <T extends Entity> T spawn(EntityType<T> type, ServerLevel level, double x, double y, double z) {
        T entity = type.create(level);
        entity.moveTo(x, y, z, 0.0F, 0.0F);
        // Without addFreshEntity the entity would exist but never tick, and it could not be found
        // by the tests' entity searches.
        level.addFreshEntity(entity);
        return entity;
    }

    /** A client-to-server payload through its registered codec and handler, sent by {@code player}. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void send(ServerPlayer player, CustomPacketPayload payload) {
        // Looks up the server-bound registration by the payload's id; the assertion turns a
        // missing registration into a clear failure instead of a null dereference further down.
        PayloadRegistrar.Registration registration = PayloadRegistrar.toServer(payload.type().id());
        assertNotNull(registration, "no server handler for " + payload.type().id());
        // The buffer carries the player's registry access because registry-aware stream codecs may
        // need it to write item or registry references.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.level().registryAccess());
        StreamCodec codec = registration.codec();
        // Encoding and then decoding means the handler gets the decoded copy, not the original
        // object. A codec that drops or garbles a field therefore fails the test, much as it would
        // over the network.
        codec.encode(buf, payload);
        // The decoded copy is then handed to the registered handler with a context that supplies
        // this player as the sender.
        CustomPacketPayload copy = (CustomPacketPayload) codec.decode(buf);
        ((IPayloadHandler) registration.handler()).handle(copy, () -> player);
    }

    // MOB-01, MOB-22, EF-13
    @Test
    void everyLivingTypeSpawnsWithItsAttributes() {
        // This test only creates entities and never adds them to the level, so nothing here ticks
        // or needs discarding.
        ServerLevel level = Boot.launcher().server.overworld();
        int living = 0;
        // Walks every registered entity type and keeps only those under the mod's namespace, so
        // vanilla and other mods' types are never created here.
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            if (!"peldevex".equals(BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace())) continue;
            Entity entity = type.create(level);
            assertNotNull(entity, "cannot create " + type);
            // Only living entities carry attributes and health, so non-living types such as the
            // mist, pincer or projectiles just have to be creatable.
            if (entity instanceof LivingEntity mob) {
                living++;
                assertTrue(DefaultAttributes.hasSupplier(type), "no attributes for " + type);
                // A type whose default attributes are missing or give zero max health would be
                // created with no health; this catches that.
                assertTrue(mob.getHealth() > 0, type + " spawns dead");
            }
        }
        // A floor of twenty living types guards against registrations silently going missing while
        // allowing new ones to be added.
        assertTrue(living >= 20, "living types: " + living);
        LivingEntity crab = MurimEntities.ARMORED_CRAB.get().create(level);
        // The armored crab only has to have the Epic Fight impact attribute; the crab man must
        // also carry an exact base value of 1.5.
        assertNotNull(crab.getAttribute(EpicFightAttributes.IMPACT));
        assertEquals(1.5, MurimEntities.CRAB_MAN.get().create(level).getAttributeValue(EpicFightAttributes.IMPACT), 1e-9);
        assertNotNull(MurimEntities.AZURE_SENSEI.get().create(level).getAttribute(EpicFightAttributes.OFFHAND_IMPACT));
    }

    // MOB-02, CORE-04
    @Test
    void sageStaysHomeShrugsOffHarmAndTalks() {
        ServerPlayer player = Boot.player();
        ServerLevel level = player.serverLevel();
        // The player stands two blocks north of where the sage appears, close enough to talk.
        player.moveTo(-30.5, 65, 20.5, 0, 0);
        GoldenDragonSageEntity sage = spawn(MurimEntities.GOLDEN_DRAGON_SAGE.get(), level, -30.5, 65, 22.5);
        // The sage is finalized as a summoned mob before it is hurt or moved, as a natural spawn
        // would be.
        sage.finalizeSpawn(level, level.getCurrentDifficultyAt(sage.blockPosition()),
                net.minecraft.world.entity.MobSpawnType.MOB_SUMMONED, null);
        // A 50-point player attack must be refused outright: hurt returns false and the health
        // stays at the maximum.
        assertFalse(sage.hurt(level.damageSources().playerAttack(player), 50));
        assertEquals(sage.getMaxHealth(), sage.getHealth());
        // The sage is pushed three blocks east; after 21 ticks it must be back at the x where it
        // was spawned.
        sage.setPos(-27.5, 65, 22.5);
        Boot.tick(21);
        assertEquals(-30.5, sage.getX(), 1e-6);

        // The first interaction shows the first-meeting page with six options; a second
        // interaction right after shows one of the greeting pages, so the meeting is remembered.
        player.interactOn(sage, InteractionHand.MAIN_HAND);
        DialoguePayloads.Page first = DialogueService.last(player);
        assertEquals("dialogue.peldevex.golden_dragon_sage.first", key(first.line()));
        assertEquals(6, first.options().size());
        player.interactOn(sage, InteractionHand.MAIN_HAND);
        assertTrue(key(DialogueService.last(player).line()).startsWith("dialogue.peldevex.golden_dragon_sage.greet."));

        // The choice goes through the real payload path via send, so it is decoded and checked the
        // way a client click would be.
        send(player, new DialoguePayloads.Choose(sage.getId(), "who"));
        assertEquals("dialogue.peldevex.golden_dragon_sage.who", key(DialogueService.last(player).line()));
        // an option not on the page, and a stale one, are dropped
        send(player, new DialoguePayloads.Choose(sage.getId(), "place"));
        // The page is unchanged, so DialogueService.last still returns the who page.
        assertEquals("dialogue.peldevex.golden_dragon_sage.who", key(DialogueService.last(player).line()));
        send(player, new DialoguePayloads.Choose(sage.getId(), "back"));
        assertEquals("dialogue.peldevex.golden_dragon_sage.menu", key(DialogueService.last(player).line()));
        // too far away: the click is spent and nothing answers
        player.moveTo(-30.5, 65, 40.5, 0, 0);
        send(player, new DialoguePayloads.Choose(sage.getId(), "place"));
        assertEquals("dialogue.peldevex.golden_dragon_sage.menu", key(DialogueService.last(player).line()));
        sage.discard();
    }

    /**
     * Assumes every dialogue line is built as a translatable component; a literal line would throw
     * a ClassCastException here and fail the test.
     */
    private static String key(net.minecraft.network.chat.Component line) {
        return ((net.minecraft.network.chat.contents.TranslatableContents) line.getContents()).getKey();
    }

    // MOB-03
    @Test
    void sageShopSellsForGoldOnlyAfterTheWaresAreOpened() {
        ServerPlayer player = Boot.player();
        ServerLevel level = player.serverLevel();
        player.moveTo(-30.5, 65, -20.5, 0, 0);
        GoldenDragonSageEntity sage = spawn(MurimEntities.GOLDEN_DRAGON_SAGE.get(), level, -30.5, 65, -18.5);
        // Five gold yuanbao are the whole purse, so each price can be traced by counting them.
        player.getInventory().add(new ItemStack(MurimItems.GOLD_YUANBAO.get(), 5));

        // Buying before the wares page was opened through dialogue is refused, even with gold in
        // hand.
        assertEquals(GoldenDragonShop.Result.REFUSED, GoldenDragonShop.buy(player, sage.getId(), 0));
        player.interactOn(sage, InteractionHand.MAIN_HAND);
        send(player, new DialoguePayloads.Choose(sage.getId(), "wares"));
        // Seventeen wares means valid indices run from 0 to 16.
        assertEquals(17, GoldenDragonShop.wares().size());

        // Ware 0 costs 3, so the purse goes from 5 to 2 and one long fist guide is added.
        send(player, new ScrollShopPayloads.Buy(sage.getId(), 0)); // a guide for 3
        assertEquals(2, player.getInventory().countItem(MurimItems.GOLD_YUANBAO.get()));
        assertEquals(1, player.getInventory().countItem(MurimItems.LONG_FIST_GUIDE.get()));
        // With 2 gold left, ware 1 is unaffordable and answers POOR rather than REFUSED.
        assertEquals(GoldenDragonShop.Result.POOR, GoldenDragonShop.buy(player, sage.getId(), 1));
        assertEquals(GoldenDragonShop.Result.REFUSED, GoldenDragonShop.buy(player, sage.getId(), 11)); // unwritten
        // Index 17 is one past the last ware and is refused instead of throwing.
        assertEquals(GoldenDragonShop.Result.REFUSED, GoldenDragonShop.buy(player, sage.getId(), 17));
        player.getInventory().add(new ItemStack(MurimItems.GOLD_YUANBAO.get(), 10));
        // Now 13 blocks from the sage (-5.5 against -18.5), the buyer is refused even with 12
        // gold, and the count check after it shows nothing was taken.
        player.moveTo(-30.5, 65, -5.5, 0, 0);
        assertEquals(GoldenDragonShop.Result.REFUSED, GoldenDragonShop.buy(player, sage.getId(), 1));
        assertEquals(12, player.getInventory().countItem(MurimItems.GOLD_YUANBAO.get()));
        sage.discard();
    }

    // MOB-05
    @Test
    void crowMasterTakesNoOrdinaryHarmAndStepsBehind() {
        ServerPlayer player = Boot.player();
        ServerLevel level = player.serverLevel();
        // The crow stands two blocks ahead along +z, so being behind the player later means a
        // lower z.
        player.moveTo(30.5, 65, 30.5, 0, 0); // facing +z
        CrowMasterEntity crow = spawn(MurimEntities.CROW_MASTER.get(), level, 30.5, 65, 32.5);
        // A plain right-click opens a merchant menu, which the hit below has to close.
        player.interactOn(crow, InteractionHand.MAIN_HAND);
        assertTrue(player.containerMenu instanceof net.minecraft.world.inventory.MerchantMenu);
        float health = crow.getHealth();
        // A player attack is refused (false) but still sends the crow sulking, which closes the
        // open trade and blocks a new one.
        assertFalse(crow.hurt(level.damageSources().playerAttack(player), 10));
        assertFalse(player.containerMenu instanceof net.minecraft.world.inventory.MerchantMenu, "trade left open");
        player.interactOn(crow, InteractionHand.MAIN_HAND);
        assertFalse(player.containerMenu instanceof net.minecraft.world.inventory.MerchantMenu, "trades while sulking");
        assertEquals(health, crow.getHealth());
        assertTrue(crow.sulking());
        // A crow that steps behind a player facing +z must end up at a smaller z than the player.
        assertTrue(crow.getZ() < player.getZ(), "not behind: " + crow.position());
        // Generic damage, with no attacker, is refused as well, so the protection is not limited
        // to player attacks.
        assertFalse(crow.hurt(level.damageSources().generic(), 10));
        assertEquals(health, crow.getHealth());
        crow.discard();
    }

    // MOB-06
    @Test
    void monkRilesAndRingsTheBellAtHalfHealth() {
        ServerPlayer player = Boot.player();
        ServerLevel level = player.serverLevel();
        // Spawned before the player moves in, so it starts calm.
        GoldenBellMonkEntity monk = spawn(MurimEntities.GOLDEN_BELL_MONK.get(), level, 36.5, 65, -30.5);
        assertFalse(monk.angry());
        player.moveTo(36.5, 65, -32.5, 0, 0);
        player.interactOn(monk, InteractionHand.MAIN_HAND);
        assertTrue(player.containerMenu instanceof net.minecraft.world.inventory.MerchantMenu);
        // Among the offers, at least one must cost exactly 40 silver taels as its first payment.
        assertTrue(((net.minecraft.world.inventory.MerchantMenu) player.containerMenu).getOffers().stream()
                .anyMatch(o -> o.getItemCostA().itemStack().is(MurimItems.SILVER_TAEL.get()) && o.getItemCostA().count() == 40));
        // Even one point of damage from the player riles the monk, closes the trade and refuses
        // new ones.
        monk.hurt(level.damageSources().mobAttack(player), 1);
        assertTrue(monk.angry());
        assertFalse(player.containerMenu instanceof net.minecraft.world.inventory.MerchantMenu, "trade left open");
        player.interactOn(monk, InteractionHand.MAIN_HAND);
        assertFalse(player.containerMenu instanceof net.minecraft.world.inventory.MerchantMenu, "trades while riled");
        assertFalse(monk.golden());
        // Resetting invulnerableTime lets this hurt land; otherwise the invulnerability frames
        // left by the last hit would swallow it.
        monk.invulnerableTime = 0;
        // Health is set two above half, so the 3-point hit that follows is meant to take it below
        // half and ring the bell.
        monk.setHealth(monk.getMaxHealth() / 2 + 2);
        monk.hurt(level.damageSources().generic(), 3);
        assertTrue(monk.golden());
        float before = monk.getHealth();
        monk.invulnerableTime = 0;
        // Armor is zeroed so the next hit's result depends only on the bell's reduction.
        monk.getAttribute(Attributes.ARMOR).setBaseValue(0);
        monk.hurt(level.damageSources().generic(), 10);
        // A 10-point hit must cost exactly 6, so the golden bell lets 60 percent through; for
        // example health 49 becomes 43.
        assertEquals(before - 6, monk.getHealth(), 1e-4);
        monk.discard();
    }

    // MOB-14
    @Test
    void crabPincerLeavesAtTick92() {
        ServerLevel level = Boot.launcher().server.overworld();
        CrabKingEntity king = spawn(MurimEntities.CRAB_KING.get(), level, 40.5, 65, 40.5);
        // The pincer is called with the king as owner and two points two blocks apart along x.
        CrabPincerEntity pincer = CrabPincerEntity.call(level, king, new net.minecraft.world.phys.Vec3(42.5, 65, 40.5),
                new net.minecraft.world.phys.Vec3(44.5, 65, 40.5));
        // Discarding the king first shows the pincer's lifetime does not depend on its caller
        // staying alive.
        king.discard();
        // Still present after 91 ticks and gone after 93, which brackets the 92-tick lifetime from
        // both sides.
        Boot.tick(91);
        assertFalse(pincer.isRemoved());
        Boot.tick(2);
        assertTrue(pincer.isRemoved());
    }

    // MOB-15
    @Test
    void crabMistThinsOutAndLeavesAfter240Ticks() {
        ServerLevel level = Boot.launcher().server.overworld();
        CrabMistEntity mist = spawn(MurimEntities.CRAB_MIST.get(), level, -40.5, 65, 40.5);
        // The sampling below is read at a height of 66, one block above the mist's base.
        mist.setSize(11, 6);
        Boot.tick(100);
        // Density is sampled at the centre (full, 1.0) and 12 blocks off along z (none, 0.0) after
        // 100 ticks.
        assertEquals(1.0F, mist.densityAt(new net.minecraft.world.phys.Vec3(-40.5, 66, 40.5), 0), 1e-6);
        assertEquals(0.0F, mist.densityAt(new net.minecraft.world.phys.Vec3(-40.5, 66, 52.5), 0), 1e-6);
        // 100 plus 141 makes 241 ticks, one past the 240-tick lifetime, so the mist must be
        // removed.
        Boot.tick(141);
        assertTrue(mist.isRemoved());
    }

    // MOB-23
    @Test
    void needleFanHitsForFortyPercentOfTheThrowersAttack() {
        ServerLevel level = Boot.launcher().server.overworld();
        MountainBanditEntity thrower = spawn(MurimEntities.MOUNTAIN_BANDIT.get(), level, -40.5, 65, -40.5);
        // AI is turned off on the thrower and on both zombies so none of them moves or turns
        // between the throw and the checks.
        thrower.setNoAi(true);
        net.minecraft.world.entity.Mob target = spawn(EntityType.ZOMBIE, level, -40.5, 65, -34.5);
        target.setNoAi(true);
        // The far zombie stands 20 blocks ahead of the thrower and the target 6 blocks ahead, both
        // along +z.
        net.minecraft.world.entity.Mob far = spawn(EntityType.ZOMBIE, level, -40.5, 65, -20.5);
        far.setNoAi(true);
        thrower.moveTo(-40.5, 65, -40.5, 0, 0);
        double attack = thrower.getAttributeValue(Attributes.ATTACK_DAMAGE);
        float health = target.getHealth();
        // The fan is thrown facing +z at the near target; its health must drop by 40 percent of
        // the thrower's attack, so an attack of 5 costs 2.
        FlyingNeedleEntity.throwFan(thrower, 1, 0, 0);
        Boot.tick(10);
        assertEquals(health - attack * 0.4, target.getHealth(), 1e-3);
        // With the near target gone, the second fan has only the zombie at 20 blocks in its line,
        // and that zombie must stay unhurt.
        target.discard();
        FlyingNeedleEntity.throwFan(thrower, 1, 0, 0);
        Boot.tick(20);
        assertEquals(far.getMaxHealth(), far.getHealth(), 1e-6, "hit beyond 16 blocks");
        thrower.discard();
        far.discard();
    }

    // MOB-26, MOB-27
    @Test
    void guardianTakesCrystalFormAndRefillsOnDirectHits() {
        ServerPlayer player = Boot.player();
        ServerLevel level = player.serverLevel();
        player.moveTo(-20.5, 65, -30.5, 0, 0);
        ScarletGuardianEntity guardian = spawn(MurimEntities.SCARLET_GUARDIAN.get(), level, -20.5, 65, -22.5);
        // Allied both with another guardian and with a blood sect ninja, so guardians do not fight
        // either.
        assertTrue(guardian.isAlliedTo(MurimEntities.SCARLET_GUARDIAN.get().create(level)));
        assertTrue(guardian.isAlliedTo(com.peldevex.bloodsect.BloodSect.BLOOD_NINJA.get().create(level)));
        // Zeroed armor leaves the crystal form's share as the only reduction on the hit below.
        guardian.getAttribute(Attributes.ARMOR).setBaseValue(0);
        guardian.setTarget(player);
        // At 55 percent health with a target set, the guardian has to enter crystal form and grow
        // six crystals within 80 ticks.
        guardian.setHealth(guardian.getMaxHealth() * 0.55F);
        // The loop stops as soon as six crystals stand, so the later counts start from exactly
        // six.
        for (int i = 0; i < 80 && guardian.crystals() < 6; i++) Boot.tick(1);
        assertTrue(guardian.crystalForm());
        assertEquals(6, guardian.crystals());
        float before = guardian.getHealth();
        guardian.invulnerableTime = 0;
        // A 10-point hit costs 7, so the form lets 70 percent through.
        guardian.hurt(level.damageSources().generic(), 10);
        assertEquals(before - 7, guardian.getHealth(), 1e-3, "the form takes 70%");

        player.invulnerableTime = 0;
        // A direct melee hit by the guardian on the player adds a crystal, taking the count from 6
        // to 7.
        player.hurt(level.damageSources().mobAttack(guardian), 2);
        assertEquals(7, guardian.crystals());
        // a crystal it launched is not the guardian striking
        player.invulnerableTime = 0;
        // The direct entity of this source is the player and only the cause is the guardian, so
        // the crystal count must not move.
        player.hurt(level.damageSources().mobProjectile(player, guardian), 2);
        assertEquals(7, guardian.crystals());
        guardian.discard();
    }

    // MOB-26: a hit in the iceberg's windup, before anything rises, leaves the iceberg to cast
    @Test
    void guardianHitBeforeItsIcebergRisesCastsItLater() {
        ServerPlayer player = Boot.player();
        ServerLevel level = player.serverLevel();
        player.moveTo(600.5, 65, 592.5, 0, 0);
        ScarletGuardianEntity guardian = spawn(MurimEntities.SCARLET_GUARDIAN.get(), level, 600.5, 65, 600.5);
        net.minecraft.nbt.CompoundTag used = new net.minecraft.nbt.CompoundTag();
        // The used-form flag is set through readAdditionalSaveData, the same path a reload takes,
        // before the health drops to 30 percent.
        used.putBoolean("GuardianFormUsed", true);
        guardian.readAdditionalSaveData(used);
        guardian.setTarget(player);
        guardian.setHealth(guardian.getMaxHealth() * 0.3F);
        // tryArt returns true when the iceberg starts; its windup then runs for three ticks before
        // the stun lands.
        assertTrue(guardian.tryArt(ScarletGuardianEntity.Art.ICEBERG));
        Boot.tick(3);
        // A short Epic Fight stun during the windup has to cancel the art, so one tick later the
        // current art is NONE.
        guardian.patch().applyStun(yesman.epicfight.world.damagesource.StunType.SHORT, 0.5F);
        Boot.tick(1);
        assertEquals(ScarletGuardianEntity.Art.NONE, guardian.currentArt());
        // Ticks up to 200 times until the guardian starts the iceberg again; running out of ticks
        // fails the check below.
        for (int i = 0; i < 200 && guardian.currentArt() != ScarletGuardianEntity.Art.ICEBERG; i++) Boot.tick(1);
        assertEquals(ScarletGuardianEntity.Art.ICEBERG, guardian.currentArt(), "the iceberg is never cast again");
        guardian.discard();
    }

    // MOB-29
    @Test
    void sonsBlowsAreCappedPerHitAndPerWindow() {
        ServerPlayer player = Boot.player();
        ServerLevel level = player.serverLevel();
        player.moveTo(-44.5, 65, 0.5, 0, 0);
        // The son is only created and positioned, never added to the level; it serves as the
        // attacker in the damage sources.
        com.peldevex.mob.SonOfTheDemonEntity son = MurimEntities.SON_OF_THE_DEMON.get().create(level);
        son.moveTo(-44.5, 65, 6.5, 0, 0);
        // For a player with 20 max health, the first 15-point blow is capped at 35 percent,
        // leaving 13.
        float max = player.getMaxHealth();
        player.hurt(level.damageSources().mobAttack(son), 15);
        assertEquals(max - max * 0.35F, player.getHealth(), 1e-3);
        player.invulnerableTime = 0;
        // The second blow is capped at a 60 percent total for the window, so a 20-health player
        // falls to 8.
        player.hurt(level.damageSources().mobAttack(son), 15);
        assertEquals(max - max * 0.60F, player.getHealth(), 1e-3);
        player.invulnerableTime = 0;
        // Each hit after the first resets invulnerableTime, so only the son's own caps, not
        // vanilla invulnerability frames, stop the damage.
        float left = player.getHealth();
        // A third blow in the same window deals nothing because the 60 percent is spent.
        player.hurt(level.damageSources().mobAttack(son), 15);
        assertEquals(left, player.getHealth(), 1e-3, "the window is spent");
        // After 60 ticks a new window has opened, and even a 1-point blow lowers health.
        Boot.tick(60);
        player.invulnerableTime = 0;
        player.hurt(level.damageSources().mobAttack(son), 1);
        assertTrue(player.getHealth() < left + 1e-3, "a new window lets a blow land");
    }

    // MOB-08
    @Test
    void senseiShowsHisBarHealsOutOfAFightAndSpeedsUpAtHalf() {
        ServerPlayer player = Boot.player();
        ServerLevel level = player.serverLevel();
        player.moveTo(0.5, 65, 30.5, 0, 0);
        AzureSenseiEntity sensei = spawn(MurimEntities.AZURE_SENSEI.get(), level, 0.5, 65, 36.5);
        // Home is set to the spawn block, which the return walk at the end measures against.
        sensei.setHome(sensei.blockPosition());
        Boot.tick(1);
        // One tick is enough for the boss bar to reach the player six blocks away.
        assertTrue(sensei.showsBossBarTo(player));
        // Exactly half health enters the second phase, which sets movement speed to 0.45.
        sensei.setHealth(sensei.getMaxHealth() * 0.5F);
        Boot.tick(1);
        assertTrue(sensei.secondPhase());
        double fast = sensei.getAttributeValue(Attributes.MOVEMENT_SPEED);
        assertEquals(0.45, fast, 1e-9);
        float low = sensei.getHealth();
        Boot.tick(40);
        // Over 40 ticks out of a fight he must regain at least 4 health, which is two heals of
        // 2.0, with a 1e-3 tolerance.
        assertTrue(sensei.getHealth() >= low + 2 * 2.0F - 1e-3, "no recovery out of a fight");
        // Back at full health the second phase ends and the boss bar reads a full 1.0.
        sensei.setHealth(sensei.getMaxHealth());
        Boot.tick(1);
        assertFalse(sensei.secondPhase());
        assertEquals(1.0F, sensei.bossBarProgress(), 1e-6);
        // carried off, he walks back within his home radius
        sensei.moveTo(12.5, 65, 36.5, 0, 0);
        for (int i = 0; i < 300 && sensei.position().distanceTo(new net.minecraft.world.phys.Vec3(0.5, 65, 36.5)) > 6.5; i++) Boot.tick(1);
        assertTrue(sensei.position().distanceTo(new net.minecraft.world.phys.Vec3(0.5, 65, 36.5)) <= 6.5);
        sensei.discard();
    }

    // MOB-13
    @Test
    void crabKingShowsHisBarAndCallsTwoCrabsBelowHalf() {
        ServerPlayer player = Boot.player();
        ServerLevel level = player.serverLevel();
        player.moveTo(24.5, 65, 14.5, 0, 0);
        CrabKingEntity king = spawn(MurimEntities.CRAB_KING.get(), level, 24.5, 65, 22.5);
        Boot.tick(1);
        assertTrue(king.showsBossBarTo(player));
        assertFalse(king.isEnraged());
        king.setTarget(player);
        // At 49 percent, just below half, the king enrages within one tick and calls two armored
        // crabs.
        king.setHealth(king.getMaxHealth() * 0.49F);
        Boot.tick(1);
        assertTrue(king.isEnraged());
        java.util.List<ArmoredCrabEntity> crabs = level.getEntitiesOfClass(ArmoredCrabEntity.class,
                king.getBoundingBox().inflate(4));
        // Crabs are counted within four blocks of the king's box; each must already be targeting
        // the king's target, the player.
        assertEquals(2, crabs.size());
        for (ArmoredCrabEntity crab : crabs) assertEquals(player, crab.getTarget());
        // once only
        king.setHealth(king.getMaxHealth() * 0.3F);
        Boot.tick(1);
        assertEquals(2, level.getEntitiesOfClass(ArmoredCrabEntity.class, king.getBoundingBox().inflate(4)).size());
        crabs.forEach(Entity::discard);
        king.discard();
    }

    // MOB-11
    @Test
    void allianceHuntsBanditsAndBanditsPickTheirPrey() {
        ServerLevel level = Boot.launcher().server.overworld();
        AllianceSoldierEntity guard = spawn(MurimEntities.ALLIANCE_SPEAR_GUARD.get(), level, 44.5, 65, 10.5);
        MountainBanditEntity bandit = spawn(MurimEntities.MOUNTAIN_BANDIT.get(), level, 44.5, 65, 16.5);
        // The bandit cannot move or fight back, so the guard only has to notice it and lock on
        // within 60 ticks.
        bandit.setNoAi(true);
        for (int i = 0; i < 60 && guard.getTarget() != bandit; i++) Boot.tick(1);
        assertEquals(bandit, guard.getTarget());
        // prey decides which mobs bandits go after: alliance soldiers and tigers yes, the bandit
        // chief and the sensei no; mayFight excludes the sage altogether.
        assertTrue(BanditRelations.prey(guard));
        assertTrue(BanditRelations.prey(MurimEntities.TIGER.get().create(level)));
        assertFalse(BanditRelations.prey(MurimEntities.BANDIT_CHIEF.get().create(level)));
        assertFalse(BanditRelations.prey(MurimEntities.AZURE_SENSEI.get().create(level)));
        assertFalse(BanditRelations.mayFight(MurimEntities.GOLDEN_DRAGON_SAGE.get().create(level)));
        guard.discard();
        bandit.discard();
    }

    // MOB-19
    @Test
    void banditRollsAnOutfitAndKeepsIt() {
        ServerLevel level = Boot.launcher().server.overworld();
        MountainBanditEntity bandit = spawn(MurimEntities.MOUNTAIN_BANDIT.get(), level, 4.5, 65, -6.5);
        bandit.setNoAi(true);
        // A natural spawn rolls the outfit and arms the bandit.
        bandit.finalizeSpawn(level, level.getCurrentDifficultyAt(bandit.blockPosition()),
                net.minecraft.world.entity.MobSpawnType.NATURAL, null);
        // The roll gives variants 0 to 2 only; variant 3 can be set but is never rolled.
        assertTrue(bandit.getVariant() < 3, "a dune raider is only given");
        assertTrue(bandit.getMainHandItem().is(MurimItems.BANDIT_DAO.get()));
        // Variant 3 is set by hand and must survive a save and reload, then a sync to the client
        // copy.
        bandit.setVariant(3);
        MountainBanditEntity loaded = MurimEntities.MOUNTAIN_BANDIT.get().create(level);
        loaded.load(bandit.saveWithoutId(new net.minecraft.nbt.CompoundTag()));
        assertEquals(3, loaded.getVariant());
        Boot.tick(1);
        // After one server tick the client level's copy of the same entity id must show variant 3.
        Entity copy = net.minecraft.client.Minecraft.getInstance().level.getEntity(bandit.getId());
        assertEquals(3, ((MountainBanditEntity) copy).getVariant(), "outfit not synced");
        bandit.discard();
    }

    // MOB-19: a bandit summoned at the player's side, facing past him, turns to him and lands its cut
    @Test
    void banditSummonedBesideThePlayerTurnsAndHits() {
        net.neoforged.fml.loading.StandInLauncher launcher = Boot.launcher();
        ServerPlayer host = launcher.player;
        // The host's position is saved so the finally block can put it back for later tests.
        double hx = host.getX(), hy = host.getY(), hz = host.getZ();
        // A stone floor is laid around the spot the host is sent to, so both stand on solid ground
        // there.
        Boot.stoneFloor(1195, 1205, 595, 605);
        host.teleportTo(1200.5, 65, 600.5);
        // The command reports one entity summoned; ~2 puts the bandit two blocks east of the host.
        assertEquals(1, launcher.command("/summon peldevex:mountain_bandit ~2 ~ ~"));
        MountainBanditEntity bandit = host.serverLevel().getEntitiesOfClass(MountainBanditEntity.class,
                host.getBoundingBox().inflate(3)).getFirst();
        try {
            // A body yaw of 0 faces +z, past the player, who is on the bandit's -x side.
            assertEquals(0, bandit.yBodyRot, 1e-4, "summoned facing +z, past the player");
            // Up to 60 ticks are allowed for the bandit's cut to land, shown by the host's last
            // attacker.
            for (int i = 0; i < 60 && host.getLastHurtByMob() != bandit; i++) Boot.tick(1);
            assertSame(bandit, host.getLastHurtByMob(), "the bandit's cut never landed");
            // a cut landed mid-step leaves the body on the step's way, near the player's
            assertEquals(90, net.minecraft.util.Mth.wrapDegrees(bandit.yBodyRot), 30, "not turned to the player (-x)");
        } finally {
            bandit.discard();
            // Health and position are restored even when an assertion fails, so later tests start
            // from a whole host.
            host.setHealth(host.getMaxHealth());
            host.teleportTo(hx, hy, hz);
        }
    }

    // MOB-21
    @Test
    void tigerPouncesAtItsTarget() {
        ServerPlayer player = Boot.player();
        ServerLevel level = player.serverLevel();
        player.moveTo(-24.5, 65, 24.5, 0, 0);
        // The tiger stands six blocks along +z from the player, so a leap at the player moves it
        // toward -z.
        TigerEntity tiger = spawn(MurimEntities.TIGER.get(), level, -24.5, 65, 30.5);
        tiger.setTarget(player);
        yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch<?> patch = yesman.epicfight.world.capabilities
                .EpicFightCapabilities.getEntityPatch(tiger, yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch.class);
        assertNotNull(patch);
        // The pounce clip is started directly on the Epic Fight patch rather than waiting for the
        // AI to choose it.
        patch.playAnimationSynchronized(com.peldevex.integration.epicfight.TigerEpicFight.POUNCE_ATTACK, 0);
        boolean leapt = false;
        for (int i = 0; i < 20 && !leapt; i++) {
            Boot.tick(1);
            // A z velocity below -0.5 counts as the leap toward the player; the loop stops at the
            // first tick that shows it.
            leapt = tiger.getDeltaMovement().z < -0.5;
        }
        assertTrue(leapt, "no pounce toward the target");
        // slain, it leaves its pelt and a claw
        tiger.hurt(level.damageSources().playerAttack(player), 1000);
        java.util.List<net.minecraft.world.entity.item.ItemEntity> drops = level.getEntitiesOfClass(
                net.minecraft.world.entity.item.ItemEntity.class, tiger.getBoundingBox().inflate(1));
        // Comparing sets ignores order and counts but fails on any other item or a missing one, so
        // the drops must be exactly pelt and claw.
        assertEquals(java.util.Set.of(MurimItems.TIGER_PELT.get(), MurimItems.TIGER_CLAW.get()),
                java.util.Set.copyOf(drops.stream().map(d -> d.getItem().getItem()).toList()));
        drops.forEach(Entity::discard);
        tiger.discard();
    }

    // MOB-04, MA-STAFF-04
    @Test
    void merchantOpensHisTradesAndClosesThemWhenStruck() {
        ServerPlayer player = Boot.player();
        ServerLevel level = player.serverLevel();
        player.moveTo(-36.5, 65, -6.5, 0, 0);
        AllianceMerchantEntity merchant = spawn(MurimEntities.ALLIANCE_MERCHANT.get(), level, -36.5, 65, -4.5);
        player.interactOn(merchant, InteractionHand.MAIN_HAND);
        assertTrue(player.containerMenu instanceof net.minecraft.world.inventory.MerchantMenu);
        // The open menu must belong to this player, and the merchant must record the player as his
        // trading partner.
        assertSame(player, merchant.getTradingPlayer());
        net.minecraft.world.item.trading.MerchantOffers offers =
                ((net.minecraft.world.inventory.MerchantMenu) player.containerMenu).getOffers();
        // The sect token costs silver taels first and gold as the second cost, both in the counts
        // the merchant class defines.
        assertTrue(offers.stream().anyMatch(o -> o.getResult().is(MurimItems.SECT_TOKEN.get())
                && o.getItemCostA().itemStack().is(MurimItems.SILVER_TAEL.get())
                && o.getItemCostA().count() == AllianceMerchantEntity.SECT_TOKEN_TAELS
                && o.getItemCostB().orElseThrow().count() == AllianceMerchantEntity.SECT_TOKEN_YUANBAO));
        // Another offer takes a bandit dao and pays out silver taels.
        assertTrue(offers.stream().anyMatch(o -> o.getItemCostA().itemStack().is(MurimItems.BANDIT_DAO.get())
                && o.getResult().is(MurimItems.SILVER_TAEL.get())));
        // Each pendant from the item registry must appear as a result in some offer.
        MurimItems.pendants().forEach(pendant -> assertTrue(offers.stream().anyMatch(o -> o.getResult().is(pendant.get()))));

        // MA-STAFF-04: picking the staff scroll's offer lays the taels down; taking the result makes the trade
        net.minecraft.world.inventory.MerchantMenu menu = (net.minecraft.world.inventory.MerchantMenu) player.containerMenu;
        net.minecraft.world.item.Item scroll = com.peldevex.martial.TravellerStaffItems.SCROLL.get();
        // Finds the index of the first offer whose result is the staff scroll, so the selection
        // below targets it.
        int pick = offers.indexOf(offers.stream().filter(o -> o.getResult().is(scroll)).findFirst().orElseThrow());
        player.getInventory().add(new ItemStack(MurimItems.SILVER_TAEL.get(), 50));
        // Setting the selection hint and calling tryMoveItems is what a client click on the offer
        // does: matching taels move from the inventory into the payment slots.
        menu.setSelectionHint(pick);
        menu.tryMoveItems(pick);
        // Slot 2 is the merchant menu's result slot, so the scroll showing there means the payment
        // was accepted.
        assertTrue(menu.getSlot(2).getItem().is(scroll));
        // A quick move of the result performs the trade, adds the scroll to the inventory and
        // counts one use on the offer.
        menu.clicked(2, 0, net.minecraft.world.inventory.ClickType.QUICK_MOVE, player);
        assertEquals(1, player.getInventory().countItem(scroll));
        assertEquals(1, offers.get(pick).getUses());
        // The result slot stays empty afterwards, so this offer allows only the one use.
        assertTrue(menu.getSlot(2).getItem().isEmpty(), "sold out");

        // A hit closes the menu, clears the trading player, and sends the taels left in the
        // payment slots back to the inventory.
        merchant.hurt(level.damageSources().mobAttack(player), 1);
        assertFalse(player.containerMenu instanceof net.minecraft.world.inventory.MerchantMenu);
        assertEquals(null, merchant.getTradingPlayer());
        // With 50 added and 10 left, the trade took 40.
        assertEquals(10, player.getInventory().countItem(MurimItems.SILVER_TAEL.get()), "the change comes back");
        player.interactOn(merchant, InteractionHand.MAIN_HAND);
        // The attacker is refused a new trade.
        assertFalse(player.containerMenu instanceof net.minecraft.world.inventory.MerchantMenu, "trades with his attacker");
        merchant.discard();
    }

    // MOB-25
    @Test
    void ravenMasterAppearsOnAPerchAheadOfAnAdvancedCultivator() {
        ServerPlayer player = Boot.player();
        ServerLevel level = player.serverLevel();
        // Yaw -45 faces +x and +z together.
        player.moveTo(-46.5, 65, -46.5, -45, 0); // facing +x +z
        // a ridge across the view, about fifty blocks out
        java.util.List<net.minecraft.core.BlockPos> ridge = new java.util.ArrayList<>();
        for (int x = -33; x <= 11; x++) {
            // Each block satisfies x + z = -22, a diagonal wall across the view. Where the player
            // stands, x + z = -93, so the wall is 71 / √2 ≈ 50 blocks out and its top at y 68
            // gives standing height 69.
            for (int y = 65; y <= 68; y++) ridge.add(new net.minecraft.core.BlockPos(x, y, -22 - x));
        }
        ridge.forEach(p -> level.setBlock(p, net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 3));
        var spawning = level.getGameRules().getRule(net.minecraft.world.level.GameRules.RULE_DOMOBSPAWNING);
        // Mob spawning is switched on only for this test and off again in the finally block,
        // together with removing the ridge.
        spawning.set(true, level.getServer());
        try {
            assertFalse(RavenMasterSightings.eligible(player), "a beginner draws no eye");
            // Two great breakthroughs take the player from ineligible to eligible for a sighting.
            com.peldevex.cultivation.CultivationService.greatBreakthrough(player);
            com.peldevex.cultivation.CultivationService.greatBreakthrough(player);
            assertTrue(RavenMasterSightings.eligible(player));
            // Setting the next sighting time to 0 makes one due at once, so the 100 ticks that
            // follow need not wait out a cooldown.
            player.getPersistentData().putLong(RavenMasterSightings.NEXT, 0L);
            Boot.tick(100);
            java.util.List<RavenMasterEntity> masters = level.getEntitiesOfClass(RavenMasterEntity.class,
                    player.getBoundingBox().inflate(90));
            // Exactly one master within 90 blocks.
            assertEquals(1, masters.size());
            RavenMasterEntity master = masters.get(0);
            double out = Math.hypot(master.getX() - player.getX(), master.getZ() - player.getZ());
            // Its horizontal distance must fall in 38 to 82, which the 50-block ridge satisfies.
            assertTrue(out >= 38 && out <= 82, "distance " + out);
            // A y of at least 69 means it stands on top of the ridge, not on the ground in front.
            assertTrue(master.getY() >= 69, "not on the ridge: " + master.position());
            // After the sighting, the next one is scheduled more than 8000 ticks past the current
            // game time.
            assertTrue(player.getPersistentData().getLong(RavenMasterSightings.NEXT) > level.getGameTime() + 8000);
            master.discard();
        } finally {
            spawning.set(false, level.getServer());
            ridge.forEach(p -> level.setBlock(p, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3));
        }
    }

    // MOB-16
    @Test
    void waterBallLaunchedFromAClawSoaksSlowsAndPushes() {
        ServerLevel level = Boot.launcher().server.overworld();
        CrabManEntity thrower = spawn(MurimEntities.CRAB_MAN.get(), level, 36.5, 65, 44.5);
        thrower.setNoAi(true);
        net.minecraft.world.entity.Mob target = spawn(EntityType.ZOMBIE, level, 36.5, 65, 38.5);
        target.setNoAi(true);
        // Yaw 180 faces -z, toward the zombie six blocks away, so the ball's flight runs along -z.
        thrower.setYRot(180);
        thrower.setYHeadRot(180);
        thrower.yBodyRot = 180;
        // The ball is created in its charging state and added to the level by hand, so it can be
        // checked before launch.
        WaterBallEntity ball = WaterBallEntity.charging(thrower, 1.0F, 0);
        level.addFreshEntity(ball);
        Boot.tick(2);
        assertEquals(WaterBallEntity.CHARGING, ball.state());
        // launch sends the charged ball at the target; up to 30 ticks are allowed for it to
        // strike.
        ball.launch(target, 1.0F, 0, 1);
        for (int i = 0; i < 30 && target.getHealth() == target.getMaxHealth(); i++) Boot.tick(1);
        // The hit deals exactly 4, adds slowness, pushes the target along -z and takes the ball
        // out of its flying state.
        assertEquals(target.getMaxHealth() - 4.0F, target.getHealth(), 1e-3);
        assertTrue(target.hasEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN));
        assertTrue(target.getDeltaMovement().z < 0, "not pushed along the flight");
        assertTrue(ball.state() != WaterBallEntity.FLYING);
        thrower.discard();
        target.discard();
    }

    // MOB-30
    @Test
    void hurledCruelSunBurstsWhereItLands() {
        ServerLevel level = Boot.launcher().server.overworld();
        net.minecraft.world.level.GameRules.BooleanValue destruction =
                level.getGameRules().getRule(com.peldevex.combat.ShatteredGround.RULE);
        // The ShatteredGround rule is turned off so the burst leaves the blocks alone, and the
        // finally block turns it back on.
        destruction.set(false, level.getServer());
        try {
            // The son is only created and moved, never added to the level, and serves as the
            // holder of the sun.
            SonOfTheDemonEntity son = MurimEntities.SON_OF_THE_DEMON.get().create(level);
            son.moveTo(-4.5, 65, 44.5, 0, 0);
            // The victim is 8 blocks ahead of the son along -z and the outside zombie 16; the sun
            // is dropped on the victim, 8 blocks from the outside one.
            net.minecraft.world.entity.Mob victim = spawn(EntityType.ZOMBIE, level, -4.5, 65, 36.5);
            victim.setNoAi(true);
            net.minecraft.world.entity.Mob outside = spawn(EntityType.ZOMBIE, level, -4.5, 65, 28.5);
            outside.setNoAi(true);
            com.peldevex.mob.majin.CruelSunEntity sun = MurimEntities.CRUEL_SUN.get().create(level);
            sun.moveTo(-4.5, 70, 44.5, 0, 0);
            level.addFreshEntity(sun);
            // Held for 10 ticks, the sun must reach a size of 3.0 before it is hurled.
            sun.hold(son, 4, 1, 3.0F, 10);
            Boot.tick(10);
            assertEquals(3.0F, sun.size(), 1e-4);
            // After the hurl it must land and burst within 9 ticks, then be removed, having hurt
            // and set fire to the victim and left the outside zombie at full health.
            sun.hurl(victim.position(), 3, 8, 4.0, 0.5F);
            assertTrue(sun.thrown());
            Boot.tick(9);
            assertTrue(sun.isRemoved());
            assertTrue(victim.getHealth() < victim.getMaxHealth(), "no burst at the landing");
            assertTrue(victim.getRemainingFireTicks() > 0);
            assertEquals(outside.getMaxHealth(), outside.getHealth(), 1e-6);
            victim.discard();
            outside.discard();
        } finally {
            destruction.set(true, level.getServer());
        }
    }

    // MOB-10
    @Test
    void soldiersArmByKindLeavePlayersAloneUntilStruckAndHuntTigers() {
        ServerPlayer player = Boot.player();
        ServerLevel level = player.serverLevel();
        player.moveTo(-44.5, 65, 20.5, 0, 0);
        AllianceSoldierEntity sergeant = spawn(MurimEntities.ALLIANCE_SERGEANT.get(), level, -42.5, 65, 24.5);
        AllianceSoldierEntity archer = spawn(MurimEntities.ALLIANCE_ARCHER.get(), level, -46.5, 65, 24.5);
        AllianceSoldierEntity monk = spawn(MurimEntities.ALLIANCE_WARRIOR_MONK.get(), level, -44.5, 65, 26.5);
        for (AllianceSoldierEntity s : java.util.List.of(sergeant, archer, monk)) {
            // Summoned-type finalization gives each soldier its kit: jian and rattan shield for
            // the sergeant, a bow for the archer, empty hands for the warrior monk.
            s.finalizeSpawn(level, level.getCurrentDifficultyAt(s.blockPosition()),
                    net.minecraft.world.entity.MobSpawnType.MOB_SUMMONED, null);
        }
        assertTrue(sergeant.getMainHandItem().is(MurimItems.SNOW_PLUM_JIAN.get()));
        assertTrue(sergeant.getOffhandItem().is(MurimItems.RATTAN_SHIELD.get()));
        assertTrue(archer.getMainHandItem().is(net.minecraft.world.item.Items.BOW));
        assertTrue(monk.getMainHandItem().isEmpty());
        // Max health of 40 for the sergeant and attack damage of 5 for the monk are checked
        // exactly.
        assertEquals(40.0, sergeant.getMaxHealth(), 1e-9);
        assertEquals(5.0, monk.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
        // 40 ticks with the player two to four blocks away and no attack must leave the sergeant
        // without a target.
        Boot.tick(40);
        assertEquals(null, sergeant.getTarget(), "a soldier picks no fight with a player");

        // One point of player damage makes the sergeant target the player within two ticks.
        sergeant.hurt(level.damageSources().playerAttack(player), 1);
        Boot.tick(2);
        assertEquals(player, sergeant.getTarget());
        // The archer never struck must come to target the player within 130 ticks, shown by the
        // loop checking each tick.
        for (int i = 0; i < 130 && archer.getTarget() != player; i++) Boot.tick(1);
        assertEquals(player, archer.getTarget(), "no alert reached the archer");

        TigerEntity tiger = spawn(MurimEntities.TIGER.get(), level, -44.5, 65, 32.5);
        tiger.setNoAi(true);
        // A new spear guard placed four blocks from a motionless tiger must target the tiger
        // within 60 ticks.
        AllianceSoldierEntity fresh = spawn(MurimEntities.ALLIANCE_SPEAR_GUARD.get(), level, -40.5, 65, 32.5);
        for (int i = 0; i < 60 && fresh.getTarget() != tiger; i++) Boot.tick(1);
        assertEquals(tiger, fresh.getTarget());
        for (Entity e : java.util.List.of(sergeant, archer, monk, tiger, fresh)) e.discard();
    }

    // MOB-09
    @Test
    void captainRetreatsAtHalfCallsTwoWavesThenTakesUpTheArt() {
        ServerPlayer player = Boot.player();
        ServerLevel level = player.serverLevel();
        player.moveTo(30.5, 65, -20.5, 0, 0);
        PeakCaptainEntity captain = spawn(MurimEntities.PEAK_CAPTAIN.get(), level, 30.5, 65, -14.5);
        captain.finalizeSpawn(level, level.getCurrentDifficultyAt(captain.blockPosition()),
                net.minecraft.world.entity.MobSpawnType.MOB_SUMMONED, null);
        Boot.tick(1);
        assertTrue(captain.showsBossBarTo(player));
        captain.getAttribute(Attributes.ARMOR).setBaseValue(0);
        // Half health plus one, so a hit that lands at least 2 takes the captain below half and
        // into the retreat phase.
        captain.setHealth(captain.getMaxHealth() * 0.5F + 1);
        // through the worn lamellar a 10 lands at least 2
        captain.hurt(level.damageSources().playerAttack(player), 10);
        assertEquals(PeakCaptainEntity.Phase.RETREAT, captain.phase());
        float held = captain.getHealth();
        captain.invulnerableTime = 0;
        // While retreating the captain refuses a 5-point player attack and keeps the health he
        // held.
        assertFalse(captain.hurt(level.damageSources().playerAttack(player), 5));
        assertEquals(held, captain.getHealth());

        // Waits up to 25 ticks for the first wave to be called.
        for (int i = 0; i < 25 && captain.wavesCalled() == 0; i++) Boot.tick(1);
        java.util.List<AllianceSoldierEntity> first = captain.waveMen();
        // The first wave is three men, each marked as summoned and targeting the player.
        assertEquals(3, first.size());
        for (AllianceSoldierEntity man : first) {
            assertTrue(man.summoned());
            assertEquals(player, man.getTarget());
        }
        // Discarding the first wave lets the second one come within two ticks; it has four men.
        first.forEach(Entity::discard);
        Boot.tick(2);
        java.util.List<AllianceSoldierEntity> second = captain.waveMen();
        assertEquals(4, second.size());
        // With the second wave gone too, the captain takes up the art phase and returns to the
        // player as his target.
        second.forEach(Entity::discard);
        Boot.tick(2);
        assertEquals(PeakCaptainEntity.Phase.ART, captain.phase());
        assertEquals(player, captain.getTarget());
        captain.discard();
    }

    // MOB-17
    @Test
    void crabManComesWithEscortsByWaterAndSpewsWaterBalls() {
        ServerLevel level = Boot.launcher().server.overworld();
        net.minecraft.core.BlockPos at = new net.minecraft.core.BlockPos(20, 65, 44);
        // The pool block sits three blocks east of the spawn point and one block lower.
        net.minecraft.core.BlockPos pool = new net.minecraft.core.BlockPos(23, 64, 44);
        net.minecraft.util.RandomSource random = level.getRandom();
        // The same spawn check is run without water first and then with it, at the same position.
        boolean dry = CrabManEntity.checkCrabManSpawnRules(MurimEntities.CRAB_MAN.get(), level,
                net.minecraft.world.entity.MobSpawnType.NATURAL, at, random);
        // The block is restored to grass in the finally block, so later runs start dry again.
        level.setBlock(pool, net.minecraft.world.level.block.Blocks.WATER.defaultBlockState(), 3);
        try {
            boolean wet = CrabManEntity.checkCrabManSpawnRules(MurimEntities.CRAB_MAN.get(), level,
                    net.minecraft.world.entity.MobSpawnType.NATURAL, at, random);
            assertTrue(wet, "no crab man by the water");
            // The dry result is asserted inside the try, after the wet one, so a failure still
            // restores the block.
            assertFalse(dry, "a crab man spawns away from water");
        } finally {
            level.setBlock(pool, net.minecraft.world.level.block.Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        }

        CrabManEntity crab = spawn(MurimEntities.CRAB_MAN.get(), level, 20.5, 65, 44.5);
        // A natural finalize brings an escort of two armored crabs, counted within four blocks and
        // then discarded.
        crab.finalizeSpawn(level, level.getCurrentDifficultyAt(at), net.minecraft.world.entity.MobSpawnType.NATURAL, null);
        java.util.List<ArmoredCrabEntity> escort = level.getEntitiesOfClass(ArmoredCrabEntity.class,
                crab.getBoundingBox().inflate(4));
        assertEquals(2, escort.size());
        escort.forEach(Entity::discard);

        // The crab man is held still and faces -z toward the zombie five blocks away.
        crab.setNoAi(true);
        crab.setYRot(180);
        crab.setYHeadRot(180);
        crab.yBodyRot = 180;
        net.minecraft.world.entity.Mob target = spawn(EntityType.ZOMBIE, level, 20.5, 65, 39.5);
        target.setNoAi(true);
        crab.setTarget(target);
        yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch<?> patch = yesman.epicfight.world.capabilities
                .EpicFightCapabilities.getEntityPatch(crab, yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch.class);
        // The water ball clip is started directly on the patch; up to 60 ticks are allowed for the
        // target to lose health.
        patch.playAnimationSynchronized(com.peldevex.integration.epicfight.CrabManEpicFight.WATER_BALL, 0);
        for (int i = 0; i < 60 && target.getHealth() == target.getMaxHealth(); i++) Boot.tick(1);
        assertTrue(target.getHealth() < target.getMaxHealth(), "no water ball landed");
        crab.discard();
        target.discard();
    }

    // MOB-12
    @Test
    void warlordLandsWithAPushBreaksTheEarthAndEnragesAtHalf() {
        ServerLevel level = Boot.launcher().server.overworld();
        BanditWarlordEntity warlord = spawn(MurimEntities.BANDIT_WARLORD.get(), level, -20.5, 65, 8.5);
        // With AI off the warlord stays where he is; spawn gave him yaw zero, facing +z.
        warlord.setNoAi(true); // he stays put, facing +z
        net.minecraft.world.entity.Mob near = spawn(EntityType.ZOMBIE, level, -20.5, 65, 11.5);
        near.setNoAi(true);
        // The landing must only push: the zombie three blocks ahead is sent up and along +z
        // without losing health.
        warlord.land(level);
        assertEquals(near.getMaxHealth(), near.getHealth(), 1e-6, "the landing only pushes");
        assertTrue(near.getDeltaMovement().y > 0 && near.getDeltaMovement().z > 0, "not thrown off");
        // Its velocity is cleared so the shockwave's effect is not mixed with the landing's push.
        near.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        // beyond the swing's reach, inside the shockwave's
        near.moveTo(-20.5, 65, 14.0, 0, 0);
        // 60 ticks pass before anything else is tried.
        Boot.tick(60); // the untouchable landing pause
        // The bandit stands beside the warlord, to test that the shockwave spares bandits.
        MountainBanditEntity ally = spawn(MurimEntities.MOUNTAIN_BANDIT.get(), level, -16.0, 65, 10.5);
        ally.setNoAi(true);
        // Yaw, head and body are set back to zero so the Earth Breaker is aimed along +z at the
        // zombie.
        warlord.setYRot(0);
        warlord.setYHeadRot(0);
        warlord.yBodyRot = 0;
        yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch<?> patch = yesman.epicfight.world.capabilities
                .EpicFightCapabilities.getEntityPatch(warlord, yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch.class);
        // Started directly on the patch; the zombie must lose health within 40 ticks while the
        // bandit stays at full.
        patch.playAnimationSynchronized(com.peldevex.integration.epicfight.BanditWarlordAnimations.EARTH_BREAKER, 0);
        for (int i = 0; i < 40 && near.getHealth() == near.getMaxHealth(); i++) Boot.tick(1);
        assertTrue(near.getHealth() < near.getMaxHealth(), "no shockwave");
        assertEquals(ally.getMaxHealth(), ally.getHealth(), 1e-6, "bandits are spared");

        double speed = warlord.getAttributeValue(Attributes.MOVEMENT_SPEED);
        // AI is turned back on before dropping to 45 percent, and the enrage must raise movement
        // speed within two ticks.
        warlord.setNoAi(false);
        warlord.setHealth(warlord.getMaxHealth() * 0.45F);
        Boot.tick(2);
        assertTrue(warlord.getAttributeValue(Attributes.MOVEMENT_SPEED) > speed, "no enrage");
        for (Entity e : java.util.List.of(warlord, near, ally)) e.discard();
    }

    // MOB-24
    @Test
    void ravenMasterAmbushesTheStarerDispersesWhenFledAndMarksHisKiller() {
        ServerPlayer player = Boot.player();
        ServerLevel level = player.serverLevel();
        // Yaw -90 faces +x, straight at the master 30 blocks away.
        player.moveTo(-40.5, 65, -12.5, -90, 0); // facing +x
        RavenMasterEntity master = spawn(MurimEntities.RAVEN_MASTER.get(), level, -10.5, 65, -12.5);
        // watch makes the master notice the player's stare for 400 ticks.
        master.watch(player, 400);
        assertTrue(master.staredAtBy(player));
        // Within two ticks the master starts hunting, steps within six blocks of the player and
        // targets them.
        Boot.tick(2);
        assertTrue(master.hunting());
        assertTrue(master.distanceTo(player) < 6, "no shadow step to the starer: " + master.position());
        assertEquals(player, master.getTarget());
        // The player jumps 66 blocks east and the master must vanish within five ticks.
        player.moveTo(25.5, 65, -12.5, -90, 0);
        for (int i = 0; i < 5 && !master.isRemoved(); i++) Boot.tick(1);
        assertTrue(master.isRemoved(), "a fleeting master lingers after his quarry fled");

        // Killing another master with a 100000-point player attack marks the player as having
        // beaten him.
        assertFalse(RavenMasterSightings.beaten(player));
        RavenMasterEntity other = spawn(MurimEntities.RAVEN_MASTER.get(), level, 30.5, 65, -12.5);
        other.hurt(level.damageSources().playerAttack(player), 100_000);
        assertTrue(RavenMasterSightings.beaten(player));
        other.discard();
    }

    // MOB-24: a swarm called just before the hunt drops never comes
    @Test
    void ravenMasterDroppingTheHuntCallsOffAPendingSwarm() {
        ServerPlayer player = Boot.player();
        ServerLevel level = player.serverLevel();
        // Yaw 90 faces -x, away from the master 10 blocks east.
        player.moveTo(-40.5, 65, 40.5, 90, 0); // facing away
        RavenMasterEntity master = spawn(MurimEntities.RAVEN_MASTER.get(), level, -30.5, 65, 40.5);
        // The master engages and starts a swarm before the player runs 70 blocks off.
        master.engage(player);
        master.startSwarm();
        player.moveTo(-100.5, 65, 40.5, 90, 0);
        // One tick after the player leaves, the master drops the hunt.
        Boot.tick(1);
        assertFalse(master.hunting());
        // Waiting out the swarm's delay plus two ticks must show no swarm.
        Boot.tick(RavenMasterEntity.SWARM_OFF + 2);
        assertFalse(master.swarming(), "the swarm comes after the hunt dropped");
        master.discard();
    }

    // MOB-02, MOB-25: what a player earned with these NPCs survives death
    @Test
    void meetingAndSightingFlagsSurviveDeath() {
        ServerPlayer dead = Boot.player();
        ServerPlayer reborn = Boot.player();
        // The flags are written on the dying player only, so anything found on the reborn one came
        // through the clone event.
        dead.getPersistentData().putBoolean(GoldenDragonSageDialogue.MET, true);
        dead.getPersistentData().putLong(RavenMasterSightings.NEXT, 123_456L);
        dead.getPersistentData().putBoolean(RavenMasterSightings.BEATEN, true);
        // The true argument marks the clone as a death, the case in which the mod has to copy
        // these flags itself.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerEvent.Clone(reborn, dead, true));
        assertTrue(reborn.getPersistentData().getBoolean(GoldenDragonSageDialogue.MET), "the sage forgets");
        assertEquals(123_456L, reborn.getPersistentData().getLong(RavenMasterSightings.NEXT));
        assertTrue(RavenMasterSightings.beaten(reborn));
    }

    // MOB-28
    @Test
    void sonSleepsUntouchableThenBurnsWhatIsNearAndBecomesTheOneAtAThird() {
        ServerPlayer player = Boot.player();
        ServerLevel level = player.serverLevel();
        player.moveTo(40.5, 65, -40.5, 0, 0);
        SonOfTheDemonEntity son = MurimEntities.SON_OF_THE_DEMON.get().create(level);
        // Yaw 180 faces -z, toward the player ten blocks off; awakening is set before the son
        // joins the level.
        son.moveTo(40.5, 65, -30.5, 180, 0);
        son.setAwakening(true);
        level.addFreshEntity(son);
        // The zombie stands three blocks east, within reach of the son's heat.
        net.minecraft.world.entity.Mob near = spawn(EntityType.ZOMBIE, level, 43.5, 65, -30.5);
        near.setNoAi(true);
        Boot.tick(1);
        // While awakening the son shows no boss bar, ignores a 20-point player attack and rejects
        // a target.
        assertFalse(son.showsBossBarTo(player));
        float full = son.getHealth();
        son.hurt(level.damageSources().playerAttack(player), 20);
        assertEquals(full, son.getHealth(), "hurt while awakening");
        son.setTarget(player);
        assertEquals(null, son.getTarget());

        son.setAwakening(false);
        // AI is off, so he picks no fight; 21 ticks later the boss bar shows and the zombie is
        // hurt and burning.
        son.setNoAi(true); // no fight picked; his presences still run
        Boot.tick(21);
        assertTrue(son.showsBossBarTo(player));
        assertTrue(near.getHealth() < near.getMaxHealth(), "no heat");
        assertTrue(near.getRemainingFireTicks() > 0);

        // At 34 percent of max health, The One must be used and counting its ticks within two
        // ticks.
        son.setHealth(son.getMaxHealth() * 0.34F);
        Boot.tick(2);
        assertTrue(son.theOneUsed());
        assertTrue(son.theOneTicks() > 0);
        float low = son.getHealth();
        son.invulnerableTime = 0;
        // A 20-point player attack while The One rises leaves health unchanged.
        son.hurt(level.damageSources().playerAttack(player), 20);
        assertEquals(low, son.getHealth(), "hurt while The One rises");
        son.discard();
        near.discard();
        Boot.tick(1);
    }

    /** Ticks until the mob, kept on {@code foe}, plays one of the clips. */
    private static boolean plays(net.minecraft.world.entity.Mob mob, LivingEntity foe, java.util.Set<?> clips, int ticks) {
        // Each call fetches the mob's Epic Fight patch to read which animation its animator is
        // playing.
        yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch<?> patch = yesman.epicfight.world.capabilities
                .EpicFightCapabilities.getEntityPatch(mob, yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch.class);
        for (int i = 0; i < ticks; i++) {
            mob.setTarget(foe); // other players stand about the pad
            Boot.tick(1);
            // Returns true on the first tick that any clip in the set is playing and false once
            // the ticks run out.
            if (clips.contains(patch.getAnimator().getPlayerFor(null).getRealAnimation())) return true;
        }
        return false;
    }

    // MOB-20, EF-12
    @Test
    void chiefSwingsHisGreatAxeAtHisFoe() {
        ServerLevel level = Boot.launcher().server.overworld();
        // Spawning through the entity type finalizes the chief, which gives him the great axe.
        BanditChiefEntity chief = MurimEntities.BANDIT_CHIEF.get().spawn(level,
                new net.minecraft.core.BlockPos(10, 65, -45), net.minecraft.world.entity.MobSpawnType.MOB_SUMMONED);
        assertTrue(chief.getMainHandItem().is(MurimItems.CHIEF_GREAT_AXE.get()));
        // Yaw zero faces +z; the zombie stands about 2.5 blocks ahead of the block-centred chief.
        chief.setYRot(0); // facing the foe
        chief.yBodyRot = 0;
        net.minecraft.world.entity.Mob foe = spawn(EntityType.ZOMBIE, level, 10.5, 65, -42.0);
        foe.setNoAi(true);
        chief.setTarget(foe);
        // Any of the three axe clips within 80 ticks counts, then up to 40 more ticks are allowed
        // for the blow to land.
        assertTrue(plays(chief, foe, java.util.Set.of(com.peldevex.integration.epicfight.MurimAnimations.CHIEF_CLEAVE,
                com.peldevex.integration.epicfight.MurimAnimations.CHIEF_SWEEP,
                com.peldevex.integration.epicfight.MurimAnimations.CHIEF_SLAM), 80), "no axe move");
        for (int i = 0; i < 40 && foe.getHealth() == foe.getMaxHealth(); i++) Boot.tick(1);
        assertTrue(foe.getHealth() < foe.getMaxHealth(), "the axe never landed");
        chief.discard();
        foe.discard();
    }

    // MOB-18
    @Test
    void armoredCrabSwipesWithItsClaws() {
        ServerLevel level = Boot.launcher().server.overworld();
        ArmoredCrabEntity crab = spawn(MurimEntities.ARMORED_CRAB.get(), level, 16.5, 65, -44.5);
        // the stand-in's colliders leave out the claw joint, so the foe stands close
        net.minecraft.world.entity.Mob foe = spawn(EntityType.ZOMBIE, level, 16.5, 65, -43.6);
        foe.setNoAi(true);
        crab.setTarget(foe);
        // Either claw clip within 80 ticks counts, then up to 40 more ticks for the swipe to land.
        assertTrue(plays(crab, foe, java.util.Set.of(com.peldevex.integration.epicfight.ArmoredCrabEpicFight.ATTACK_RIGHT,
                com.peldevex.integration.epicfight.ArmoredCrabEpicFight.ATTACK_LEFT), 80), "no claw swipe");
        for (int i = 0; i < 40 && foe.getHealth() == foe.getMaxHealth(); i++) Boot.tick(1);
        assertTrue(foe.getHealth() < foe.getMaxHealth(), "the claw never landed");
        crab.discard();
        foe.discard();
    }

    // MOB-07
    @Test
    void wanderersComeAsAPatrolOrTravellersAndFarTravellersLeave() {
        ServerLevel level = Boot.launcher().server.overworld();
        // A patrol is five soldiers: a sergeant at index 0 who leads, and four who are on patrol
        // under his UUID.
        java.util.List<AllianceSoldierEntity> patrol = AllianceWanderers.spawnPatrol(level,
                new net.minecraft.core.BlockPos(-30, 65, 40));
        assertEquals(5, patrol.size());
        AllianceSoldierEntity leader = patrol.get(0);
        assertEquals(AllianceSoldierEntity.Kind.SERGEANT, leader.kind());
        assertTrue(leader.isPatrolLeader());
        for (AllianceSoldierEntity man : patrol.subList(1, 5)) {
            assertTrue(man.onPatrol());
            assertEquals(leader.getUUID(), man.patrolLeaderId());
        }
        patrol.forEach(Entity::discard);

        // Travellers spawned near the alliance area must number at least one, each tagged as a
        // traveller and named.
        java.util.List<net.minecraft.world.entity.npc.Villager> near = AllianceWanderers.spawnTravellers(level,
                new net.minecraft.core.BlockPos(-36, 65, 40), level.getRandom());
        assertFalse(near.isEmpty());
        for (net.minecraft.world.entity.npc.Villager v : near) {
            assertTrue(v.getTags().contains(AllianceWanderers.TRAVELLER));
            assertNotNull(v.getCustomName());
        }
        java.util.List<net.minecraft.world.entity.npc.Villager> far = AllianceWanderers.spawnTravellers(level,
                new net.minecraft.core.BlockPos(900, 65, 900), level.getRandom());
        // The far travellers are kept from falling, so only their distance decides whether they
        // leave.
        far.forEach(v -> v.setNoGravity(true));
        // Within 201 ticks every far traveller must be removed and every near one kept.
        Boot.tick(201);
        for (net.minecraft.world.entity.npc.Villager v : far) assertTrue(v.isRemoved(), "a lost traveller lingers");
        for (net.minecraft.world.entity.npc.Villager v : near) assertFalse(v.isRemoved());
        // Cleans up every tagged traveller in a box six blocks around the near spawn point.
        level.getEntitiesOfClass(Entity.class, new net.minecraft.world.phys.AABB(-42, 60, 34, -30, 72, 46),
                e -> e.getTags().contains(AllianceWanderers.TRAVELLER)).forEach(Entity::discard);
    }

    // MOB-03: payment across stacks, a full pack, a creative buyer
    @Test
    void sageShopTakesCoinsFromSeveralStacksAndDropsWhatDoesNotFit() {
        ServerPlayer player = Boot.player();
        ServerLevel level = player.serverLevel();
        player.moveTo(-24.5, 65, -40.5, 0, 0);
        GoldenDragonSageEntity sage = spawn(MurimEntities.GOLDEN_DRAGON_SAGE.get(), level, -24.5, 65, -38.5);
        // The shop is opened directly, so buying does not depend on dialogue here.
        GoldenDragonShop.open(player, sage);
        net.minecraft.world.entity.player.Inventory inventory = player.getInventory();
        // Every slot is filled with bread, so the only slots that can free up are the two gold
        // slots set next.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            inventory.setItem(slot, new ItemStack(net.minecraft.world.item.Items.BREAD, 64));
        }
        inventory.setItem(3, new ItemStack(MurimItems.GOLD_YUANBAO.get(), 4));
        inventory.setItem(7, new ItemStack(MurimItems.GOLD_YUANBAO.get(), 8));
        // Ware 4 costs 10. The 4 in slot 3 go first, then 6 of the 8 in slot 7, leaving 2, and the
        // guide takes empty slot 3.
        assertEquals(GoldenDragonShop.Result.SOLD, GoldenDragonShop.buy(player, sage.getId(), 4)); // 10 gold
        // the lowest stack went first; its emptied slot took the guide
        assertTrue(inventory.getItem(3).is(MurimItems.AZURE_CLOUD_SWORD_GUIDE.get()));
        assertEquals(2, inventory.getItem(7).getCount());
        inventory.setItem(7, new ItemStack(MurimItems.GOLD_YUANBAO.get(), 5));
        // Ware 0 costs 3, so slot 7 goes from 5 to 2 and is not emptied. No slot is free, so the
        // guide is dropped within three blocks of the buyer.
        assertEquals(GoldenDragonShop.Result.SOLD, GoldenDragonShop.buy(player, sage.getId(), 0)); // 3 gold
        assertEquals(2, inventory.getItem(7).getCount());
        // the pack was full: the guide lies at the buyer's feet
        assertEquals(1, level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                player.getBoundingBox().inflate(3), e -> e.getItem().is(MurimItems.LONG_FIST_GUIDE.get())).size());

        // In creative mode, with the inventory cleared and no gold at all, ware 14 is still sold
        // and one talisman is added.
        player.setGameMode(net.minecraft.world.level.GameType.CREATIVE);
        inventory.clearContent();
        assertEquals(GoldenDragonShop.Result.SOLD, GoldenDragonShop.buy(player, sage.getId(), 14)); // a talisman, free
        assertEquals(1, inventory.countItem(MurimItems.NETHER_TALISMAN.get()));
        // Drops near the player are cleared so they do not affect later tests.
        level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, player.getBoundingBox().inflate(3))
                .forEach(Entity::discard);
        sage.discard();
    }

    // CORE-04, MOB-02: a click answers only the page on screen, from the speaker that showed it
    @Test
    void dialogueClicksAnswerOnlyTheOfferedPage() {
        ServerPlayer player = Boot.player();
        ServerLevel level = player.serverLevel();
        player.moveTo(-14.5, 65, 44.5, 0, 0);
        GoldenDragonSageEntity sage = spawn(MurimEntities.GOLDEN_DRAGON_SAGE.get(), level, -14.5, 65, 46.5);
        // A second sage two blocks east; the player only talked to the first.
        GoldenDragonSageEntity other = spawn(MurimEntities.GOLDEN_DRAGON_SAGE.get(), level, -12.5, 65, 46.5);
        player.interactOn(sage, InteractionHand.MAIN_HAND);
        // A choice naming the other sage is ignored, so the first page with its six options is
        // still the last one shown.
        send(player, new DialoguePayloads.Choose(other.getId(), "who"));
        assertEquals(6, DialogueService.last(player).options().size(), "another speaker answered");
        send(player, new DialoguePayloads.Choose(sage.getId(), "farewell"));
        // Farewell has no options, which ends the conversation.
        DialoguePayloads.Page farewell = DialogueService.last(player);
        assertEquals("dialogue.peldevex.golden_dragon_sage.farewell", key(farewell.line()));
        assertTrue(farewell.options().isEmpty());
        send(player, new DialoguePayloads.Choose(sage.getId(), "who"));
        // The same page object is still the last, so a click after farewell sends no new page at
        // all.
        assertSame(farewell, DialogueService.last(player), "a closed conversation answered");
        sage.discard();
        other.discard();
    }
}
