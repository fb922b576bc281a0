// Stand-in for Epic Fight's Meshes: named mesh accessors, loaded on first use (no mesh data is read: meshes are empty).
package yesman.epicfight.api.client.model;

import java.util.HashMap;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.client.mesh.HumanoidMesh;

public final class Meshes {
    public static final MeshAccessor<HumanoidMesh> BIPED =
            MeshAccessor.create("epicfight", "entity/biped", loader -> loader.loadSkinnedMesh(HumanoidMesh::new));

    private Meshes() {
    }

    /** Makes a mesh of the accessor's id. */
    public static class MeshLoader {
        private final ResourceLocation id;

        MeshLoader(ResourceLocation id) {
            this.id = id;
        }

        public <M extends SkinnedMesh> M loadSkinnedMesh(SkinnedMesh.MeshConstructor<M> constructor) {
            // The id is never read: every mesh is built from empty arrays and parts with no
            // parent, unlike Epic Fight, which loads the mesh from the resource under that id.
            return constructor.invoke(new HashMap<>(), new HashMap<>(), null, new HashMap<>());
        }
    }

    public static class MeshAccessor<M extends SkinnedMesh> implements AssetAccessor<M> {
        private final ResourceLocation id;
        private final Function<MeshLoader, M> loader;
        private M mesh;

        MeshAccessor(ResourceLocation id, Function<MeshLoader, M> loader) {
            this.id = id;
            this.loader = loader;
        }

        public static <M extends SkinnedMesh> MeshAccessor<M> create(String namespace, String path, Function<MeshLoader, M> loader) {
            return new MeshAccessor<>(ResourceLocation.fromNamespaceAndPath(namespace, path), loader);
        }

        @Override
        public M get() {
            if (this.mesh == null) {
                this.mesh = this.loader.apply(new MeshLoader(this.id));
            }
            return this.mesh;
        }

        @Override
        public ResourceLocation registryName() {
            return this.id;
        }
    }
}
