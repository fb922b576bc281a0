// Stand-in for Minecraft's Frustum: the view volume, kept as the camera position (everything is visible).
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    private double camX;
    private double camY;
    private double camZ;

    public void prepare(double x, double y, double z) {
        camX = x;
        camY = y;
        camZ = z;
    }

    /** No projection exists without a window, so every box counts as visible. */
    public boolean isVisible(AABB box) {
        return true;
    }
}
