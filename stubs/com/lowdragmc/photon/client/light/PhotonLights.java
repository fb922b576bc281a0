// Stand-in for Photon's PhotonLights: the set of lights added, timed flashes, and per-frame providers.
package com.lowdragmc.photon.client.light;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PhotonLights {
    /** Slots a frame's providers share. */
    public static final int FRAME_SLOTS = 64;

    /** The user's options: dynamic lights on, volumetric lights on. */
    public static boolean enabled = true;
    public static boolean volumetricEnabled = true;

    private static final Set<DynamicLight> LIGHTS = Collections.synchronizedSet(new LinkedHashSet<>());
    private static final Map<DynamicLight, Integer> FLASHES = Collections.synchronizedMap(new IdentityHashMap<>());
    private static final List<LightProvider> PROVIDERS = Collections.synchronizedList(new ArrayList<>());
    private static final LightSink SINK = new LightSink(FRAME_SLOTS);

    private PhotonLights() {}

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isVolumetricEnabled() {
        return volumetricEnabled;
    }

    public static DynamicLight add(DynamicLight light) {
        LIGHTS.add(light);
        return light;
    }

    public static void remove(DynamicLight light) {
        LIGHTS.remove(light);
        FLASHES.remove(light);
    }

    /** Adds a light that is removed again after the given number of client ticks. */
    public static void flash(DynamicLight light, int ticks) {
        LIGHTS.add(light);
        FLASHES.put(light, ticks);
    }

    public static void addProvider(LightProvider provider) {
        PROVIDERS.add(provider);
    }

    public static Set<DynamicLight> lights() {
        synchronized (LIGHTS) {
            return Set.copyOf(LIGHTS);
        }
    }

    public static List<LightProvider> providers() {
        synchronized (PROVIDERS) {
            return List.copyOf(PROVIDERS);
        }
    }

    /** One client tick: counts flashes down and removes the spent ones. */
    public static void tick() {
        synchronized (FLASHES) {
            FLASHES.entrySet().removeIf(e -> {
                int left = e.getValue() - 1;
                if (left <= 0) {
                    LIGHTS.remove(e.getKey());
                    return true;
                }
                e.setValue(left);
                return false;
            });
        }
    }

    /** One frame: every provider fills the shared sink; returns the lights they submitted. */
    public static List<DynamicLight> frame(float partialTick) {
        SINK.clear();
        for (LightProvider provider : providers()) provider.submit(SINK, partialTick);
        return List.copyOf(SINK.submitted());
    }
}
