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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.slf4j.Logger;

/**
 * The kagune, kakuja and mask as one bone model with its animations, read from a Bedrock-style
 * geometry ({@code geo/kagune.geo.json}) and animation file ({@code animations/kagune.animation.json}).
 * Units are pixels. A chain is a bone and its line of only children; chains point along their
 * local +Y, one joint per segment. Strikes may aim a chain ({@link #aim}) for the frame, which
 * blends it from its animated pose into a procedural one: the first joint along a direction, the
 * rest bent by an arc, a curl wave and a stretch.
 */
public final class KaguneModel {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation GEO = ResourceLocation.fromNamespaceAndPath("peldevex", "geo/kagune.geo.json");
    private static final ResourceLocation ANIMATIONS =
            ResourceLocation.fromNamespaceAndPath("peldevex", "animations/kagune.animation.json");
    /** How far one keepClear pass lifts a chain, and how many passes it may take. */
    private static final float LIFT_STEP = 12.0F;
    private static final int LIFT_PASSES = 6;

    @Nullable
    private static KaguneModel instance;

    private record Cube(Vector3f from, Vector3f to, float u, float v) {}

    private static final class Bone {
        final String name;
        final int parent;
        final Vector3f pivot;
        final Vector3f rotation;
        final List<Cube> cubes = new ArrayList<>();
        final List<Integer> children = new ArrayList<>();

        Bone(String name, int parent, Vector3f pivot, Vector3f rotation) {
            this.name = name;
            this.parent = parent;
            this.pivot = pivot;
            this.rotation = rotation;
        }
    }

    private record Key(float time, Vector3f value) {}

    /** Rotation, position and scale keys of one bone, linearly interpolated. */
    private record Track(List<Key> rotation, List<Key> position, List<Key> scale) {}

    private record Animation(float length, boolean loop, Map<Integer, Track> tracks) {}

    private record Aim(float weight, Vector3f dir, Vector3f up, float curl, float phase, float arc, float stretch,
                       @Nullable Matrix4f ground) {}

    /** What a walk does at each bone: gets the bone's full matrix. */
    private interface Visit {
        void at(int bone, Matrix4f matrix);
    }

    private final List<Bone> bones = new ArrayList<>();
    private final Map<String, Integer> byName = new HashMap<>();
    private final Map<String, Animation> animations = new HashMap<>();
    private float textureWidth = 64;
    private float textureHeight = 64;
    private final Map<Integer, Aim> aims = new HashMap<>();
    private final Set<Integer> dives = new HashSet<>();
    /** Extra pitch, in degrees, that keepClear gives a chain to hold it off the ground and body. */
    private final Map<Integer, Float> lifts = new HashMap<>();

    private KaguneModel() {
    }

    /** The model, read once; an unreadable resource gives a model with no bones. */
    public static KaguneModel get() {
        if (instance == null) {
            instance = new KaguneModel();
            try {
                instance.read(GEO, ANIMATIONS);
            } catch (Exception e) {
                LOGGER.error("Could not read the kagune model", e);
            }
        }
        return instance;
    }

    // ---- reading ----

    private static JsonObject json(ResourceLocation location) throws Exception {
        try (Reader reader = Minecraft.getInstance().getResourceManager().openAsReader(location)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static Vector3f vector(@Nullable JsonElement element, float fallback) {
        if (element == null) return new Vector3f(fallback);
        JsonArray a = element.getAsJsonArray();
        return new Vector3f(a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat());
    }

    private void read(ResourceLocation geo, ResourceLocation animationFile) throws Exception {
        JsonObject geometry = json(geo).getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        JsonObject description = geometry.getAsJsonObject("description");
        textureWidth = description.get("texture_width").getAsFloat();
        textureHeight = description.get("texture_height").getAsFloat();
        for (JsonElement e : geometry.getAsJsonArray("bones")) {
            JsonObject b = e.getAsJsonObject();
            String name = b.get("name").getAsString();
            // Parents come before their children in the file.
            int parent = b.has("parent") ? byName.getOrDefault(b.get("parent").getAsString(), -1) : -1;
            Bone bone = new Bone(name, parent, vector(b.get("pivot"), 0), vector(b.get("rotation"), 0));
            if (b.has("cubes")) {
                for (JsonElement c : b.getAsJsonArray("cubes")) {
                    JsonObject cube = c.getAsJsonObject();
                    Vector3f from = vector(cube.get("origin"), 0);
                    JsonArray uv = cube.getAsJsonArray("uv");
                    bone.cubes.add(new Cube(from, vector(cube.get("size"), 0).add(from),
                            uv.get(0).getAsFloat(), uv.get(1).getAsFloat()));
                }
            }
            byName.put(name, bones.size());
            if (parent >= 0) bones.get(parent).children.add(bones.size());
            bones.add(bone);
        }
        for (Map.Entry<String, JsonElement> a : json(animationFile).getAsJsonObject("animations").entrySet()) {
            JsonObject animation = a.getValue().getAsJsonObject();
            Map<Integer, Track> tracks = new HashMap<>();
            if (animation.has("bones")) {
                for (Map.Entry<String, JsonElement> t : animation.getAsJsonObject("bones").entrySet()) {
                    Integer bone = byName.get(t.getKey());
                    if (bone == null) continue;
                    JsonObject track = t.getValue().getAsJsonObject();
                    tracks.put(bone, new Track(keys(track.get("rotation")), keys(track.get("position")),
                            keys(track.get("scale"))));
                }
            }
            animations.put(a.getKey(), new Animation(
                    animation.has("animation_length") ? animation.get("animation_length").getAsFloat() : 0,
                    animation.has("loop") && animation.get("loop").getAsBoolean(), tracks));
        }
    }

    /** A constant value, or keys by time in seconds. */
    private static List<Key> keys(@Nullable JsonElement element) {
        List<Key> keys = new ArrayList<>();
        if (element == null) return keys;
        if (element.isJsonArray()) {
            keys.add(new Key(0, vector(element, 0)));
        } else {
            for (Map.Entry<String, JsonElement> k : element.getAsJsonObject().entrySet()) {
                keys.add(new Key(Float.parseFloat(k.getKey()), vector(k.getValue(), 0)));
            }
            keys.sort((x, y) -> Float.compare(x.time(), y.time()));
        }
        return keys;
    }

    private static Vector3f sample(List<Key> keys, float t, float fallback) {
        if (keys.isEmpty()) return new Vector3f(fallback);
        if (t <= keys.getFirst().time()) return new Vector3f(keys.getFirst().value());
        for (int i = 1; i < keys.size(); i++) {
            Key b = keys.get(i);
            if (t <= b.time()) {
                Key a = keys.get(i - 1);
                float share = (t - a.time()) / Math.max(1.0E-6F, b.time() - a.time());
                return new Vector3f(a.value()).lerp(b.value(), share);
            }
        }
        return new Vector3f(keys.getLast().value());
    }

    // ---- queries ----

    /** The bone's index, or -1 if the model has none of that name. */
    public int bone(String name) {
        return byName.getOrDefault(name, -1);
    }

    /** Joints in the chain from this bone down its line of only children; 0 for no bone. */
    public int chainLength(int bone) {
        int n = 0;
        for (int b = bone; b >= 0; b = bones.get(b).children.size() == 1 ? bones.get(b).children.getFirst() : -1) {
            n++;
        }
        return n;
    }

    /** The animation's length in seconds; 0 for an unknown one. */
    public float length(String animation) {
        Animation a = animations.get(animation);
        return a == null ? 0 : a.length();
    }

    /** Whether the animation scales the bone away to nothing at this time. */
    public boolean hidden(int bone, String animation, float t) {
        Animation a = animations.get(animation);
        Track track = a == null ? null : a.tracks().get(bone);
        if (track == null) return false;
        Vector3f scale = sample(track.scale(), time(a, t), 1);
        return Math.abs(scale.x) < 0.01F && Math.abs(scale.y) < 0.01F && Math.abs(scale.z) < 0.01F;
    }

    private static float time(Animation a, float t) {
        return a.loop() && a.length() > 0 ? t % a.length() : t;
    }

    // ---- placement ----

    /** Moves the stack from the model's root into the bone's parent, with every ancestor at rest. */
    public void toParentAtRest(int bone, PoseStack stack) {
        List<Integer> line = new ArrayList<>();
        for (int b = bone < 0 ? -1 : bones.get(bone).parent; b >= 0; b = bones.get(b).parent) line.addFirst(b);
        for (int b : line) {
            Bone at = bones.get(b);
            stack.last().pose().mul(local(at, new Vector3f(), new Quaternionf().rotationZYX(
                    rad(at.rotation.z), rad(at.rotation.y), rad(at.rotation.x)), new Vector3f(1)));
        }
    }

    /** Scales the stack about the bone's pivot, to grow a part out of its root. */
    public void scaleAtRoot(int bone, float scale, PoseStack stack) {
        if (bone < 0) return;
        Vector3f p = bones.get(bone).pivot;
        stack.translate(p.x, p.y, p.z);
        stack.scale(scale, scale, scale);
        stack.translate(-p.x, -p.y, -p.z);
    }

    private static float rad(float degrees) {
        return (float) Math.toRadians(degrees);
    }

    /** Pivot, move, turn, scale, unpivot. */
    private static Matrix4f local(Bone bone, Vector3f move, Quaternionf turn, Vector3f scale) {
        return new Matrix4f()
                .translate(bone.pivot.x + move.x, bone.pivot.y + move.y, bone.pivot.z + move.z)
                .rotate(turn)
                .scale(scale)
                .translate(-bone.pivot.x, -bone.pivot.y, -bone.pivot.z);
    }

    // ---- aims for this frame ----

    public void clearAims() {
        aims.clear();
        dives.clear();
    }

    /** The chain may go into the ground this frame: keepClear leaves it be. */
    public void dive(int bone) {
        dives.add(bone);
    }

    /**
     * Blends the chain at {@code bone} by {@code weight} into a procedural pose: its first joint
     * along {@code dir} (in {@code ground}'s space, with {@code up} giving the plane it bows in),
     * each further joint bent by {@code arc} degrees plus a curl wave of {@code curl} degrees at
     * {@code phase}, its segments stretched by {@code stretch}. The carrier, frame and bend name
     * the pose the aim is made in; they are the ones the next draw gets.
     */
    public void aim(int bone, float weight, Vector3f dir, Vector3f up, float curl, float phase, float arc,
                    float stretch, int carrier, String frame, float frameTime, float bendYaw, float bendPitch,
                    Matrix4f ground) {
        if (bone < 0 || weight <= 0) return;
        aims.put(bone, new Aim(Math.min(1, weight), new Vector3f(dir), new Vector3f(up), curl, phase, arc, stretch,
                new Matrix4f(ground)));
    }

    // ---- the walk ----

    /** The bone's turn, move and scale under the animation, the bend and any aim or lift. */
    private void walk(int b, @Nullable Animation a, float t, float bendYaw, float bendPitch, Matrix4f parent,
                      Matrix4f relative, @Nullable Aim aim, int joint, Visit visit) {
        Bone bone = bones.get(b);
        Track track = a == null ? null : a.tracks().get(b);
        float at = a == null ? 0 : time(a, t);
        Vector3f turn = new Vector3f(bone.rotation);
        Vector3f move = new Vector3f();
        Vector3f scale = new Vector3f(1);
        if (track != null) {
            turn.add(sample(track.rotation(), at, 0));
            move.set(sample(track.position(), at, 0));
            scale.set(sample(track.scale(), at, 1));
        }
        Aim own = aims.get(b);
        if (own != null) {
            aim = own;
            joint = 0;
        }
        if (bone.children.size() == 1 || bone.parent >= 0 && bones.get(bone.parent).children.size() == 1) {
            // A chain joint sways with the tail's bend, spread over the chain.
            turn.add(bendPitch / 4, bendYaw / 4, 0);
        }
        turn.x -= lifts.getOrDefault(b, 0F);
        Quaternionf q = new Quaternionf().rotationZYX(rad(turn.z), rad(turn.y), rad(turn.x));
        if (aim != null && joint >= 0) {
            Quaternionf procedural;
            if (joint == 0) {
                Matrix4f toLocal = aim.ground() == null ? new Matrix4f().identity()
                        : new Matrix4f(aim.ground()).mul(relative).invert();
                Vector3f y = toLocal.transformDirection(new Vector3f(aim.dir())).normalize();
                Vector3f x = toLocal.transformDirection(new Vector3f(aim.up())).cross(y);
                if (x.lengthSquared() < 1.0E-6F) x.set(1, 0, 0).cross(y);
                x.normalize();
                Vector3f z = new Vector3f(x).cross(y).normalize();
                procedural = new Quaternionf().setFromNormalized(new Matrix4f().set(
                        x.x, x.y, x.z, 0, y.x, y.y, y.z, 0, z.x, z.y, z.z, 0, 0, 0, 0, 1));
            } else {
                float bend = aim.arc() + aim.curl() * (float) Math.sin(rad(aim.phase()) + joint * 0.9F);
                procedural = new Quaternionf().rotationX(rad(bend));
            }
            q.slerp(procedural, aim.weight());
            scale.y *= 1 + (aim.stretch() - 1) * aim.weight();
        }
        Matrix4f l = local(bone, move, q, scale);
        Matrix4f matrix = new Matrix4f(parent).mul(l);
        Matrix4f rel = new Matrix4f(relative).mul(l);
        visit.at(b, matrix);
        boolean chain = bone.children.size() == 1;
        for (int child : bone.children) {
            walk(child, a, t, bendYaw, bendPitch, matrix, rel, chain ? aim : null,
                    chain && joint >= 0 ? joint + 1 : -1, visit);
        }
    }

    private void walk(int bone, String animation, float t, float bendYaw, float bendPitch, Matrix4f start, Visit visit) {
        if (bone < 0) return;
        walk(bone, animations.get(animation), t, bendYaw, bendPitch, start, new Matrix4f(), null, -1, visit);
    }

    // ---- drawing ----

    public void draw(int bone, String animation, float t, PoseStack stack, VertexConsumer out, int light, int overlay) {
        draw(bone, animation, t, 0, 0, stack, out, light, overlay);
    }

    public void draw(int bone, String animation, float t, float bendYaw, float bendPitch, PoseStack stack,
                     VertexConsumer out, int light, int overlay) {
        walk(bone, animation, t, bendYaw, bendPitch, stack.last().pose(),
                (b, m) -> cubes(bones.get(b), m, out, light, overlay));
    }

    /**
     * Draws the chain at {@code root} alone, posed procedurally in the stack's space: first joint
     * along {@code dir} with {@code top} as its up, bent by {@code arc} per joint plus the curl.
     */
    public void drawChain(int root, String animation, float t, Vector3f dir, Vector3f top, float curl, float phase,
                          float arcDegPerJoint, float stretch, PoseStack stack, VertexConsumer out, int light) {
        if (root < 0) return;
        Aim before = aims.put(root, new Aim(1, dir, top, curl, phase, arcDegPerJoint, stretch, null));
        walk(root, animation, t, 0, 0, stack.last().pose(),
                (b, m) -> cubes(bones.get(b), m, out, light, OverlayTexture.NO_OVERLAY));
        if (before != null) aims.put(root, before); else aims.remove(root);
    }

    private void cubes(Bone bone, Matrix4f m, VertexConsumer out, int light, int overlay) {
        for (Cube c : bone.cubes) {
            Vector3f a = c.from(), b = c.to();
            float du = b.x - a.x, dv = b.y - a.y, dd = b.z - a.z;
            // The Bedrock box unwrap: top and bottom above the four sides.
            face(out, m, light, overlay, c.u() + dd, c.v() + dd, du, dv,
                    a.x, b.y, a.z, b.x, b.y, a.z, b.x, a.y, a.z, a.x, a.y, a.z, 0, 0, -1);
            face(out, m, light, overlay, c.u() + dd + du + dd, c.v() + dd, du, dv,
                    b.x, b.y, b.z, a.x, b.y, b.z, a.x, a.y, b.z, b.x, a.y, b.z, 0, 0, 1);
            face(out, m, light, overlay, c.u(), c.v() + dd, dd, dv,
                    a.x, b.y, b.z, a.x, b.y, a.z, a.x, a.y, a.z, a.x, a.y, b.z, -1, 0, 0);
            face(out, m, light, overlay, c.u() + dd + du, c.v() + dd, dd, dv,
                    b.x, b.y, a.z, b.x, b.y, b.z, b.x, a.y, b.z, b.x, a.y, a.z, 1, 0, 0);
            face(out, m, light, overlay, c.u() + dd, c.v(), du, dd,
                    a.x, b.y, b.z, b.x, b.y, b.z, b.x, b.y, a.z, a.x, b.y, a.z, 0, 1, 0);
            face(out, m, light, overlay, c.u() + dd + du, c.v(), du, dd,
                    a.x, a.y, a.z, b.x, a.y, a.z, b.x, a.y, b.z, a.x, a.y, b.z, 0, -1, 0);
        }
    }

    private void face(VertexConsumer out, Matrix4f m, int light, int overlay, float u, float v, float w, float h,
                      float x0, float y0, float z0, float x1, float y1, float z1,
                      float x2, float y2, float z2, float x3, float y3, float z3, float nx, float ny, float nz) {
        float u0 = u / textureWidth, u1 = (u + w) / textureWidth, v0 = v / textureHeight, v1 = (v + h) / textureHeight;
        vertex(out, m, x0, y0, z0, u0, v0, light, overlay, nx, ny, nz);
        vertex(out, m, x1, y1, z1, u1, v0, light, overlay, nx, ny, nz);
        vertex(out, m, x2, y2, z2, u1, v1, light, overlay, nx, ny, nz);
        vertex(out, m, x3, y3, z3, u0, v1, light, overlay, nx, ny, nz);
    }

    private static void vertex(VertexConsumer out, Matrix4f m, float x, float y, float z, float u, float v,
                               int light, int overlay, float nx, float ny, float nz) {
        Vector3f n = m.normal(new Matrix3f()).transform(new Vector3f(nx, ny, nz)).normalize();
        out.addVertex(m, x, y, z).setColor(255, 255, 255, 255).setUv(u, v).setOverlay(overlay).setLight(light)
                .setNormal(n.x, n.y, n.z);
    }

    // ---- keeping clear ----

    /** Where each joint of the bone's tree sits in {@code base}'s space. */
    private Map<Integer, Vector3f> joints(int bone, String animation, float t, float yaw, float pitch, Matrix4f base) {
        Map<Integer, Vector3f> at = new HashMap<>();
        walk(bone, animation, t, yaw, pitch, base, (b, m) -> at.put(b, m.transformPosition(new Vector3f(bones.get(b).pivot))));
        return at;
    }

    private static boolean inside(Vector3f p, float[] box) {
        return p.x > box[0] && p.y > box[1] && p.z > box[2] && p.x < box[3] && p.y < box[4] && p.z < box[5];
    }

    /**
     * Lifts each chain under the bone, a step at a time, until none of its joints is below
     * {@code clearance} or inside the body box; a diving chain is left in the ground.
     */
    public void keepClear(int bone, String animation, float t, float yaw, float pitch, Matrix4f base,
                          float clearance, @Nullable float[] body) {
        if (bone < 0) return;
        for (int root : bones.get(bone).children) lifts.remove(root);
        for (int pass = 0; pass < LIFT_PASSES; pass++) {
            Map<Integer, Vector3f> at = joints(bone, animation, t, yaw, pitch, base);
            boolean moved = false;
            for (int root : bones.get(bone).children) {
                if (dives.contains(root)) continue;
                boolean blocked = false;
                for (int b = root; b >= 0 && !blocked;
                     b = bones.get(b).children.size() == 1 ? bones.get(b).children.getFirst() : -1) {
                    Vector3f p = at.get(b);
                    blocked = p != null && (p.y < clearance || body != null && b != root && inside(p, body));
                }
                if (blocked) {
                    lifts.merge(root, LIFT_STEP, Float::sum);
                    moved = true;
                }
            }
            if (!moved) return;
        }
    }

    /** How many joints of the bone's tree sit inside the body box. */
    public int jointsInside(int bone, String animation, float t, float yaw, float pitch, Matrix4f base, float[] body) {
        if (bone < 0) return 0;
        int n = 0;
        for (Vector3f p : joints(bone, animation, t, yaw, pitch, base).values()) {
            if (inside(p, body)) n++;
        }
        return n;
    }
}
