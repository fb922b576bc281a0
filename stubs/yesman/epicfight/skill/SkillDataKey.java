// Stand-in for Epic Fight's SkillDataKey: a typed key of per-container skill data, with its default value.
package yesman.epicfight.skill;

public record SkillDataKey<T>(String name, T defaultValue) {
    public static <T> SkillDataKey<T> create(String name, T defaultValue) {
        return new SkillDataKey<>(name, defaultValue);
    }

    @Override
    public String toString() {
        return this.name;
    }
}
