// Stand-in for Epic Fight's registries: the skill registry (listed in the registry of registries so its RegisterEvent is posted).
package yesman.epicfight.registry;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.skill.Skill;

public final class EpicFightRegistries {
    public static final Registry<Skill> SKILL = create(Keys.SKILL);

    private EpicFightRegistries() {
    }

    static void bootstrap() {
    }

    private static <T> Registry<T> create(ResourceKey<? extends Registry<T>> key) {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        BuiltInRegistries.REGISTRY.register(key.location(), registry);
        return registry;
    }

    public static final class Keys {
        public static final ResourceKey<Registry<Skill>> SKILL =
                ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("epicfight", "skill"));

        static {
            // Naming the key brings the registry into being, as the game has its registries before mods load.
            EpicFightRegistries.bootstrap();
        }

        private Keys() {
        }
    }
}
