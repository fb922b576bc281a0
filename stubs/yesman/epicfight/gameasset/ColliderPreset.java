// Stand-in for Epic Fight's ColliderPreset: named weapon colliders, plus those mods register by id.
package yesman.epicfight.gameasset;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.api.collider.OBBCollider;

public final class ColliderPreset {
    private static final Map<ResourceLocation, Collider> PRESETS = new LinkedHashMap<>();

    public static final Collider FIST = registerCollider(ResourceLocation.fromNamespaceAndPath("epicfight", "fist"),
            new OBBCollider(0.5, 0.6, 0.8, 0.0, 1.0, -0.9));
    public static final Collider SWORD = registerCollider(ResourceLocation.fromNamespaceAndPath("epicfight", "sword"),
            new OBBCollider(0.6, 0.6, 1.1, 0.0, 1.0, -1.2));
    public static final Collider LONGSWORD = registerCollider(ResourceLocation.fromNamespaceAndPath("epicfight", "longsword"),
            new OBBCollider(0.6, 0.6, 1.5, 0.0, 1.0, -1.6));

    private ColliderPreset() {
    }

    public static Collider registerCollider(ResourceLocation id, Collider collider) {
        if (PRESETS.putIfAbsent(id, collider) != null) {
            throw new IllegalStateException("Collider " + id + " is already registered");
        }
        return collider;
    }
}
