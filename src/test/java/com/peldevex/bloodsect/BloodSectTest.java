/*
 * Checks the Blood Sect's ninja and soldier by spawning them in the test world and letting
 * Boot.tick run their AI. It covers guarding, targeting and returning to a post, the ninja's blood
 * step cut and follow-up swing, looks that survive a save and load, and how the soldier's armour
 * drops. spawn places an entity at y 65 and adds it. hitsOn collects the damage sources that reach
 * one player through the global event bus, so a test can wait for hits to arrive. Each test
 * discards what it spawned.
 */
package com.peldevex.bloodsect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevex.Boot;
import com.peldevex.bloodsect.ninja.BloodNinja;
import com.peldevex.bloodsect.ninja.BloodSoldier;
import com.peldevex.item.MurimItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import org.junit.jupiter.api.Test;

/** The Blood Sect's guards, spawned at their posts and left to act as the world ticks. */
class BloodSectTest {

    private static <T extends BloodNinja> T spawn(net.minecraft.world.entity.EntityType<T> type, ServerLevel level,
                                                   double x, double z, float yaw) {
        // create(level) builds the entity without adding it. moveTo then sets its place and yaw
        // before addFreshEntity puts it in the world.
        T ninja = type.create(level);
        ninja.moveTo(x, 65, z, yaw, 0);
        level.addFreshEntity(ninja);
        return ninja;
    }

    /** Damage sources that reached {@code victim}, as the game posts them. */
    private static List<DamageSource> hitsOn(ServerPlayer victim) {
        List<DamageSource> hits = new ArrayList<>();
        // Matches on the victim by identity, so damage to any other entity posted on the same bus
        // is ignored.
        NeoForge.EVENT_BUS.addListener((LivingDamageEvent.Post e) -> {
            if (e.getEntity() == victim) hits.add(e.getSource());
        });
        return hits;
    }

    // BLOOD-01, BLOOD-02
    @Test
    void ninjaGuardsItsPostAndKeepsItsLook() {
        ServerPlayer player = Boot.player();
        ServerLevel level = player.serverLevel();
        assertTrue(BloodSect.BLOOD_DAO.get() instanceof SwordItem);
        assertNotNull(BuiltInRegistries.PARTICLE_TYPE.get(ResourceLocation.fromNamespaceAndPath("peldevex", "blood_droplet")));
        BloodNinja ninja = spawn(BloodSect.BLOOD_NINJA.get(), level, 20.5, -40.5, 0);
        assertTrue(ninja.getMainHandItem().is(BloodSect.BLOOD_DAO.get()));
        // In creative the player stands six blocks south, right in front of the ninja (yaw 0 faces
        // south), and still draws no target in ten ticks.
        player.setGameMode(GameType.CREATIVE);
        player.moveTo(20.5, 65, -34.5, 180, 0);
        Boot.tick(10);
        assertNull(ninja.getTarget(), "creative players are left alone");
        player.setGameMode(GameType.SURVIVAL);
        // Up to 60 ticks for the ninja to pick up the player once he is in survival.
        for (int i = 0; i < 60 && ninja.getTarget() == null; i++) Boot.tick(1);
        assertSame(player, ninja.getTarget());
        BlockPos post = ninja.getGuardPost();
        // the intruder walks off beyond 28 blocks of the post: dropped
        player.moveTo(20.5, 65, -40.5 + 30, 180, 0);
        Boot.tick(2);
        assertNull(ninja.getTarget());
        // The player is sent far away so the ninja cannot take him as a target again while it
        // walks home.
        player.moveTo(-20.5, 65, 40.5, 0, 0);
        // carried off 12 blocks without a target, it walks back
        ninja.moveTo(32.5, 65, -40.5, 0, 0);
        // Up to 200 ticks for the ninja to come within 2.5 blocks of its post's bottom centre.
        for (int i = 0; i < 200 && ninja.position().distanceTo(post.getBottomCenter()) > 2.5; i++) Boot.tick(1);
        assertTrue(ninja.position().distanceTo(post.getBottomCenter()) <= 2.5, "not back: " + ninja.position());

        // The outfit and armour checked after loading are what setLook(7, -1) leaves. The guard
        // post is saved with them.
        ninja.setLook(7, -1);
        CompoundTag saved = ninja.saveWithoutId(new CompoundTag());
        BloodNinja loaded = BloodSect.BLOOD_NINJA.get().create(level);
        loaded.load(saved);
        assertEquals(2, loaded.getOutfit());
        assertEquals(4, loaded.getArmour());
        assertEquals(post, loaded.getGuardPost());
        ninja.discard();
    }

    // BLOOD-03, BLOOD-04, BLOOD-07
    @Test
    void ninjaBloodStepsThroughItsFoeThenSwingsTheDao() {
        ServerPlayer player = Boot.player();
        ServerLevel level = player.serverLevel();
        // The listener goes on before the spawn so the first cut is caught.
        List<DamageSource> hits = hitsOn(player);
        BloodNinja ninja = spawn(BloodSect.BLOOD_NINJA.get(), level, 0.5, -44.5, 0);
        // Health 10 leaves room under the maximum, so the heal shows in full.
        ninja.setHealth(10);
        // The player stands four blocks south, in front of the ninja.
        player.moveTo(0.5, 65, -40.5, 180, 0);
        for (int i = 0; i < 60 && hits.isEmpty(); i++) Boot.tick(1);
        assertEquals(1, hits.size(), "no blood step cut");
        assertTrue(hits.get(0).is(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.DAMAGE_TYPE,
                ResourceLocation.fromNamespaceAndPath("peldevex", "dao_cut"))));
        // From health 10 the expected value is 10 + 24 × 0.15 = 13.6.
        assertEquals(10 + 24 * 0.15F, ninja.getHealth(), 1e-4, "the first cut heals 15%");
        // The ninja started four blocks north of the player. Being past the player's z minus one
        // means the dash carried it through him.
        assertTrue(ninja.getZ() > player.getZ() - 1, "the dash did not carry it through: " + ninja.position());
        // event 78 tells the client to draw the drain
        BloodNinja seen = (BloodNinja) net.minecraft.client.Minecraft.getInstance().level.getEntity(ninja.getId());
        assertTrue(seen.getDrainAge(0) < 5, "the client saw no drain");

        // within the step's cooldown, the close swing follows with a plain mob attack
        player.setHealth(player.getMaxHealth());
        for (int i = 0; i < 100 && hits.size() < 2; i++) Boot.tick(1);
        assertEquals(2, hits.size(), "no dao swing");
        assertSame(ninja, hits.get(1).getEntity());
        assertTrue(hits.get(1).is(net.minecraft.world.damagesource.DamageTypes.MOB_ATTACK));
        ninja.discard();
    }

    // BLOOD-05
    @Test
    void soldierWearsLacquerThatSometimesDrops() {
        // The overworld is taken straight from the server, since no player is needed until the
        // kill checks.
        ServerLevel level = Boot.launcher().server.overworld();
        BloodSoldier soldier = spawn(BloodSect.BLOOD_SOLDIER.get(), level, 44.5, -10.5, 0);
        // No AI, so the soldier stands still while its gear and stats are read.
        soldier.setNoAi(true);
        assertEquals(40, soldier.getMaxHealth());
        assertTrue(soldier.getItemBySlot(EquipmentSlot.CHEST).is(MurimItems.BLOOD_LACQUER_CUIRASS.get()));
        assertTrue(soldier.getItemBySlot(EquipmentSlot.FEET).is(MurimItems.BLOOD_LACQUER_GREAVES.get()));
        assertEquals(0.12F, soldier.getEquipmentDropChance(EquipmentSlot.HEAD), 1e-6);
        assertEquals(0.0F, soldier.getEquipmentDropChance(EquipmentSlot.MAINHAND), 1e-6);
        soldier.setLook(4, 3);
        BloodSoldier loaded = BloodSect.BLOOD_SOLDIER.get().create(level);
        loaded.load(soldier.saveWithoutId(new CompoundTag()));
        assertEquals(1, loaded.getOutfit());
        assertEquals(6.0, loaded.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
        soldier.discard();

        // killed by a player, a soldier drops each lacquer piece by its 12%, the dao never; killed otherwise, nothing
        ServerPlayer player = Boot.player();
        int pieces = 0;
        // Fifty kills over four armour slots make the 200 rolls in the message. At 12% that
        // averages 24, and the bounds 9 to 39 leave room for chance.
        for (int seed = 0; seed < 50; seed++) {
            BloodSoldier slain = spawn(BloodSect.BLOOD_SOLDIER.get(), level, 44.5, -14.5, 0);
            // Seeding each soldier's random makes the drop rolls depend on the seed alone.
            slain.getRandom().setSeed(seed);
            // 1000 damage kills in one blow. Using a player attack counts it as a player kill,
            // which is what lets lacquer drop.
            slain.hurt(level.damageSources().playerAttack(player), 1000);
            for (ItemEntity drop : level.getEntitiesOfClass(ItemEntity.class, slain.getBoundingBox().inflate(1))) {
                assertTrue(drop.getItem().getItem() instanceof ArmorItem, "only lacquer: " + drop.getItem());
                pieces++;
                drop.discard();
            }
            slain.discard();
        }
        assertTrue(pieces > 8 && pieces < 40, "about 24 of 200: " + pieces);
        BloodSoldier fallen = spawn(BloodSect.BLOOD_SOLDIER.get(), level, 44.5, -14.5, 0);
        // Every drop chance is forced to 1, so only the cause of death can keep items from
        // dropping.
        for (EquipmentSlot slot : EquipmentSlot.values()) fallen.setDropChance(slot, 1.0F);
        fallen.hurt(level.damageSources().genericKill(), 1000);
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, fallen.getBoundingBox().inflate(1)).isEmpty());
        fallen.discard();
    }
}
