// Stand-in for Epic Fight's AnimationManager: keeps every animation accessor a mod registers, by id and by index.
package yesman.epicfight.api.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

public final class AnimationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("epicfight");
    private static final Map<ResourceLocation, AnimationAccessor<?>> BY_ID = new LinkedHashMap<>();
    private static final List<AnimationAccessor<?>> BY_INDEX = new ArrayList<>();

    private AnimationManager() {
    }

    public static List<AnimationAccessor<?>> all() {
        return Collections.unmodifiableList(BY_INDEX);
    }

    static synchronized <A extends StaticAnimation> AnimationAccessor<A> register(ResourceLocation id,
            Function<AnimationAccessor<A>, A> factory) {
        AnimationAccessor<A> accessor = new AnimationAccessor<>(id, BY_INDEX.size(), factory);
        if (BY_ID.put(id, accessor) != null) {
            LOGGER.warn("Animation {} registered twice; the later one wins", id);
        }
        BY_INDEX.add(accessor);
        return accessor;
    }

    /** Builds every registered animation now (the real game does this when resources load). */
    public static void loadAll() {
        for (AnimationAccessor<?> accessor : List.copyOf(BY_INDEX)) {
            try {
                accessor.get();
            } catch (RuntimeException e) {
                LOGGER.error("Failed to build animation {}", accessor.registryName(), e);
            }
        }
    }

    /** A handle to one registered animation; the animation itself is built on first use. */
    public static class AnimationAccessor<A extends StaticAnimation> implements AssetAccessor<A> {
        private final ResourceLocation id;
        private final int index;
        private final Function<AnimationAccessor<A>, A> factory;
        private A animation;
        private boolean building;

        protected AnimationAccessor(ResourceLocation id, int index, Function<AnimationAccessor<A>, A> factory) {
            this.id = id;
            this.index = index;
            this.factory = factory;
        }

        @Override
        public A get() {
            if (this.animation == null && !this.building) {
                this.building = true;
                try {
                    this.animation = this.factory.apply(this);
                } finally {
                    this.building = false;
                }
            }
            return this.animation;
        }

        @Override
        public ResourceLocation registryName() {
            return this.id;
        }

        public int id() {
            return this.index;
        }

        @Override
        public String toString() {
            return "AnimationAccessor[" + this.id + "]";
        }
    }

    /** Hands out accessors under one mod's namespace. */
    public static class AnimationBuilder {
        private final String namespace;

        public AnimationBuilder(String namespace) {
            this.namespace = namespace;
        }

        public <A extends StaticAnimation> AnimationAccessor<A> nextAccessor(String path,
                Function<AnimationAccessor<A>, A> factory) {
            return register(ResourceLocation.fromNamespaceAndPath(this.namespace, path), factory);
        }
    }

    /** Posted on the mod bus: each mod builds its animations through a builder of its own namespace. */
    public static class AnimationRegistryEvent extends Event implements IModBusEvent {
        public AnimationRegistryEvent() {
        }

        public void newBuilder(String modid, Consumer<AnimationBuilder> task) {
            task.accept(new AnimationBuilder(modid));
        }
    }
}
