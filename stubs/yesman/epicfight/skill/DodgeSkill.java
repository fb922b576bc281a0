// Stand-in for Epic Fight's dodge skill: a step forward, back, left or right, the way the client's movement input asked.
package yesman.epicfight.skill;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.gameasset.Animations;

public class DodgeSkill extends Skill {
    /** Every player's dodge slot holds this. */
    public static final DodgeSkill STEP = new Builder().build(ResourceLocation.fromNamespaceAndPath("epicfight", "step"));
    /** The input the client sends: the index of the step. */
    public static final int FORWARD = 0, BACKWARD = 1, LEFT = 2, RIGHT = 3;

    private DodgeSkill(Builder builder) {
        super(builder);
    }

    @Override
    public boolean canExecute(SkillContainer container) {
        EntityState state = container.getExecutor().getEntityState();
        return state.getState(EntityState.SKILL_EXECUTABLE) && !state.inaction();
    }

    @Override
    public void executeOnServer(SkillContainer container, int input) {
        container.getExecutor().playAnimationSynchronized(List.of(Animations.BIPED_STEP_FORWARD, Animations.BIPED_STEP_BACKWARD,
                Animations.BIPED_STEP_LEFT, Animations.BIPED_STEP_RIGHT).get(Math.floorMod(input, 4)), 0.0F);
    }

    private static final class Builder extends Skill.Builder<DodgeSkill> {
        @Override
        protected DodgeSkill construct() {
            return new DodgeSkill(this);
        }
    }
}
