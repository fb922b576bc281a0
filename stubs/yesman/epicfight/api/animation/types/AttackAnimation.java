// Stand-in for Epic Fight's AttackAnimation: turns a mob to its target as it begins; timed phases whose collider hits entities between pre-delay and contact.
package yesman.epicfight.api.animation.types;

import net.neoforged.fml.loading.MixinHooks;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.particle.HitParticleType;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.MobPatch;

public class AttackAnimation extends ActionAnimation {
    public final Phase[] phases;

    public AttackAnimation(float convertTime, float antic, float preDelay, float contact, float recovery, Collider collider,
            Joint colliderJoint, AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor,
            AssetAccessor<? extends Armature> armature) {
        this(convertTime, accessor, armature,
                new Phase(0.0F, antic, preDelay, contact, recovery, Float.MAX_VALUE, colliderJoint, collider));
    }

    public AttackAnimation(float convertTime, AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor,
            AssetAccessor<? extends Armature> armature, Phase... phases) {
        super(convertTime, accessor, armature);
        this.phases = phases;
        float length = 0.0F;
        for (Phase phase : phases) {
            length = Math.max(length, phase.end < Float.MAX_VALUE ? phase.end : phase.recovery);
        }
        // Epic Fight takes a clip's length from its animation file, while this stub takes the
        // latest phase end, or the recovery time when the end is Float.MAX_VALUE: one phase with
        // recovery 0.6 and end Float.MAX_VALUE gives 0.6, and when that comes to 0 the length
        // falls back to UNKNOWN_CLIP_LENGTH.
        this.totalTime = length > 0.0F ? length : UNKNOWN_CLIP_LENGTH;
        this.stateSpectrumBlueprint.clear();
        for (Phase phase : phases) {
            this.stateSpectrumBlueprint.newTimePair(phase.start, phase.recovery)
                    .addState(EntityState.MOVEMENT_LOCKED, true)
                    .addState(EntityState.INACTION, true)
                    .addState(EntityState.CAN_BASIC_ATTACK, false)
                    .addState(EntityState.UPDATE_LIVING_MOTION, false)
                    .addState(EntityState.CAN_USE_ITEM, false)
                    .addState(EntityState.CAN_SWITCH_HAND_ITEM, false)
                    .newTimePair(phase.antic, phase.recovery)
                    .addState(EntityState.TURNING_LOCKED, true)
                    .newTimePair(phase.preDelay, phase.contact)
                    .addState(EntityState.ATTACKING, true);
        }
    }

    /** Sets a phase property on every phase of the attack. */
    @SuppressWarnings("unchecked")
    public <V, A extends AttackAnimation> A addProperty(AnimationProperty.AttackPhaseProperty<V> property, V value) {
        for (Phase phase : this.phases) {
            phase.addProperty(property, value);
        }
        return (A) this;
    }

    @SuppressWarnings("unchecked")
    public <V, A extends AttackAnimation> A addProperty(AnimationProperty.AttackAnimationProperty<V> property, V value) {
        this.properties.put(property, value);
        return (A) this;
    }

    public Phase getPhaseByTime(float time) {
        Phase found = null;
        for (Phase phase : this.phases) {
            if (time >= phase.start && time < phase.end) {
                found = phase;
            }
        }
        return found;
    }

    /** A mob turns to face its target as its attack begins. */
    @Override
    public void begin(LivingEntityPatch<?> entitypatch) {
        super.begin(entitypatch);
        LivingEntity entity = entitypatch.getOriginal();
        LivingEntity target = entitypatch.getTarget();
        if (entitypatch instanceof MobPatch && target != null) {
            float yaw = (float) (Mth.atan2(target.getZ() - entity.getZ(), target.getX() - entity.getX()) * 180.0D / Math.PI) - 90.0F;
            entity.setYRot(yaw);
            entity.yBodyRot = yaw;
            entity.yHeadRot = yaw;
            entitypatch.setYRot(yaw);
        }
    }

    @Override
    public void tick(LivingEntityPatch<?> entitypatch, float prevElapsed, float elapsed) {
        super.tick(entitypatch, prevElapsed, elapsed);
        for (Phase phase : this.phases) {
            if (prevElapsed <= phase.preDelay && elapsed > phase.preDelay) {
                entitypatch.playSound(phase.getProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND)
                        .orElseGet(() -> entitypatch.getHoldingItemCapability(phase.hand).getSmashingSound()), 0.0F, 0.0F);
            }
            // The collider is live from pre-delay to contact.
            if (elapsed > phase.preDelay && prevElapsed < phase.contact) {
                entitypatch.attackWith(this, phase);
            }
        }
    }

    /** Sends the hit particle (the phase's, else the held weapon's) at the struck entity; particles are not drawn here. */
    public void spawnHitParticle(ServerLevel level, LivingEntityPatch<?> attacker, Entity hit, Phase phase) {
        if (MixinHooks.head(this, AttackAnimation.class, "spawnHitParticle", level, attacker, hit, phase).isCancelled()) return;
        HitParticleType type = phase.getProperty(AnimationProperty.AttackPhaseProperty.PARTICLE).map(particle -> particle.get())
                .orElseGet(() -> attacker.getHoldingItemCapability(phase.hand).getHitParticle());
        if (type != null) {
            type.spawnParticleWithArgument(level, attacker.getOriginal(), hit);
        }
    }

    /** One hit window of an attack: times, the joint its collider follows, the collider and hit properties. */
    public static class Phase {
        public final float start;
        public final float antic;
        public final float preDelay;
        public final float contact;
        public final float recovery;
        public final float end;
        public final Joint joint;
        public final Collider collider;
        public final InteractionHand hand;
        protected final Map<AnimationProperty.AttackPhaseProperty<?>, Object> properties = new HashMap<>();

        public Phase(float start, float antic, float preDelay, float contact, float recovery, float end, Joint joint,
                Collider collider) {
            this(start, antic, preDelay, contact, recovery, end, InteractionHand.MAIN_HAND, joint, collider);
        }

        public Phase(float start, float antic, float preDelay, float contact, float recovery, float end,
                InteractionHand hand, Joint joint, Collider collider) {
            this.start = start;
            this.antic = antic;
            this.preDelay = preDelay;
            this.contact = contact;
            this.recovery = recovery;
            this.end = end;
            this.hand = hand;
            this.joint = joint;
            this.collider = collider;
        }

        public <V> Phase addProperty(AnimationProperty.AttackPhaseProperty<V> property, V value) {
            this.properties.put(property, value);
            return this;
        }

        @SuppressWarnings("unchecked")
        public <V> Optional<V> getProperty(AnimationProperty.AttackPhaseProperty<V> property) {
            return Optional.ofNullable((V) this.properties.get(property));
        }

        public InteractionHand getHand() {
            return this.hand;
        }
    }
}
