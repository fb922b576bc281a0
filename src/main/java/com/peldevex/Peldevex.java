/*
 * Builds the mod when the loader constructs it. Content, data attachments, particles, skills,
 * animations and networking are handed the mod bus, and gameplay listeners are then added to the
 * NeoForge game bus. The game-bus listeners are grouped by lifecycle: server start, tick and stop
 * hooks for the structure placers, and login, logout, clone and death hooks that set up or drop
 * per-player state. A few listeners set an explicit priority so they run before or after the
 * normal-priority listeners of the same event.
 */
package com.peldevex;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Entry point: registers every system's content on the mod bus and its listeners on the game bus.
 */
@Mod(Peldevex.MOD_ID)
public final class Peldevex {
    public static final String MOD_ID = "peldevex";

    /**
     * Called once by the mod loader, which supplies this mod's own event bus and its container.
     * Everything below runs during mod construction, before any world or player exists.
     */
    public Peldevex(IEventBus modBus, ModContainer container) {
        com.peldevex.combat.ShatteredGround.init();
        // Client-only HUD size setting.
        container.registerConfig(net.neoforged.fml.config.ModConfig.Type.CLIENT,
                com.peldevex.client.hud.HudSize.SPEC);

        // Content systems get the mod bus so they can hook into registration on it: entities,
        // blocks, plants, alchemy items and effects, martial-art items, the blood sect, general
        // items and world generation. For alchemy effects this is a DeferredRegister being
        // attached to the bus.
        com.peldevex.mob.MurimEntities.register(modBus);
        com.peldevex.world.block.MurimBlocks.register(modBus);
        com.peldevex.world.plant.MurimFlora.register(modBus);
        com.peldevex.alchemy.AlchemyItems.register(modBus);
        com.peldevex.alchemy.AlchemyEffects.register(modBus);
        com.peldevex.martial.SanguineBlocks.register(modBus);
        com.peldevex.martial.SanguineItems.register(modBus);
        com.peldevex.martial.CelestialPeakItems.register(modBus);
        com.peldevex.martial.TravellerStaffItems.register(modBus);
        com.peldevex.martial.SevenStarsItems.register(modBus);
        com.peldevex.martial.ThunderSaberItems.register(modBus);
        com.peldevex.martial.GoldenBellItems.register(modBus);
        com.peldevex.world.raven.RavenBlocks.register(modBus);
        com.peldevex.bloodsect.BloodSect.register(modBus);
        com.peldevex.item.MurimItems.register(modBus);
        com.peldevex.world.MurimWorldgen.register(modBus);

        // The Epic Fight integration for the armored crab gets its own hook on the mod bus.
        com.peldevex.integration.epicfight.ArmoredCrabEpicFight.register(modBus);

        // The Epic Fight registries, skills and weapons get the mod bus. Weapon categories are
        // registered by namespace instead, given as a literal with the same value as MOD_ID.
        com.peldevex.integration.epicfight.EpicFightContentRegistries.register(modBus);
        com.peldevex.integration.epicfight.MurimSkills.register(modBus);
        com.peldevex.integration.epicfight.MurimWeaponCategories.register("peldevex");
        com.peldevex.integration.epicfight.MurimWeapons.register(modBus);

        // Data attachments for combat, cultivation, qi, knockdown, martial state and blood
        // crystals, plus the cultivation registries, are hooked up on the mod bus.
        com.peldevex.combat.CombatAttachments.register(modBus);
        com.peldevex.cultivation.CultivationAttachments.register(modBus);
        com.peldevex.cultivation.CultivationRegistries.register(modBus);
        com.peldevex.qi.QiAttachments.register(modBus);
        com.peldevex.combat.knockdown.KnockdownAttachments.register(modBus);
        com.peldevex.martial.MartialService.register(modBus);
        com.peldevex.martial.BloodCrystalAttachments.register(modBus);

        com.peldevex.martial.SanguineParticles.register(modBus);
        com.peldevex.martial.SevenStarsParticles.register(modBus);
        com.peldevex.martial.ThunderSaberParticles.register(modBus);
        com.peldevex.martial.RavenParticles.register(modBus);
        // Epic Fight motions take no bus argument, unlike the particle registrations above.
        com.peldevex.integration.epicfight.MurimAnimations.registerMotions();
        // Network payload handlers are registered through a mod-bus event, so the networking class
        // only supplies the listener.
        modBus.addListener(com.peldevex.network.PeldevexNetworking::onRegisterPayloadHandlers);

        com.peldevex.integration.epicfight.EpicFightBridge.registerHooks();

        // From here on, listeners go on the game bus, NeoForge.EVENT_BUS, which carries in-game
        // events such as ticks, logins, damage and commands.
        NeoForge.EVENT_BUS.addListener(com.peldevex.integration.epicfight.EpicFightBridge::onPlayerTick);

        NeoForge.EVENT_BUS.addListener(com.peldevex.combat.CombatEvents::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(com.peldevex.combat.CombatEvents::onPlayerLoggedOut);
        NeoForge.EVENT_BUS.addListener(com.peldevex.combat.CombatEvents::onPlayerClone);
        // Cultivation adds its own game-bus listeners instead of having them listed here.
        com.peldevex.cultivation.CultivationEvents.register();
        NeoForge.EVENT_BUS.addListener(com.peldevex.qi.QiEvents::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(com.peldevex.qi.QiEvents::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(com.peldevex.qi.QiEvents::onLivingDeath);
        // LOWEST priority makes this qi handler run after every higher-priority listener of the
        // same event, so it sees whatever outcome those leave.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, com.peldevex.qi.QiEvents::onPlayerDeath);
        NeoForge.EVENT_BUS.addListener(com.peldevex.qi.QiEvents::onServerStarted);
        NeoForge.EVENT_BUS.addListener(com.peldevex.qi.QiEvents::onServerStopped);
        NeoForge.EVENT_BUS.addListener(com.peldevex.qi.QiEvents::onServerTick);
        NeoForge.EVENT_BUS.addListener(com.peldevex.command.PeldevexCommands::onRegisterCommands);

        NeoForge.EVENT_BUS.addListener(com.peldevex.world.map.MurimSpawn::onCreateSpawnPosition);
        NeoForge.EVENT_BUS.addListener(com.peldevex.world.map.MurimSurface::onServerAboutToStart);

        // Each structure placer receives server-started, server-tick and server-stopping events,
        // so its work is bound to one running server.
        NeoForge.EVENT_BUS.addListener(com.peldevex.world.structure.SanctuaryPlacement::onServerStarted);
        NeoForge.EVENT_BUS.addListener(com.peldevex.world.structure.SanctuaryPlacement::onServerTick);
        NeoForge.EVENT_BUS.addListener(com.peldevex.world.structure.SanctuaryPlacement::onServerStopping);

        NeoForge.EVENT_BUS.addListener(com.peldevex.world.structure.CrabLairPlacement::onServerStarted);
        NeoForge.EVENT_BUS.addListener(com.peldevex.world.structure.CrabLairPlacement::onServerTick);
        NeoForge.EVENT_BUS.addListener(com.peldevex.world.structure.CrabLairPlacement::onServerStopping);

        NeoForge.EVENT_BUS.addListener(com.peldevex.world.structure.StarPeakPlacement::onServerStarted);
        NeoForge.EVENT_BUS.addListener(com.peldevex.world.structure.StarPeakPlacement::onServerTick);
        NeoForge.EVENT_BUS.addListener(com.peldevex.world.structure.StarPeakPlacement::onServerStopping);

        // Knockdown death handling is split by priority: HIGH runs before the normal-priority
        // listeners, and the LOWEST handler below runs after all the others.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH,
                com.peldevex.combat.knockdown.KnockdownEvents::onLivingDeath);

        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST,
                com.peldevex.combat.knockdown.KnockdownEvents::onDeath);
        NeoForge.EVENT_BUS.addListener(com.peldevex.combat.knockdown.KnockdownEvents::onIncomingDamage);
        // LOW priority makes BurstGuard run after the normal-priority listeners of its event.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOW, com.peldevex.combat.BurstGuard::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(com.peldevex.combat.knockdown.KnockdownEvents::onDamageTaken);

        // These knockdown handlers receive player actions: attacking, using items, clicking
        // blocks, interacting with entities, breaking blocks and mounting.
        NeoForge.EVENT_BUS.addListener(com.peldevex.combat.knockdown.KnockdownEvents::onAttack);
        NeoForge.EVENT_BUS.addListener(com.peldevex.combat.knockdown.KnockdownEvents::onRightClickItem);
        NeoForge.EVENT_BUS.addListener(com.peldevex.combat.knockdown.KnockdownEvents::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(com.peldevex.combat.knockdown.KnockdownEvents::onInteractEntity);
        NeoForge.EVENT_BUS.addListener(com.peldevex.combat.knockdown.KnockdownEvents::onLeftClickBlock);
        NeoForge.EVENT_BUS.addListener(com.peldevex.combat.knockdown.KnockdownEvents::onBreakSpeed);
        NeoForge.EVENT_BUS.addListener(com.peldevex.combat.knockdown.KnockdownEvents::onMount);

        NeoForge.EVENT_BUS.addListener(com.peldevex.combat.knockdown.KnockdownEvents::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(com.peldevex.combat.knockdown.KnockdownEvents::onServerTick);
        NeoForge.EVENT_BUS.addListener(com.peldevex.combat.knockdown.KnockdownEvents::onLoggedOut);

        NeoForge.EVENT_BUS.addListener(com.peldevex.martial.SectLibrary::onRightClickBlock);
        com.peldevex.martial.MartialCombat.registerHooks();
        // Post fires after the player's own tick. Only server players pass the check, so the
        // martial tick never runs on a client copy of a player.
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.tick.PlayerTickEvent.Post e) -> {
            if (e.getEntity() instanceof net.minecraft.server.level.ServerPlayer p) {
                com.peldevex.martial.MartialCombat.onPlayerTick(p);
            }
        });
        // Per-player martial state is dropped on logout and on death.
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent e) -> {
            // Six systems are told the player is leaving, some by player and some by UUID. The
            // blood iceberg is collapsed rather than forgotten.
            if (e.getEntity() instanceof net.minecraft.server.level.ServerPlayer p) {
                com.peldevex.martial.MartialService.forget(p);
                com.peldevex.combat.BurstGuard.forget(p.getUUID());
                com.peldevex.dialogue.DialogueService.forget(p);
                com.peldevex.mob.GoldenDragonShop.close(p);
                com.peldevex.cultivation.VitalPoints.forget(p.getUUID());
                com.peldevex.martial.BloodIceberg.collapse(p);
            }
        });
        // MartialCombat is forgotten in its own logout listener. On death, the last listener below
        // does the same.
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent e) -> {
            if (e.getEntity() instanceof net.minecraft.server.level.ServerPlayer p)
                com.peldevex.martial.MartialCombat.forget(p);
        });
        // Once-only gifts, first meetings and sightings live in the player's persistent data,
        // which a new body does not keep on its own.
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.entity.player.PlayerEvent.Clone e) -> {
            // Only these six keys are carried over, and any other persistent-data key stays with
            // the old body.
            for (String key : new String[]{com.peldevex.martial.ThunderCalling.GIFT,
                    com.peldevex.world.structure.StarPeakPlacement.GIFT, com.peldevex.mob.GoldenDragonSageDialogue.MET,
                    com.peldevex.cultivation.inner.SoulDialogue.MET, com.peldevex.mob.RavenMasterSightings.NEXT,
                    com.peldevex.mob.RavenMasterSightings.BEATEN}) {
                // getOriginal is the body being replaced. Keys it lacks are skipped, and copy()
                // gives the new body its own tag instead of sharing the old one.
                net.minecraft.nbt.Tag kept = e.getOriginal().getPersistentData().get(key);
                if (kept != null) e.getEntity().getPersistentData().put(key, kept.copy());
            }
        });
        // As in the logout listener above, only server players reach MartialCombat.forget here.
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.entity.living.LivingDeathEvent e) -> {
            if (e.getEntity() instanceof net.minecraft.server.level.ServerPlayer p)
                com.peldevex.martial.MartialCombat.forget(p);
        });
    }
}
