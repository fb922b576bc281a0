// Stand-in for Minecraft's SignText: one face of a sign (four lines, glow); changes return a new value.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.network.chat.Component;

/**
 * Keeps no filtered lines or colour, and getMessage ignores its filtered flag, unlike Minecraft,
 * which returns the filtered line when that flag is true.
 */
public class SignText {
    private final Component[] messages;
    private final boolean hasGlowingText;

    public SignText() {
        this(emptyMessages(), false);
    }

    private SignText(Component[] messages, boolean hasGlowingText) {
        this.messages = messages;
        this.hasGlowingText = hasGlowingText;
    }

    private static Component[] emptyMessages() {
        Component[] lines = new Component[4];
        Arrays.fill(lines, Component.empty());
        return lines;
    }

    public Component getMessage(int line, boolean filtered) {
        return messages[line];
    }

    public SignText setMessage(int line, Component message) {
        Component[] lines = messages.clone();
        lines[line] = message;
        return new SignText(lines, hasGlowingText);
    }

    public boolean hasGlowingText() {
        return hasGlowingText;
    }

    public SignText setHasGlowingText(boolean glowing) {
        return glowing == hasGlowingText ? this : new SignText(messages, glowing);
    }
}
