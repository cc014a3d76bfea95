// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.VertexFormat: a plain replacement written from this mod's callers.
package com.mojang.blaze3d.vertex;

import java.util.List;

/**
 * A named list of vertex attributes.
 */
public class VertexFormat {
    private final String name;
    private final List<String> elements;

    public VertexFormat(String name, List<String> elements) {
        this.name = name;
        this.elements = List.copyOf(elements);
    }

    @Override
    public String toString() {
        return "VertexFormat[" + this.name + "]" + this.elements;
    }

    /**
     * These modes carry no GL data, unlike Minecraft's.
     */
    public enum Mode {
        LINES,
        LINE_STRIP,
        DEBUG_LINES,
        DEBUG_LINE_STRIP,
        TRIANGLES,
        TRIANGLE_STRIP,
        TRIANGLE_FAN,
        QUADS
    }
}
