package com.peldevex.client;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Offsets each mob's idle animation clock by a phase derived from its entity id, so
 * mobs of the same kind do not idle in lockstep.
 */
public final class IdlePhase {

    /** Mobs already handled; weak keys so removed mobs drop out. */
    private static final Map<LivingEntity, Boolean> SEEN = new WeakHashMap<>();

    private IdlePhase() {}

    /** A phase in [0, 1) derived from the entity id. */
    public static float phase(int id) {
        // The last three digits of the mix become the phase: a remainder of 537 gives 0.537.
        return MobFaces.mix(id, 0, 9) % 1000 / 1000f;
    }

    /**
     * Move the idle clip's clock to the mob's phase, once per mob, and only while that
     * idle clip is the one playing.
     */
    public static void desync(LivingEntity mob, LivingEntityPatch<?> patch,
            AssetAccessor<? extends StaticAnimation> idle) {
        // The mob is recorded before the other checks, so only its first call can offset it. If
        // idle is null or another clip is playing then, it keeps its unshifted clock.
        if (SEEN.put(mob, Boolean.TRUE) != null || idle == null) return;
        AnimationPlayer player = patch.getAnimator().getPlayerFor(null);
        // Only touch the clock while the idle clip is actually playing.
        if (player == null || player.getAnimation() != idle || player.getRealAnimation() != idle) return;
        // A phase of 0.25 on a 2-second clip starts it at 0.5 s. Setting previous and current time
        // to the same value avoids interpolating from the old time.
        float at = phase(mob.getId()) * idle.get().getTotalTime();
        player.setElapsedTime(at, at);
    }
}
