// Stand-in for Epic Fight's LivingEntityPatch: animator, living motion, entity state, stuns and animation attacks of a living entity.
package yesman.epicfight.world.capabilities.entitypatch;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import net.neoforged.fml.loading.MixinHooks;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.api.event.EntityEventListener;
import yesman.epicfight.api.event.EpicFightEventHooks;
import yesman.epicfight.api.event.types.animation.InitAnimatorEvent;
import yesman.epicfight.api.event.types.entity.DealDamageEvent;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.ValueModifier;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.registry.entries.EpicFightAttributes;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;
import yesman.epicfight.world.damagesource.StunType;

public abstract class LivingEntityPatch<T extends LivingEntity> extends EntityPatch<T> {
    protected LivingMotion currentLivingMotion = LivingMotions.IDLE;
    protected LivingMotion currentCompositeMotion = LivingMotions.IDLE;
    protected final Animator animator;
    protected final EntityEventListener eventListener;
    /** Entities already struck by each phase of the attack animation now playing. */
    private final Map<AttackAnimation.Phase, Set<Entity>> struckThisAttack = new HashMap<>();
    private Object struckFor;
    /** The entity an animation's hit is landing on just now. */
    private static Entity hitLanding;
    protected float yRot;
    protected float yRotO;

    protected LivingEntityPatch(T original) {
        super(original);
        this.yRot = original.getYRot();
        this.yRotO = this.yRot;
        this.animator = new Animator(this);
        this.eventListener = new EntityEventListener(this);
    }

    @Override
    public void onJoinWorld() {
        super.onJoinWorld();
        this.initAnimator(this.animator);
        EpicFightEventHooks.Animation.INIT_ANIMATOR.post(new InitAnimatorEvent(this, this.animator));
    }

    /** Gives the animator this entity's living-motion clips. */
    public void initAnimator(Animator animator) {
    }

    @Override
    public void tick() {
        if (!this.isInitialized()) {
            this.onJoinWorld();
        }
        this.yRotO = this.yRot;
        if (!this.getEntityState().turningLocked()) {
            this.yRot = this.original.getYRot();
        }
        if (this.getEntityState().updateLivingMotion()) {
            this.updateMotion(true);
        }
        this.animator.tick();
    }

    /** Chooses the current living motion from what the entity is doing. */
    public void updateMotion(boolean considerInaction) {
        this.commonMobUpdateMotion(considerInaction);
    }

    protected void commonMobUpdateMotion(boolean considerInaction) {
        T entity = this.original;
        if (entity.getHealth() <= 0.0F) {
            this.currentLivingMotion = LivingMotions.DEATH;
        } else if (considerInaction && this.getEntityState().inaction()) {
            this.currentLivingMotion = LivingMotions.IDLE;
        } else if (entity.getVehicle() != null) {
            this.currentLivingMotion = LivingMotions.MOUNT;
        } else if (!entity.onGround() && entity.getDeltaMovement().y < -0.55D) {
            this.currentLivingMotion = LivingMotions.FALL;
        } else {
            Vec3 motion = entity.getDeltaMovement();
            this.currentLivingMotion = motion.x * motion.x + motion.z * motion.z > 1.0E-4D ? LivingMotions.WALK : LivingMotions.IDLE;
        }
        this.currentCompositeMotion = this.currentLivingMotion;
    }

    protected void commonAggressiveMobUpdateMotion(boolean considerInaction) {
        this.commonMobUpdateMotion(considerInaction);
        if (this.currentLivingMotion == LivingMotions.WALK && this.original instanceof Mob mob && mob.getTarget() != null) {
            this.currentLivingMotion = LivingMotions.CHASE;
            this.currentCompositeMotion = LivingMotions.CHASE;
        }
    }

    protected void commonAggressiveRangedMobUpdateMotion(boolean considerInaction) {
        this.commonAggressiveMobUpdateMotion(considerInaction);
    }

    public LivingMotion getCurrentLivingMotion() {
        return this.currentLivingMotion;
    }

    public Animator getAnimator() {
        return this.animator;
    }

    /** The animator on the client side; the server has none that draws. */
    public Animator getClientAnimator() {
        return this.isLogicalClient() ? this.animator : null;
    }

    public EntityEventListener getEventListener() {
        return this.eventListener;
    }

    public EntityState getEntityState() {
        return this.animator.getEntityState();
    }

    @SuppressWarnings("unchecked")
    public <A extends Armature> A getArmature() {
        return (A) Armatures.getArmatureFor(this.original.getType()).get();
    }

    /** The model's yaw (follows the entity unless turning is locked by the animation). */
    public float getYRot() {
        return this.yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getYRotO() {
        return this.yRotO;
    }

    public void setYRotO(float yRotO) {
        this.yRotO = yRotO;
    }

    /** Model space to entity space: the model's yaw between the previous and current tick. */
    public OpenMatrix4f getModelMatrix(float partialTicks) {
        float yaw = this.yRotO + (this.yRot - this.yRotO) * partialTicks;
        return new OpenMatrix4f().rotateDeg(-yaw, 0.0F, 1.0F, 0.0F);
    }

    /** Plays the animation here and, from the server, on the client copy of this entity as well. */
    public void playAnimationSynchronized(AnimationManager.AnimationAccessor<? extends StaticAnimation> animation,
            float transitionTimeModifier) {
        this.playAnimation(animation, transitionTimeModifier);
        if (!this.isLogicalClient()) {
            this.playOnClientCopy(animation, transitionTimeModifier);
        }
    }

    /** The synchronisation: the client level's copy of this entity (same id and UUID) plays the animation too. */
    private void playOnClientCopy(AnimationManager.AnimationAccessor<? extends StaticAnimation> animation,
            float transitionTimeModifier) {
        // This stub reaches the client copy directly through the client's own level, so it only
        // has an effect when server and client run in one process; Epic Fight instead sends a
        // packet to the clients tracking the entity.
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.level == null) {
            return;
        }
        Entity copy = minecraft.level.getEntity(this.original.getId());
        if (copy == null || copy == this.original || !copy.getUUID().equals(this.original.getUUID())) {
            return;
        }
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(copy, LivingEntityPatch.class);
        if (patch != null) {
            patch.playAnimation(animation, transitionTimeModifier);
        }
    }

    public void playAnimation(AnimationManager.AnimationAccessor<? extends StaticAnimation> animation,
            float transitionTimeModifier) {
        this.struckThisAttack.clear();
        this.struckFor = animation;
        this.animator.playAnimation(animation, transitionTimeModifier);
    }

    public void playSound(SoundEvent sound, float pitchModifierMin, float pitchModifierMax) {
        if (sound == null) {
            return;
        }
        float pitch = 1.0F + pitchModifierMin + this.original.getRandom().nextFloat() * (pitchModifierMax - pitchModifierMin);
        this.original.playSound(sound, 1.0F, pitch);
    }

    /** Knocks this entity away from the given position. */
    public void knockBackEntity(Vec3 sourceLocation, float power) {
        double dx = sourceLocation.x - this.original.getX();
        double dz = sourceLocation.z - this.original.getZ();
        if (dx * dx + dz * dz < 1.0E-4D) {
            dx = (Math.random() - Math.random()) * 0.01D;
            dz = (Math.random() - Math.random()) * 0.01D;
        }
        this.original.knockback(power, dx, dz);
    }

    /** Plays the hit animation of the stun type; false when this entity has none for it. */
    public boolean applyStun(StunType stunType, float stunTime) {
        if (stunType == null || stunType == StunType.NONE || !this.original.isAlive()) {
            return false;
        }
        AnimationManager.AnimationAccessor<? extends StaticAnimation> hit = this.getHitAnimation(stunType);
        if (hit == null) {
            return false;
        }
        this.playAnimationSynchronized(hit, 0.0F);
        return true;
    }

    public AnimationManager.AnimationAccessor<? extends StaticAnimation> getHitAnimation(StunType stunType) {
        return null;
    }

    public LivingEntity getTarget() {
        return this.original instanceof Mob mob ? mob.getTarget() : this.original.getLastHurtMob();
    }

    public boolean isTargetInvulnerable(Entity target) {
        return target.isInvulnerable() || target instanceof Player player && (player.isCreative() || player.isSpectator());
    }

    public CapabilityItem getHoldingItemCapability(InteractionHand hand) {
        return EpicFightCapabilities.getItemStackCapability(this.original.getItemInHand(hand));
    }

    public Collider getColliderMatching(InteractionHand hand) {
        CallbackInfoReturnable<Collider> mixin = MixinHooks.head(this, LivingEntityPatch.class, "getColliderMatching", hand);
        if (mixin.isCancelled()) return mixin.getReturnValue();
        return this.getHoldingItemCapability(hand).getWeaponCollider();
    }

    /** How many targets one hit window may strike before modifiers. */
    public int getMaxStrikes(InteractionHand hand) {
        // This stub always gives 1 strike per hit window, where Epic Fight reads the entity's
        // max-strikes attribute for that hand.
        return 1;
    }

    public float getDamage(InteractionHand hand) {
        AttributeInstance attackDamage = this.original.getAttribute(Attributes.ATTACK_DAMAGE);
        return attackDamage == null ? 1.0F : (float) attackDamage.getValue();
    }

    public float getImpact(InteractionHand hand) {
        AttributeInstance impact = this.original.getAttribute(EpicFightAttributes.IMPACT);
        return impact == null ? 0.5F : (float) impact.getValue();
    }

    /** A new damage source for a hit of this entity's animation. */
    public EpicFightDamageSource getDamageSource(AnimationManager.AnimationAccessor<? extends StaticAnimation> animation,
            InteractionHand hand) {
        DamageSource base = this.original instanceof Player player ? this.original.damageSources().playerAttack(player)
                : this.original.damageSources().mobAttack(this.original);
        return new EpicFightDamageSource(base).setAnimation(animation).setImpact(this.getImpact(hand));
    }

    /** Whether an animation's hit is landing on the entity just now (its vanilla knockback gives way to the stun). */
    public static boolean isHitLanding(Entity entity) {
        return entity != null && entity == hitLanding;
    }

    /** One tick of a live hit window: strikes the living entities inside the phase's collider, once each. */
    public void attackWith(AttackAnimation animation, AttackAnimation.Phase phase) {
        if (this.isLogicalClient() || !(this.original.level() instanceof ServerLevel level)) {
            return;
        }
        if (this.struckFor != animation.getAccessor()) {
            this.struckThisAttack.clear();
            this.struckFor = animation.getAccessor();
        }
        Collider collider = phase.collider != null ? phase.collider : this.getColliderMatching(phase.hand);
        if (collider == null) {
            return;
        }
        Set<Entity> struck = this.struckThisAttack.computeIfAbsent(phase, p -> new HashSet<>());
        int maxStrikes = Math.round(phase.getProperty(AnimationProperty.AttackPhaseProperty.MAX_STRIKES_MODIFIER)
                .orElse(ValueModifier.empty()).getTotalValue(this.getMaxStrikes(phase.hand)));
        for (LivingEntity target : collider.getCollideEntities(this.original)) {
            if (struck.size() >= maxStrikes) {
                break;
            }
            if (struck.contains(target) || this.isTargetInvulnerable(target) || target == this.original.getVehicle() || target.getVehicle() == this.original) {
                continue;
            }
            struck.add(target);
            EpicFightDamageSource source = this.getDamageSource(animation.getAccessor(), phase.hand);
            phase.getProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE).ifPresent(source::setStunType);
            phase.getProperty(AnimationProperty.AttackPhaseProperty.IMPACT_MODIFIER)
                    .ifPresent(m -> source.setImpact(m.getTotalValue(source.getImpact())));
            phase.getProperty(AnimationProperty.AttackPhaseProperty.ARMOR_NEGATION_MODIFIER)
                    .ifPresent(m -> source.setArmorNegation(m.getTotalValue(source.getArmorNegation())));
            phase.getProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER).ifPresent(source::attachDamageModifier);
            DealDamageEvent.Pre pre = EpicFightEventHooks.Entity.DELIVER_DAMAGE_PRE.post(
                    new DealDamageEvent.Pre(this, target, source, this.getDamage(phase.hand)));
            if (pre.isCanceled()) {
                continue;
            }
            float damage = source.calculateDamage(pre.getDamage());
            // Each phase's hit lands: the vanilla hurt cooldown of an earlier hit does not hold it back, and the
            // hit's stun takes the place of the vanilla knockback, so the target stays in reach of the next phase.
            target.invulnerableTime = 0;
            hitLanding = target;
            boolean hurt = target.hurt(source, damage);
            hitLanding = null;
            if (hurt) {
                this.playSound(phase.getProperty(AnimationProperty.AttackPhaseProperty.HIT_SOUND)
                        .orElseGet(() -> this.getHoldingItemCapability(phase.hand).getHitSound()), -0.05F, 0.1F);
                animation.spawnHitParticle(level, this, target, phase);
                LivingEntityPatch<?> targetPatch = EpicFightCapabilities.getEntityPatch(target, LivingEntityPatch.class);
                if (targetPatch != null && target.isAlive()) {
                    targetPatch.applyStun(source.getStunType(), source.getImpact());
                }
                EpicFightEventHooks.Entity.DELIVER_DAMAGE_POST.post(new DealDamageEvent.Post(this, target, source, damage));
            }
        }
    }
}
