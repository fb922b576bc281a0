// Stand-in for Epic Fight's Skill: a registered ability a player's skill slot holds; it hooks events while equipped.
package yesman.epicfight.skill;

import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.api.event.EntityEventListener;

public abstract class Skill {
    protected final ResourceLocation registryName;

    protected Skill(Builder<?> builder) {
        this.registryName = builder.registryName;
    }

    public ResourceLocation getRegistryName() {
        return this.registryName;
    }

    /** Called when the skill is put into a container: register the entity's event handlers here. */
    public void onInitiate(SkillContainer container, EntityEventListener listener) {
    }

    /** Called when the skill leaves its container. */
    public void onRemoved(SkillContainer container, EntityEventListener listener) {
        listener.removeListener(this);
    }

    /** Called when the player starts using (holding) the skill. */
    public void onActivate(SkillContainer container) {
    }

    /** Called when the player stops using (holding) the skill. */
    public void onDeactivate(SkillContainer container) {
    }

    public void updateContainer(SkillContainer container) {
    }

    /** Whether the player may use the skill now (asked on the server before it executes). */
    public boolean canExecute(SkillContainer container) {
        return false;
    }

    /** Uses the skill on the server; {@code input} is what the client sent with its request (e.g. a direction). */
    public void executeOnServer(SkillContainer container, int input) {
    }

    public boolean isGuard() {
        return false;
    }

    @Override
    public String toString() {
        return "Skill[" + this.registryName + "]";
    }

    /** Settings of a skill; build names it and makes the skill. */
    public abstract static class Builder<T extends Skill> {
        protected ResourceLocation registryName;

        protected abstract T construct();

        public T build(ResourceLocation registryName) {
            this.registryName = registryName;
            return this.construct();
        }
    }
}
