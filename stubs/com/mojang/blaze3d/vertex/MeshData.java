// Stand-in for Minecraft's MeshData: a finished batch of vertices (only their count is kept).
package com.mojang.blaze3d.vertex;

public record MeshData(VertexFormat format, VertexFormat.Mode mode, int vertexCount) implements AutoCloseable {
    @Override
    public void close() {
    }
}
