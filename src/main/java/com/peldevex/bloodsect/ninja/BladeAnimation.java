/*
 * Records the game tick at which the held item last changed, comparing items by identity. It then
 * maps time and swing progress to a frame: frames 0–23 while equipping, 24–39 as a looping idle,
 * and 40–63 while swinging.
 */
package com.peldevex.bloodsect.ninja;

/** Picks equip, idle and swing frames for a held blade. */
public final class BladeAnimation {
    private Object heldItem;
    private int equippedAt;

    public void update(Object item, int ticks) {
        if (item != heldItem) {
            heldItem = item;
            equippedAt = ticks;
        }
    }

    /**
     * For example, 20 ticks after equipping gives 24 + (8 % 32) / 2 = 28, and a swing of 0.5 on
     * the swinging hand gives 40 + 12 = 52.
     */
    public int frame(float age, float swing, boolean swingingHand) {
        if (heldItem == null) return 24;
        if (swingingHand && swing > 0f && swing < 1f) {
            return 40 + Math.min(23, (int)(swing * 24f));
        }
        float equipAge = Math.max(0f, age - equippedAt);
        if (equipAge < 12f) return Math.min(23, (int)(equipAge * 2f));
        return 24 + (int)(((equipAge - 12f) % 32f) / 2f);
    }
}
