// Stand-in for Minecraft's ChatComponent: chat lines are kept and printed to stdout.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final Minecraft minecraft;
    private final List<Component> messages = new ArrayList<>();

    public ChatComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void addMessage(Component message) {
        // Messages pile up without limit here, while Minecraft keeps only the latest hundred.
        messages.add(message);
        Gui.print(minecraft, "chat", Gui.text(message));
    }

    public List<Component> getMessages() {
        return messages;
    }

    /** Drawing is not rebuilt. */
    public void render(GuiGraphics g, int tick, int mouseX, int mouseY, boolean focused) {
    }
}
