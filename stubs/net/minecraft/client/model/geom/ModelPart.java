// Stand-in for Minecraft's ModelPart: a posed part with cubes and named children; rendering walks it and emits its cube corners.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Quaternionf;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1f;
    public float yScale = 1f;
    public float zScale = 1f;
    public boolean visible = true;
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public void setInitialPose(PartPose pose) {
        this.initialPose = pose;
    }

    public void resetPose() {
        loadPose(initialPose);
    }

    public void loadPose(PartPose pose) {
        x = pose.x();
        y = pose.y();
        z = pose.z();
        xRot = pose.xRot();
        yRot = pose.yRot();
        zRot = pose.zRot();
        xScale = 1f;
        yScale = 1f;
        zScale = 1f;
    }

    public void copyFrom(ModelPart other) {
        xScale = other.xScale;
        yScale = other.yScale;
        zScale = other.zScale;
        xRot = other.xRot;
        yRot = other.yRot;
        zRot = other.zRot;
        x = other.x;
        y = other.y;
        z = other.z;
    }

    public ModelPart getChild(String name) {
        ModelPart p = children.get(name);
        if (p == null) throw new NoSuchElementException("Can't find part " + name);
        return p;
    }

    public List<Cube> cubes() {
        return cubes;
    }

    public boolean isEmpty() {
        return cubes.isEmpty();
    }

    public void setPos(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setRotation(float xRot, float yRot, float zRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        this.zRot = zRot;
    }

    public Stream<ModelPart> getAllParts() {
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::getAllParts));
    }

    /** Applies this part's offset (in 1/16 units), rotation (Z, Y, X) and scale to the pose. */
    public void translateAndRotate(PoseStack pose) {
        pose.translate(x / 16f, y / 16f, z / 16f);
        if (xRot != 0f || yRot != 0f || zRot != 0f) {
            pose.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1f || yScale != 1f || zScale != 1f) {
            pose.scale(xScale, yScale, zScale);
        }
    }

    public void render(PoseStack pose, VertexConsumer buffer, int light, int overlay) {
        render(pose, buffer, light, overlay, 0xFFFFFFFF);
    }

    public void render(PoseStack pose, VertexConsumer buffer, int light, int overlay, int color) {
        if (!visible || (cubes.isEmpty() && children.isEmpty())) return;
        pose.pushPose();
        translateAndRotate(pose);
        if (!skipDraw) {
            PoseStack.Pose last = pose.last();
            for (Cube cube : cubes) cube.compile(last, buffer, light, overlay, color);
        }
        for (ModelPart child : children.values()) child.render(pose, buffer, light, overlay, color);
        pose.popPose();
    }

    /** An axis-aligned box in 1/16 units. */
    public record Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ, int u, int v,
                       boolean mirror) {
        /** Emits the box's six faces as quads (positions only carry meaning here). */
        public void compile(PoseStack.Pose pose, VertexConsumer buffer, int light, int overlay, int color) {
            float[][] c = new float[8][];
            for (int i = 0; i < 8; i++) {
                c[i] = new float[] {
                        ((i & 1) == 0 ? minX : maxX) / 16f,
                        ((i & 2) == 0 ? minY : maxY) / 16f,
                        ((i & 4) == 0 ? minZ : maxZ) / 16f};
            }
            int[][] faces = {{0, 1, 3, 2}, {4, 6, 7, 5}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 5, 7, 3}};
            float[][] normals = {{0, 0, -1}, {0, 0, 1}, {0, -1, 0}, {0, 1, 0}, {-1, 0, 0}, {1, 0, 0}};
            for (int f = 0; f < 6; f++) {
                for (int k : faces[f]) {
                    // Every vertex gets UV (0, 0), and u, v and mirror are ignored, whereas
                    // vanilla builds each face's texture coordinates from them, so no texture is
                    // mapped in this stub.
                    buffer.addVertex(pose, c[k][0], c[k][1], c[k][2]).setColor(color).setUv(0f, 0f)
                            .setOverlay(overlay).setLight(light).setNormal(pose, normals[f][0], normals[f][1], normals[f][2]);
                }
            }
        }
    }
}
