// Stand-in for Photon's NumberFunction3: three number functions for x, y and z.
package com.lowdragmc.photon.client.gameobject.emitter.data.number;

public record NumberFunction3(NumberFunction x, NumberFunction y, NumberFunction z) {
    public NumberFunction3(Number x, Number y, Number z) {
        this(NumberFunction.constant(x), NumberFunction.constant(y), NumberFunction.constant(z));
    }
}
