// Stand-in for Epic Fight's ValueModifier: adds to and multiplies a base value (damage, strikes, impact...).
package yesman.epicfight.api.utils.math;

public record ValueModifier(float adder, float multiplier, float setter) {
    public static ValueModifier adder(float value) {
        return new ValueModifier(value, 1.0F, Float.NaN);
    }

    public static ValueModifier multiplier(float value) {
        return new ValueModifier(0.0F, value, Float.NaN);
    }

    public static ValueModifier setter(float value) {
        return new ValueModifier(0.0F, 1.0F, value);
    }

    public static ValueModifier empty() {
        return new ValueModifier(0.0F, 1.0F, Float.NaN);
    }

    /** (base + adder) * multiplier, or the set value when one is given. */
    public float getTotalValue(float base) {
        return Float.isNaN(this.setter) ? (base + this.adder) * this.multiplier : this.setter;
    }

    /** This modifier followed by another. */
    public ValueModifier merge(ValueModifier other) {
        if (!Float.isNaN(other.setter)) {
            return other;
        }
        return new ValueModifier(this.adder * other.multiplier + other.adder, this.multiplier * other.multiplier, this.setter);
    }
}
