// Stand-in for Minecraft's OptionInstance: one stored option value.
package net.minecraft.client;

public class OptionInstance<T> {
    private final String key;
    private T value;

    public OptionInstance(String key, T initial) {
        this.key = key;
        this.value = initial;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        // Minecraft validates the value and runs a change callback; this stub does neither.
        this.value = value;
    }

    public String getKey() {
        return key;
    }
}
