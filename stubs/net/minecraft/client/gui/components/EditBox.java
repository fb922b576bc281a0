// Stand-in for Minecraft's EditBox: a text field holding its value, limit, hint and responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int textColor = 0xE0E0E0;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        String v = text.length() > maxLength ? text.substring(0, maxLength) : text;
        // Setting the value it already holds calls no responder here, while Minecraft's setValue
        // calls the responder even then.
        if (v.equals(value)) return;
        value = v;
        if (responder != null) responder.accept(value);
    }

    public void insertText(String text) {
        // Text is always appended at the end, with no cursor or selection, unlike Minecraft, which
        // inserts at the cursor.
        setValue(value + text);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value.substring(0, maxLength));
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    @Override
    public void onClick(double mx, double my) {
        setFocused(true);
    }

    /** Backspace (259) removes the last character. */
    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        if (!isFocused()) return false;
        if (key == 259 && !value.isEmpty()) {
            setValue(value.substring(0, value.length() - 1));
            return true;
        }
        return false;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!isFocused() || c < 32) return false;
        insertText(String.valueOf(c));
        return true;
    }
}
