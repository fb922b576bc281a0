package com.peldevex.bloodsect.ninja.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.peldevex.bloodsect.ninja.BloodNinja;
import com.peldevex.bloodsect.ninja.BloodSoldier;
import com.peldevex.bloodsect.ninja.DaoAttackMotion;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Cultist rig on Minecraft's own {@link net.minecraft.client.model.HumanoidModel}, with jointed
 * forearms and shins plus a scarf and tabard that move with the walk cycle.
 *
 * Use {@link #createBodyLayer}. With a {@link CultistMesh} it renders the faceted Blockbench
 * model instead, posed through the same methods — see {@link #renderToBuffer} and
 * {@link #translateToHand}.
 */
public final class ReferenceNinjaModel extends HumanoidModel<BloodNinja> {

	/**
	 * Jointed children are looked up by name in the constructor, so the layer from createBodyLayer
	 * must define every one of them.
	 */
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(
			ResourceLocation.fromNamespaceAndPath("peldevex", "blood_ninja"), "main");

	private final ModelPart root, rightForearm, leftForearm, rightShin, leftShin,
			scarfTail, scarfTip, tabardLeft, tabardRight;

	/** The faceted cultist model (Blockbench export), or null → fall back to the ModelPart quads. */
	private final Supplier<CultistMesh> meshes;

	/** Uses the globally loaded cultist mesh, if any. */
	public ReferenceNinjaModel(ModelPart root) {
		this(root, CultistMesh::get);
	}

	public ReferenceNinjaModel(ModelPart root, Supplier<CultistMesh> meshes) {
		super(root);
		this.meshes = meshes;
		this.root = root;
		// rightArm, leftArm, rightLeg, leftLeg and body are assigned by the HumanoidModel
		// constructor, so these lookups have to follow super(root).
		this.rightForearm = rightArm.getChild("right_forearm");
		this.leftForearm = leftArm.getChild("left_forearm");
		this.rightShin = rightLeg.getChild("right_shin");
		this.leftShin = leftLeg.getChild("left_shin");
		this.scarfTail = body.getChild("scarf_tail");
		this.scarfTip = scarfTail.getChild("scarf_tip");
		this.tabardLeft = body.getChild("tabard_left");
		this.tabardRight = body.getChild("tabard_right");
	}

	public static LayerDefinition createBodyLayer() {
		return ReferenceNinjaGeometry.create();
	}

	@Override
	public void setupAnim(BloodNinja ninja, float limbSwing, float limbSwingAmount,
						  float age, float yaw, float pitch) {
		// Each part is a live field on the root — clear the previous frame's offsets so
		// nothing ever accumulates, whatever the branches below decide to set.
		root.getAllParts().forEach(ModelPart::resetPose);

		// ── rest pose ──
		head.yRot = yaw * Mth.DEG_TO_RAD;
		head.xRot = pitch * Mth.DEG_TO_RAD;
		float phase = limbSwing * 0.6662f;
		// Capped at 1 so every amplitude below peaks at full walking speed and a faster gait does
		// not overswing.
		float speed = Math.min(1f, limbSwingAmount);
		float stride = Mth.cos(phase) * speed;
		float slow = Mth.sin(age * 0.085f); // slow breathing beat for the arms

		// ── walk: slight forward lean + stepping legs ──
		body.xRot = 0.015f + speed * 0.055f;
		body.zRot = stride * 0.025f;
		rightLeg.xRot = stride * 0.65f;
		leftLeg.xRot = -stride * 0.65f;
		// Each shin bends only on its own half of the cycle, and max(0, …) keeps the knee from
		// bending backwards. At sin(phase) = -1 and speed 1 the right shin sits at 0.035 + 0.85 =
		// 0.885 rad while the left rests at 0.035.
		rightShin.xRot = 0.035f + Math.max(0f, -Mth.sin(phase)) * speed * 0.85f;
		leftShin.xRot = 0.035f + Math.max(0f, Mth.sin(phase)) * speed * 0.85f;

		// ── arms: swing against the legs, with a small breathing drift ──
		rightArm.xRot = -stride * 0.44f + slow * 0.012f;
		leftArm.xRot = stride * 0.44f - slow * 0.012f;
		rightArm.zRot = 0.0873f + slow * 0.004f;  // the reference arms hang slightly out, ~5 degrees
		leftArm.zRot = -0.0873f - slow * 0.004f;
		rightForearm.xRot = -Math.max(0f, stride) * 0.05f;
		leftForearm.xRot = -Math.max(0f, -stride) * 0.05f;

		// ── cloth: always a light drift — the robe is never frozen ──
		scarfTail.xRot = 0.12f + Mth.sin(age * 0.11f) * 0.06f + speed * 0.4f; // fluttering
		scarfTail.zRot = Mth.sin(age * 0.075f) * 0.07f;
		scarfTip.xRot = Mth.sin(age * 0.13f - 1.1f) * 0.13f + speed * 0.25f;
		tabardLeft.xRot = -0.06f - Math.max(0f, -stride) * 0.55f;
		tabardRight.xRot = -0.06f - Math.max(0f, stride) * 0.55f;

		// This runs after the walk block so the seated legs replace the stride values; the soldier
		// stance below still rewrites the thighs.
		if (riding) {
			rightLeg.xRot = leftLeg.xRot = -1.3f;
			rightShin.xRot = leftShin.xRot = 1.3f;
		}

		// Soldiers replace the walk pose with their own guarded stance.
		if (ninja instanceof BloodSoldier) {
			soldierStance(phase, speed, age);
		}

		// A running dao attack overrides everything above.
		float daoAge = ninja.getDaoAttackAge(Mth.clamp(age - ninja.tickCount, 0F, 1F));
		// Once the sampled age reaches the variant's duration the attack is over, and the walk or
		// stance pose stays.
		if (daoAge < DaoAttackMotion.duration(ninja.getDaoAttackVariant())) {
			applyDaoPose(daoAge, ninja.getDaoAttackVariant());
		}
	}

	/**
	 * The soldier's pose: a more upright stance with the weapon arm swinging in step, the
	 * guard hand held forward, and an idle head glance that fades out while moving.
	 */
	private void soldierStance(float phase, float speed, float age) {
		float stride = Mth.cos(phase) * speed;
		float look = Mth.sin(age * 0.021f) * Mth.sin(age * 0.0073f);
		body.xRot = speed * 0.03f;
		body.zRot = stride * 0.015f;
		// This is added to the yaw set in setupAnim. At speed 1 the factor is zero and the head
		// just tracks yaw.
		head.yRot += look * 0.35f * (1f - speed);

		rightLeg.xRot = stride * 0.75f;
		leftLeg.xRot = -stride * 0.75f;

		rightArm.xRot = -stride * 0.3f + Mth.sin(age * 0.07f) * 0.01f;
		rightArm.zRot = 0.12f;
		leftArm.xRot = -0.12f + stride * 0.04f;
		leftArm.zRot = 0.1f;
		leftArm.yRot = 0.95f;  // guard hand forward toward the target
		leftForearm.xRot = -1.25f;

		tabardLeft.xRot = -0.04f - Math.max(0f, -stride) * 0.4f;
		tabardRight.xRot = -0.04f - Math.max(0f, stride) * 0.4f;
	}

	// ---------------------------------------------------------------------------------------
	// Dao attack animations (see DaoAttackMotion): keyframes in, per-frame pose out. Angles
	// are animation-space degrees, converted at this single boundary.
	// ---------------------------------------------------------------------------------------

	/** Places every part for a live attack at {@code age} ticks of the given attack variant. */
	public void applyDaoPose(float age, int variant) {
		DaoAttackMotion.Pose p = DaoAttackMotion.sample(age, variant);
		float k = Mth.DEG_TO_RAD;

		// setRotation replaces all three angles, so walk, riding and stance values do not leak
		// into the attack.
		rightArm.setRotation(p.armX() * k, p.armY() * k, p.armZ() * k);
		rightForearm.setRotation(p.elbowX() * k, 0, 0);
		// Y is forced to 0, which drops the soldier's guard-hand yRot for the attack.
		leftArm.setRotation(p.guardX() * k, 0, p.guardZ() * k);
		leftForearm.setRotation(p.guardElbowX() * k, 0, 0);

		// Turn and drop the entire upper assembly about the hip pivot (0,12,0); going through
		// the body part keeps scarf/tabard/arms attached as its descendants.
		Vector3f offset = torsoTranslation(p);
		body.setPos(offset.x, offset.y, offset.z);
		body.setRotation(p.torsoX() * k, p.torsoY() * k, 0);
		// Compensate the head back toward forward so the gaze stays level.
		head.setRotation(-p.torsoX() * k * 0.85f, -p.torsoY() * k * 0.8f, 0);

		// Hips sit at y = 12 and model y grows downward, so crouch lowers the legs with the torso;
		// crouch 2 gives y = 14.
		rightLeg.y = leftLeg.y = 12f + p.crouch();
		rightLeg.setRotation(p.rightThigh() * k, 0, 0.04f);
		leftLeg.setRotation(p.leftThigh() * k, 0, -0.04f);
		rightShin.setRotation(p.rightKnee() * k, 0, 0);
		leftShin.setRotation(p.leftKnee() * k, 0, 0);

		// Cloth flies with the motion: variant 1 lifts the scarf with the torso twist, the
		// other variant raises it during ticks 10-19 of the attack.
		scarfTail.xRot = variant == DaoAttackMotion.M1 ? 0.15f + Math.abs(p.torsoY()) * 0.009f
				: 0.15f + (age >= 10f && age < 19f ? 0.85f : 0.15f);
		scarfTip.xRot = 0.3f;
		tabardLeft.xRot = tabardRight.xRot = -p.crouch() * 0.12f;
	}

	/**
	 * Translation of the animation-space hip pivot (0,12,0) in model pixels, under the same
	 * Z-Y-X composition ModelPart applies. We prescribe the pivot's motion directly, then invert.
	 */
	private static Vector3f torsoTranslation(DaoAttackMotion.Pose p) {
		// Worked example: torsoX = 90 degrees and torsoY = 0 turn (0,12,0) into (0,0,12), giving
		// offset (0, 12 + crouch, -12). The body at that offset then maps the pivot back to (0, 12
		// + crouch, 0).
		Vector3f pivotOffset = new Vector3f(0F, 12F, 0F);
		Vector3f pivotPosition = new Quaternionf()
				.rotationZYX(0F, p.torsoY() * Mth.DEG_TO_RAD, p.torsoX() * Mth.DEG_TO_RAD)
				.transform(pivotOffset);
		return new Vector3f(-pivotPosition.x, 12F + p.crouch() - pivotPosition.y,
				-pivotPosition.z);
	}

	/**
	 * The hand's position along its own forearm, in model pixels: the Blockbench mesh grips
	 * higher up than the reference box hand.
	 */
	private float handOffsetY() {
		return meshes.get() != null ? -3.8f : ReferenceNinjaGeometry.HAND_OFFSET_Y;
	}

	/**
	 * Same pose as {@link #renderToBuffer}, drawn as the faceted model: one quad table per
	 * part, translated through the real ModelParts so every animation above carries over.
	 *
	 * @param armour 0 draws the bare cultist; otherwise the worn armour tier.
	 */
	public void renderCultist(CultistMesh mesh, int armour, PoseStack pose,
							  VertexConsumer buffer, int light, int overlay, int color) {
		renderQuads(part -> armour == 0 ? mesh.part(part) : mesh.armour(armour, part),
				pose, buffer, light, overlay, color);
	}

	/**
	 * {@link #renderCultist} with the quads supplied per part, drawn through the same posed
	 * hierarchy.
	 */
	public void renderQuads(Function<String, float[][]> quads, PoseStack pose,
							VertexConsumer buffer, int light, int overlay, int color) {
		pose.pushPose();
		// Head and arms hang under the body part.
		body.translateAndRotate(pose);
		CultistMesh.draw(quads.apply("body"), pose, buffer, light, overlay, color);
		// The head gets its own push so the arms inherit the body's transform but not the head's.
		pose.pushPose();
		head.translateAndRotate(pose);
		CultistMesh.draw(quads.apply("head"), pose, buffer, light, overlay, color);
		pose.popPose();
		limb(quads, "right_arm", rightArm, "right_forearm", rightForearm, pose, buffer, light, overlay, color);
		limb(quads, "left_arm", leftArm, "left_forearm", leftForearm, pose, buffer, light, overlay, color);
		// Legs are drawn after this pop, from the root transform rather than the body's.
		pose.popPose();
		limb(quads, "right_leg", rightLeg, "right_shin", rightShin, pose, buffer, light, overlay, color);
		limb(quads, "left_leg", leftLeg, "left_shin", leftShin, pose, buffer, light, overlay, color);
	}

	private static void limb(Function<String, float[][]> quads, String upper, ModelPart upperPart,
							 String lower, ModelPart lowerPart, PoseStack pose, VertexConsumer buffer,
							 int light, int overlay, int color) {
		pose.pushPose();
		upperPart.translateAndRotate(pose);
		CultistMesh.draw(quads.apply(upper), pose, buffer, light, overlay, color);
		// There is no push between upper and lower, so the forearm or shin transform stacks on its
		// parent and follows that joint.
		lowerPart.translateAndRotate(pose);
		CultistMesh.draw(quads.apply(lower), pose, buffer, light, overlay, color);
		pose.popPose();
	}

	@Override
	public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay, int color) {
		CultistMesh mesh = meshes.get();
		if (mesh != null) {
			renderCultist(mesh, 0, pose, buffer, light, overlay, color);
		} else {
			// Head and arms are drawn in the body's transform, so they follow its pose.
			body.render(pose, buffer, light, overlay, color);
			pose.pushPose();
			body.translateAndRotate(pose);
			head.render(pose, buffer, light, overlay, color);
			rightArm.render(pose, buffer, light, overlay, color);
			leftArm.render(pose, buffer, light, overlay, color);
			pose.popPose();
			rightLeg.render(pose, buffer, light, overlay, color);
			leftLeg.render(pose, buffer, light, overlay, color);
		}
	}

	/**
	 * The arm rotated by its bent forearm out past the item-render translate — everything a
	 * held model needs, as a transform.
	 */
	public void translateToHand(HumanoidArm arm, PoseStack pose) {
		// This follows the same body, arm, forearm chain as rendering, so held items land where
		// the hand is drawn.
		body.translateAndRotate(pose);
		getArm(arm).translateAndRotate(pose);
		(arm == HumanoidArm.RIGHT ? rightForearm : leftForearm).translateAndRotate(pose);
		// Offsets are in blocks: 0.0625 is one model pixel, mirrored per side, and the hand offset
		// is converted from pixels, e.g. -4.95 / 16 ≈ -0.309.
		pose.translate(arm == HumanoidArm.RIGHT ? 0.0625f : -0.0625f, handOffsetY() / 16f, 0.1125f);
	}

	/** The right-hand transform for the dao attack pose at {@code age}, built without the ModelParts' live pose. */
	public void translateToDaoHandAt(PoseStack pose, float age, int variant) {
		DaoAttackMotion.Pose p = DaoAttackMotion.sample(age, variant);
		// The same torso offset and rotation applyDaoPose gives the body part.
		Vector3f offset = torsoTranslation(p);
		pose.translate(offset.x / 16, offset.y / 16, offset.z / 16);
		pose.mulPose(new Quaternionf().rotationZYX(
				0, p.torsoY() * Mth.DEG_TO_RAD, p.torsoX() * Mth.DEG_TO_RAD));
		// Angles come from the sample, but the pivots still come from the parts' current x, y and
		// z.
		translatePart(pose, rightArm,
				p.armX() * Mth.DEG_TO_RAD, p.armY() * Mth.DEG_TO_RAD, p.armZ() * Mth.DEG_TO_RAD);
		translatePart(pose, rightForearm, p.elbowX() * Mth.DEG_TO_RAD, 0, 0);
		pose.translate(0.0625f, handOffsetY() / 16f, 0.1125f);
	}

	/** One ModelPart's translate+rotate with the given angles instead of its stored ones. */
	private static void translatePart(PoseStack pose, ModelPart part, float x, float y, float z) {
		pose.translate(part.x / 16, part.y / 16, part.z / 16);
		// Z-Y-X composition, the same order ModelPart uses for its stored angles.
		pose.mulPose(new Quaternionf().rotationZYX(z, y, x));
	}
}
