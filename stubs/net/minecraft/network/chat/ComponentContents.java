// Stand-in for Minecraft's ComponentContents: what a text component says (literal, translatable, keybind).
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The plain text of the contents (a translatable gives its key and arguments). */
    String text();
}
