// Stand-in for Epic Fight's OBBCollider: a box given by half sizes and a centre offset (model -Z is forward).
package yesman.epicfight.api.collider;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public class OBBCollider extends Collider {
    public final double halfX;
    public final double halfY;
    public final double halfZ;
    public final double offsetX;
    public final double offsetY;
    public final double offsetZ;

    public OBBCollider(double halfX, double halfY, double halfZ, double offsetX, double offsetY, double offsetZ) {
        this.halfX = halfX;
        this.halfY = halfY;
        this.halfZ = halfZ;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
    }

    @Override
    public AABB getWorldBox(Entity attacker) {
        double yaw = Math.toRadians(attacker.getYRot());
        double sin = Math.sin(yaw);
        double cos = Math.cos(yaw);
        // Model forward (-Z) is the attacker's facing (-sin, cos); model +X is (cos, sin).
        double forward = -this.offsetZ;
        double cx = attacker.getX() - sin * forward + cos * this.offsetX;
        double cz = attacker.getZ() + cos * forward + sin * this.offsetX;
        double cy = attacker.getY() + this.offsetY;
        double ex = Math.abs(cos) * this.halfX + Math.abs(sin) * this.halfZ;
        double ez = Math.abs(sin) * this.halfX + Math.abs(cos) * this.halfZ;
        return new AABB(cx - ex, cy - this.halfY, cz - ez, cx + ex, cy + this.halfY, cz + ez);
    }

    @Override
    public String toString() {
        return "OBBCollider[" + this.halfX + ", " + this.halfY + ", " + this.halfZ + " @ " + this.offsetX + ", "
                + this.offsetY + ", " + this.offsetZ + "]";
    }
}
