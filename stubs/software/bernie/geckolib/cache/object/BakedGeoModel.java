// Stand-in for GeckoLib's BakedGeoModel: the bones of a model, as its geo file names them.
package software.bernie.geckolib.cache.object;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

public record BakedGeoModel(List<GeoBone> topLevelBones) {
    public Optional<GeoBone> getBone(String name) {
        Deque<GeoBone> open = new ArrayDeque<>(topLevelBones);
        while (!open.isEmpty()) {
            GeoBone bone = open.pop();
            if (bone.getName().equals(name)) return Optional.of(bone);
            open.addAll(bone.getChildBones());
        }
        return Optional.empty();
    }
}
