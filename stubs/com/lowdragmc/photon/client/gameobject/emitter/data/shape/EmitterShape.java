// Stand-in for the shape an emitter spawns particles from (Photon's emitter shapes).
package com.lowdragmc.photon.client.gameobject.emitter.data.shape;

public interface EmitterShape {
}
