// Stand-in for NeoForge's ModConfigSpec: named config values with defaults, read from and saved to a plain key = value file.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    public List<ConfigValue<?>> getValues() {
        return Collections.unmodifiableList(values);
    }

    /** True once a file has been bound (read, or created with the defaults). */
    public boolean isLoaded() {
        return file != null;
    }

    /** Binds the spec to its file: reads the values it holds, then writes the file back complete. */
    public void load(Path path) {
        // NeoForge loads and saves specs as TOML through its config tracker; this load(Path) and
        // the plain key = value format are the stub's own.
        this.file = path;
        if (Files.exists(path)) {
            try {
                for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
                    String text = line.strip();
                    int eq = text.indexOf('=');
                    if (text.isEmpty() || text.startsWith("#") || eq < 0) continue;
                    String key = text.substring(0, eq).strip();
                    String raw = unquote(text.substring(eq + 1).strip());
                    for (ConfigValue<?> value : values) {
                        if (value.getPath().equals(key)) value.read(raw);
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        save();
    }

    /** Writes every value to the bound file; does nothing before the spec is loaded. */
    public void save() {
        if (file == null) return;
        StringBuilder out = new StringBuilder();
        for (ConfigValue<?> value : values) {
            for (String comment : value.comments) out.append("# ").append(comment).append('\n');
            Object current = value.get();
            String text = current instanceof String s ? '"' + s + '"'
                    : current instanceof Enum<?> e ? '"' + e.name() + '"' : String.valueOf(current);
            out.append(value.getPath()).append(" = ").append(text).append('\n');
        }
        try {
            Files.writeString(file, out.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String unquote(String raw) {
        return raw.length() >= 2 && raw.startsWith("\"") && raw.endsWith("\"") ? raw.substring(1, raw.length() - 1) : raw;
    }

    /**
     * Only enum values can be defined here; NeoForge's builder also defines booleans, numbers,
     * strings, lists and nested sections with push and pop.
     */
    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> pendingComments = new ArrayList<>();

        public Builder comment(String... lines) {
            Collections.addAll(pendingComments, lines);
            return this;
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue) {
            EnumValue<E> value = new EnumValue<>(path, defaultValue, List.copyOf(pendingComments));
            pendingComments.clear();
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(values);
            for (ConfigValue<?> value : values) value.spec = spec;
            return spec;
        }
    }

    /** One value: its key, default, comments and current value. */
    public abstract static class ConfigValue<T> implements java.util.function.Supplier<T> {
        private final String path;
        private final T defaultValue;
        private final List<String> comments;
        private ModConfigSpec spec;
        private T value;

        protected ConfigValue(String path, T defaultValue, List<String> comments) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comments = comments;
            this.value = defaultValue;
        }

        public String getPath() {
            return path;
        }

        public T getDefault() {
            return defaultValue;
        }

        /**
         * Before load this gives the default, whereas NeoForge's ConfigValue.get throws
         * IllegalStateException while the config is not loaded.
         */
        @Override
        public T get() {
            return value;
        }

        /** Sets the value in memory; the spec's save() writes it out. */
        public void set(T value) {
            this.value = value;
        }

        public ModConfigSpec getSpec() {
            return spec;
        }

        /** Parses a value read from the file; unreadable text keeps the current value. */
        protected abstract void read(String raw);
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(String path, E defaultValue, List<String> comments) {
            super(path, defaultValue, comments);
        }

        @Override
        protected void read(String raw) {
            for (E constant : getDefault().getDeclaringClass().getEnumConstants()) {
                if (constant.name().equalsIgnoreCase(raw)) {
                    set(constant);
                    return;
                }
            }
        }
    }
}
