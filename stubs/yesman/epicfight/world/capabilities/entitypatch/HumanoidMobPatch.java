// Stand-in for Epic Fight's HumanoidMobPatch: combat behaviours and living motions chosen by the held weapon's category and style.
package yesman.epicfight.world.capabilities.entitypatch;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.google.common.collect.ImmutableMap;
import com.mojang.datafixers.util.Pair;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.ProjectileWeaponItem;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.Style;
import yesman.epicfight.world.capabilities.item.WeaponCategory;
import yesman.epicfight.world.damagesource.StunType;
import yesman.epicfight.world.entity.ai.goal.AnimatedAttackGoal;
import yesman.epicfight.world.entity.ai.goal.CombatBehaviors;
import yesman.epicfight.world.entity.ai.goal.TargetChasingGoal;

public abstract class HumanoidMobPatch<T extends PathfinderMob> extends MobPatch<T> {
    protected Map<WeaponCategory, Map<Style, CombatBehaviors.Builder<HumanoidMobPatch<?>>>> weaponAttackMotions = new HashMap<>();
    protected Map<WeaponCategory, Map<Style, Set<Pair<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>>>>> weaponLivingMotions = new HashMap<>();
    private Map<LivingMotion, AssetAccessor<? extends StaticAnimation>> baseLivingAnimations;
    private Object heldKey;

    protected HumanoidMobPatch(T original, Factions faction) {
        super(original, faction);
    }

    @Override
    public void onJoinWorld() {
        this.setWeaponMotions();
        super.onJoinWorld();
        this.baseLivingAnimations = new LinkedHashMap<>(this.animator.getLivingAnimations());
    }

    /** Default movesets per weapon category and style; subclasses add or replace entries. */
    protected void setWeaponMotions() {
        // This stub registers movesets only for fist, sword, greatsword and spear, each a single
        // three- or two-step combo within 2 blocks, where Epic Fight's defaults also cover other
        // weapon categories.
        this.weaponAttackMotions.put(CapabilityItem.WeaponCategories.FIST, ImmutableMap.of(CapabilityItem.Styles.COMMON,
                defaultCombo(Animations.FIST_AUTO1, Animations.FIST_AUTO2, Animations.FIST_AUTO3)));
        CombatBehaviors.Builder<HumanoidMobPatch<?>> sword = defaultCombo(Animations.SWORD_AUTO1, Animations.SWORD_AUTO2, Animations.SWORD_AUTO3);
        this.weaponAttackMotions.put(CapabilityItem.WeaponCategories.SWORD,
                ImmutableMap.of(CapabilityItem.Styles.COMMON, sword, CapabilityItem.Styles.ONE_HAND, sword));
        this.weaponAttackMotions.put(CapabilityItem.WeaponCategories.GREATSWORD, ImmutableMap.of(CapabilityItem.Styles.TWO_HAND,
                defaultCombo(Animations.GREATSWORD_AUTO1, Animations.GREATSWORD_AUTO2)));
        this.weaponAttackMotions.put(CapabilityItem.WeaponCategories.SPEAR, ImmutableMap.of(CapabilityItem.Styles.TWO_HAND,
                defaultCombo(Animations.BIPED_MOB_SPEAR_TWOHAND1, Animations.BIPED_MOB_SPEAR_TWOHAND2, Animations.BIPED_MOB_SPEAR_TWOHAND3)));
    }

    @SafeVarargs
    private static CombatBehaviors.Builder<HumanoidMobPatch<?>> defaultCombo(
            AnimationManager.AnimationAccessor<? extends StaticAnimation>... steps) {
        CombatBehaviors.BehaviorSeries.Builder<HumanoidMobPatch<?>> series = CombatBehaviors.BehaviorSeries.builder();
        series = series.weight(10.0F).canBeInterrupted(true).looping(false);
        for (AnimationManager.AnimationAccessor<? extends StaticAnimation> step : steps) {
            series = series.nextBehavior(CombatBehaviors.Behavior.builder().animationBehavior(step).withinEyeHeight()
                    .withinDistance(0.0D, 2.0D));
        }
        return CombatBehaviors.<HumanoidMobPatch<?>>builder().newBehaviorSeries(series);
    }

    /** The behaviours for the weapon in the main hand (its category and style), or null. */
    protected CombatBehaviors.Builder<HumanoidMobPatch<?>> getHoldingItemWeaponMotionBuilder() {
        CapabilityItem item = this.getHoldingItemCapability(InteractionHand.MAIN_HAND);
        Map<Style, CombatBehaviors.Builder<HumanoidMobPatch<?>>> byStyle = this.weaponAttackMotions.get(item.getWeaponCategory());
        if (byStyle == null) {
            return null;
        }
        CombatBehaviors.Builder<HumanoidMobPatch<?>> builder = byStyle.get(item.getStyle(this));
        return builder != null ? builder : byStyle.get(CapabilityItem.Styles.COMMON);
    }

    @Override
    protected void initAI() {
        super.initAI();
        this.setAIAsInfantry(this.original.getMainHandItem().getItem() instanceof ProjectileWeaponItem);
    }

    /** Adds the melee attack goal built from the held weapon's behaviours, and the chase goal. */
    public void setAIAsInfantry(boolean holdingRangedWeapon) {
        if (holdingRangedWeapon) {
            return;
        }
        CombatBehaviors.Builder<HumanoidMobPatch<?>> builder = this.getHoldingItemWeaponMotionBuilder();
        if (builder != null) {
            this.original.goalSelector.addGoal(0, new AnimatedAttackGoal<>(this, builder.build(this)));
            this.original.goalSelector.addGoal(1, new TargetChasingGoal(this, this.original, 1.0D, true));
        }
    }

    @Override
    public void initAnimator(Animator animator) {
        super.initAnimator(animator);
    }

    @Override
    public void tick() {
        super.tick();
        this.applyWeaponLivingMotions();
    }

    /** When the held weapon's category or style changes, its living motions replace the base ones. */
    private void applyWeaponLivingMotions() {
        if (this.baseLivingAnimations == null) {
            return;
        }
        CapabilityItem item = this.getHoldingItemCapability(InteractionHand.MAIN_HAND);
        Style style = item.getStyle(this);
        HeldKey key = new HeldKey(item.getWeaponCategory(), style);
        if (key.equals(this.heldKey)) {
            return;
        }
        boolean first = this.heldKey == null;
        this.heldKey = key;
        Map<Style, Set<Pair<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>>>> byStyle =
                this.weaponLivingMotions.get(item.getWeaponCategory());
        Set<Pair<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>>> motions = null;
        if (byStyle != null) {
            motions = byStyle.containsKey(style) ? byStyle.get(style) : byStyle.get(CapabilityItem.Styles.COMMON);
        }
        if (!first) {
            this.animator.resetLivingAnimations();
            this.baseLivingAnimations.forEach(this.animator::addLivingAnimation);
        }
        if (motions != null) {
            for (Pair<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>> pair : motions) {
                this.animator.addLivingAnimation(pair.getFirst(), pair.getSecond());
            }
        }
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

    private record HeldKey(WeaponCategory category, Style style) {
    }
}
