// Stand-in for GeckoLib's GeoModel: names the model, texture and animation resources of an animatable; bones come from the baked model.
package software.bernie.geckolib.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import software.bernie.geckolib.GeckoLibException;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

public abstract class GeoModel<T extends GeoAnimatable> {
    /** Model and animation files read once from the resources, by location. */
    private static final Map<ResourceLocation, BakedGeoModel> MODELS = new HashMap<>();
    private static final Map<ResourceLocation, Set<String>> ANIMATIONS = new HashMap<>();

    private BakedGeoModel currentModel = new BakedGeoModel(new ArrayList<>());

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    /** Called before each render with the animatable's state; subclasses adjust bones here. */
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }

    /** The baked model of a geo file (its bones, by name and parent), now the current one; a missing file fails. */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        currentModel = MODELS.computeIfAbsent(location, GeoModel::bake);
        return currentModel;
    }

    private static BakedGeoModel bake(ResourceLocation location) {
        JsonObject root = read(location, "Unable to find model");
        JsonObject geometry = root.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        JsonArray list = geometry.has("bones") ? geometry.getAsJsonArray("bones") : new JsonArray();
        Map<String, GeoBone> bones = new LinkedHashMap<>();
        for (JsonElement e : list) {
            String name = e.getAsJsonObject().get("name").getAsString();
            bones.put(name, new GeoBone(name));
        }
        List<GeoBone> top = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject bone = e.getAsJsonObject();
            GeoBone baked = bones.get(bone.get("name").getAsString());
            if (bone.has("parent")) bones.get(bone.get("parent").getAsString()).getChildBones().add(baked);
            else top.add(baked);
        }
        return new BakedGeoModel(top);
    }

    /** Whether the animatable's animation file holds the named animation; a missing file fails. */
    public boolean hasAnimation(T animatable, String name) {
        return ANIMATIONS.computeIfAbsent(getAnimationResource(animatable),
                location -> Set.copyOf(read(location, "Unable to find animation.").getAsJsonObject("animations").keySet()))
                .contains(name);
    }

    private static JsonObject read(ResourceLocation location, String missing) {
        Resource resource = Minecraft.getInstance().getResourceManager().getResource(location)
                .orElseThrow(() -> new GeckoLibException(location, missing));
        try (Reader reader = resource.openAsReader()) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Optional<GeoBone> getBone(String name) {
        return currentModel.getBone(name);
    }
}
