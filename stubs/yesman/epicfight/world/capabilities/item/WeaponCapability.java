// Stand-in for Epic Fight's WeaponCapability: a weapon's category, collider, sounds, particle and a moveset per style.
package yesman.epicfight.world.capabilities.item;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import net.neoforged.fml.loading.MixinHooks;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.api.ex_cap.data.Moveset;
import yesman.epicfight.api.ex_cap.data.ProviderConditional;
import yesman.epicfight.particle.HitParticleType;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class WeaponCapability extends CapabilityItem {
    protected final Collider collider;
    protected final Supplier<SoundEvent> swingSound;
    protected final Supplier<SoundEvent> hitSound;
    protected final Supplier<HitParticleType> hitParticle;
    protected final boolean canBePlacedOffhand;
    protected final List<ProviderConditional> conditionals;
    protected final Map<Style, Supplier<Moveset>> movesets;

    protected WeaponCapability(Builder builder) {
        super(builder.category);
        this.collider = builder.collider;
        this.swingSound = builder.swingSound;
        this.hitSound = builder.hitSound;
        this.hitParticle = builder.hitParticle;
        this.canBePlacedOffhand = builder.canBePlacedOffhand;
        this.conditionals = List.copyOf(builder.conditionals);
        this.movesets = new LinkedHashMap<>(builder.movesets);
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The first style a conditional picks, else the first style with a moveset. */
    @Override
    public Style getStyle(LivingEntityPatch<?> entitypatch) {
        for (ProviderConditional conditional : this.conditionals) {
            Style style = conditional.style(entitypatch);
            if (style != null) {
                return style;
            }
        }
        return this.movesets.isEmpty() ? super.getStyle(entitypatch) : this.movesets.keySet().iterator().next();
    }

    public Moveset getMoveset(Style style) {
        Supplier<Moveset> moveset = this.movesets.get(style);
        return moveset == null ? null : moveset.get();
    }

    @Override
    public List<AnimationManager.AnimationAccessor<? extends AttackAnimation>> getAutoAttackMotion(PlayerPatch<?> playerpatch) {
        CallbackInfoReturnable<List<AnimationManager.AnimationAccessor<? extends AttackAnimation>>> mixin =
                MixinHooks.head(this, WeaponCapability.class, "getAutoAttackMotion", playerpatch);
        if (mixin.isCancelled()) return mixin.getReturnValue();
        Moveset moveset = this.getMoveset(this.getStyle(playerpatch));
        if (moveset == null) {
            return super.getAutoAttackMotion(playerpatch);
        }
        return new ArrayList<>(moveset.getComboAttacks());
    }

    @Override
    public Collider getWeaponCollider() {
        return this.collider != null ? this.collider : super.getWeaponCollider();
    }

    @Override
    public SoundEvent getSmashingSound() {
        return this.swingSound != null ? this.swingSound.get() : super.getSmashingSound();
    }

    @Override
    public SoundEvent getHitSound() {
        return this.hitSound != null ? this.hitSound.get() : super.getHitSound();
    }

    @Override
    public HitParticleType getHitParticle() {
        return this.hitParticle != null ? this.hitParticle.get() : super.getHitParticle();
    }

    public boolean canBePlacedOffhand() {
        return this.canBePlacedOffhand;
    }

    public static class Builder {
        private WeaponCategory category = WeaponCategories.FIST;
        private Collider collider;
        private Supplier<SoundEvent> swingSound;
        private Supplier<SoundEvent> hitSound;
        private Supplier<HitParticleType> hitParticle;
        private boolean canBePlacedOffhand = true;
        private final List<ProviderConditional> conditionals = new ArrayList<>();
        private final Map<Style, Supplier<Moveset>> movesets = new LinkedHashMap<>();

        public Builder category(WeaponCategory category) {
            this.category = category;
            return this;
        }

        public Builder collider(Collider collider) {
            this.collider = collider;
            return this;
        }

        public Builder swingSound(Supplier<SoundEvent> sound) {
            this.swingSound = sound;
            return this;
        }

        public Builder hitSound(Supplier<SoundEvent> sound) {
            this.hitSound = sound;
            return this;
        }

        public Builder hitParticle(Supplier<HitParticleType> particle) {
            this.hitParticle = particle;
            return this;
        }

        public Builder canBePlacedOffhand(boolean canBePlacedOffhand) {
            this.canBePlacedOffhand = canBePlacedOffhand;
            return this;
        }

        public Builder addConditionals(ProviderConditional... conditionals) {
            this.conditionals.addAll(List.of(conditionals));
            return this;
        }

        public Builder addMoveset(Style style, Supplier<Moveset> moveset) {
            this.movesets.put(style, moveset);
            return this;
        }

        public WeaponCapability build() {
            return new WeaponCapability(this);
        }
    }
}
