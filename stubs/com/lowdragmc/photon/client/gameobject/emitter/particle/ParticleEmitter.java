// Stand-in for Photon's ParticleEmitter: a named emitter with a config and its particles; emitted and removed from a live list, nothing simulated or drawn.
package com.lowdragmc.photon.client.gameobject.emitter.particle;

import com.lowdragmc.photon.client.gameobject.particle.TileParticle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.world.level.Level;
import org.joml.Vector3f;

public class ParticleEmitter {
    private static final List<ParticleEmitter> LIVE = Collections.synchronizedList(new ArrayList<>());

    public final ParticleConfig config = new ParticleConfig();
    private final List<TileParticle> particles = new ArrayList<>();
    private final Vector3f pos = new Vector3f();
    private String name = "";
    private Supplier<? extends Level> level;
    private boolean alive;

    public void setName(String name) {
        this.name = name;
    }

    /** Starts the emitter in a level; it joins the live list. */
    public void emit(Supplier<? extends Level> level) {
        this.level = level;
        if (!alive) {
            alive = true;
            LIVE.add(this);
        }
    }

    public void updatePos(Vector3f pos) {
        this.pos.set(pos);
    }

    /** Adds a particle while the emitter is under its cap; false when full. */
    public boolean emitParticle(TileParticle particle) {
        if (particles.size() >= config.maxParticles) return false;
        particles.add(particle);
        return true;
    }

    public List<TileParticle> getParticles() {
        return Collections.unmodifiableList(particles);
    }

    public void remove(boolean force) {
        alive = false;
        particles.clear();
        LIVE.remove(this);
    }

    public static List<ParticleEmitter> live() {
        synchronized (LIVE) {
            return List.copyOf(LIVE);
        }
    }
}
