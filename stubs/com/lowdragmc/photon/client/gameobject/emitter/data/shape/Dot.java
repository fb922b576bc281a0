// Stand-in for Photon's Dot shape: particles start at the emitter's point.
package com.lowdragmc.photon.client.gameobject.emitter.data.shape;

public class Dot implements EmitterShape {
}
