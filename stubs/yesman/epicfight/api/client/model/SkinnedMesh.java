// Stand-in for Epic Fight's SkinnedMesh: a mesh bound to an armature's joints; drawing it draws nothing here.
package yesman.epicfight.api.client.model;

import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;

public class SkinnedMesh {
    protected final Map<String, float[]> arrays;
    protected final Map<String, int[]> parts;
    protected final SkinnedMesh parent;
    protected final Map<String, Object> properties;

    public SkinnedMesh(Map<String, float[]> arrays, Map<String, int[]> parts, SkinnedMesh parent, Map<String, Object> properties) {
        this.arrays = arrays;
        this.parts = parts;
        this.parent = parent;
        this.properties = properties;
    }

    /** Accepts a draw of the mesh posed by the joint matrices; nothing is drawn. */
    public void draw(PoseStack poseStack, MultiBufferSource buffers, RenderType renderType, int packedLight, float r, float g,
            float b, float a, int overlay, Armature armature, OpenMatrix4f[] poses) {
    }

    @FunctionalInterface
    public interface MeshConstructor<M extends SkinnedMesh> {
        M invoke(Map<String, float[]> arrays, Map<String, int[]> parts, SkinnedMesh parent, Map<String, Object> properties);
    }
}
