// Stand-in for Epic Fight's GuardSkill: while held, blockable incoming hits go through guard(...), with guard motions per weapon category.
package yesman.epicfight.skill.guard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.event.EntityEventListener;
import yesman.epicfight.api.event.EpicFightEventHooks;
import yesman.epicfight.registry.entries.EpicFightSkillDataKeys;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.WeaponCategory;
import yesman.epicfight.api.event.types.entity.TakeDamageEvent;
import yesman.epicfight.world.damagesource.EpicFightDamageTypeTags;

public class GuardSkill extends Skill {
    protected final Map<WeaponCategory, BiFunction<CapabilityItem, PlayerPatch<?>, AnimationManager.AnimationAccessor<? extends StaticAnimation>>> guardMotions;
    protected final Map<WeaponCategory, BiFunction<CapabilityItem, PlayerPatch<?>, List<AnimationManager.AnimationAccessor<? extends StaticAnimation>>>> advancedGuardMotions;

    public GuardSkill(Builder builder) {
        super(builder);
        this.guardMotions = Map.copyOf(builder.guardMotions);
        this.advancedGuardMotions = Map.copyOf(builder.advancedGuardMotions);
    }

    public static Builder createGuardBuilder(Function<Builder, ? extends GuardSkill> constructor) {
        return new Builder(constructor);
    }

    @Override
    public boolean isGuard() {
        return true;
    }

    @Override
    public void onInitiate(SkillContainer container, EntityEventListener listener) {
        super.onInitiate(container, listener);
        listener.registerEvent(EpicFightEventHooks.Entity.TAKE_DAMAGE_INCOME, event -> {
            DamageSource source = event.getDamageSource();
            if (event.isCanceled() || source.is(EpicFightDamageTypeTags.GUARD_PUNCTURE)) {
                return;
            }
            if (!container.isActivated() || container.getExecutor().getHoldingSkill() != this) {
                return;
            }
            if (container.getExecutor() instanceof ServerPlayerPatch playerPatch) {
                this.guard(container, playerPatch.getHoldingItemCapability(InteractionHand.MAIN_HAND), playerPatch, event,
                        0.25F, 0.5F, false);
            }
        }, this, 0);
    }

    /** Raising the guard records the tick it went up. */
    @Override
    public void onActivate(SkillContainer container) {
        container.getDataManager().setData(EpicFightSkillDataKeys.LAST_ACTIVE, container.getExecutor().getOriginal().tickCount);
    }

    /** A blocked hit: the guard motion plays and the damage is stopped. */
    public void guard(SkillContainer container, CapabilityItem itemCapability, ServerPlayerPatch playerPatch,
            TakeDamageEvent.Income event, float knockback, float impact, boolean advanced) {
        // Here a blocked hit costs nothing and never breaks the guard, and impact is ignored; in
        // Epic Fight, blocking spends stamina scaled by impact, an emptied stamina bar breaks the
        // guard, and a clash sound and hit particle are played.
        AnimationManager.AnimationAccessor<? extends StaticAnimation> motion =
                this.getGuardMotion(container, playerPatch, itemCapability, BlockType.GUARD);
        if (motion != null) {
            playerPatch.playAnimationSynchronized(motion, 0.0F);
        }
        Entity offender = this.getOffender(event.getDamageSource());
        if (offender != null) {
            playerPatch.knockBackEntity(offender.position(), knockback);
        }
        this.dealEvent(playerPatch, event, advanced);
    }

    /** Ends the guarded hit: the incoming damage is cancelled. */
    public void dealEvent(PlayerPatch<?> playerPatch, TakeDamageEvent.Income event, boolean advanced) {
        event.setCanceled(true);
        event.setDamage(0.0F);
    }

    /** The entity behind the damage: its causer, else the direct entity. */
    public Entity getOffender(DamageSource damageSource) {
        return damageSource.getEntity() != null ? damageSource.getEntity() : damageSource.getDirectEntity();
    }

    /** The motion for this weapon and block type (one of the advanced list, picked at random), or null. */
    public AnimationManager.AnimationAccessor<? extends StaticAnimation> getGuardMotion(SkillContainer container,
            PlayerPatch<?> playerpatch, CapabilityItem itemCapability, BlockType blockType) {
        WeaponCategory category = itemCapability.getWeaponCategory();
        if (blockType == BlockType.ADVANCED_GUARD) {
            var advanced = this.advancedGuardMotions.get(category);
            if (advanced == null) {
                return null;
            }
            List<AnimationManager.AnimationAccessor<? extends StaticAnimation>> list = advanced.apply(itemCapability, playerpatch);
            if (list == null || list.isEmpty()) {
                return null;
            }
            return list.get(playerpatch.getOriginal().getRandom().nextInt(list.size()));
        }
        var motion = this.guardMotions.get(category);
        return motion == null ? null : motion.apply(itemCapability, playerpatch);
    }

    public enum BlockType {
        GUARD_BREAK, GUARD, ADVANCED_GUARD
    }

    public static class Builder extends Skill.Builder<GuardSkill> {
        private final Function<Builder, ? extends GuardSkill> constructor;
        private final Map<WeaponCategory, BiFunction<CapabilityItem, PlayerPatch<?>, AnimationManager.AnimationAccessor<? extends StaticAnimation>>> guardMotions = new HashMap<>();
        private final Map<WeaponCategory, BiFunction<CapabilityItem, PlayerPatch<?>, List<AnimationManager.AnimationAccessor<? extends StaticAnimation>>>> advancedGuardMotions = new HashMap<>();

        protected Builder(Function<Builder, ? extends GuardSkill> constructor) {
            this.constructor = constructor;
        }

        public Builder addGuardMotion(WeaponCategory category,
                BiFunction<CapabilityItem, PlayerPatch<?>, AnimationManager.AnimationAccessor<? extends StaticAnimation>> motion) {
            this.guardMotions.put(category, motion);
            return this;
        }

        public Builder addAdvancedGuardMotion(WeaponCategory category,
                BiFunction<CapabilityItem, PlayerPatch<?>, List<AnimationManager.AnimationAccessor<? extends StaticAnimation>>> motion) {
            this.advancedGuardMotions.put(category, motion);
            return this;
        }

        @Override
        protected GuardSkill construct() {
            return this.constructor.apply(this);
        }
    }
}
