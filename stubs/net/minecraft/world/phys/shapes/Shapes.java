// Stand-in for Minecraft's Shapes: makes and joins VoxelShapes (kept as lists of boxes).
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        // A min above its max gives EMPTY here, whereas Minecraft throws IllegalArgumentException.
        if (minX >= maxX || minY >= maxY || minZ >= maxZ) return EMPTY;
        return new VoxelShape(List.of(new AABB(minX, minY, minZ, maxX, maxY, maxZ)));
    }

    public static VoxelShape create(AABB box) {
        return box(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ);
    }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        // Boxes are just concatenated, overlaps kept, whereas Minecraft merges the shapes, so
        // toAabbs may differ.
        List<AABB> all = new ArrayList<>(first.toAabbs());
        for (VoxelShape s : others) all.addAll(s.toAabbs());
        return new VoxelShape(all);
    }

    /** The face of a box that the segment from -> to enters through. */
    static Direction face(AABB box, Vec3 from, Vec3 to) {
        double eps = 1.0E-7;
        Vec3 at = box.clip(from, to).orElse(from);
        if (Math.abs(at.x - box.minX) < eps && to.x > from.x) return Direction.WEST;
        if (Math.abs(at.x - box.maxX) < eps && to.x < from.x) return Direction.EAST;
        if (Math.abs(at.y - box.minY) < eps && to.y > from.y) return Direction.DOWN;
        if (Math.abs(at.y - box.maxY) < eps && to.y < from.y) return Direction.UP;
        if (Math.abs(at.z - box.minZ) < eps && to.z > from.z) return Direction.NORTH;
        return Direction.SOUTH;
    }
}
