// Stand-in for Epic Fight's CapabilityItem: what Epic Fight knows of an item (category, style, collider, combo, sounds).
package yesman.epicfight.world.capabilities.item;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import net.neoforged.fml.loading.MixinHooks;
import java.util.List;

import net.minecraft.sounds.SoundEvent;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.gameasset.ColliderPreset;
import yesman.epicfight.particle.HitParticleType;
import yesman.epicfight.registry.entries.EpicFightParticles;
import yesman.epicfight.registry.entries.EpicFightSounds;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class CapabilityItem {
    /** Bare hands and items Epic Fight has no capability for: fists. */
    public static final CapabilityItem EMPTY = new CapabilityItem(WeaponCategories.FIST);

    protected final WeaponCategory weaponCategory;

    public CapabilityItem(WeaponCategory weaponCategory) {
        this.weaponCategory = weaponCategory;
    }

    public WeaponCategory getWeaponCategory() {
        return this.weaponCategory;
    }

    /** Two-handed categories are wielded two-handed, swords one-handed, fists in the common style. */
    public Style getStyle(LivingEntityPatch<?> entitypatch) {
        if (this.weaponCategory instanceof WeaponCategories category) {
            return switch (category) {
                case GREATSWORD, LONGSWORD, SPEAR, TACHI -> Styles.TWO_HAND;
                case SWORD, UCHIGATANA, AXE -> Styles.ONE_HAND;
                case FIST -> Styles.COMMON;
            };
        }
        return Styles.COMMON;
    }

    /** The basic attack chain of an item with no moveset (bare hands included): the fists' combo, dash and air attack. */
    public List<AnimationManager.AnimationAccessor<? extends AttackAnimation>> getAutoAttackMotion(PlayerPatch<?> playerpatch) {
        CallbackInfoReturnable<List<AnimationManager.AnimationAccessor<? extends AttackAnimation>>> mixin =
                MixinHooks.head(this, CapabilityItem.class, "getAutoAttackMotion", playerpatch);
        if (mixin.isCancelled()) return mixin.getReturnValue();
        return List.of(Animations.FIST_AUTO1, Animations.FIST_AUTO2, Animations.FIST_AUTO3, Animations.FIST_DASH,
                Animations.FIST_AIR_SLASH);
    }

    /** The weapon's reach: fists, one-handed blades, or long two-handed weapons. */
    public Collider getWeaponCollider() {
        if (this.weaponCategory instanceof WeaponCategories category) {
            return switch (category) {
                case FIST -> ColliderPreset.FIST;
                case SWORD, UCHIGATANA, AXE -> ColliderPreset.SWORD;
                case GREATSWORD, LONGSWORD, SPEAR, TACHI -> ColliderPreset.LONGSWORD;
            };
        }
        return ColliderPreset.SWORD;
    }

    public SoundEvent getSmashingSound() {
        return this.isBlade() ? EpicFightSounds.WHOOSH_SHARP.get() : EpicFightSounds.WHOOSH.get();
    }

    public SoundEvent getHitSound() {
        return this.isBlade() ? EpicFightSounds.BLADE_HIT.get() : EpicFightSounds.BLUNT_HIT.get();
    }

    public HitParticleType getHitParticle() {
        return this.isBlade() ? EpicFightParticles.HIT_BLADE.get() : EpicFightParticles.HIT_BLUNT.get();
    }

    private boolean isBlade() {
        return this.weaponCategory != WeaponCategories.FIST;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "[" + this.weaponCategory + "]";
    }

    public enum WeaponCategories implements WeaponCategory {
        FIST, SWORD, GREATSWORD, LONGSWORD, SPEAR, TACHI, UCHIGATANA, AXE;

        final int id;

        WeaponCategories() {
            this.id = WeaponCategory.ENUM_MANAGER.assign(this);
        }

        @Override
        public int universalOrdinal() {
            return this.id;
        }
    }

    public enum Styles implements Style {
        COMMON, ONE_HAND, TWO_HAND;

        final int id;

        Styles() {
            this.id = Style.ENUM_MANAGER.assign(this);
        }

        @Override
        public int universalOrdinal() {
            return this.id;
        }
    }
}
