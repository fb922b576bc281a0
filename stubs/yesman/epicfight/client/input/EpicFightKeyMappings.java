// Stand-in for Epic Fight's key mappings.
package yesman.epicfight.client.input;

import org.lwjgl.glfw.GLFW;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

public final class EpicFightKeyMappings {
    public static final KeyMapping SWITCH_MODE = new KeyMapping("key.epicfight.switch_mode", GLFW.GLFW_KEY_R, "key.epicfight.combat");
    /** In battle mode: the basic attack (the left mouse button, which the vanilla attack then leaves alone). */
    public static final KeyMapping ATTACK = new KeyMapping("key.epicfight.attack", InputConstants.Type.MOUSE,
            GLFW.GLFW_MOUSE_BUTTON_LEFT, "key.epicfight.combat");
    /** In battle mode: the guard skill, raised while held. */
    public static final KeyMapping GUARD = new KeyMapping("key.epicfight.guard", InputConstants.Type.MOUSE,
            GLFW.GLFW_MOUSE_BUTTON_RIGHT, "key.epicfight.combat");
    /** In battle mode: the dodge skill, a step the way the player is moving. */
    public static final KeyMapping DODGE = new KeyMapping("key.epicfight.dodge", GLFW.GLFW_KEY_LEFT_ALT, "key.epicfight.combat");

    private EpicFightKeyMappings() {
    }
}
