// Stand-in for Minecraft's VillagerType: a villager's home biome kind, registered by name.
package net.minecraft.world.entity.npc;

public final class VillagerType {
    public static final VillagerType DESERT = register("desert");
    public static final VillagerType JUNGLE = register("jungle");
    public static final VillagerType PLAINS = register("plains");
    public static final VillagerType SAVANNA = register("savanna");
    public static final VillagerType SNOW = register("snow");
    public static final VillagerType SWAMP = register("swamp");
    public static final VillagerType TAIGA = register("taiga");

    private final String name;

    public VillagerType(String name) {
        this.name = name;
    }

    private static VillagerType register(String name) {
        return net.minecraft.core.Registry.register(net.minecraft.core.registries.BuiltInRegistries.VILLAGER_TYPE,
                net.minecraft.resources.ResourceLocation.withDefaultNamespace(name), new VillagerType(name));
    }

    @Override
    public String toString() {
        return name;
    }
}
