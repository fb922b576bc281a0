package com.peldevex.qi;

import java.util.Locale;

/** Qi amounts as text for messages. */
public final class QiFormat {

    private QiFormat() {
    }

    /** At most one decimal, none when whole: 21.85 gives "21.9", 30.0 gives "30". */
    public static String format(double qi) {
        double rounded = Math.round(qi * 10) / 10.0;
        return rounded == Math.rint(rounded)
                ? String.format(Locale.ROOT, "%d", (long) rounded)
                : String.format(Locale.ROOT, "%.1f", rounded);
    }
}
