// Stand-in for Photon's TileParticle: one particle's position, velocity, size, rotation, colour and lifetime.
package com.lowdragmc.photon.client.gameobject.particle;

import com.lowdragmc.photon.client.gameobject.emitter.particle.ParticleConfig;
import com.lowdragmc.photon.client.gameobject.emitter.particle.ParticleEmitter;
import org.joml.Vector3f;

public class TileParticle {
    private final ParticleEmitter emitter;
    private final ParticleConfig config;
    private final Vector3f pos = new Vector3f();
    private final Vector3f velocity = new Vector3f();
    private final Vector3f size = new Vector3f(1, 1, 1);
    private final Vector3f rotation = new Vector3f();
    private int argb = 0xFFFFFFFF;
    private int lifetime;

    public TileParticle(ParticleEmitter emitter, ParticleConfig config) {
        this.emitter = emitter;
        this.config = config;
    }

    public void setSimPos(Vector3f pos, boolean resetPrevious) {
        this.pos.set(pos);
    }

    public void setInternalVelocity(Vector3f velocity) {
        this.velocity.set(velocity);
    }

    public void setSize(Vector3f size) {
        this.size.set(size);
    }

    public void setRotation(Vector3f rotation) {
        this.rotation.set(rotation);
    }

    public void setARGBColor(int argb) {
        this.argb = argb;
    }

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }
}
