// Stand-in for Epic Fight's SkillContainer: one skill slot of a player, with its data and activation state.
package yesman.epicfight.skill;

import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class SkillContainer {
    private final PlayerPatch<?> executor;
    private final SkillSlot slot;
    private final SkillDataManager dataManager = new SkillDataManager();
    private Skill skill;
    private boolean activated;

    public SkillContainer(PlayerPatch<?> executor, SkillSlot slot) {
        this.executor = executor;
        this.slot = slot;
    }

    public PlayerPatch<?> getExecutor() {
        return this.executor;
    }

    public SkillDataManager getDataManager() {
        return this.dataManager;
    }

    public Skill getSkill() {
        return this.skill;
    }

    /** Puts a skill into the slot (the old one is removed and its handlers dropped). */
    public void setSkill(Skill skill) {
        if (this.skill != null) {
            this.deactivate();
            this.skill.onRemoved(this, this.executor.getEventListener());
        }
        this.dataManager.clear();
        this.skill = skill;
        if (skill != null) {
            skill.onInitiate(this, this.executor.getEventListener());
        }
    }

    public boolean isActivated() {
        return this.activated;
    }

    /** The player starts using the skill (e.g. raises the guard): it becomes the one held. */
    public void activate() {
        if (this.skill == null || this.activated) {
            return;
        }
        this.activated = true;
        this.executor.startSkillHolding(this);
        this.skill.onActivate(this);
    }

    public void deactivate() {
        if (!this.activated) {
            return;
        }
        this.activated = false;
        if (this.executor.getHoldingSkill() == this.skill) {
            this.executor.resetHolding();
        }
        this.skill.onDeactivate(this);
    }

    /** The client's request to use the skill, as the server takes it: executed if the skill allows it now. */
    public void requestExecute(int input) {
        if (this.skill != null && this.skill.canExecute(this)) {
            this.skill.executeOnServer(this, input);
        }
    }

    public void tick() {
        if (this.skill != null) {
            this.skill.updateContainer(this);
        }
    }
}
