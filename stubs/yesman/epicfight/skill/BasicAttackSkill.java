// Stand-in for Epic Fight's basic attack skill: each request plays the next step of the held weapon's combo (its dash when sprinting, its air attack when airborne).
package yesman.epicfight.skill;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class BasicAttackSkill extends Skill {
    /** Every player's basic attack slot holds this. */
    public static final BasicAttackSkill BASIC_ATTACK = new Builder().build(
            ResourceLocation.fromNamespaceAndPath("epicfight", "basic_attack"));
    /** A combo left this many ticks starts again at its first step. */
    private static final int COMBO_RESET_TICKS = 20;
    private static final SkillDataKey<Integer> COMBO_COUNTER = SkillDataKey.create("combo_counter", 0);
    private static final SkillDataKey<Integer> LAST_ATTACK = SkillDataKey.create("last_attack", Integer.MIN_VALUE / 2);

    private BasicAttackSkill(Builder builder) {
        super(builder);
    }

    @Override
    public boolean canExecute(SkillContainer container) {
        return container.getExecutor().getEntityState().getState(EntityState.CAN_BASIC_ATTACK);
    }

    /** The weapon's chain is its combo steps, then its dash and its air attack. */
    @Override
    public void executeOnServer(SkillContainer container, int input) {
        PlayerPatch<?> patch = container.getExecutor();
        Player player = patch.getOriginal();
        List<AnimationManager.AnimationAccessor<? extends AttackAnimation>> motions =
                patch.getHoldingItemCapability(InteractionHand.MAIN_HAND).getAutoAttackMotion(patch);
        if (motions == null || motions.isEmpty()) {
            return;
        }
        SkillDataManager data = container.getDataManager();
        boolean extras = motions.size() > 2;
        AnimationManager.AnimationAccessor<? extends AttackAnimation> motion;
        if (extras && !player.onGround()) {
            motion = motions.get(motions.size() - 1);
        } else if (extras && player.isSprinting()) {
            motion = motions.get(motions.size() - 2);
        } else {
            int steps = extras ? motions.size() - 2 : motions.size();
            int step = player.tickCount - data.getDataValue(LAST_ATTACK) > COMBO_RESET_TICKS ? 0
                    : data.getDataValue(COMBO_COUNTER) % steps;
            motion = motions.get(step);
            data.setData(COMBO_COUNTER, step + 1);
        }
        data.setData(LAST_ATTACK, player.tickCount);
        patch.playAnimationSynchronized(motion, 0.0F);
    }

    private static final class Builder extends Skill.Builder<BasicAttackSkill> {
        @Override
        protected BasicAttackSkill construct() {
            return new BasicAttackSkill(this);
        }
    }
}
