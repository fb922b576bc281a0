// Stand-in for Epic Fight's CapabilitySkill: a player's skill containers, one per slot.
package yesman.epicfight.world.capabilities.skill;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlot;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class CapabilitySkill {
    private final PlayerPatch<?> owner;
    private final Map<SkillSlot, SkillContainer> containers = new LinkedHashMap<>();

    public CapabilitySkill(PlayerPatch<?> owner) {
        this.owner = owner;
    }

    /** The container of the slot, created empty on first use. */
    public SkillContainer getSkillContainerFor(SkillSlot slot) {
        return this.containers.computeIfAbsent(slot, s -> new SkillContainer(this.owner, s));
    }

    public Map<SkillSlot, SkillContainer> getContainers() {
        return Collections.unmodifiableMap(this.containers);
    }
}
