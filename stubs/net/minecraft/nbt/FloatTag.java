// Stand-in for Minecraft's FloatTag: one float value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class FloatTag extends NumericTag {
    private final float data;

    private FloatTag(float data) {
        this.data = data;
    }

    /**
     * Every call allocates a new tag, while Minecraft's valueOf returns a shared ZERO instance for
     * 0.0F.
     */
    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
    }

    @Override
    public FloatTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeFloat(data);
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public String toString() {
        return data + "f";
    }
}
