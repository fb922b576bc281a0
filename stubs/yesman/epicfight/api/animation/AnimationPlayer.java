// Stand-in for Epic Fight's AnimationPlayer: which clip a layer plays and how far into it (elapsed seconds).
package yesman.epicfight.api.animation;

import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class AnimationPlayer {
    private AssetAccessor<? extends StaticAnimation> play;
    private float elapsedTime;
    private float prevElapsedTime;
    private boolean isEnd = true;

    public AssetAccessor<? extends StaticAnimation> getAnimation() {
        return this.play;
    }

    /** The clip actually playing (no link or transition clips exist here, so the same as getAnimation). */
    public AssetAccessor<? extends StaticAnimation> getRealAnimation() {
        return this.play;
    }

    public boolean isEmpty() {
        return this.play == null || this.play.get() == null;
    }

    public boolean isEnd() {
        return this.isEnd;
    }

    public float getElapsedTime() {
        return this.elapsedTime;
    }

    public float getPrevElapsedTime() {
        return this.prevElapsedTime;
    }

    public void setElapsedTime(float prevElapsedTime, float elapsedTime) {
        this.prevElapsedTime = prevElapsedTime;
        this.elapsedTime = elapsedTime;
    }

    public void setElapsedTime(float elapsedTime) {
        this.setElapsedTime(elapsedTime, elapsedTime);
    }

    /** Starts a clip from its beginning. */
    public void setPlayAnimation(AssetAccessor<? extends StaticAnimation> animation) {
        this.play = animation;
        this.elapsedTime = 0.0F;
        this.prevElapsedTime = 0.0F;
        this.isEnd = animation == null;
    }

    public void markEnd() {
        this.isEnd = true;
    }

    /** The entity state the playing clip imposes now. */
    public EntityState getEntityState() {
        if (this.isEmpty() || this.isEnd) {
            return EntityState.DEFAULT_STATE;
        }
        return this.play.get().getState(this.elapsedTime);
    }

    /** Advances one game tick (1/20 s), firing the clip's events and attack phases passed on the way. */
    public void tick(LivingEntityPatch<?> entitypatch) {
        if (this.isEmpty() || this.isEnd) {
            return;
        }
        StaticAnimation animation = this.play.get();
        float step = 0.05F * animation.getPlaySpeed(entitypatch);
        float total = animation.getTotalTime();
        this.prevElapsedTime = this.elapsedTime;
        float next = this.elapsedTime + step;
        if (next >= total) {
            if (animation.isRepeat()) {
                animation.tick(entitypatch, this.prevElapsedTime, total);
                this.prevElapsedTime = 0.0F;
                this.elapsedTime = total > 0.0F ? next % total : 0.0F;
                animation.tick(entitypatch, 0.0F, this.elapsedTime);
            } else {
                this.elapsedTime = total;
                animation.tick(entitypatch, this.prevElapsedTime, total + 0.0001F);
                this.isEnd = true;
                animation.end(entitypatch, true);
            }
        } else {
            this.elapsedTime = next;
            animation.tick(entitypatch, this.prevElapsedTime, this.elapsedTime);
        }
    }
}
