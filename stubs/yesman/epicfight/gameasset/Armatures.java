// Stand-in for Epic Fight's Armatures: armature accessors by id and the armature of each patched entity type.
package yesman.epicfight.gameasset;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.model.armature.HumanoidArmature;

public final class Armatures {
    private static final Logger LOGGER = LoggerFactory.getLogger("epicfight");
    private static final Map<EntityType<?>, AssetAccessor<? extends Armature>> ENTITY_TYPE_ARMATURE = new HashMap<>();

    /** The biped rig. */
    public static final ArmatureAccessor<HumanoidArmature> BIPED =
            new ArmatureAccessor<>(ResourceLocation.fromNamespaceAndPath("epicfight", "entity/biped"), HumanoidArmature::new,
                    new String[][] {
                            {"Root", null}, {"Thigh_R", "Root"}, {"Leg_R", "Thigh_R"}, {"Thigh_L", "Root"},
                            {"Leg_L", "Thigh_L"}, {"Torso", "Root"}, {"Chest", "Torso"}, {"Head", "Chest"},
                            {"Shoulder_R", "Chest"}, {"Arm_R", "Shoulder_R"}, {"Hand_R", "Arm_R"}, {"Tool_R", "Hand_R"},
                            {"Shoulder_L", "Chest"}, {"Arm_L", "Shoulder_L"}, {"Hand_L", "Arm_L"}, {"Tool_L", "Hand_L"}});

    private Armatures() {
    }

    public static void registerEntityTypeArmature(EntityType<?> entityType, AssetAccessor<? extends Armature> armature) {
        ENTITY_TYPE_ARMATURE.put(entityType, armature);
    }

    /** The armature registered for the entity type, the biped when none was. */
    public static AssetAccessor<? extends Armature> getArmatureFor(EntityType<?> entityType) {
        return ENTITY_TYPE_ARMATURE.getOrDefault(entityType, BIPED);
    }

    @FunctionalInterface
    public interface ArmatureConstructor<A extends Armature> {
        A invoke(String name, int jointNumber, Joint rootJoint, Map<String, Joint> jointMap);
    }

    /** A named armature, built on first use from its joint list (the model file when one ships). */
    public static class ArmatureAccessor<A extends Armature> implements AssetAccessor<A> {
        private final ResourceLocation id;
        private final ArmatureConstructor<A> constructor;
        private final String[][] hierarchy;
        private A armature;

        ArmatureAccessor(ResourceLocation id, ArmatureConstructor<A> constructor, String[][] hierarchy) {
            this.id = id;
            this.constructor = constructor;
            this.hierarchy = hierarchy;
        }

        public static <A extends Armature> ArmatureAccessor<A> create(String namespace, String path,
                ArmatureConstructor<A> constructor) {
            return new ArmatureAccessor<>(ResourceLocation.fromNamespaceAndPath(namespace, path), constructor, null);
        }

        @Override
        public A get() {
            if (this.armature == null) {
                String[][] joints = this.hierarchy;
                if (joints == null) {
                    // Joint names and transforms come from the model file; without one only the root exists.
                    String file = "assets/" + this.id.getNamespace() + "/animmodels/" + this.id.getPath() + ".json";
                    java.util.List<String[]> read = new java.util.ArrayList<>();
                    // This stub reads the model file from the classpath once, on first get,
                    // whereas Epic Fight loads armatures through the game's resource manager.
                    try (InputStream in = Armatures.class.getClassLoader().getResourceAsStream(file)) {
                        if (in == null) {
                            LOGGER.warn("No armature file {}; {} has only a root joint", file, this.id);
                        } else {
                            // The joint tree: armature.hierarchy, each joint a name and its children.
                            com.google.gson.JsonObject root = com.google.gson.JsonParser.parseReader(
                                    new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
                            for (com.google.gson.JsonElement top : root.getAsJsonObject("armature").getAsJsonArray("hierarchy")) {
                                readJoint(top.getAsJsonObject(), null, read);
                            }
                        }
                    } catch (java.io.IOException | RuntimeException e) {
                        LOGGER.warn("Cannot read armature file {}", file, e);
                    }
                    joints = read.isEmpty() ? new String[][] {{"Root", null}} : read.toArray(new String[0][]);
                }
                Map<String, Joint> jointMap = new LinkedHashMap<>();
                Joint root = null;
                for (int i = 0; i < joints.length; i++) {
                    // Each joint gets an identity transform in this stub, whereas Epic Fight reads
                    // every joint's transform from the armature model file.
                    Joint joint = new Joint(joints[i][0], i, new OpenMatrix4f());
                    jointMap.put(joint.getName(), joint);
                    if (joints[i][1] == null) {
                        root = joint;
                    } else {
                        jointMap.get(joints[i][1]).addSubJoints(joint);
                    }
                }
                this.armature = this.constructor.invoke(this.id.toString(), jointMap.size(), root, jointMap);
            }
            return this.armature;
        }

        private static void readJoint(com.google.gson.JsonObject joint, String parent, java.util.List<String[]> out) {
            String name = joint.get("name").getAsString();
            out.add(new String[] {name, parent});
            if (joint.has("children")) {
                for (com.google.gson.JsonElement child : joint.getAsJsonArray("children")) {
                    readJoint(child.getAsJsonObject(), name, out);
                }
            }
        }

        @Override
        public ResourceLocation registryName() {
            return this.id;
        }
    }
}
