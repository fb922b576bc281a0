// Stand-in for Epic Fight's key mappings.
package yesman.epicfight.client.input;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.KeyMapping;

public final class EpicFightKeyMappings {
    public static final KeyMapping SWITCH_MODE = new KeyMapping("key.epicfight.switch_mode", GLFW.GLFW_KEY_R, "key.epicfight.combat");

    private EpicFightKeyMappings() {
    }
}
