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

    public BookAccess getBook() {
        return book;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public boolean setPage(int page) {
        int p = Math.max(0, Math.min(page, book.getPageCount() - 1));
        if (p == currentPage) return false;
        currentPage = p;
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    public record BookAccess(List<Component> pages) {
        public int getPageCount() {
            return pages.size();
        }

        public FormattedText getPage(int page) {
            return page >= 0 && page < pages.size() ? pages.get(page) : FormattedText.EMPTY;
        }
    }
}
