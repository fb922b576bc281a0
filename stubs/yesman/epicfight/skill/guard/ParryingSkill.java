// Stand-in for Epic Fight's ParryingSkill: a guard whose timely raise parries (advanced guard motions).
package yesman.epicfight.skill.guard;

public class ParryingSkill extends GuardSkill {
    public ParryingSkill(GuardSkill.Builder builder) {
        super(builder);
    }
}
