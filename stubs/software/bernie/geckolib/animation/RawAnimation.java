// Stand-in for GeckoLib's RawAnimation: an ordered list of named animation stages with their loop kind.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RawAnimation {
    public enum LoopType { PLAY_ONCE, HOLD_ON_LAST_FRAME, LOOP }

    public record Stage(String animationName, LoopType loopType) {}

    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {}

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String animationName) {
        // This stub records PLAY_ONCE, whereas GeckoLib records its DEFAULT loop type, which
        // defers to the loop setting in the animation file.
        stages.add(new Stage(animationName, LoopType.PLAY_ONCE));
        return this;
    }

    public RawAnimation thenLoop(String animationName) {
        stages.add(new Stage(animationName, LoopType.LOOP));
        return this;
    }

    public RawAnimation thenPlayAndHold(String animationName) {
        stages.add(new Stage(animationName, LoopType.HOLD_ON_LAST_FRAME));
        return this;
    }

    public List<Stage> getAnimationStages() {
        return Collections.unmodifiableList(stages);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RawAnimation r && r.stages.equals(stages);
    }

    @Override
    public int hashCode() {
        return stages.hashCode();
    }

    @Override
    public String toString() {
        return "RawAnimation" + stages;
    }
}
