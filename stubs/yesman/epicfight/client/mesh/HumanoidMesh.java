// Stand-in for Epic Fight's HumanoidMesh: the skinned mesh of a biped.
package yesman.epicfight.client.mesh;

import java.util.Map;

import yesman.epicfight.api.client.model.SkinnedMesh;

public class HumanoidMesh extends SkinnedMesh {
    public HumanoidMesh(Map<String, float[]> arrays, Map<String, int[]> parts, SkinnedMesh parent, Map<String, Object> properties) {
        super(arrays, parts, parent, properties);
    }
}
