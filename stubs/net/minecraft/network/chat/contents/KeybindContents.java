// Stand-in for Minecraft's KeybindContents: the name of a key mapping (shown as its name).
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record KeybindContents(String name) implements ComponentContents {
    public String getName() {
        return name;
    }

    @Override
    public String text() {
        return name;
    }
}
