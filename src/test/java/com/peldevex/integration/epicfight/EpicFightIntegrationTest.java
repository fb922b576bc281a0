/*
 * Drives the Epic Fight side through the running game and checks each Murim hook. The tests cover
 * the animation registry, entity patches, living motions on the local client, weapon categories, a
 * needle volley hurting a target, the Murim Guard's parry and block, battle mode carrying combat
 * mode, and the locks that special stances set. Each test places its player and mobs at its own
 * coordinates, gives them no AI, and discards them at the end. A clip is played with
 * playAnimationSynchronized and a tick is passed before its effect is read.
 */
package com.peldevex.integration.epicfight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevex.Boot;
import com.peldevex.combat.CombatService;
import com.peldevex.item.MurimItems;
import com.peldevex.martial.SevenStarsItems;
import com.peldevex.martial.ThunderSaberItems;
import com.peldevex.mob.MurimEntities;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import org.junit.jupiter.api.Test;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.WeaponCapability;

/** The Epic Fight side: animations, patches, weapon bindings and the Murim Guard, as the game drives them. */
class EpicFightIntegrationTest {

    /**
     * Creates the entity at height 65 with the given yaw and zero pitch and adds it to the level;
     * the typed result lets callers reach Mob methods such as setNoAi.
     */
    private static <T extends Entity> T spawn(EntityType<T> type, ServerLevel level, double x, double z, float yaw) {
        T entity = type.create(level);
        entity.moveTo(x, 65, z, yaw, 0);
        level.addFreshEntity(entity);
        return entity;
    }

    // EF-01, EF-09
    @Test
    void everyClipIsRegisteredBuiltAndPlaysOnAPlayer() {
        ServerPlayer player = Boot.player();
        // Counts only the clips registered under the peldevex namespace; the assertion below sets
        // a lower bound on that count.
        long ours = AnimationManager.all().stream()
                .filter(a -> "peldevex".equals(a.registryName().getNamespace())).count();
        assertTrue(ours >= 244, "clips: " + ours);
        for (AnimationManager.AnimationAccessor<?> clip : AnimationManager.all()) {
            // Each of our clips must resolve to a built animation; the message names the failing
            // clip.
            if ("peldevex".equals(clip.registryName().getNamespace())) assertNotNull(clip.get(), clip.toString());
        }
        PlayerPatch<?> patch = EpicFightBridge.patch(player);
        assertNotNull(patch);
        patch.playAnimationSynchronized(MurimAnimations.FINISH_GENERIC, 0);
        Boot.tick(1);
        // The player read with a null layer is the base one, which holds the clip one tick after
        // it was started.
        assertSame(MurimAnimations.FINISH_GENERIC, patch.getAnimator().getPlayerFor(null).getAnimation());
    }

    // EF-02
    @Test
    void everyPatchedMobGetsItsPatch() {
        ServerLevel level = Boot.launcher().server.overworld();
        int patched = 0;
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            if (!"peldevex".equals(BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace())) continue;
            if (!EpicFightCapabilities.patchFactories().containsKey(type)) continue;
            // The entity is created but never added to the level; the patch lookup alone is
            // tested.
            Entity entity = type.create(level);
            EntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, EntityPatch.class);
            assertNotNull(patch, "no patch for " + type);
            patched++;
        }
        // A lower bound on how many peldevex types carry a patch factory.
        assertTrue(patched >= 17 + 5, "patched types: " + patched);
        // These six types must be patched by name, so losing one fails with its name rather than
        // only lowering the count.
        for (EntityType<?> type : java.util.List.of(MurimEntities.ALLIANCE_MERCHANT.get(), MurimEntities.CROW_MASTER.get(),
                MurimEntities.GOLDEN_DRAGON_SAGE.get(), MurimEntities.ARMORED_CRAB.get(), MurimEntities.TIGER.get(),
                MurimEntities.ALLIANCE_ARCHER.get())) {
            assertTrue(EpicFightCapabilities.patchFactories().containsKey(type), "unpatched " + type);
        }
    }

    // EF-03
    @Test
    void murimLivingMotionsAreRegisteredAndGivenClipsOnTheClient() {
        Boot.launcher();
        // Every constant of MurimAnimations.Motions must appear among the registered living
        // motions.
        java.util.List<LivingMotion> motions = LivingMotion.ENUM_MANAGER.universalValues();
        for (MurimAnimations.Motions motion : MurimAnimations.Motions.values()) assertTrue(motions.contains(motion), motion.name());
        // The local client's own player patch, whose living animations map each Murim motion to
        // its clip.
        PlayerPatch<?> local = EpicFightCapabilities.getEntityPatch(Minecraft.getInstance().player, PlayerPatch.class);
        assertNotNull(local);
        assertSame(MurimAnimations.DOWNED_IDLE, local.getAnimator().getLivingAnimations().get(MurimAnimations.Motions.DOWNED));
        assertSame(MurimAnimations.MEDITATE, local.getAnimator().getLivingAnimations().get(MurimAnimations.Motions.MEDITATE));
    }

    // EF-04, EF-05, EF-12
    @Test
    void sectWeaponsAndBigBladesAreBoundToTheirCategories() {
        Boot.launcher();
        CapabilityItem fan = EpicFightCapabilities.getItemStackCapability(new ItemStack(MurimItems.IRON_FAN.get()));
        assertEquals(MurimWeaponCategories.IRON_FAN, fan.getWeaponCategory());
        // The fan's capability must be a full weapon capability, not a plain item capability.
        assertTrue(fan instanceof WeaponCapability);
        assertEquals(MurimWeaponCategories.CHAIN_WHIP,
                EpicFightCapabilities.getItemStackCapability(new ItemStack(MurimItems.CHAIN_WHIP.get())).getWeaponCategory());
        CapabilityItem needles = EpicFightCapabilities.getItemStackCapability(new ItemStack(MurimItems.FLYING_NEEDLES.get()));
        assertEquals(MurimWeaponCategories.FLYING_NEEDLES, needles.getWeaponCategory());
        PlayerPatch<?> patch = EpicFightBridge.patch(Boot.player());
        // The needles are put in the main hand because the auto-attack motion is asked for with
        // this patch.
        patch.getOriginal().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(MurimItems.FLYING_NEEDLES.get()));
        // The first clip of the needles' auto-attack combo must be NEEDLES_AUTO1.
        assertEquals(SectWeaponAnimations.NEEDLES_AUTO1, needles.getAutoAttackMotion(patch).get(0));
        assertEquals(CapabilityItem.WeaponCategories.GREATSWORD,
                EpicFightCapabilities.getItemStackCapability(new ItemStack(MurimItems.CHIEF_GREAT_AXE.get())).getWeaponCategory());
        assertEquals(CapabilityItem.WeaponCategories.GREATSWORD,
                EpicFightCapabilities.getItemStackCapability(new ItemStack(ThunderSaberItems.ZHANMADAO.get())).getWeaponCategory());
        // The florett maps to a category from the DawnDay library, not to a Murim one.
        assertEquals(net.dawn_day.world.capabilities.item.DawnDayWeaponCategories.FLORETT,
                EpicFightCapabilities.getItemStackCapability(new ItemStack(SevenStarsItems.FLORETT.get())).getWeaponCategory());
    }

    // EF-06
    @Test
    void needleThrowReleasesAVolleyThatHitsAhead() {
        ServerPlayer player = Boot.player();
        ServerLevel level = player.serverLevel();
        // Yaw 0 faces +Z, so the zombie placed at z 18.5 stands six blocks straight ahead and
        // faces back toward the player.
        player.moveTo(-12.5, 65, 12.5, 0, 0);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(MurimItems.FLYING_NEEDLES.get()));
        Mob target = spawn(EntityType.ZOMBIE, level, -12.5, 18.5, 180);
        target.setNoAi(true);
        // The throw clip is played directly instead of going through an attack input; twelve ticks
        // leave room for the volley to fly and land.
        EpicFightBridge.patch(player).playAnimationSynchronized(SectWeaponAnimations.NEEDLES_AUTO1, 0);
        Boot.tick(12);
        assertTrue(target.getHealth() < target.getMaxHealth(), "no needle landed");
        target.discard();
    }

    // EF-07, EF-08, EF-11
    @Test
    void murimGuardParriesEarlyAndHalvesLateBlocks() {
        ServerPlayer player = Boot.player();
        // A second player takes the same hit without a guard and gives the baseline damage.
        ServerPlayer control = Boot.player();
        ServerLevel level = player.serverLevel();
        player.moveTo(12.5, 65, -12.5, 0, 0);
        control.moveTo(16.5, 65, -12.5, 0, 0);
        // The zombie stands ahead of both players, between them, so it can be used as the source
        // of both hits.
        Mob zombie = spawn(EntityType.ZOMBIE, level, 14.5, -9.5, 180);
        zombie.setNoAi(true);
        Boot.tick(1);
        PlayerPatch<?> patch = EpicFightBridge.patch(player);
        SkillContainer guard = patch.getSkillCapability().getSkillContainerFor(SkillSlots.GUARD);
        assertSame(MurimSkills.MURIM_GUARD.get(), guard.getSkill());

        // Records the damage after reduction for either player, in order of hits, so index 0 is
        // the guarded player and index 1 the control.
        java.util.List<Float> dealt = new java.util.ArrayList<>();
        NeoForge.EVENT_BUS.addListener((LivingDamageEvent.Post e) -> {
            if (e.getEntity() == player || e.getEntity() == control) dealt.add(e.getNewDamage());
        });
        com.peldevex.mob.MountainBanditEntity bandit = spawn(MurimEntities.MOUNTAIN_BANDIT.get(), level, 12.5, -10.5, 180);
        bandit.setNoAi(true);
        guard.activate();
        // Three ticks into the guard the hit falls early enough to count as a perfect parry.
        Boot.tick(3);
        player.hurt(level.damageSources().mobAttack(bandit), 6);
        assertEquals(player.getMaxHealth(), player.getHealth(), "a perfect parry lets nothing through");
        assertTrue(MurimGuardSkill.parriedThisTick(player));
        // A perfect parry also drives the attacker's base layer into the neutralized clip.
        assertSame(yesman.epicfight.gameasset.Animations.BIPED_COMMON_NEUTRALIZED, EpicFightCapabilities.getEntityPatch(bandit,
                yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch.class).getAnimator().getPlayerFor(null).getAnimation(),
                "the attacker is not neutralized");
        bandit.discard();
        Boot.tick(4);
        // Four ticks after the parry it still counts within five ticks but no longer for this
        // tick.
        assertTrue(MurimGuardSkill.parriedWithin(player, 5));
        assertFalse(MurimGuardSkill.parriedThisTick(player));

        // Twenty ticks on, the same guard only blocks the hit instead of parrying it.
        Boot.tick(20);
        // Clears the hurt immunity left by the earlier hit so this one is applied.
        player.invulnerableTime = 0;
        player.hurt(level.damageSources().mobAttack(zombie), 6);
        assertTrue(MurimGuardSkill.guardedThisTick(player));
        control.hurt(level.damageSources().mobAttack(zombie), 6);
        // Only two entries: the perfectly parried hit produced no post-damage event.
        assertEquals(2, dealt.size());
        // The guarded hit equals the control's damage times NORMAL_PARRY_DAMAGE; if the control
        // took 6, the player took 6 times that factor.
        assertEquals(dealt.get(1) * MurimGuardSkill.NORMAL_PARRY_DAMAGE, dealt.get(0), 1e-4);

        // explosions pass any guard
        Boot.tick(1);
        player.invulnerableTime = 0;
        float before = player.getHealth();
        // An explosion is not guarded, so health drops even with the guard up.
        player.hurt(level.damageSources().explosion(zombie, zombie), 2);
        assertFalse(MurimGuardSkill.guardedThisTick(player));
        assertTrue(player.getHealth() < before);
        // The guard is switched off before the battle mode checks, so the two parts do not affect
        // each other.
        guard.deactivate();

        // Epic Fight's battle mode carries combat mode with it
        assertFalse(CombatService.isInCombatMode(player));
        // One tick after each switch, CombatService has followed the battle mode both on and off.
        patch.setBattleMode(true);
        Boot.tick(1);
        assertTrue(CombatService.isInCombatMode(player));
        patch.setBattleMode(false);
        Boot.tick(1);
        assertFalse(CombatService.isInCombatMode(player));
        zombie.discard();
    }

    // EF-10
    @Test
    void specialStancesLockWhatTheyShould() {
        ServerPlayer player = Boot.player();
        player.moveTo(-12.5, 65, -12.5, 0, 0);
        PlayerPatch<?> patch = EpicFightBridge.patch(player);
        // The aim stance makes the player busy and locks movement.
        patch.playAnimationSynchronized(MurimAnimations.CLOUD_STEP_AIM, 0);
        Boot.tick(1);
        assertTrue(EpicFightBridge.isBusy(player));
        assertTrue(patch.getEntityState().movementLocked());
        player.setYRot(90);
        Boot.tick(1);
        // Turning still works in this stance: the yaw set on the player reaches the patch after a
        // tick.
        assertEquals(90, patch.getYRot(), 1e-4, "held stance lets the player turn");

        patch.playAnimationSynchronized(MurimAnimations.MJF_DIVE, 0);
        Boot.tick(1);
        // The dive locks the opposite way: turning is locked and movement is free.
        assertTrue(patch.getEntityState().turningLocked());
        assertFalse(patch.getEntityState().movementLocked());

        patch.playAnimationSynchronized(CrabKingAnimations.VICTIM, 0);
        Boot.tick(1);
        player.setYRot(180);
        Boot.tick(1);
        assertTrue(patch.getEntityState().movementLocked());
        // The victim clip locks both, so the yaw of 180 set on the player does not replace the 90
        // from before.
        assertEquals(90, patch.getYRot(), 1e-4, "a pinned victim cannot turn");
    }
}
