// Stand-in for Minecraft's VoxelShape: a union of boxes in block-local coordinates, with real maths.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    public double min(Direction.Axis axis) {
        if (boxes.isEmpty()) return Double.POSITIVE_INFINITY;
        double m = Double.POSITIVE_INFINITY;
        for (AABB b : boxes) m = Math.min(m, b.min(axis));
        return m;
    }

    public double max(Direction.Axis axis) {
        if (boxes.isEmpty()) return Double.NEGATIVE_INFINITY;
        double m = Double.NEGATIVE_INFINITY;
        for (AABB b : boxes) m = Math.max(m, b.max(axis));
        return m;
    }

    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB all = boxes.getFirst();
        for (AABB b : boxes) all = all.minmax(b);
        return all;
    }

    public VoxelShape move(double x, double y, double z) {
        return new VoxelShape(boxes.stream().map(b -> b.move(x, y, z)).toList());
    }

    /** The first hit of the segment from -> to on this shape placed at pos (at the start when it starts inside), or null when it misses. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        // Containment is checked at from itself and the hit is reported there. Minecraft checks a
        // point 0.001 of the way along the segment, reports that point, and returns null for a
        // segment whose squared length is under 1.0E-7.
        for (AABB local : boxes) {
            if (local.move(pos).contains(from)) {
                return new BlockHitResult(from, Direction.getNearest(to.x - from.x, to.y - from.y, to.z - from.z).getOpposite(), pos, true);
            }
        }
        double best = Double.MAX_VALUE;
        AABB bestBox = null;
        for (AABB local : boxes) {
            AABB box = local.move(pos);
            java.util.Optional<Vec3> hit = box.clip(from, to);
            if (hit.isPresent()) {
                double d = hit.get().distanceToSqr(from);
                if (d < best) {
                    best = d;
                    bestBox = box;
                }
            }
        }
        if (bestBox == null) return null;
        Vec3 at = bestBox.clip(from, to).orElseThrow();
        return new BlockHitResult(at, Shapes.face(bestBox, from, to), pos, false);
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
