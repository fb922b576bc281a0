package com.peldevex.client;

import com.lowdragmc.photon.client.light.DynamicLight;
import com.lowdragmc.photon.client.light.PhotonLights;
import com.peldevex.network.OverlordFlashPayload;

/**
 * Client landing for {@link OverlordFlashPayload}: fires a PhotonLights burst at the strike point.
 */
public final class OverlordFxClient {

    /**
     * Static helper only; never instantiated.
     */
    private OverlordFxClient() {}

    /**
     * Fires a crimson flash plus a hot inner burst at the impact point, sized by the payload's
     * range and ticks.
     */
    public static void flash(final OverlordFlashPayload payload) {
        // Nothing to do when Photon lights are disabled.
        if (!PhotonLights.isEnabled()) {
            return;
        }
        // The outer flash only gets volumetric strength when the client enables it.
        boolean volumetric = PhotonLights.isVolumetricEnabled();
        // Outer crimson flash at full range, then a hotter inner core at reduced range and duration.
        PhotonLights.flash(new DynamicLight().point().at(payload.x(), payload.y(), payload.z()).color(1.0f, 0.16f, 0.08f)
                .intensity(2.2f).range(payload.range()).sourceRadius(payload.range() * 0.12f)
                .volumetric(volumetric ? 0.5f : 0.0f), payload.ticks());
        // The core lasts half as long as the outer flash but never under 3 ticks: 10 ticks gives
        // 5, while 4 ticks gives 3.
        PhotonLights.flash(new DynamicLight().point().at(payload.x(), payload.y(), payload.z()).color(1.0f, 0.72f, 0.3f)
                .intensity(1.6f).range(payload.range() * 0.45f).sourceRadius(payload.range() * 0.06f)
                .volumetric(0.0f), Math.max(3, payload.ticks() / 2));
    }
}
