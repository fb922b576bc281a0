// Stand-in for Photon's LightSink: hands out pooled lights for one frame until its slots run out.
package com.lowdragmc.photon.client.light;

import java.util.ArrayList;
import java.util.List;

public final class LightSink {
    private final List<DynamicLight> pool = new ArrayList<>();
    private final int capacity;
    private int used;

    public LightSink(int capacity) {
        this.capacity = capacity;
    }

    /** The next free light, reset by the caller; null once every slot is taken this frame. */
    public DynamicLight next() {
        if (used >= capacity) return null;
        if (used == pool.size()) pool.add(new DynamicLight());
        return pool.get(used++);
    }

    /** The lights handed out this frame. */
    public List<DynamicLight> submitted() {
        return pool.subList(0, used);
    }

    void clear() {
        used = 0;
    }
}
