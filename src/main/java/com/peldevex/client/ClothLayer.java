/*
 * Draws cloth strips that hang from an entity's armature joints, each one simulated by its own
 * ClothStrand. The strip descriptions are read once from a JSON resource and then cached, along
 * with the texture size. On each frame, every strip with a known joint has its top corners, rest
 * bottom and body plane posed by the joint's transform and mapped by the pose-stack matrix into
 * camera-relative space. Adding the camera position turns them into world coordinates for the
 * strand's simulation. The simulated points are mapped back through the inverse matrix and widened
 * into a two-faced quad strip. Strands are kept per entity in a weak map, so their state lasts
 * from frame to frame.
 */
package com.peldevex.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.slf4j.Logger;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.renderer.patched.layer.PatchedLayer;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Draws hanging cloth strips, each attached to an armature joint, whose free
 * ends are simulated by a {@link ClothStrand} and kept on the outer side of a
 * plane fixed to the joint.
 *
 * <p>The strips are described in {@code cloth/<name>.json}: the joint, the two
 * top corners, length, thickness, drop direction, link count, the UV rectangles
 * of the outer and inner faces, and the body plane.
 */
public final class ClothLayer<E extends LivingEntity, T extends LivingEntityPatch<E>,
        M extends EntityModel<E>> extends PatchedLayer<E, T, M, RenderLayer<E, M>> {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Corners, drop length, thickness and planeAt are in model pixels, which are divided by 16 to
     * get blocks. The outer and inner arrays are read as u0, v0, u1, v1 in texture pixels, with v0
     * at the top of the strip and v1 at the bottom.
     */
    record Strip(String joint, Vector3f left, Vector3f right, float length, float thickness,
                 Vector3f drop, int links, float[] outer, float[] inner,
                 Vector3f planeNormal, float planeAt) {}

    /**
     * The path resolves to cloth/<name>.json in the peldevex namespace.
     */
    private final ResourceLocation description;
    private final Function<E, ResourceLocation> texture;

    /**
     * Loaded lazily on the first frame that renders this layer.
     */
    private List<Strip> strips;
    /**
     * This is the divisor that turns UV pixel values into 0..1 texture coordinates. It stays 64
     * until the description supplies texture_size.
     */
    private int textureSize = 64;

    /**
     * One strand per strip and entity, rebuilt when the strip's link count
     * changes. A weak map lets entities that are gone be forgotten.
     */
    private final Map<E, ClothStrand[]> strands = new WeakHashMap<>();

    public ClothLayer(String name, Function<E, ResourceLocation> texture) {
        this.description = ResourceLocation.fromNamespaceAndPath("peldevex", "cloth/" + name + ".json");
        this.texture = texture;
    }

    /**
     * The list is cached even when reading fails, so a broken file is logged once rather than on
     * every frame. If parsing stops partway, the strips added before the error are kept, and
     * texture_size may already be set.
     */
    private List<Strip> strips() {
        if (this.strips != null) return this.strips;
        var list = new ArrayList<Strip>();
        try (var reader = Minecraft.getInstance().getResourceManager().openAsReader(this.description)) {
            var root = JsonParser.parseReader(reader).getAsJsonObject();
            this.textureSize = root.get("texture_size").getAsInt();
            for (var e : root.getAsJsonArray("strips")) {
                var o = e.getAsJsonObject();
                var top = o.getAsJsonArray("top");
                var plane = o.getAsJsonObject("plane");
                list.add(new Strip(
                        o.get("joint").getAsString(),
                        vector(top.get(0).getAsJsonArray()),
                        vector(top.get(1).getAsJsonArray()),
                        o.get("length").getAsFloat(),
                        o.get("thickness").getAsFloat(),
                        vector(o.getAsJsonArray("drop")).normalize(),
                        o.get("links").getAsInt(),
                        floats(o.getAsJsonArray("outer")),
                        floats(o.getAsJsonArray("inner")),
                        vector(plane.getAsJsonArray("normal")).normalize(),
                        plane.get("at").getAsFloat()));
            }
        } catch (Exception e) {
            LOGGER.error("Peldevex: cannot read the cloth {}", this.description, e);
        }
        this.strips = list;
        return list;
    }

    /**
     * Only the first three elements are read; any further elements are ignored.
     */
    private static Vector3f vector(JsonArray a) {
        return new Vector3f(a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat());
    }

    private static float[] floats(JsonArray a) {
        var result = new float[a.size()];
        for (int i = 0; i < result.length; i++) result[i] = a.get(i).getAsFloat();
        return result;
    }

    @Override
    protected void renderLayer(T patch, E entity, RenderLayer<E, M> original, PoseStack stack,
                               MultiBufferSource buffers, int light, OpenMatrix4f[] poses,
                               float bob, float headYaw, float headPitch, float partialTicks) {
        // An invisible entity skips both drawing and simulation, so its strands keep their last
        // timestamp. After a pause longer than the strand's stale limit they are laid out straight
        // again.
        if (entity.isInvisible()) return;
        var list = this.strips();
        if (list.isEmpty()) return;

        var armature = patch.getArmature();
        // The array is sized from the cached list, which never changes after loading, so index n
        // always matches strip n.
        var mine = this.strands.computeIfAbsent(entity, e -> new ClothStrand[list.size()]);
        // The matrix is copied because the pose stack's matrix changes as rendering continues; the
        // inverse maps simulated points back into this layer's model space.
        var model = new Matrix4f(stack.last().pose());
        var inverse = new Matrix4f(model).invert();
        var eye = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        // One timestamp is shared by all strips of this frame, so their strands advance by the
        // same step.
        long now = System.nanoTime();

        var out = buffers.getBuffer(RenderType.entityCutoutNoCull(this.texture.apply(entity)));
        // A second argument of 0 means the white flash overlay is never applied; the hurt tint
        // still is.
        int overlay = LivingEntityRenderer.getOverlayCoords(entity, 0f);

        for (int n = 0; n < list.size(); n++) {
            var s = list.get(n);
            var joint = armature.searchJointByName(s.joint());
            // When the joint is missing, the strip is skipped and its strand slot is left as it
            // was.
            if (joint == null) continue;
            if (mine[n] == null || mine[n].links() != s.links()) {
                mine[n] = new ClothStrand(s.links());
            }

            // a strip's length runs along the drop direction from the midpoint of
            // its top edge. both corners are read because both are needed later
            var body = OpenMatrix4f.mul(poses[joint.getId()], joint.getToOrigin(), null);
            // The corners are converted from pixels to blocks and then carried through the joint's
            // pose.
            var left = posed(body, new Vector3f(s.left()).div(16));
            var right = posed(body, new Vector3f(s.right()).div(16));
            var topCentre = new Vector3f(left).add(right).mul(0.5f);

            // the rest bottom and the body plane are authored in pixels and carried
            // by the joint's transform
            var restTop = new Vector3f(s.left()).add(s.right()).mul(1f / 32);
            // restTop is (left + right) / 32, the top midpoint in blocks. For example, a strip
            // with length 16 and drop (0,-1,0) rests one block below that point.
            var restBottom = posed(body, new Vector3f(s.drop()).mul(s.length() / 16f).add(restTop));
            // These two points lie one block apart along the authored normal, so after posing,
            // their difference gives the posed normal direction.
            var restPlanePoint = posed(body, new Vector3f(s.planeNormal()).mul(s.planeAt() / 16f));
            var restPlaneAlong = posed(body, new Vector3f(s.planeNormal()).mul(s.planeAt() / 16f + 1f));

            var wTop = world(model, topCentre);
            var wBottom = world(model, restBottom);
            var wPlane = world(model, restPlanePoint);
            var wNormal = world(model, restPlaneAlong).sub(wPlane).normalize();
            var wDown = new Vector3f(wBottom).sub(wTop);
            // The length is measured after posing and the model transform, so any scaling in
            // either one changes it. A near-zero length is skipped to avoid dividing by zero.
            float length = wDown.length();
            if (length < 1.0e-5f) continue;
            wDown.div(length);

            var strand = mine[n];
            // Each link gets an equal share of the length; for example, a length of 1.2 over 6
            // links gives segments of 0.2.
            strand.follow(eye.x + wTop.x, eye.y + wTop.y, eye.z + wTop.z,
                    wDown.x, wDown.y, wDown.z, length / s.links(),
                    eye.x + wPlane.x, eye.y + wPlane.y, eye.z + wPlane.z,
                    wNormal.x, wNormal.y, wNormal.z, now);

            var rings = new Vector3f[s.links() + 1];
            for (int i = 0; i <= s.links(); i++) {
                var p = strand.joint(i);
                // The camera position is subtracted first because the inverse matrix expects
                // camera-relative points.
                rings[i] = inverse.transformPosition(new Vector3f(
                        (float) (p[0] - eye.x), (float) (p[1] - eye.y), (float) (p[2] - eye.z)));
            }
            // The root takes the posed top centre directly, instead of the value that came back
            // through the world and inverse round trip.
            rings[0] = topCentre;

            // the strip's width direction and the side facing away from the body
            var across = new Vector3f(right).sub(left);
            // The normal is taken in the same posed model space as the rings, for choosing which
            // face points away from the body.
            var outward = new Vector3f(restPlaneAlong).sub(restPlanePoint).normalize();
            draw(out, stack.last(), s, rings, across, outward, light, overlay);
        }
    }

    private static Vector3f posed(OpenMatrix4f body, Vector3f rest) {
        var p = OpenMatrix4f.transform(body, new Vec3(rest.x, rest.y, rest.z));
        return new Vector3f((float) p.x, (float) p.y, (float) p.z);
    }

    private static Vector3f world(Matrix4f model, Vector3f local) {
        return model.transformPosition(new Vector3f(local));
    }

    /**
     * Widens the chain of ring centres into a strip of the authored width and
     * draws it twice, the outer face pushed out along the normal and the inner
     * face pushed in, each at its own authored UV.
     */
    private void draw(VertexConsumer out, PoseStack.Pose pose, Strip s, Vector3f[] rings,
                      Vector3f across, Vector3f outward, int light, int overlay) {
        int links = s.links();

        var leftEdge = new Vector3f[links + 1];
        var rightEdge = new Vector3f[links + 1];
        var normals = new Vector3f[links + 1];
        // Half of the corner-to-corner distance is used so that each ring's edges are offset
        // symmetrically.
        float half = across.length() / 2f;

        for (int i = 0; i <= links; i++) {
            // the direction along the strip at this ring, taken from its neighbours
            var along = new Vector3f(rings[Math.min(i + 1, links)]).sub(rings[Math.max(i - 1, 0)]);
            // When neighbouring rings coincide, the direction defaults to straight down so that
            // normalising cannot produce NaN.
            if (along.lengthSquared() < 1.0e-10f) along.set(0, -1, 0);
            along.normalize();

            // the width direction with its part along the strip removed
            var side = new Vector3f(across).sub(new Vector3f(along).mul(across.dot(along)));
            // When the width runs along the strip, nothing is left after the projection, so the
            // raw width direction is used instead.
            if (side.lengthSquared() < 1.0e-10f) side.set(across);
            side.normalize().mul(half);

            var normal = new Vector3f(side).cross(along).normalize();
            // The cross product's sign depends on the order of the corners; flipping it keeps
            // every normal on the side away from the body.
            if (normal.dot(outward) < 0f) normal.negate();
            normals[i] = normal;

            leftEdge[i] = new Vector3f(rings[i]).sub(side);
            rightEdge[i] = new Vector3f(rings[i]).add(side);
        }

        // The thickness divided by 32 is half the thickness in blocks; the outer face sits at
        // +offset and the inner face at -offset.
        float offset = s.thickness() / 32f;
        face(out, pose, leftEdge, rightEdge, normals, offset, s.outer(), light, overlay);
        face(out, pose, leftEdge, rightEdge, normals, -offset, s.inner(), light, overlay);
    }

    private void face(VertexConsumer out, PoseStack.Pose pose, Vector3f[] leftEdge, Vector3f[] rightEdge,
                      Vector3f[] normals, float offset, float[] uv, int light, int overlay) {
        int links = leftEdge.length - 1;
        float span = this.textureSize;
        // The sign of the offset flips the lighting normal of the inner face so that it faces
        // inward.
        float lit = Math.signum(offset);

        for (int i = 0; i < links; i++) {
            // V is spread evenly over the links. For example, with uv [0,0,8,24], 4 links and a
            // texture size of 64, link 1 spans v from 6/64 to 12/64.
            float v0 = (uv[1] + (uv[3] - uv[1]) * i / links) / span;
            float v1 = (uv[1] + (uv[3] - uv[1]) * (i + 1) / links) / span;
            float uL = uv[0] / span;
            float uR = uv[2] / span;

            // Each quad is emitted top-left, bottom-left, bottom-right, top-right, so neighbouring
            // quads share their edges.
            vertex(out, pose, leftEdge[i], normals[i], offset, lit, uL, v0, light, overlay);
            vertex(out, pose, leftEdge[i + 1], normals[i + 1], offset, lit, uL, v1, light, overlay);
            vertex(out, pose, rightEdge[i + 1], normals[i + 1], offset, lit, uR, v1, light, overlay);
            vertex(out, pose, rightEdge[i], normals[i], offset, lit, uR, v0, light, overlay);
        }
    }

    private static void vertex(VertexConsumer out, PoseStack.Pose pose, Vector3f at, Vector3f n,
                               float offset, float lit, float u, float v, int light, int overlay) {
        // The position is pushed along the unflipped normal by the offset, while the lighting
        // normal is scaled by the sign passed in as lit.
        out.addVertex(pose, at.x + n.x * offset, at.y + n.y * offset, at.z + n.z * offset)
                .setColor(0xFFFFFFFF)
                .setUv(u, v)
                .setOverlay(overlay)
                .setLight(light)
                .setNormal(pose, n.x * lit, n.y * lit, n.z * lit);
    }
}
