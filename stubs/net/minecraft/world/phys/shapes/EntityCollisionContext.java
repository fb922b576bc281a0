// Stand-in for Minecraft's EntityCollisionContext: a collision context carrying the entity (or none).
package net.minecraft.world.phys.shapes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;

public class EntityCollisionContext implements CollisionContext {
    static final CollisionContext EMPTY = new EntityCollisionContext(null);

    private final Entity entity;
    /** The entity's feet when the context was made, before the move it is asked about. */
    private final double bottom;

    public EntityCollisionContext(Entity entity) {
        this.entity = entity;
        this.bottom = entity == null ? 0.0 : entity.getY();
    }

    public Entity getEntity() {
        return entity;
    }

    @Override
    public boolean isAbove(VoxelShape shape, BlockPos pos, boolean canAscend) {
        if (entity == null) return false;
        return bottom > pos.getY() + shape.max(Direction.Axis.Y) - 1.0E-5F;
    }
}
