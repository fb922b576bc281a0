// Stand-in for Minecraft's BookViewScreen: a book of pages with a current page.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;

public class BookViewScreen extends Screen {
    private final BookAccess book;
    private int currentPage;

    public BookViewScreen(BookAccess book) {
        super(Component.translatable("book.view.title"));
        this.book = book;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    public record BookAccess(List<Component> pages) {
    }
}
