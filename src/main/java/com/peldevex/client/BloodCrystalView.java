package com.peldevex.client;

/**
 * First-person visibility rule for blood crystals, kept out of
 * {@link BloodCrystalRenderer#shouldRender} so it needs no client.
 */
final class BloodCrystalView {
    private BloodCrystalView() {}

    /**
     * True for the viewer's own dorsal crystals while the camera is the viewer's own body
     * in first person.
     */
    static boolean hiddenInFirstPerson(boolean dorsal, boolean sameClient,
            boolean selfIsCamera, boolean firstPerson) {
        // All four must hold, so other players' crystals and our own in third person stay visible.
        return dorsal && sameClient && selfIsCamera && firstPerson;
    }
}
