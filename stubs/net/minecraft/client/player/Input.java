// Stand-in for Minecraft's Input: the movement the local player is asking for this tick.
package net.minecraft.client.player;

public class Input {
    public float leftImpulse;
    public float forwardImpulse;
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean jumping;
    public boolean shiftKeyDown;

    /** Reads the movement from the held keys. */
    public void tick(boolean up, boolean down, boolean left, boolean right, boolean jumping, boolean shift) {
        this.up = up;
        this.down = down;
        this.left = left;
        this.right = right;
        this.jumping = jumping;
        this.shiftKeyDown = shift;
        this.forwardImpulse = up == down ? 0f : up ? 1f : -1f;
        this.leftImpulse = left == right ? 0f : left ? 1f : -1f;
        if (shift) {
            forwardImpulse *= 0.3f;
            leftImpulse *= 0.3f;
        }
    }
}
