// Stand-in for Minecraft's VertexSorting: named sorting orders (nothing is sorted).
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    VertexSorting ORTHOGRAPHIC_Z = new VertexSorting() { };
    VertexSorting DISTANCE_TO_ORIGIN = new VertexSorting() { };
}
