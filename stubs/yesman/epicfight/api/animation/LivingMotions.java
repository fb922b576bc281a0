// Stand-in for Epic Fight's built-in living motions.
package yesman.epicfight.api.animation;

public enum LivingMotions implements LivingMotion {
    /**
     * Epic Fight itself declares more motions, such as SWIM and SNEAK.
     */
    IDLE, WALK, RUN, CHASE, FALL, MOUNT, DEATH, BLOCK;

    final int id;

    LivingMotions() {
        this.id = LivingMotion.ENUM_MANAGER.assign(this);
    }

    @Override
    public int universalOrdinal() {
        return this.id;
    }
}
