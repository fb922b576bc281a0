package com.peldevex.client;

import com.lowdragmc.photon.client.light.DynamicLight;
import com.lowdragmc.photon.client.light.PhotonLights;
import com.peldevex.mob.WaterBallEntity;

/**
 * Short dynamic light flash at the water ball's burst point, handed to PhotonLights;
 * bigger and longer for the big ball.
 */
public final class WaterBallLights {

    /**
     * Big ball gets four times the small intensity and about 2.3 times its range.
     */
    static final float BIG_INTENSITY = 24.0f;
    static final float BIG_RANGE = 8.0f;
    static final float SMALL_INTENSITY = 6.0f;
    static final float SMALL_RANGE = 3.5f;
    static final int BIG_TICKS = 12;
    static final int SMALL_TICKS = 7;

    private WaterBallLights() {
    }

    /** Flashes a light at the ball's center: the big ball flashes harder/longer
     *  than the small one. Does nothing when Photon lights are disabled. */
    public static void burst(WaterBallEntity ball) {
        if (!PhotonLights.isEnabled()) {
            return;
        }
        boolean big = ball.isBig();
        // Placed at the hitbox's vertical middle; the source radius grows with ballScale, 0.3
        // blocks at scale 1.
        DynamicLight light = new DynamicLight()
                .point()
                .at(ball.getX(), ball.getY() + ball.getBbHeight() / 2.0f, ball.getZ())
                .color(0.55f, 0.82f, 1.0f)   // cool blue
                .intensity(big ? BIG_INTENSITY : SMALL_INTENSITY)
                .range(big ? BIG_RANGE : SMALL_RANGE)
                .sourceRadius(0.3f * ball.ballScale());
        // Lasts 12 ticks for the big ball, 7 for the small one.
        PhotonLights.flash(light, big ? BIG_TICKS : SMALL_TICKS);
    }
}
