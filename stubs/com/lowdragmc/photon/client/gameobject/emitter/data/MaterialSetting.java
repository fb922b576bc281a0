// Stand-in for Photon's MaterialSetting: a material with its cull and depth-mask flags.
package com.lowdragmc.photon.client.gameobject.emitter.data;

import com.lowdragmc.photon.client.gameobject.emitter.data.material.TextureMaterial;

public class MaterialSetting {
    private final TextureMaterial material;
    private boolean cull = true;
    private boolean depthMask = true;

    public MaterialSetting(TextureMaterial material) {
        this.material = material;
    }

    public MaterialSetting setCull(boolean cull) {
        this.cull = cull;
        return this;
    }

    public MaterialSetting setDepthMask(boolean depthMask) {
        this.depthMask = depthMask;
        return this;
    }
}
