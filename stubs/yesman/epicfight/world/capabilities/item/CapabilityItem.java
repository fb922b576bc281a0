// Stand-in for Epic Fight's CapabilityItem: what Epic Fight knows of an item (category, style, collider, combo, sounds).
package yesman.epicfight.world.capabilities.item;

import java.util.ArrayList;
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

    public Style getStyle(LivingEntityPatch<?> entitypatch) {
        return Styles.COMMON;
    }

    /** The basic attack chain (combo steps, then dash and air attacks) for the player's style. */
    public List<AnimationManager.AnimationAccessor<? extends AttackAnimation>> getAutoAttackMotion(PlayerPatch<?> playerpatch) {
        List<AnimationManager.AnimationAccessor<? extends AttackAnimation>> motions = new ArrayList<>();
        motions.add(Animations.FIST_AUTO1);
        motions.add(Animations.FIST_AUTO2);
        motions.add(Animations.FIST_AUTO3);
        motions.add(Animations.FIST_DASH);
        motions.add(Animations.FIST_AIR_SLASH);
        return motions;
    }

    public Collider getWeaponCollider() {
        return ColliderPreset.FIST;
    }

    public SoundEvent getSmashingSound() {
        return EpicFightSounds.WHOOSH.get();
    }

    public SoundEvent getHitSound() {
        return EpicFightSounds.BLUNT_HIT.get();
    }

    public HitParticleType getHitParticle() {
        return EpicFightParticles.HIT_BLUNT.get();
    }

    public boolean canBePlacedOffhand() {
        return true;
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
        COMMON(true), ONE_HAND(true), TWO_HAND(false);

        final int id;
        final boolean canUseOffhand;

        Styles(boolean canUseOffhand) {
            this.id = Style.ENUM_MANAGER.assign(this);
            this.canUseOffhand = canUseOffhand;
        }

        @Override
        public int universalOrdinal() {
            return this.id;
        }

        @Override
        public boolean canUseOffhand() {
            return this.canUseOffhand;
        }
    }
}
