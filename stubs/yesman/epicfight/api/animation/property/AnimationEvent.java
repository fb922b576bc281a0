// Stand-in for Epic Fight's AnimationEvent: a handler an animation fires at a time of its clip, on a chosen side.
package yesman.epicfight.api.animation.property;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public abstract class AnimationEvent {
    protected final Side side;
    protected final EventFunction function;

    protected AnimationEvent(EventFunction function, Side side) {
        this.function = function;
        this.side = side;
    }

    public Side getSide() {
        return this.side;
    }

    /** Runs the handler when this side should see it. */
    public void execute(LivingEntityPatch<?> entitypatch, AssetAccessor<? extends StaticAnimation> animation) {
        if (this.side.runsOn(entitypatch.isLogicalClient())) {
            this.function.fire(entitypatch, animation, new Object[0]);
        }
    }

    /** Whether the event falls between the previous and the current elapsed time. */
    public abstract boolean isDue(float prevElapsed, float elapsed);

    @FunctionalInterface
    public interface EventFunction {
        void fire(LivingEntityPatch<?> entitypatch, AssetAccessor<? extends StaticAnimation> animation, Object[] params);
    }

    public enum Side {
        CLIENT, SERVER, BOTH;

        public boolean runsOn(boolean clientSide) {
            return this == BOTH || (this == CLIENT) == clientSide;
        }
    }

    public static class InTimeEvent extends AnimationEvent {
        protected final float time;

        protected InTimeEvent(float time, EventFunction function, Side side) {
            super(function, side);
            this.time = time;
        }

        public static InTimeEvent create(float time, EventFunction function, Side side) {
            return new InTimeEvent(time, function, side);
        }

        public float getTime() {
            return this.time;
        }

        @Override
        public boolean isDue(float prevElapsed, float elapsed) {
            return this.time >= prevElapsed && this.time < elapsed;
        }
    }
}
