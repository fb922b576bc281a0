// Stand-in for Epic Fight's built-in animations (biped locomotion, weapon combos, guards, hits); timings are the stand-in's own.
package yesman.epicfight.gameasset;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationManager.AnimationAccessor;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.AirSlashAnimation;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.ComboAttackAnimation;
import yesman.epicfight.api.animation.types.DashAttackAnimation;
import yesman.epicfight.api.animation.types.GuardAnimation;
import yesman.epicfight.api.animation.types.HitAnimation;
import yesman.epicfight.api.animation.types.LongHitAnimation;
import yesman.epicfight.api.animation.types.MovementAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;

public final class Animations {
    private static final AnimationManager.AnimationBuilder BUILDER = new AnimationManager.AnimationBuilder("epicfight");

    public static final AnimationAccessor<StaticAnimation> BIPED_IDLE =
            BUILDER.nextAccessor("biped/biped_idle", a -> new StaticAnimation(0.15F, true, a, Armatures.BIPED));
    public static final AnimationAccessor<StaticAnimation> BIPED_MOUNT =
            BUILDER.nextAccessor("biped/biped_mount", a -> new StaticAnimation(0.15F, true, a, Armatures.BIPED));
    public static final AnimationAccessor<StaticAnimation> SWORD_GUARD =
            BUILDER.nextAccessor("biped/sword_guard", a -> new StaticAnimation(0.15F, true, a, Armatures.BIPED));
    public static final AnimationAccessor<StaticAnimation> BIPED_FALL =
            BUILDER.nextAccessor("biped/biped_fall", a -> new StaticAnimation(0.08F, true, a, Armatures.BIPED));
    public static final AnimationAccessor<MovementAnimation> BIPED_WALK =
            BUILDER.nextAccessor("biped/biped_walk", a -> new MovementAnimation(true, a, Armatures.BIPED));
    public static final AnimationAccessor<MovementAnimation> BIPED_RUN =
            BUILDER.nextAccessor("biped/biped_run", a -> new MovementAnimation(true, a, Armatures.BIPED));
    public static final AnimationAccessor<MovementAnimation> BIPED_WALK_TWOHAND =
            BUILDER.nextAccessor("biped/biped_walk_twohand", a -> new MovementAnimation(true, a, Armatures.BIPED));
    public static final AnimationAccessor<LongHitAnimation> BIPED_DEATH =
            BUILDER.nextAccessor("biped/biped_death", a -> new LongHitAnimation(0.16F, a, Armatures.BIPED));
    public static final AnimationAccessor<ActionAnimation> BIPED_ROLL_FORWARD =
            BUILDER.nextAccessor("biped/biped_roll_forward", a -> new ActionAnimation(0.05F, a, Armatures.BIPED));
    public static final AnimationAccessor<ActionAnimation> BIPED_ROLL_BACKWARD =
            BUILDER.nextAccessor("biped/biped_roll_backward", a -> new ActionAnimation(0.05F, a, Armatures.BIPED));
    public static final AnimationAccessor<ActionAnimation> BIPED_STEP_FORWARD =
            BUILDER.nextAccessor("biped/biped_step_forward", a -> new ActionAnimation(0.05F, a, Armatures.BIPED));
    public static final AnimationAccessor<ActionAnimation> BIPED_STEP_BACKWARD =
            BUILDER.nextAccessor("biped/biped_step_backward", a -> new ActionAnimation(0.05F, a, Armatures.BIPED));
    public static final AnimationAccessor<ActionAnimation> BIPED_STEP_LEFT =
            BUILDER.nextAccessor("biped/biped_step_left", a -> new ActionAnimation(0.05F, a, Armatures.BIPED));
    public static final AnimationAccessor<ActionAnimation> BIPED_STEP_RIGHT =
            BUILDER.nextAccessor("biped/biped_step_right", a -> new ActionAnimation(0.05F, a, Armatures.BIPED));
    public static final AnimationAccessor<ComboAttackAnimation> FIST_AUTO1 =
            BUILDER.nextAccessor("biped/fist_auto1", a -> new ComboAttackAnimation(0.1F, 0.05F, 0.1F, 0.2F, 0.35F, ColliderPreset.FIST, root(), a, Armatures.BIPED));
    public static final AnimationAccessor<ComboAttackAnimation> FIST_AUTO2 =
            BUILDER.nextAccessor("biped/fist_auto2", a -> new ComboAttackAnimation(0.1F, 0.05F, 0.1F, 0.2F, 0.35F, ColliderPreset.FIST, root(), a, Armatures.BIPED));
    public static final AnimationAccessor<ComboAttackAnimation> FIST_AUTO3 =
            BUILDER.nextAccessor("biped/fist_auto3", a -> new ComboAttackAnimation(0.1F, 0.1F, 0.15F, 0.3F, 0.5F, ColliderPreset.FIST, root(), a, Armatures.BIPED));
    public static final AnimationAccessor<ComboAttackAnimation> SWORD_AUTO1 =
            BUILDER.nextAccessor("biped/sword_auto1", a -> new ComboAttackAnimation(0.1F, 0.1F, 0.15F, 0.3F, 0.45F, ColliderPreset.SWORD, root(), a, Armatures.BIPED));
    public static final AnimationAccessor<ComboAttackAnimation> SWORD_AUTO2 =
            BUILDER.nextAccessor("biped/sword_auto2", a -> new ComboAttackAnimation(0.1F, 0.1F, 0.15F, 0.3F, 0.45F, ColliderPreset.SWORD, root(), a, Armatures.BIPED));
    public static final AnimationAccessor<ComboAttackAnimation> SWORD_AUTO3 =
            BUILDER.nextAccessor("biped/sword_auto3", a -> new ComboAttackAnimation(0.1F, 0.15F, 0.2F, 0.4F, 0.6F, ColliderPreset.SWORD, root(), a, Armatures.BIPED));
    public static final AnimationAccessor<ComboAttackAnimation> GREATSWORD_AUTO1 =
            BUILDER.nextAccessor("biped/greatsword_auto1", a -> new ComboAttackAnimation(0.1F, 0.2F, 0.3F, 0.55F, 0.8F, ColliderPreset.LONGSWORD, root(), a, Armatures.BIPED));
    public static final AnimationAccessor<ComboAttackAnimation> GREATSWORD_AUTO2 =
            BUILDER.nextAccessor("biped/greatsword_auto2", a -> new ComboAttackAnimation(0.1F, 0.2F, 0.3F, 0.55F, 0.8F, ColliderPreset.LONGSWORD, root(), a, Armatures.BIPED));
    public static final AnimationAccessor<ComboAttackAnimation> SPEAR_TWOHAND_AUTO1 =
            BUILDER.nextAccessor("biped/spear_twohand_auto1", a -> new ComboAttackAnimation(0.1F, 0.15F, 0.2F, 0.35F, 0.55F, ColliderPreset.LONGSWORD, root(), a, Armatures.BIPED));
    public static final AnimationAccessor<ComboAttackAnimation> SPEAR_TWOHAND_AUTO2 =
            BUILDER.nextAccessor("biped/spear_twohand_auto2", a -> new ComboAttackAnimation(0.1F, 0.15F, 0.2F, 0.35F, 0.55F, ColliderPreset.LONGSWORD, root(), a, Armatures.BIPED));
    public static final AnimationAccessor<ComboAttackAnimation> SPEAR_ONEHAND_AUTO =
            BUILDER.nextAccessor("biped/spear_onehand_auto", a -> new ComboAttackAnimation(0.1F, 0.1F, 0.15F, 0.3F, 0.5F, ColliderPreset.LONGSWORD, root(), a, Armatures.BIPED));
    public static final AnimationAccessor<DashAttackAnimation> FIST_DASH =
            BUILDER.nextAccessor("biped/fist_dash", a -> new DashAttackAnimation(0.1F, 0.1F, 0.15F, 0.35F, 0.6F, ColliderPreset.FIST, root(), a, Armatures.BIPED));
    public static final AnimationAccessor<DashAttackAnimation> SWORD_DASH =
            BUILDER.nextAccessor("biped/sword_dash", a -> new DashAttackAnimation(0.1F, 0.1F, 0.15F, 0.35F, 0.6F, ColliderPreset.SWORD, root(), a, Armatures.BIPED));
    public static final AnimationAccessor<DashAttackAnimation> GREATSWORD_DASH =
            BUILDER.nextAccessor("biped/greatsword_dash", a -> new DashAttackAnimation(0.1F, 0.1F, 0.15F, 0.35F, 0.6F, ColliderPreset.LONGSWORD, root(), a, Armatures.BIPED));
    public static final AnimationAccessor<DashAttackAnimation> SPEAR_DASH =
            BUILDER.nextAccessor("biped/spear_dash", a -> new DashAttackAnimation(0.1F, 0.1F, 0.15F, 0.35F, 0.6F, ColliderPreset.LONGSWORD, root(), a, Armatures.BIPED));
    public static final AnimationAccessor<AirSlashAnimation> FIST_AIR_SLASH =
            BUILDER.nextAccessor("biped/fist_air_slash", a -> new AirSlashAnimation(0.1F, 0.15F, 0.3F, 0.5F, ColliderPreset.FIST, root(), a, Armatures.BIPED));
    public static final AnimationAccessor<AirSlashAnimation> SWORD_AIR_SLASH =
            BUILDER.nextAccessor("biped/sword_air_slash", a -> new AirSlashAnimation(0.1F, 0.15F, 0.3F, 0.5F, ColliderPreset.SWORD, root(), a, Armatures.BIPED));
    public static final AnimationAccessor<AirSlashAnimation> GREATSWORD_AIR_SLASH =
            BUILDER.nextAccessor("biped/greatsword_air_slash", a -> new AirSlashAnimation(0.1F, 0.15F, 0.3F, 0.5F, ColliderPreset.LONGSWORD, root(), a, Armatures.BIPED));
    public static final AnimationAccessor<AirSlashAnimation> SPEAR_ONEHAND_AIR_SLASH =
            BUILDER.nextAccessor("biped/spear_onehand_air_slash", a -> new AirSlashAnimation(0.1F, 0.15F, 0.3F, 0.5F, ColliderPreset.LONGSWORD, root(), a, Armatures.BIPED));
    public static final AnimationAccessor<AirSlashAnimation> SPEAR_TWOHAND_AIR_SLASH =
            BUILDER.nextAccessor("biped/spear_twohand_air_slash", a -> new AirSlashAnimation(0.1F, 0.15F, 0.3F, 0.5F, ColliderPreset.LONGSWORD, root(), a, Armatures.BIPED));
    public static final AnimationAccessor<AttackAnimation> BIPED_MOB_SPEAR_TWOHAND1 =
            BUILDER.nextAccessor("biped/biped_mob_spear_twohand1", a -> new AttackAnimation(0.1F, 0.15F, 0.25F, 0.4F, 0.7F, ColliderPreset.LONGSWORD, root(), a, Armatures.BIPED));
    public static final AnimationAccessor<AttackAnimation> BIPED_MOB_SPEAR_TWOHAND2 =
            BUILDER.nextAccessor("biped/biped_mob_spear_twohand2", a -> new AttackAnimation(0.1F, 0.15F, 0.25F, 0.4F, 0.7F, ColliderPreset.LONGSWORD, root(), a, Armatures.BIPED));
    public static final AnimationAccessor<AttackAnimation> BIPED_MOB_SPEAR_TWOHAND3 =
            BUILDER.nextAccessor("biped/biped_mob_spear_twohand3", a -> new AttackAnimation(0.1F, 0.2F, 0.3F, 0.5F, 0.85F, ColliderPreset.LONGSWORD, root(), a, Armatures.BIPED));
    public static final AnimationAccessor<GuardAnimation> SWORD_GUARD_ACTIVE_HIT1 =
            BUILDER.nextAccessor("biped/sword_guard_active_hit1", a -> new GuardAnimation(0.05F, a, Armatures.BIPED));
    public static final AnimationAccessor<GuardAnimation> SWORD_GUARD_ACTIVE_HIT2 =
            BUILDER.nextAccessor("biped/sword_guard_active_hit2", a -> new GuardAnimation(0.05F, a, Armatures.BIPED));
    public static final AnimationAccessor<GuardAnimation> SWORD_GUARD_ACTIVE_HIT3 =
            BUILDER.nextAccessor("biped/sword_guard_active_hit3", a -> new GuardAnimation(0.05F, a, Armatures.BIPED));
    public static final AnimationAccessor<GuardAnimation> LONGSWORD_GUARD_ACTIVE_HIT1 =
            BUILDER.nextAccessor("biped/longsword_guard_active_hit1", a -> new GuardAnimation(0.05F, a, Armatures.BIPED));
    public static final AnimationAccessor<GuardAnimation> LONGSWORD_GUARD_ACTIVE_HIT2 =
            BUILDER.nextAccessor("biped/longsword_guard_active_hit2", a -> new GuardAnimation(0.05F, a, Armatures.BIPED));
    public static final AnimationAccessor<HitAnimation> BIPED_HIT_SHORT =
            BUILDER.nextAccessor("biped/biped_hit_short", a -> new HitAnimation(0.05F, a, Armatures.BIPED));
    public static final AnimationAccessor<HitAnimation> BIPED_HIT_LONG =
            BUILDER.nextAccessor("biped/biped_hit_long", a -> new HitAnimation(0.08F, a, Armatures.BIPED));
    public static final AnimationAccessor<LongHitAnimation> BIPED_KNOCKDOWN =
            BUILDER.nextAccessor("biped/biped_knockdown", a -> new LongHitAnimation(0.08F, a, Armatures.BIPED));
    public static final AnimationAccessor<LongHitAnimation> BIPED_COMMON_NEUTRALIZED =
            BUILDER.nextAccessor("biped/biped_common_neutralized", a -> new LongHitAnimation(0.05F, a, Armatures.BIPED));

    private Animations() {
    }

    private static Joint root() {
        return Armatures.BIPED.get().rootJoint;
    }
}
