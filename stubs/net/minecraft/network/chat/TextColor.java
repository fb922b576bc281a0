// Stand-in for Minecraft's TextColor: an RGB text colour, possibly named after a formatting code.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;
    private final String name;

    private TextColor(int value, String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb, null);
    }

    public static TextColor fromLegacyFormat(ChatFormatting format) {
        return format.isColor() ? new TextColor(format.getColor(), format.getName()) : null;
    }

    public int getValue() {
        return value;
    }

    public String serialize() {
        return name != null ? name : String.format("#%06X", value);
    }

    /**
     * A bad hex string throws NumberFormatException and an unknown name gives null, while
     * Minecraft's parseColor returns an error result for both.
     */
    public static TextColor parseColor(String text) {
        if (text.startsWith("#")) return fromRgb(Integer.parseInt(text.substring(1), 16));
        ChatFormatting f = ChatFormatting.getByName(text);
        return f == null ? null : fromLegacyFormat(f);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextColor c && c.value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return serialize();
    }
}
