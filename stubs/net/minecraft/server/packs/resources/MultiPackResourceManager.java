// Stand-in for Minecraft's MultiPackResourceManager: reads pack files from the class path (assets/ or data/).
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

import java.net.URL;
import java.util.Optional;

public class MultiPackResourceManager implements ResourceManager {
    private final PackType type;
    private final ClassLoader loader;

    public MultiPackResourceManager(PackType type) {
        this.type = type;
        this.loader = MultiPackResourceManager.class.getClassLoader();
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation id) {
        String path = type.getDirectory() + "/" + id.getNamespace() + "/" + id.getPath();
        // Only the class path is searched, and the pack id is always "classpath". Minecraft
        // searches its own packs, the last pack first.
        URL url = loader.getResource(path);
        if (url == null) return Optional.empty();
        return Optional.of(new Resource("classpath", url::openStream));
    }
}
