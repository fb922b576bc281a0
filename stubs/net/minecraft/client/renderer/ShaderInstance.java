// Stand-in for Minecraft's ShaderInstance: a named shader program holding its uniform values.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

public class ShaderInstance {
    private final String name;
    private final Map<String, float[]> uniforms = new HashMap<>();

    public ShaderInstance(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setUniform(String name, float... values) {
        uniforms.put(name, values.clone());
    }

    public float[] getUniform(String name) {
        return uniforms.get(name);
    }
}
