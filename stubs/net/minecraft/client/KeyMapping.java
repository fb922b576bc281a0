// Stand-in for Minecraft's KeyMapping: a named binding read from a shared set of pressed keys.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final Map<String, KeyMapping> ALL = new HashMap<>();
    private static final Map<InputConstants.Key, List<KeyMapping>> BY_KEY = new HashMap<>();
    /** Keys currently held down (the launcher or a test presses and releases them). */
    private static final Set<InputConstants.Key> PRESSED = new HashSet<>();

    private final String name;
    private final InputConstants.Key defaultKey;
    private final String category;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        this.defaultKey = this.key;
        this.category = category;
        ALL.put(name, this);
        BY_KEY.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
    }

    /** A key goes down: every mapping on it is down and counts one click. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping m : BY_KEY.getOrDefault(key, List.of())) m.clickCount++;
    }

    public static void set(InputConstants.Key key, boolean held) {
        if (held) PRESSED.add(key); else PRESSED.remove(key);
        for (KeyMapping m : BY_KEY.getOrDefault(key, List.of())) m.setDown(held);
    }

    /** Presses a key (down and one click). */
    public static void press(InputConstants.Key key) {
        boolean was = PRESSED.contains(key);
        set(key, true);
        if (!was) click(key);
    }

    public static void release(InputConstants.Key key) {
        set(key, false);
    }

    public static void resetMapping() {
        BY_KEY.clear();
        for (KeyMapping m : ALL.values()) {
            BY_KEY.computeIfAbsent(m.key, k -> new ArrayList<>()).add(m);
        }
    }

    public static void setAll() {
        // The stub reads the shared pressed set for every mapping, mouse buttons included, while
        // Minecraft polls the window and updates only keyboard keys.
        for (KeyMapping m : ALL.values()) m.setDown(PRESSED.contains(m.key));
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        this.isDown = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    private void release() {
        clickCount = 0;
        isDown = false;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public InputConstants.Key getDefaultKey() {
        return defaultKey;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public boolean isUnbound() {
        return key.equals(InputConstants.UNKNOWN);
    }

    public boolean matches(int keyCode, int scanCode) {
        return keyCode != InputConstants.UNKNOWN.getValue()
                ? key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keyCode
                : key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scanCode;
    }

    public Component getTranslatedKeyMessage() {
        return key.getDisplayName();
    }

    @Override
    public int compareTo(KeyMapping other) {
        // The stub compares the raw category and name strings, while Minecraft orders categories
        // by a fixed order and names by their translated text.
        return category.equals(other.category) ? name.compareTo(other.name) : category.compareTo(other.category);
    }
}
