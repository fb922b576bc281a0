// Stand-in for Minecraft's Util: clocks and small helpers.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;

public final class Util {
    private Util() {
    }

    public static long getMillis() {
        return getNanos() / 1_000_000L;
    }

    public static long getNanos() {
        return System.nanoTime();
    }

    public static <T> T make(T object, Consumer<? super T> initializer) {
        initializer.accept(object);
        return object;
    }

    public static <T> T make(Supplier<T> factory) {
        return factory.get();
    }
}
