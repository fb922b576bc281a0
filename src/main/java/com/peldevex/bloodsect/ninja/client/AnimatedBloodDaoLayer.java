/*
 * Draws the Blood Dao in a Blood Ninja's right hand from a JSON box model, in place of the normal
 * item-in-hand rendering, and draws any other main-hand item the normal way. The constructor reads
 * the weapon and glow boxes once. Each frame, the attack age and variant are sampled from
 * DaoAttackMotion to get the hand, item and wrist transforms, a tassel angle and a glow strength.
 * Trails come after the weapon: bladePoint re-poses the blade at earlier sample times through the
 * same applyItemTransform and applyWrist steps, so the trail lines up with the drawn blade.
 */
package com.peldevex.bloodsect.ninja.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.peldevex.bloodsect.BloodSect;
import com.peldevex.bloodsect.ninja.BloodNinja;
import com.peldevex.bloodsect.ninja.DaoAttackMotion;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class AnimatedBloodDaoLayer extends ItemInHandLayer<BloodNinja, ReferenceNinjaModel> {
  /**
   * Texture for the solid weapon boxes, drawn with cutout and no culling.
   */
  private static final ResourceLocation TEXTURE =
      id("textures/item/blood_dao_3d.png");
  /**
   * Emissive texture shared by the vein glow and the trail quads, whose u runs 0 at the heel to 1
   * at the tip.
   */
  private static final ResourceLocation FX =
      id("textures/item/blood_dao_fx.png");
  /**
   * Built from the model's "weapon" array; boxes whose name starts with "tassel_" get the tassel
   * swing.
   */
  private final List<Box> weapon;
  /**
   * Built from the model's "pulse" array and drawn only while the pulse is above zero.
   */
  private final List<Box> veins;

  public AnimatedBloodDaoLayer(
      RenderLayerParent<BloodNinja, ReferenceNinjaModel> parent,
      EntityRendererProvider.Context context) {
    super(parent, context.getItemInHandRenderer());
    // Any IOException while reading the model is rethrown as IllegalStateException, so the
    // renderer cannot be built without its geometry.
    try (var stream = context.getResourceManager()
        .getResourceOrThrow(id("models/entity/blood_dao_animated.json"))
        .open(); var reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
      var root = JsonParser.parseReader(reader).getAsJsonObject();
      this.weapon = boxes(root.getAsJsonArray("weapon"));
      this.veins = boxes(root.getAsJsonArray("pulse"));
    } catch (IOException exception) {
      throw new IllegalStateException("Cannot load animated Blood Dao", exception);
    }
  }

  @Override
  public void render(
      PoseStack stack,
      MultiBufferSource buffers,
      int light,
      BloodNinja ninja,
      float limbSwing,
      float limbSwingAmount,
      float partialTick,
      float ageInTicks,
      float netHeadYaw,
      float headPitch) {
    // Any main-hand item other than the Blood Dao uses the normal layer for both hands; the return
    // stops the off-hand from being drawn a second time below.
    if (!ninja.getMainHandItem().is(BloodSect.BLOOD_DAO.get())) {
      super.render(stack, buffers, light, ninja, limbSwing, limbSwingAmount,
          partialTick, ageInTicks, netHeadYaw, headPitch);
      return;
    }
    // Attack age is interpolated with partialTick, so the tassel, the glow and the trails all
    // sample the same motion time.
    float time = ninja.getDaoAttackAge(partialTick);
    int variant = ninja.getDaoAttackVariant();
    float tassel = DaoAttackMotion.sample(time, variant).tassel();
    stack.pushPose();
    // Move onto the right hand, then apply the item transform and wrist pose.
    getParentModel().translateToHand(HumanoidArm.RIGHT, stack);
    applyItemTransform(stack);
    applyWrist(stack, time, variant);
    var solid = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
    for (var box : weapon) {
      if (box.tassel) {
        // Swing the tassel around its attachment point.
        stack.pushPose();
        // Translating by T, rotating and translating back by -T turns the tassel about the point
        // (0, -0.30625, 0), which is 4.9/16, rather than the item origin.
        stack.translate(0.0F, -0.30625F, 0.0F);
        stack.mulPose(Axis.ZP.rotationDegrees(tassel));
        // The X tilt is 28% of the Z swing, so a 20 degree tassel angle adds 5.6 degrees about X.
        stack.mulPose(Axis.XP.rotationDegrees(tassel * 0.28F));
        stack.translate(0.0F, 0.30625F, 0.0F);
        box.render(stack, solid, light, 255);
        stack.popPose();
      } else {
        box.render(stack, solid, light, 255);
      }
    }
    float pulse = DaoAttackMotion.pulse(time, variant);
    // The glow is skipped during the ghost pass. Its alpha is round(pulse * 210), so a pulse of
    // 0.5 gives 105, and it is drawn at full brightness whatever the world light.
    if (pulse > 0.0F && !BloodStepEffects.isDrawingGhosts()) {
      var glow = buffers.getBuffer(RenderType.entityTranslucentEmissive(FX));
      for (var box : veins) {
        box.render(stack, glow, LightTexture.FULL_BRIGHT,
            Math.round(pulse * 210.0F));
      }
    }
    // Popped before the trails, because bladePoint already includes the hand, item and wrist
    // transforms; keeping them on this stack would apply them twice.
    stack.popPose();
    // Draw the blade trail after the item while the attack is still running.
    if (time < DaoAttackMotion.duration(variant)
        && !BloodStepEffects.isDrawingGhosts()) {
      renderTrails(stack, buffers, time, variant);
    }
    // The off-hand item still goes through the normal item-in-hand path.
    super.renderArmWithItem(
        ninja, ninja.getOffhandItem(), ItemDisplayContext.THIRD_PERSON_LEFT_HAND,
        HumanoidArm.LEFT, stack, buffers, light);
  }

  /**
   * Fixed item placement shared with bladePoint. PoseStack post-multiplies, so the order cannot
   * change without moving the blade; the last step shifts it by -6.6/16 = -0.4125 along the local
   * Y axis.
   */
  static void applyItemTransform(PoseStack stack) {
    stack.mulPose(Axis.XP.rotationDegrees(-90.0F));
    stack.mulPose(Axis.YP.rotationDegrees(180.0F));
    stack.translate(0.0625F, 0.125F, -0.625F);
    stack.translate(0.0F, 0.25F, 0.03125F);
    stack.mulPose(Axis.YP.rotationDegrees(-90.0F));
    stack.mulPose(Axis.ZP.rotationDegrees(55.0F));
    stack.scale(0.85F, 0.85F, 0.85F);
    stack.mulPose(Axis.ZP.rotationDegrees(-45.0F));
    stack.translate(0.0F, -6.6F / 16.0F, 0.0F);
  }

  /**
   * Builds a fresh pose from identity for an arbitrary motion time, so it can find where a blade
   * point was at an earlier moment. x and y are in model pixels: y = 23.6 becomes 1.475 units
   * before the transform.
   */
  private Vector3f bladePoint(
      float time, int variant, float x, float y) {
    var stack = new PoseStack();
    getParentModel().translateToDaoHandAt(stack, time, variant);
    applyItemTransform(stack);
    applyWrist(stack, time, variant);
    // Item vertices are in 1/16-model units before these point transforms.
    return stack.last().pose().transformPosition(
        x / 16.0F, y / 16.0F, 0.0F, new Vector3f());
  }

  /**
   * The sample's wrist angles are in degrees and are converted to radians for the quaternion.
   */
  static void applyWrist(
      PoseStack stack, float time, int variant) {
    var pose = DaoAttackMotion.sample(time, variant);
    float toRadians = Mth.DEG_TO_RAD;
    // Wrist rotation applied in Z, Y, X order.
    stack.mulPose(new Quaternionf().rotationZYX(
        pose.wristZ() * toRadians, pose.wristY() * toRadians,
        pose.wristX() * toRadians));
  }

  /**
   * A trail shows while start < time < end + life. Its visible span is [max(start, time - life),
   * min(time, end)], cut into 0.3-tick segments, and each segment becomes one quad from heel to
   * tip.
   */
  private void renderTrails(
      PoseStack stack, MultiBufferSource buffers, float time, int variant) {
    var buffer = buffers.getBuffer(RenderType.entityTranslucentEmissive(FX));
    for (int index = 0; index < DaoAttackMotion.trailCount(variant); index++) {
      DaoAttackMotion.Trail trail = DaoAttackMotion.trail(variant, index);
      if (time <= trail.start() || time >= trail.end() + trail.life()) {
        continue;
      }
      float end = Math.min(time, trail.end());
      float start = Math.max(trail.start(), time - trail.life());
      for (float sampleStart = start; sampleStart < end;
          sampleStart += 0.3F) {
        // The last segment is clamped to the window end, so segments never go past the current
        // time.
        float sampleEnd = Math.min(sampleStart + 0.3F, end);
        // Age is measured from the segment's midpoint. With life 6 and age 3, fade is 0.5 and
        // alpha is round(205 * 0.25) = 51, so older segments fade quadratically.
        float age = time - (sampleStart + sampleEnd) * 0.5F;
        float fade = Math.max(0.0F, 1.0F - age / trail.life());
        int alpha = Math.round(205.0F * fade * fade);
        // a and d follow the heel at that trail's height, and b and c follow the tip at (-1.2,
        // 23.6), at the segment's start and end times.
        var a = bladePoint(sampleStart, variant, -0.65F, trail.heel());
        var b = bladePoint(sampleStart, variant, -1.2F, 23.6F);
        var c = bladePoint(sampleEnd, variant, -1.2F, 23.6F);
        var d = bladePoint(sampleEnd, variant, -0.65F, trail.heel());
        var normal = new Vector3f(b).sub(a).cross(new Vector3f(d).sub(a));
        // A quad with almost no area, such as when the blade did not move during the segment,
        // would give a normal that cannot be normalised, so the quad is dropped.
        if (normal.lengthSquared() < 1e-10F) {
          continue;
        }
        normal.normalize();
        // v is the segment's progress through the trail's start-to-end range, so the texture
        // stretches along the whole swing.
        float v0 = (sampleStart - trail.start())
            / (trail.end() - trail.start());
        float v1 = (sampleEnd - trail.start()) / (trail.end() - trail.start());
        vertex(buffer, stack.last(), a, 0.0F, v0, normal, LightTexture.FULL_BRIGHT, alpha);
        vertex(buffer, stack.last(), b, 1.0F, v0, normal, LightTexture.FULL_BRIGHT, alpha);
        vertex(buffer, stack.last(), c, 1.0F, v1, normal, LightTexture.FULL_BRIGHT, alpha);
        vertex(buffer, stack.last(), d, 0.0F, v1, normal, LightTexture.FULL_BRIGHT, alpha);
      }
    }
  }

  /**
   * Color is white with the given alpha, so the texture and the alpha decide the final color. The
   * normal is transformed by the same pose as the position.
   */
  private static void vertex(
      VertexConsumer buffer, PoseStack.Pose pose, Vector3f point,
      float u, float v, Vector3f normal, int light, int alpha) {
    buffer.addVertex(pose, point)
        .setColor(255, 255, 255, alpha).setUv(u, v)
        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
        .setNormal(pose, normal.x, normal.y, normal.z);
  }

  /**
   * vertices holds the four corners in the winding chosen in boxes. uv holds u0, v0, u1, v1,
   * already divided by 32.
   */
  private record Face(
      Vector3f[] vertices, float[] uv, Vector3f normal) {}

  private record Box(boolean tassel, List<Face> faces) {
    /**
     * Corner 0 gets (u0, v0), 1 gets (u0, v1), 2 gets (u1, v1) and 3 gets (u1, v0), matching the
     * top, bottom, bottom, top corner order that boxes builds.
     */
    void render(PoseStack stack, VertexConsumer buffer, int light, int alpha) {
      for (var face : faces) {
        vertex(buffer, stack.last(), face.vertices[0], face.uv[0], face.uv[1],
            face.normal, light, alpha);
        vertex(buffer, stack.last(), face.vertices[1], face.uv[0], face.uv[3],
            face.normal, light, alpha);
        vertex(buffer, stack.last(), face.vertices[2], face.uv[2], face.uv[3],
            face.normal, light, alpha);
        vertex(buffer, stack.last(), face.vertices[3], face.uv[2], face.uv[1],
            face.normal, light, alpha);
      }
    }
  }

  /**
   * Coordinates in from and to are in model pixels and are divided by 16. Only the faces listed in
   * the JSON are built, and any unknown face key throws.
   */
  private static List<Box> boxes(JsonArray elements) {
    var result = new ArrayList<Box>();
    for (var elementValue : elements) {
      var element = elementValue.getAsJsonObject();
      var from = array(element.getAsJsonArray("from"), 16.0F);
      var to = array(element.getAsJsonArray("to"), 16.0F);
      float x0 = from[0];
      float y0 = from[1];
      float z0 = from[2];
      float x1 = to[0];
      float y1 = to[1];
      float z1 = to[2];
      var faces = new ArrayList<Face>();
      var faceData = element.getAsJsonObject("faces");
      for (String direction : faceData.keySet()) {
        Vector3f[] points = switch (direction) {
          case "north" -> points(x1, y1, z0, x1, y0, z0, x0, y0, z0, x0, y1, z0);
          case "south" -> points(x0, y1, z1, x0, y0, z1, x1, y0, z1, x1, y1, z1);
          case "east" -> points(x1, y1, z1, x1, y0, z1, x1, y0, z0, x1, y1, z0);
          case "west" -> points(x0, y1, z0, x0, y0, z0, x0, y0, z1, x0, y1, z1);
          case "up" -> points(x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0);
          case "down" -> points(x0, y0, z1, x0, y0, z0, x1, y0, z0, x1, y0, z1);
          default -> throw new IllegalArgumentException(
              "Unknown dao face " + direction);
        };
        // The normal is (p1 - p0) x (p2 - p0). For north, p1 - p0 = (0, -dy, 0) and p2 - p0 =
        // (-dx, -dy, 0), which gives (0, 0, -dx*dy), pointing toward -Z.
        var normal = new Vector3f(points[1]).sub(points[0])
            .cross(new Vector3f(points[2]).sub(points[0])).normalize();
        faces.add(new Face(points, array(
            faceData.getAsJsonObject(direction).getAsJsonArray("uv"), 32.0F),
            normal));
      }
      // The tassel flag comes only from the element's name prefix, and each face and box list is
      // made immutable.
      result.add(new Box(element.get("name").getAsString().startsWith("tassel_"),
          List.copyOf(faces)));
    }
    return List.copyOf(result);
  }

  /**
   * Expects exactly twelve values, read as four x, y, z corners in order.
   */
  private static Vector3f[] points(float... corners) {
    return new Vector3f[] {
        new Vector3f(corners[0], corners[1], corners[2]),
        new Vector3f(corners[3], corners[4], corners[5]),
        new Vector3f(corners[6], corners[7], corners[8]),
        new Vector3f(corners[9], corners[10], corners[11])};
  }

  /**
   * Divides every entry by divisor, so a uv of 16 becomes 0.5 with divisor 32.
   */
  private static float[] array(JsonArray array, float divisor) {
    var result = new float[array.size()];
    for (int index = 0; index < result.length; index++) {
      result[index] = array.get(index).getAsFloat() / divisor;
    }
    return result;
  }

  private static ResourceLocation id(String path) {
    return ResourceLocation.fromNamespaceAndPath("peldevex", path);
  }
}
