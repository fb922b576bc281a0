/*
 * A GeckoLib-animated mob that stays rooted, takes no ordinary damage, never despawns and
 * remembers the UUID of the player whose island it stands on. On the server, a main-hand click
 * turns it toward the player and starts SoulDialogue.greet, and each option the dialogue system
 * reports comes back through choose to SoulDialogue.choose. The owner survives save and load in
 * the entity tag under "Owner".
 */
package com.peldevex.cultivation.inner;

import com.peldevex.dialogue.DialogueService;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The remnant soul on a cultivator's inner island: an invulnerable, immobile guide that talks
 * through {@link SoulDialogue}.
 */
public class RemnantSoulEntity extends PathfinderMob implements GeoEntity, DialogueService.Speaker {
    /**
     * The only clip; the controller sets it on every frame, so the soul never plays anything else.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.remnant_soul.idle");

    /**
     * GeckoLib keeps this entity's animation state here; getAnimatableInstanceCache must return
     * this same instance.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /** The island's owner. */
    @Nullable
    private UUID owner;
    /** The last tick the client rolled wisps for; read and written by the renderer. */
    public int wispTick;

    /**
     * Invulnerable together with persistence-required means ordinary hits cannot kill the soul and
     * distance cannot despawn it; removeWhenFarAway repeats the despawn rule.
     */
    public RemnantSoulEntity(EntityType<? extends RemnantSoulEntity> type, Level level) {
        super(type, level);
        this.setInvulnerable(true);
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Zero movement speed keeps it in place although it is a PathfinderMob, and full knockback
        // resistance keeps hits from shoving it.
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 100.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    public void setOwner(UUID owner) {
        this.owner = owner;
    }

    @Override
    protected void registerGoals() {
        // The only goal turns its head toward players within 12 blocks; with no movement goals it
        // never walks.
        this.goalSelector.addGoal(1, new LookAtPlayerGoal(this, Player.class, 12.0f, 1.0f));
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Only damage tagged as bypassing invulnerability reaches it; every other source is
        // refused here.
        return !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    /**
     * Left empty so the soul pushes no other entity either, to match isPushable.
     */
    @Override
    protected void doPush(Entity entity) {
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // The off-hand pass ends here, so a single click greets only once.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // Dialogue runs only on the server; the client still returns success so the arm swings.
        if (!this.level().isClientSide && player instanceof ServerPlayer sp) {
            this.getLookControl().setLookAt(player, 30.0f, 30.0f);
            SoulDialogue.greet(sp, this);
        }
        return InteractionResult.sidedSuccess(this.level().isClientSide);
    }

    @Override
    public void choose(ServerPlayer player, String option) {
        SoulDialogue.choose(player, this, option);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // An ownerless soul writes no key, and reading a tag without one restores null.
        if (owner != null) tag.putUUID("Owner", owner);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition length of 0 switches straight to the idle loop.
        controllers.add(new AnimationController<>(this, "main", 0, state -> state.setAndContinue(IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
