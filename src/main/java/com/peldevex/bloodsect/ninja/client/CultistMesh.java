package com.peldevex.bloodsect.ninja.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;

import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

/**
 * The parts of a Blood Sect model, read from a JSON resource. Each part is a
 * list of quads: four corners of {x, y, z, u, v}, then the normal. Positions
 * are in model pixels.
 */
public final class CultistMesh {
	private static final Source CULTIST = new Source("blood_cultist");

	private static final Source SOLDIER = new Source("blood_soldier");

	/** The armour designs, indexed from 1 by the armour number; 0 means none. */
	public static final List<String> ARMOURS = List.of("a_single_pad", "b_brigandine", "c_iron_caps", "d_lamellae");

	/** A model, read on first use; a failed read is not retried. */
	private static final class Source {
		private final String name;
		private final ResourceLocation file;
		private CultistMesh loaded;
		private boolean failed;

		Source(String name) {
			this.name = name;
			this.file = ResourceLocation.fromNamespaceAndPath("peldevex", "models/entity/" + name + ".json");
		}

		@Nullable
		CultistMesh get() {
			// The result is cached either way. After a failure this returns null for the rest of
			// the session.
			if (loaded != null || failed) return loaded;
			try (Reader r = Minecraft.getInstance().getResourceManager().openAsReader(file)) {
				// A missing "parts", "armour" or "outfits" key throws in the constructor and
				// counts as a failed read.
				loaded = new CultistMesh(name, JsonParser.parseReader(r).getAsJsonObject());
			}
			catch (Exception e) {
				// Try once, then stop logging.
				failed = true;
				LogUtils.getLogger().error("Could not read the Blood Sect's mesh {}", file, e);
			}
			return loaded;
		}
	}

	@Nullable
	public static CultistMesh get() {return CULTIST.get();}

	@Nullable
	public static CultistMesh soldier() {return SOLDIER.get();}

	private final String name;
	private final Map<String, float[][]> parts;
	private final Map<String, Map<String, float[][]>> armours = new HashMap<>();
	public final List<String> outfits;

	private CultistMesh(String name, JsonObject root) {
		this.name = name;
		this.parts = parts(root.getAsJsonObject("parts"));
		JsonObject armour = root.getAsJsonObject("armour");
		for (String design : armour.keySet()) armours.put(design, parts(armour.getAsJsonObject(design)));
		this.outfits = root.getAsJsonArray("outfits").asList().stream().map(JsonElement::getAsString).toList();
	}

	private static Map<String, float[][]> parts(JsonObject json) {
		Map<String, float[][]> parts = new HashMap<>();
		for (String name : json.keySet()) {
			JsonArray quads = json.getAsJsonArray(name);
			// Quad lengths are kept as read. The draw method needs at least 23 values per quad.
			float[][] part = new float[quads.size()][];
			for (int i = 0; i < part.length; ++i) {
				JsonArray values = quads.get(i).getAsJsonArray();
				part[i] = new float[values.size()];
				for (int j = 0; j < part[i].length; ++j) part[i][j] = values.get(j).getAsFloat();
			}
			parts.put(name, part);
		}
		return parts;
	}

	/** The outfit texture; the index wraps around the mesh's outfit list. */
	public ResourceLocation texture(int outfit, boolean eyesShut) {
		// floorMod wraps negative indexes too, so -1 with four outfits gives index 3. An empty
		// outfit list throws here.
		String key = outfits.get(Math.floorMod(outfit, outfits.size()));
		return ResourceLocation.fromNamespaceAndPath("peldevex", "textures/entity/" + name + "/" + key + (eyesShut ? "_blink" : "") + ".png");
	}

	public static ResourceLocation armourTexture(int armour) {
		// Armour 0 or above 4 throws an IndexOutOfBoundsException.
		return ResourceLocation.fromNamespaceAndPath("peldevex", "textures/entity/blood_cultist/armour_" + ARMOURS.get(armour - 1) + ".png");
	}

	/** A part a mesh lacks draws nothing. */
	public float[][] part(String name) {
		// A new empty array is made on every miss.
		return parts.getOrDefault(name, new float[0][]);
	}

	public float[][] armour(int armour, String part) {
		return armour(ARMOURS.get(armour - 1), part);
	}

	public float[][] armour(String armour, String part) {
		Map<String, float[][]> parts = armours.get(armour);
		// An unknown design or part draws nothing.
		return parts == null ? new float[0][] : parts.getOrDefault(part, new float[0][]);
	}

	/** Every quad, shaded by its own normal; positions are scaled from pixels to blocks. */
	public static void draw(float[][] quads, PoseStack stack, VertexConsumer buffer, int light, int overlay, int color) {
		PoseStack.Pose pose = stack.last();
		for (float[] q : quads) {
			// Corners fill q[0..19] as five values each, and the normal follows at q[20..22].
			float nx = q[20], ny = q[21], nz = q[22];
			for (int c = 0; c < 4; ++c) {
				int j = c * 5;
				// Corner c starts at c*5, for example corner 2 at q[10]. Dividing by 16 turns
				// pixels into blocks, so 8 pixels becomes 0.5.
				buffer.addVertex(pose, q[j] / 16f, q[j + 1] / 16f, q[j + 2] / 16f)
					.setColor(color).setUv(q[j + 3], q[j + 4])
					.setOverlay(overlay).setLight(light).setNormal(pose, nx, ny, nz);
			}
		}
	}
}
