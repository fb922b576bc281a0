// Stand-in for Epic Fight's CombatBehaviors: weighted series of conditional animation moves a mob patch picks from when it has a target.
package yesman.epicfight.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.entitypatch.MobPatch;

public class CombatBehaviors<T extends MobPatch<?>> {
    private final T mobpatch;
    private final List<BehaviorSeries<T>> behaviorSeriesList;
    private int currentSeries = -1;
    private int nextBehavior;

    protected CombatBehaviors(Builder<T> builder, T mobpatch) {
        this.mobpatch = mobpatch;
        List<BehaviorSeries<T>> list = new ArrayList<>();
        for (BehaviorSeries.Builder<?> series : builder.behaviorSeriesList) {
            list.add(series.<T>buildSeries());
        }
        this.behaviorSeriesList = list;
    }

    public static <T extends MobPatch<?>> Builder<T> builder() {
        return new Builder<>();
    }

    /** Counts cooldowns down by one tick. */
    public void tick() {
        for (BehaviorSeries<T> series : this.behaviorSeriesList) {
            if (series.cooldownLeft > 0) {
                series.cooldownLeft--;
            }
        }
    }

    public boolean hasActivatedMove() {
        return this.currentSeries >= 0;
    }

    /** Picks a series by weight among those off cooldown whose first move's conditions hold. */
    public Behavior<T> selectRandomBehaviorSeries() {
        List<Integer> candidates = new ArrayList<>();
        float totalWeight = 0.0F;
        for (int i = 0; i < this.behaviorSeriesList.size(); i++) {
            BehaviorSeries<T> series = this.behaviorSeriesList.get(i);
            if (series.cooldownLeft <= 0 && !series.behaviors.isEmpty() && series.behaviors.get(0).checkPredicates(this.mobpatch)) {
                candidates.add(i);
                totalWeight += series.weight;
            }
        }
        if (candidates.isEmpty() || totalWeight <= 0.0F) {
            return null;
        }
        float pick = this.mobpatch.getOriginal().getRandom().nextFloat() * totalWeight;
        int chosen = candidates.get(candidates.size() - 1);
        for (int index : candidates) {
            pick -= this.behaviorSeriesList.get(index).weight;
            if (pick < 0.0F) {
                chosen = index;
                break;
            }
        }
        BehaviorSeries<T> series = this.behaviorSeriesList.get(chosen);
        this.currentSeries = chosen;
        this.nextBehavior = 1;
        series.cooldownLeft = series.cooldown;
        return series.behaviors.get(0);
    }

    /** The next move of the running series if its conditions hold, else null (the series ends unless it loops). */
    public Behavior<T> tryProceed() {
        if (this.currentSeries < 0) {
            return null;
        }
        BehaviorSeries<T> series = this.behaviorSeriesList.get(this.currentSeries);
        if (this.nextBehavior >= series.behaviors.size()) {
            if (!series.looping) {
                this.resetMove();
                return null;
            }
            this.nextBehavior = 0;
        }
        Behavior<T> behavior = series.behaviors.get(this.nextBehavior);
        if (!behavior.checkPredicates(this.mobpatch)) {
            this.resetMove();
            return null;
        }
        this.nextBehavior++;
        return behavior;
    }

    /** Whether the running series may be cut off (e.g. by a hit). */
    public boolean canBeInterrupted() {
        return this.currentSeries < 0 || this.behaviorSeriesList.get(this.currentSeries).canBeInterrupted;
    }

    public void resetMove() {
        this.currentSeries = -1;
        this.nextBehavior = 0;
    }

    public static class Builder<T extends MobPatch<?>> {
        private final List<BehaviorSeries.Builder<?>> behaviorSeriesList = new ArrayList<>();

        @SuppressWarnings("unchecked")
        public <S extends MobPatch<?>> Builder<S> newBehaviorSeries(BehaviorSeries.Builder<?> series) {
            this.behaviorSeriesList.add(series);
            return (Builder<S>) this;
        }

        public CombatBehaviors<T> build(T mobpatch) {
            return new CombatBehaviors<>(this, mobpatch);
        }
    }

    /** A chain of moves played one after another, with a weight, a cooldown and loop/interrupt flags. */
    public static class BehaviorSeries<T extends MobPatch<?>> {
        private final List<Behavior<T>> behaviors;
        private final float weight;
        private final int cooldown;
        private final boolean canBeInterrupted;
        private final boolean looping;
        private int cooldownLeft;

        BehaviorSeries(List<Behavior<T>> behaviors, float weight, int cooldown, boolean canBeInterrupted, boolean looping) {
            this.behaviors = behaviors;
            this.weight = weight;
            this.cooldown = cooldown;
            this.canBeInterrupted = canBeInterrupted;
            this.looping = looping;
        }

        public static <T extends MobPatch<?>> Builder<T> builder() {
            return new Builder<>();
        }

        public static class Builder<T extends MobPatch<?>> {
            private final List<Behavior.Builder<?>> behaviors = new ArrayList<>();
            private float weight;
            private int cooldown;
            private boolean canBeInterrupted = true;
            private boolean looping;

            @SuppressWarnings("unchecked")
            public <S extends MobPatch<?>> Builder<S> weight(float weight) {
                this.weight = weight;
                return (Builder<S>) this;
            }

            @SuppressWarnings("unchecked")
            public <S extends MobPatch<?>> Builder<S> cooldown(int cooldown) {
                this.cooldown = cooldown;
                return (Builder<S>) this;
            }

            @SuppressWarnings("unchecked")
            public <S extends MobPatch<?>> Builder<S> canBeInterrupted(boolean canBeInterrupted) {
                this.canBeInterrupted = canBeInterrupted;
                return (Builder<S>) this;
            }

            @SuppressWarnings("unchecked")
            public <S extends MobPatch<?>> Builder<S> looping(boolean looping) {
                this.looping = looping;
                return (Builder<S>) this;
            }

            @SuppressWarnings("unchecked")
            public <S extends MobPatch<?>> Builder<S> nextBehavior(Behavior.Builder<?> behavior) {
                this.behaviors.add(behavior);
                return (Builder<S>) this;
            }

            <P extends MobPatch<?>> BehaviorSeries<P> buildSeries() {
                List<Behavior<P>> built = new ArrayList<>();
                for (Behavior.Builder<?> behavior : this.behaviors) {
                    built.add(behavior.<P>buildBehavior());
                }
                return new BehaviorSeries<>(built, this.weight, this.cooldown, this.canBeInterrupted, this.looping);
            }
        }
    }

    /** One move: an animation to play and the conditions under which it may start. */
    public static class Behavior<T extends MobPatch<?>> {
        private final AnimationManager.AnimationAccessor<? extends StaticAnimation> animation;
        private final List<Predicate<T>> predicates;

        Behavior(AnimationManager.AnimationAccessor<? extends StaticAnimation> animation, List<Predicate<T>> predicates) {
            this.animation = animation;
            this.predicates = predicates;
        }

        public static <T extends MobPatch<?>> Builder<T> builder() {
            return new Builder<>();
        }

        public boolean checkPredicates(T mobpatch) {
            for (Predicate<T> predicate : this.predicates) {
                if (!predicate.test(mobpatch)) {
                    return false;
                }
            }
            return true;
        }

        /** Plays the move's animation on the patch. */
        public void execute(T mobpatch) {
            if (this.animation != null) {
                mobpatch.playAnimationSynchronized(this.animation, 0.0F);
            }
        }

        public static class Builder<T extends MobPatch<?>> {
            private AnimationManager.AnimationAccessor<? extends StaticAnimation> animation;
            private final List<Predicate<MobPatch<?>>> predicates = new ArrayList<>();

            @SuppressWarnings("unchecked")
            public <S extends MobPatch<?>> Builder<S> animationBehavior(AnimationManager.AnimationAccessor<?> animation) {
                this.animation = animation;
                return (Builder<S>) this;
            }

            /** The target's feet are no higher than the mob's eyes and its eyes no lower than the mob's feet. */
            @SuppressWarnings("unchecked")
            public <S extends MobPatch<?>> Builder<S> withinEyeHeight() {
                this.predicates.add(patch -> {
                    LivingEntity target = patch.getTarget();
                    Mob mob = patch.getOriginal();
                    return target != null && target.getY() <= mob.getEyeY() && target.getEyeY() >= mob.getY();
                });
                return (Builder<S>) this;
            }

            /** The target is at least min and at most max blocks away. */
            @SuppressWarnings("unchecked")
            public <S extends MobPatch<?>> Builder<S> withinDistance(double minDistance, double maxDistance) {
                this.predicates.add(patch -> {
                    LivingEntity target = patch.getTarget();
                    if (target == null) {
                        return false;
                    }
                    double distance = patch.getOriginal().distanceTo(target);
                    return distance >= minDistance && distance <= maxDistance;
                });
                return (Builder<S>) this;
            }

            @SuppressWarnings("unchecked")
            public <S extends MobPatch<?>> Builder<S> custom(Function<S, Boolean> predicate) {
                this.predicates.add(patch -> Boolean.TRUE.equals(predicate.apply((S) patch)));
                return (Builder<S>) this;
            }

            @SuppressWarnings("unchecked")
            <P extends MobPatch<?>> Behavior<P> buildBehavior() {
                List<Predicate<P>> built = new ArrayList<>();
                for (Predicate<MobPatch<?>> predicate : this.predicates) {
                    built.add(patch -> predicate.test(patch));
                }
                return new Behavior<>(this.animation, built);
            }
        }
    }
}
