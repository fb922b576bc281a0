// Stand-in for Minecraft's MissingTextureAtlasSprite: the one missing-texture texture.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.resources.ResourceLocation;

public final class MissingTextureAtlasSprite {
    private static final ResourceLocation LOCATION = ResourceLocation.withDefaultNamespace("missingno");
    private static DynamicTexture texture;

    private MissingTextureAtlasSprite() {
    }

    public static ResourceLocation getLocation() {
        return LOCATION;
    }

    /**
     * Builds the texture once and caches it; Minecraft's getTexture also registers it with the
     * texture manager under getLocation().
     */
    public static DynamicTexture getTexture() {
        if (texture == null) {
            NativeImage img = new NativeImage(16, 16, false);
            for (int y = 0; y < 16; y++) {
                for (int x = 0; x < 16; x++) {
                    img.setPixelRGBA(x, y, (x < 8) == (y < 8) ? 0xFFF800F8 : 0xFF000000);
                }
            }
            texture = new DynamicTexture(img);
        }
        return texture;
    }
}
