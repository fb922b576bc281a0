/*
 * Mixin on AttackAnimation that cancels spawnHitParticle before it runs whenever SanguineArt
 * reports that this attacker and animation should land without the hit effect.
 */
package com.peldevex.integration.epicfight.mixin;

import com.peldevex.martial.SanguineArt;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@Mixin(value = AttackAnimation.class, remap = false)
public abstract class SanguineHitSparkMixin {

    /**
     * Skips the hit particle when SanguineArt says this attacker's
     * animation should land silently.
     */
    @Inject(method = "spawnHitParticle", at = @At("HEAD"), cancellable = true)
    private void peldevex$silenceBloodSword(ServerLevel level, LivingEntityPatch<?> attacker,
            Entity hit, AttackAnimation.Phase phase, CallbackInfo callback) {
        // The accessor of the running animation lets SanguineArt decide per animation. The
        // attacker is passed as the underlying entity rather than the patch.
        if (SanguineArt.silencesHit(
                attacker.getOriginal(), ((AttackAnimation) (Object) this).getAccessor())) callback.cancel();
    }
}
