// Stand-in for DataFixerUpper's Unit: the one value of a valueless type.
package com.mojang.datafixers.util;

public enum Unit {
    INSTANCE
}
