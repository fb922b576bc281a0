package com.peldevex.integration.epicfight;

import com.peldevex.combat.CombatService;

import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/** The mod's one door into Epic Fight's player state, and the duties that join the two. */
public final class EpicFightBridge {

    /** Each player's Epic Fight battle mode as last seen, to notice its changes. */
    private static final Map<Player, Boolean> BATTLE_MODE = new WeakHashMap<>();

    private EpicFightBridge() {
    }

    /** The player's Epic Fight patch, on either side; null without one. */
    @Nullable
    public static PlayerPatch<?> patch(Player player) {
        return EpicFightCapabilities.getEntityPatch(player, PlayerPatch.class);
    }

    /** Busy: an animation that holds the player in action, or a skill held down. */
    public static boolean isBusy(ServerPlayer player) {
        PlayerPatch<?> patch = patch(player);
        return patch != null && (patch.getEntityState().inaction() || patch.isHoldingAny());
    }

    /** A normal (not perfect) parry lets only {@link MurimGuardSkill#damageShare} of the hit through. */
    public static void registerHooks() {
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, (LivingIncomingDamageEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                event.setAmount(event.getAmount() * MurimGuardSkill.damageShare(player));
            }
        });
    }

    /**
     * Keeps the Murim Guard in every player's guard slot, and combat mode in step with Epic
     * Fight's battle mode whenever the latter changes (the combat-mode key sends no toggle when it
     * shares Epic Fight's switch-mode key).
     */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PlayerPatch<?> patch = patch(player);
        if (patch == null) return;
        SkillContainer guard = patch.getSkillCapability().getSkillContainerFor(SkillSlots.GUARD);
        if (guard.getSkill() != MurimSkills.MURIM_GUARD.get()) guard.setSkill(MurimSkills.MURIM_GUARD.get());
        boolean battle = patch.isBattleMode();
        Boolean before = BATTLE_MODE.put(player, battle);
        if (before != null && before != battle) CombatService.setCombatMode(player, battle);
    }
}
