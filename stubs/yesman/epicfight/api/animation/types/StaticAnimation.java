// Stand-in for Epic Fight's StaticAnimation: a clip with length, loop flag, state windows, events and properties; nothing is posed.
package yesman.epicfight.api.animation.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class StaticAnimation {
    /** Length of a looping clip whose key frames are not available here. */
    public static final float LOOP_LENGTH = 1.0F;
    /** Length of a one-shot clip whose key frames are not available here. */
    public static final float UNKNOWN_CLIP_LENGTH = 3.0F;
    public static final float DEFAULT_CONVERT_TIME = 0.15F;

    protected final AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor;
    protected final AssetAccessor<? extends Armature> armature;
    protected final float convertTime;
    protected final boolean isRepeat;
    protected final StateSpectrum.Blueprint stateSpectrumBlueprint = new StateSpectrum.Blueprint();
    protected final List<AnimationEvent> events = new ArrayList<>();
    protected final Map<AnimationProperty<?>, Object> properties = new HashMap<>();
    protected float totalTime;
    private StateSpectrum stateSpectrum;

    public StaticAnimation(boolean isRepeat, AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor,
            AssetAccessor<? extends Armature> armature) {
        this(DEFAULT_CONVERT_TIME, isRepeat, accessor, armature);
    }

    public StaticAnimation(float convertTime, boolean isRepeat,
            AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor, AssetAccessor<? extends Armature> armature) {
        this.convertTime = convertTime;
        this.isRepeat = isRepeat;
        this.accessor = accessor;
        this.armature = armature;
        // Epic Fight reads totalTime from the clip's loaded key frames; here only the loop flag
        // decides it, 1.0 s looping or 3.0 s one-shot.
        this.totalTime = isRepeat ? LOOP_LENGTH : UNKNOWN_CLIP_LENGTH;
    }

    public AnimationManager.AnimationAccessor<? extends StaticAnimation> getAccessor() {
        return this.accessor;
    }

    public AssetAccessor<? extends Armature> getArmature() {
        return this.armature;
    }

    public float getConvertTime() {
        return this.convertTime;
    }

    public boolean isRepeat() {
        return this.isRepeat;
    }

    public float getTotalTime() {
        return this.totalTime;
    }

    public List<AnimationEvent> getEvents() {
        return Collections.unmodifiableList(this.events);
    }

    @SuppressWarnings("unchecked")
    public <A extends StaticAnimation> A addEvents(AnimationEvent... events) {
        for (AnimationEvent event : events) {
            this.events.add(event);
            // Unlike Epic Fight, a timed event here stretches a one-shot clip past it so the event
            // can still fire: an event at 3.2 s on a 3.0 s clip sets the length to 3.25 s.
            if (event instanceof AnimationEvent.InTimeEvent timed && !this.isRepeat && timed.getTime() >= this.totalTime) {
                this.totalTime = timed.getTime() + 0.05F;
            }
        }
        return (A) this;
    }

    @SuppressWarnings("unchecked")
    public <V, A extends StaticAnimation> A addProperty(AnimationProperty.StaticAnimationProperty<V> property, V value) {
        this.properties.put(property, value);
        return (A) this;
    }

    @SuppressWarnings("unchecked")
    public <V> Optional<V> getProperty(AnimationProperty<V> property) {
        return Optional.ofNullable((V) this.properties.get(property));
    }

    /** The entity state this clip imposes at the given time. */
    public EntityState getState(float time) {
        if (this.stateSpectrum == null) {
            this.stateSpectrum = this.stateSpectrumBlueprint.build();
        }
        return this.stateSpectrum.bindStates(time);
    }

    public float getPlaySpeed(LivingEntityPatch<?> entitypatch) {
        return this.getProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER).orElse(1.0F);
    }

    /** Called when the clip starts playing on the patch. */
    public void begin(LivingEntityPatch<?> entitypatch) {
    }

    /** Called every tick the clip plays, with the elapsed time before and after the tick. */
    public void tick(LivingEntityPatch<?> entitypatch, float prevElapsed, float elapsed) {
        for (AnimationEvent event : this.events) {
            if (event.isDue(prevElapsed, elapsed)) {
                event.execute(entitypatch, this.accessor);
            }
        }
    }

    /** Called when the clip stops playing on the patch (finished or replaced). */
    public void end(LivingEntityPatch<?> entitypatch, boolean finished) {
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "[" + (this.accessor == null ? "?" : this.accessor.registryName()) + "]";
    }
}
