// Stand-in for Minecraft's TraderLlama: a plain AbstractChestedHorse with nothing of its own.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class TraderLlama extends AbstractChestedHorse {
    public TraderLlama(EntityType<? extends TraderLlama> type, Level level) {
        super(type, level);
    }
}
