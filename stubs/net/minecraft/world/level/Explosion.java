// Stand-in for Minecraft's Explosion: the record of one explosion (where, how big, who, which blocks it blew).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Level level;
    @Nullable
    private final Entity source;
    @Nullable
    private final DamageSource damageSource;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final Level.ExplosionInteraction interaction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, @Nullable Entity source, @Nullable DamageSource damageSource, double x, double y, double z,
                     float radius, boolean fire, Level.ExplosionInteraction interaction) {
        this.level = level;
        this.source = source;
        // Keeps a null damage source as null; the game's Explosion substitutes the level's
        // explosion damage source, so getDamageSource is not null there.
        this.damageSource = damageSource;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.interaction = interaction;
    }

    public Level level() {
        return level;
    }

    public Vec3 center() {
        return new Vec3(x, y, z);
    }

    public float radius() {
        return radius;
    }

    public boolean fire() {
        return fire;
    }

    public Level.ExplosionInteraction interaction() {
        return interaction;
    }

    @Nullable
    public Entity getDirectSourceEntity() {
        return source;
    }

    @Nullable
    public DamageSource getDamageSource() {
        return damageSource;
    }

    /** The blocks this explosion removed (filled once it went off). */
    public List<BlockPos> getToBlow() {
        return toBlow;
    }
}
