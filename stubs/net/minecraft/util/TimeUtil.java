// Stand-in for Minecraft's TimeUtil: tick ranges from seconds.
package net.minecraft.util;

import net.minecraft.util.valueproviders.UniformInt;

public final class TimeUtil {
    public static final int TICKS_PER_SECOND = 20;

    private TimeUtil() {
    }

    public static UniformInt rangeOfSeconds(int min, int max) {
        return UniformInt.of(min * TICKS_PER_SECOND, max * TICKS_PER_SECOND);
    }
}
