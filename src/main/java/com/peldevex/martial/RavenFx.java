package com.peldevex.martial;

import com.peldevex.mob.MurimEntities;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

/**
 * Spawners for raven gates and feather bursts. Nothing here holds a reference or a
 * timer: each gate is given its own life when it is spawned.
 */
public final class RavenFx {

    private RavenFx() {
    }

    /** Spawns one gate; null if the entity type could not create one. */
    public static RavenGateEntity gate(ServerLevel level, Vec3 at, byte kind, float radius, float yaw, int life) {
        // create can return null. Callers of every method here must check the result.
        RavenGateEntity gate = MurimEntities.RAVEN_GATE.get().create(level);
        if (gate == null) {
            return null;
        }
        // Shaped before addFreshEntity, so the kind, radius and life are set when clients first
        // see it.
        gate.shape(kind, radius, yaw, life);
        gate.setPos(at.x, at.y, at.z);
        level.addFreshEntity(gate);
        return gate;
    }

    /**
     * A flat gate at the feet, just above the ground.
     */
    public static RavenGateEntity pit(ServerLevel level, Vec3 feet, float radius, int life) {
        level.playSound(null, feet.x, feet.y, feet.z,
                SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.7f, 0.5f);
        feathers(level, feet.add(0, 0.3, 0), 10, radius);
        // Kind 0, lifted 0.04 above the feet so it sits just over the ground surface.
        return gate(level, feet.add(0, 0.04, 0), (byte) 0, radius, 0f, life);
    }

    /** An upright door standing at the feet, turned to {@code yaw}. */
    public static RavenGateEntity door(ServerLevel level, Vec3 feet, float yaw, int life) {
        level.playSound(null, feet.x, feet.y, feet.z,
                SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.7f, 0.7f);
        feathers(level, feet.add(0, 1.1, 0), 8, 0.8);
        // A door always has radius 1.1 and sits exactly at the feet.
        return gate(level, feet, (byte) 2, 1.1f, yaw, life);
    }

    /**
     * A gate in the air at {@code at}.
     */
    public static RavenGateEntity sky(ServerLevel level, Vec3 at, float radius, int life) {
        level.playSound(null, at.x, at.y, at.z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.8f, 0.4f);
        feathers(level, at, 12, radius);
        return gate(level, at, (byte) 1, radius, 0f, life);
    }

    /**
     * A burst of black feathers ({@link RavenParticles#FEATHER}) around {@code at}.
     */
    public static void feathers(ServerLevel level, Vec3 at, int count, double spread) {
        // Horizontal offsets are half of spread and the vertical offset is a fixed 0.4. The last
        // argument is particle speed.
        level.sendParticles(RavenParticles.FEATHER.get(), at.x, at.y, at.z, count,
                spread * 0.5, 0.4, spread * 0.5, 0.04);
    }
}
