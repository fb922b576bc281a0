// Stand-in for Epic Fight's Animator: a patch's living-motion clips and the player of what it plays now.
package yesman.epicfight.api.animation;

import java.util.HashMap;
import java.util.Map;

import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.event.EpicFightEventHooks;
import yesman.epicfight.api.event.types.animation.AnimationBeginEvent;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class Animator {
    protected final LivingEntityPatch<?> entitypatch;
    protected final Map<LivingMotion, AssetAccessor<? extends StaticAnimation>> livingAnimations = new HashMap<>();
    protected final AnimationPlayer animationPlayer = new AnimationPlayer();
    private boolean playingLivingMotion;
    private final Pose pose = new Pose();

    public Animator(LivingEntityPatch<?> entitypatch) {
        this.entitypatch = entitypatch;
    }

    public void addLivingAnimation(LivingMotion motion, AssetAccessor<? extends StaticAnimation> animation) {
        if (animation == null) {
            this.livingAnimations.remove(motion);
        } else {
            this.livingAnimations.put(motion, animation);
        }
    }

    public AssetAccessor<? extends StaticAnimation> getLivingAnimation(LivingMotion motion,
            AssetAccessor<? extends StaticAnimation> orElse) {
        return this.livingAnimations.getOrDefault(motion, orElse);
    }

    public Map<LivingMotion, AssetAccessor<? extends StaticAnimation>> getLivingAnimations() {
        return this.livingAnimations;
    }

    public void resetLivingAnimations() {
        this.livingAnimations.clear();
    }

    /** The player of the layer that plays the animation; this stand-in has one layer, so always the same player. */
    public AnimationPlayer getPlayerFor(AssetAccessor<?> animation) {
        return this.animationPlayer;
    }

    /** The current pose; nothing is posed here, so every joint stays in its bind transform. */
    public Pose getPose(float partialTicks) {
        return this.pose;
    }

    public void playAnimation(AnimationManager.AnimationAccessor<? extends StaticAnimation> animation, float transitionTimeModifier) {
        if (animation == null || animation.get() == null) {
            return;
        }
        this.stopCurrent();
        this.animationPlayer.setPlayAnimation(animation);
        this.playingLivingMotion = false;
        animation.get().begin(this.entitypatch);
        EpicFightEventHooks.Animation.BEGIN.post(new AnimationBeginEvent(this.entitypatch, animation));
    }

    private void stopCurrent() {
        if (!this.animationPlayer.isEmpty() && !this.animationPlayer.isEnd()) {
            this.animationPlayer.markEnd();
            this.animationPlayer.getAnimation().get().end(this.entitypatch, false);
        }
    }

    public EntityState getEntityState() {
        return this.animationPlayer.getEntityState();
    }

    /** One game tick: returns to the living-motion clip when idle, then advances the playing clip. */
    public void tick() {
        AssetAccessor<? extends StaticAnimation> living = this.livingAnimations.get(this.entitypatch.getCurrentLivingMotion());
        if (living == null) {
            living = this.livingAnimations.get(LivingMotions.IDLE);
        }
        boolean idle = this.animationPlayer.isEmpty() || this.animationPlayer.isEnd();
        // A one-shot living clip (e.g. death) that has finished stays on its last frame.
        boolean heldLastFrame = idle && this.playingLivingMotion && this.animationPlayer.getAnimation() == living
                && living != null && living.get() != null && !living.get().isRepeat();
        if (living != null && !heldLastFrame && (idle || this.playingLivingMotion && this.animationPlayer.getAnimation() != living)) {
            this.stopCurrent();
            this.animationPlayer.setPlayAnimation(living);
            this.playingLivingMotion = true;
            living.get().begin(this.entitypatch);
        }
        this.animationPlayer.tick(this.entitypatch);
    }
}
