// Stand-in for Minecraft's SpawnEggItem: an egg that spawns its entity type where it is used.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.context.UseOnContext;

public class SpawnEggItem extends Item {
    private final EntityType<?> defaultType;
    private final int backgroundColor;
    private final int highlightColor;

    public SpawnEggItem(EntityType<? extends Mob> defaultType, int backgroundColor, int highlightColor, Properties properties) {
        super(properties);
        this.defaultType = defaultType;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
    }

    public int getColor(int tintIndex) {
        return tintIndex == 0 ? backgroundColor : highlightColor;
    }

    protected EntityType<?> getDefaultType() {
        return defaultType;
    }

    /**
     * Always the default type; Minecraft first reads an entity type from the stack's entity data.
     */
    public EntityType<?> getType(ItemStack stack) {
        return getDefaultType();
    }

    /** Spawns the entity on the clicked face and uses up one egg. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        ItemStack stack = context.getItemInHand();
        // Always the block beside the clicked face; Minecraft uses the clicked block itself when
        // it has no collision shape, and also sets a clicked spawner to this type.
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        if (getType(stack).spawn(level, pos, MobSpawnType.SPAWN_EGG) != null) {
            stack.consume(1, context.getPlayer());
        }
        return InteractionResult.CONSUME;
    }
}
