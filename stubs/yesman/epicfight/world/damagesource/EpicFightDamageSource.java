// Stand-in for Epic Fight's damage source: a vanilla source plus the hit's animation, stun, impact and damage modifiers.
package yesman.epicfight.world.damagesource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.utils.math.ValueModifier;

public class EpicFightDamageSource extends DamageSource {
    private final List<ValueModifier> damageModifiers = new ArrayList<>();
    private final Set<TagKey<DamageType>> extraTags = new HashSet<>();
    private AnimationManager.AnimationAccessor<? extends StaticAnimation> animation;
    private StunType stunType = StunType.SHORT;
    private float impact = 0.5F;
    private float armorNegation;

    public EpicFightDamageSource(DamageSource base) {
        super(base.typeHolder(), base.getDirectEntity(), base.getEntity());
    }

    public AnimationManager.AnimationAccessor<? extends StaticAnimation> getAnimation() {
        return this.animation;
    }

    public EpicFightDamageSource setAnimation(AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        this.animation = animation;
        return this;
    }

    public StunType getStunType() {
        return this.stunType;
    }

    public EpicFightDamageSource setStunType(StunType stunType) {
        this.stunType = stunType;
        return this;
    }

    public float getImpact() {
        return this.impact;
    }

    public EpicFightDamageSource setImpact(float impact) {
        this.impact = impact;
        return this;
    }

    public float getArmorNegation() {
        return this.armorNegation;
    }

    public EpicFightDamageSource setArmorNegation(float armorNegation) {
        this.armorNegation = armorNegation;
        return this;
    }

    public EpicFightDamageSource attachDamageModifier(ValueModifier modifier) {
        this.damageModifiers.add(modifier);
        return this;
    }

    /** The damage after every attached modifier, in the order they were attached. */
    public float calculateDamage(float base) {
        float damage = base;
        for (ValueModifier modifier : this.damageModifiers) {
            damage = modifier.getTotalValue(damage);
        }
        return damage;
    }

    public EpicFightDamageSource addRuntimeTag(TagKey<DamageType> tag) {
        this.extraTags.add(tag);
        return this;
    }

    @Override
    public boolean is(TagKey<DamageType> tag) {
        return this.extraTags.contains(tag) || super.is(tag);
    }
}
