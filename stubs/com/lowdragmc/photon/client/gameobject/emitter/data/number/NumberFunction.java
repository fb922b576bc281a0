// Stand-in for Photon's NumberFunction: a value an emitter setting takes (a constant or an ARGB colour).
package com.lowdragmc.photon.client.gameobject.emitter.data.number;

public interface NumberFunction {
    /** The value at a point of a particle's life (0..1). */
    Number get(float lifeFraction);

    static NumberFunction constant(Number value) {
        return new Constant(value);
    }

    static NumberFunction color(int argb) {
        return new Color(argb);
    }

    record Constant(Number value) implements NumberFunction {
        @Override
        public Number get(float lifeFraction) {
            return value;
        }
    }

    record Color(int argb) implements NumberFunction {
        @Override
        public Number get(float lifeFraction) {
            return argb;
        }
    }
}
