// Stand-in for Epic Fight's ValueModifier: adds to and multiplies a base value (damage, strikes, impact...).
package yesman.epicfight.api.utils.math;

public record ValueModifier(float adder, float multiplier) {
    public static ValueModifier adder(float value) {
        return new ValueModifier(value, 1.0F);
    }

    public static ValueModifier multiplier(float value) {
        return new ValueModifier(0.0F, value);
    }

    public static ValueModifier empty() {
        return new ValueModifier(0.0F, 1.0F);
    }

    /** (base + adder) * multiplier. */
    public float getTotalValue(float base) {
        return (base + this.adder) * this.multiplier;
    }
}
