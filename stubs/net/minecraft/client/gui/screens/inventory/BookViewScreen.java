// Stand-in for Minecraft's BookViewScreen: a book of pages with a current page.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class BookViewScreen extends Screen {
    private final BookAccess book;
    private int currentPage;

    public BookViewScreen(BookAccess book) {
        super(Component.empty());
        this.book = book;
    }

    /** The page on show is printed as one line, as the player would read it. */
    @Override
    protected void init() {
        showPage();
    }

    private void showPage() {
        if (!book.pages().isEmpty()) {
            Gui.print(minecraft, "book", "page " + (currentPage + 1) + "/" + book.pages().size() + ": "
                    + Gui.text(book.pages().get(currentPage)));
        }
    }

    /** Page Up (266) and Page Down (267) turn the page. */
    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        int page = key == 266 ? currentPage - 1 : key == 267 ? currentPage + 1 : currentPage;
        if (page != currentPage && page >= 0 && page < book.pages().size()) {
            currentPage = page;
            showPage();
            return true;
        }
        return super.keyPressed(key, scan, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    public record BookAccess(List<Component> pages) {
    }
}
