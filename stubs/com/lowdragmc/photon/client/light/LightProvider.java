// Stand-in for Photon's LightProvider: asked each frame to fill a sink with short-lived lights.
package com.lowdragmc.photon.client.light;

@FunctionalInterface
public interface LightProvider {
    void submit(LightSink sink, float partialTick);
}
