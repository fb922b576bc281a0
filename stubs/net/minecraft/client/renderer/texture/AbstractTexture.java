// Stand-in for Minecraft's AbstractTexture: a texture with an id (no GPU object behind it).
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    private static int nextId = 1;
    protected int id = nextId++;

    public int getId() {
        return id;
    }

    @Override
    public void close() {
    }
}
