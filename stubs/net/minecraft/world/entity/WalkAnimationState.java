// Stand-in for Minecraft's WalkAnimationState: limb swing speed and position, kept as numbers.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;

public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void update(float target, float factor) {
        this.speedOld = speed;
        this.speed += (target - speed) * factor;
        this.position += speed;
    }

    public float speed() {
        return speed;
    }

    public float speed(float partialTick) {
        // Not capped at 1 here, unlike the game's version.
        return Mth.lerp(partialTick, speedOld, speed);
    }

    public float position() {
        return position;
    }

    public float position(float partialTick) {
        return position - speed * (1.0F - partialTick);
    }

    public boolean isMoving() {
        return speed > 1.0E-5F;
    }
}
