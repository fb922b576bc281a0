// Stand-in for Minecraft's Animal: an ageable mob that can be in love.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    private int inLove;

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    public boolean isInLove() {
        return inLove > 0;
    }

    public void setInLoveTime(int ticks) {
        this.inLove = ticks;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // This only counts down; Minecraft also clears love whenever the age is nonzero.
        if (inLove > 0) {
            inLove--;
        }
    }
}
