// Stand-in for Minecraft's VertexFormat: a named format and its primitive modes.
package com.mojang.blaze3d.vertex;

public record VertexFormat(String name) {
    public enum Mode {
        LINES, LINE_STRIP, DEBUG_LINES, DEBUG_LINE_STRIP, TRIANGLES, TRIANGLE_STRIP, TRIANGLE_FAN, QUADS
    }
}
