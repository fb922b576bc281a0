// Stand-in for Epic Fight's client input: in battle mode its attack, guard and dodge keys become skill requests the server carries out.
package yesman.epicfight.client.input;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.InputEvent;

import yesman.epicfight.skill.DodgeSkill;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlot;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public final class CombatInput {
    /** The client has asked the server to raise the guard, and not yet to lower it. */
    private static boolean guarding;

    private CombatInput() {
    }

    /** In battle mode a click of the attack key is the basic attack's, not the vanilla attack's. */
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        if (event.isAttack() && battleMode(Minecraft.getInstance())) {
            event.setCanceled(true);
        }
    }

    /** Each client tick: attack and dodge clicks are sent as requests, and the guard follows its key. */
    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        boolean battle = minecraft.screen == null && battleMode(minecraft);
        while (EpicFightKeyMappings.ATTACK.consumeClick()) {
            if (battle) {
                request(minecraft, SkillSlots.BASIC_ATTACK, 0);
            }
        }
        while (EpicFightKeyMappings.DODGE.consumeClick()) {
            if (battle) {
                request(minecraft, SkillSlots.DODGE, direction(minecraft.player.input));
            }
        }
        boolean guard = battle && EpicFightKeyMappings.GUARD.isDown();
        SkillContainer container = guard == guarding ? null : serverContainer(minecraft, SkillSlots.GUARD);
        if (container != null) {
            guarding = guard;
            if (guard) {
                container.activate();
            } else {
                container.deactivate();
            }
        }
    }

    private static boolean battleMode(Minecraft minecraft) {
        PlayerPatch<?> patch = EpicFightCapabilities.getEntityPatch(minecraft.player, PlayerPatch.class);
        return patch != null && patch.isBattleMode();
    }

    /** The step the movement keys ask for: forward, left or right, else back. */
    private static int direction(Input input) {
        return input.forwardImpulse > 0 ? DodgeSkill.FORWARD : input.leftImpulse > 0 ? DodgeSkill.LEFT
                : input.leftImpulse < 0 ? DodgeSkill.RIGHT : DodgeSkill.BACKWARD;
    }

    private static void request(Minecraft minecraft, SkillSlot slot, int input) {
        SkillContainer container = serverContainer(minecraft, slot);
        if (container != null) {
            container.requestExecute(input);
        }
    }

    /** The skill slot of this player's patch on the integrated server, which the request packet reaches. */
    private static SkillContainer serverContainer(Minecraft minecraft, SkillSlot slot) {
        MinecraftServer server = minecraft.getSingleplayerServer();
        ServerPlayer self = server == null || minecraft.player == null ? null
                : server.getPlayerList().getPlayer(minecraft.player.getUUID());
        PlayerPatch<?> patch = EpicFightCapabilities.getEntityPatch(self, PlayerPatch.class);
        return patch == null ? null : patch.getSkillCapability().getSkillContainerFor(slot);
    }
}
