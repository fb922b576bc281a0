// Stand-in for Minecraft's VillagerData: a villager's type, profession and level, immutable.
package net.minecraft.world.entity.npc;

/**
 * Level is kept as given; Minecraft's constructor raises it to at least 1.
 */
public record VillagerData(VillagerType type, VillagerProfession profession, int level) {
    public VillagerType getType() {
        return type;
    }

    public VillagerProfession getProfession() {
        return profession;
    }

    public int getLevel() {
        return level;
    }

    public VillagerData setType(VillagerType type) {
        return new VillagerData(type, profession, level);
    }

    public VillagerData setProfession(VillagerProfession profession) {
        return new VillagerData(type, profession, level);
    }

    public VillagerData setLevel(int level) {
        return new VillagerData(type, profession, level);
    }
}
