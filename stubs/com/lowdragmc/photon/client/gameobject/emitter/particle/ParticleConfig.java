// Stand-in for Photon's ParticleConfig: an emitter's settings kept as plain values.
package com.lowdragmc.photon.client.gameobject.emitter.particle;

import com.lowdragmc.photon.client.gameobject.emitter.data.MaterialSetting;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction3;
import com.lowdragmc.photon.client.gameobject.emitter.data.shape.EmitterShape;
import java.util.ArrayList;
import java.util.List;

public class ParticleConfig {
    public enum Space { Local, World }

    public int duration = 100;
    public boolean looping;
    public int maxParticles = 1000;
    public Space simulationSpace = Space.Local;
    public NumberFunction startLifetime = NumberFunction.constant(20);
    public NumberFunction startSpeed = NumberFunction.constant(1);
    public NumberFunction3 startSize = new NumberFunction3(1, 1, 1);
    public NumberFunction startColor = NumberFunction.color(0xFFFFFFFF);
    public final Emission emission = new Emission();
    public final Shape shape = new Shape();
    public final Physics physics = new Physics();
    public final Lights lights = new Lights();
    public final Toggle colorOverLifetime = new Toggle();
    public final Toggle sizeOverLifetime = new Toggle();
    public final Renderer renderer = new Renderer();

    public void setDuration(int duration) { this.duration = duration; }
    public void setLooping(boolean looping) { this.looping = looping; }
    public void setMaxParticles(int maxParticles) { this.maxParticles = maxParticles; }
    public void setSimulationSpace(Space space) { this.simulationSpace = space; }
    public void setStartLifetime(NumberFunction f) { this.startLifetime = f; }
    public void setStartSpeed(NumberFunction f) { this.startSpeed = f; }
    public void setStartSize(NumberFunction3 f) { this.startSize = f; }
    public void setStartColor(NumberFunction f) { this.startColor = f; }

    public static class Toggle {
        public boolean enable;
        public void setEnable(boolean enable) { this.enable = enable; }
    }

    public static class Emission {
        public NumberFunction emissionRate = NumberFunction.constant(10);
        public void setEmissionRate(NumberFunction f) { this.emissionRate = f; }
    }

    public static class Shape {
        public EmitterShape shape;
        public void setShape(EmitterShape shape) { this.shape = shape; }
    }

    public static class Physics extends Toggle {
        public NumberFunction gravity = NumberFunction.constant(0);
        public boolean hasCollision;
        public NumberFunction friction = NumberFunction.constant(1);
        public NumberFunction collidedFriction = NumberFunction.constant(1);
        public NumberFunction bounceChance = NumberFunction.constant(0);
        public NumberFunction bounceRate = NumberFunction.constant(0);
        public void setGravity(NumberFunction f) { this.gravity = f; }
        public void setHasCollision(boolean hasCollision) { this.hasCollision = hasCollision; }
        public void setFriction(NumberFunction f) { this.friction = f; }
        public void setCollidedFriction(NumberFunction f) { this.collidedFriction = f; }
        public void setBounceChance(NumberFunction f) { this.bounceChance = f; }
        public void setBounceRate(NumberFunction f) { this.bounceRate = f; }
    }

    public static class Lights extends Toggle {
        public NumberFunction skyLight = NumberFunction.constant(15);
        public NumberFunction blockLight = NumberFunction.constant(15);
        public void setSkyLight(NumberFunction f) { this.skyLight = f; }
        public void setBlockLight(NumberFunction f) { this.blockLight = f; }
    }

    public static class Renderer {
        private final List<MaterialSetting> materials = new ArrayList<>();
        public List<MaterialSetting> getMaterials() { return materials; }
    }
}
