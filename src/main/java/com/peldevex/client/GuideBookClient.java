/*
 * Shows a read-only book screen on the client whose pages come from the caller's list of chat
 * components.
 */
package com.peldevex.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.network.chat.Component;

/** Opens a book screen showing the given pages. */
public final class GuideBookClient {

    private GuideBookClient() {}

    public static void open(List<Component> pages) {
        Minecraft mc = Minecraft.getInstance();
        // Replaces any screen that is open now; the book access takes the list as its pages.
        mc.setScreen(new BookViewScreen(new BookViewScreen.BookAccess(pages)));
    }
}
