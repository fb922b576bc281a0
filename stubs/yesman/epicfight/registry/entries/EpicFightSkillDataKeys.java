// Stand-in for Epic Fight's skill data keys.
package yesman.epicfight.registry.entries;

import yesman.epicfight.skill.SkillDataKey;

public final class EpicFightSkillDataKeys {
    /** The entity tick at which the skill was last activated. */
    public static final SkillDataKey<Integer> LAST_ACTIVE = SkillDataKey.create("last_active", 0);

    private EpicFightSkillDataKeys() {
    }
}
