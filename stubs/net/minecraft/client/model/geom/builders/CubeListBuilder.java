// Stand-in for Minecraft's CubeListBuilder: collects a part's boxes with their texture offsets.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

public class CubeListBuilder {
    private final List<ModelPart.Cube> cubes = new ArrayList<>();
    private int u;
    private int v;
    private boolean mirror;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    public CubeListBuilder mirror() {
        return mirror(true);
    }

    public CubeListBuilder mirror(boolean mirror) {
        this.mirror = mirror;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d) {
        return addBox(x, y, z, w, h, d, CubeDeformation.NONE);
    }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d, CubeDeformation g) {
        cubes.add(new ModelPart.Cube(x - g.growX(), y - g.growY(), z - g.growZ(),
                x + w + g.growX(), y + h + g.growY(), z + d + g.growZ(), u, v, mirror));
        return this;
    }

    /** A box whose texture is sampled at the given scale (the scale does not change its size). */
    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d, CubeDeformation g,
                                  float texScaleU, float texScaleV) {
        // texScaleU and texScaleV are dropped in this stub; vanilla keeps them to scale how the
        // box's texture is sampled.
        return addBox(x, y, z, w, h, d, g);
    }

    public List<ModelPart.Cube> getCubes() {
        return List.copyOf(cubes);
    }
}
