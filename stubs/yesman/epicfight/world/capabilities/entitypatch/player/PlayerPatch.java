// Stand-in for Epic Fight's PlayerPatch: a player's animations, skill slots and the skill being held (e.g. guard).
package yesman.epicfight.world.capabilities.entitypatch.player;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.skill.BasicAttackSkill;
import yesman.epicfight.skill.DodgeSkill;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.skill.CapabilitySkill;
import yesman.epicfight.world.damagesource.StunType;

public abstract class PlayerPatch<T extends Player> extends LivingEntityPatch<T> {
    private final CapabilitySkill skillCapability = new CapabilitySkill(this);
    private SkillContainer holdingSkill;
    /** Battle mode per player, as synced between the client and the server patch of the same player. */
    private static final Map<UUID, Boolean> BATTLE_MODE = new ConcurrentHashMap<>();

    /** Every player starts with the basic attack and the dodge step in their slots. */
    protected PlayerPatch(T original) {
        super(original);
        this.skillCapability.getSkillContainerFor(SkillSlots.BASIC_ATTACK).setSkill(BasicAttackSkill.BASIC_ATTACK);
        this.skillCapability.getSkillContainerFor(SkillSlots.DODGE).setSkill(DodgeSkill.STEP);
    }

    @Override
    public void initAnimator(Animator animator) {
        super.initAnimator(animator);
        animator.addLivingAnimation(LivingMotions.IDLE, Animations.BIPED_IDLE);
        animator.addLivingAnimation(LivingMotions.WALK, Animations.BIPED_WALK);
        animator.addLivingAnimation(LivingMotions.RUN, Animations.BIPED_RUN);
        animator.addLivingAnimation(LivingMotions.FALL, Animations.BIPED_FALL);
        animator.addLivingAnimation(LivingMotions.MOUNT, Animations.BIPED_MOUNT);
        animator.addLivingAnimation(LivingMotions.DEATH, Animations.BIPED_DEATH);
        animator.addLivingAnimation(LivingMotions.BLOCK, Animations.SWORD_GUARD);
    }

    @Override
    public void updateMotion(boolean considerInaction) {
        this.commonMobUpdateMotion(considerInaction);
        if (this.currentLivingMotion == LivingMotions.WALK && this.original.isSprinting()) {
            this.currentLivingMotion = LivingMotions.RUN;
        }
        this.currentCompositeMotion = this.holdingSkill != null && this.holdingSkill.getSkill() != null
                && this.holdingSkill.getSkill().isGuard() ? LivingMotions.BLOCK : this.currentLivingMotion;
    }

    public CapabilitySkill getSkillCapability() {
        return this.skillCapability;
    }

    /** Battle mode (Epic Fight's combat stance, switched with its mode key) versus mining mode. */
    public boolean isBattleMode() {
        // This stub keeps the mode in one static map keyed by UUID, so every patch of that player
        // in the process sees the same value; Epic Fight stores the mode on each patch and syncs
        // it by packet.
        return BATTLE_MODE.getOrDefault(this.original.getUUID(), false);
    }

    public void setBattleMode(boolean battleMode) {
        BATTLE_MODE.put(this.original.getUUID(), battleMode);
    }

    /** Epic Fight mode (its combat stance) is the battle mode. */
    public boolean isEpicFightMode() {
        return this.isBattleMode();
    }

    public void toggleMode() {
        this.setBattleMode(!this.isBattleMode());
    }

    /** The skill the player holds its key for (a guard, a charge...), or null. */
    public Skill getHoldingSkill() {
        return this.holdingSkill == null ? null : this.holdingSkill.getSkill();
    }

    public boolean isHoldingAny() {
        return this.holdingSkill != null;
    }

    public void startSkillHolding(SkillContainer container) {
        this.holdingSkill = container;
    }

    public void resetHolding() {
        this.holdingSkill = null;
    }

    public CapabilityItem getPrimaryItemCapability() {
        return this.getHoldingItemCapability(InteractionHand.MAIN_HAND);
    }

    @Override
    public AnimationManager.AnimationAccessor<? extends StaticAnimation> getHitAnimation(StunType stunType) {
        return switch (stunType) {
            case SHORT, HOLD -> Animations.BIPED_HIT_SHORT;
            case LONG -> Animations.BIPED_HIT_LONG;
            case KNOCKDOWN -> Animations.BIPED_KNOCKDOWN;
            case NEUTRALIZE -> Animations.BIPED_COMMON_NEUTRALIZED;
            default -> null;
        };
    }

    @Override
    public void tick() {
        super.tick();
        for (SkillContainer container : this.skillCapability.getContainers().values()) {
            container.tick();
        }
    }
}
