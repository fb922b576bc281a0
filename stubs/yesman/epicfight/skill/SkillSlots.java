// Stand-in for Epic Fight's built-in skill slots.
package yesman.epicfight.skill;

public enum SkillSlots implements SkillSlot {
    GUARD, BASIC_ATTACK, DODGE;

    final int id;

    SkillSlots() {
        this.id = SkillSlot.ENUM_MANAGER.assign(this);
    }

    @Override
    public int universalOrdinal() {
        return this.id;
    }
}
