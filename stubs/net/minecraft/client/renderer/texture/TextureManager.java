// Stand-in for Minecraft's TextureManager: registered textures by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public void register(ResourceLocation location, AbstractTexture texture) {
        AbstractTexture old = textures.put(location, texture);
        if (old != null && old != texture) old.close();
    }

    /**
     * An unknown id gives null in this stub; Minecraft instead loads, registers and returns a new
     * texture for it.
     */
    public AbstractTexture getTexture(ResourceLocation location) {
        return textures.get(location);
    }

    public AbstractTexture getTexture(ResourceLocation location, AbstractTexture fallback) {
        return textures.getOrDefault(location, fallback);
    }

    public void release(ResourceLocation location) {
        AbstractTexture t = textures.remove(location);
        if (t != null) t.close();
    }
}
