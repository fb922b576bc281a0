// Stand-in for Photon's DynamicLight: a coloured light's kind, position, colour, intensity, range and volumetric share, set by a builder chain.
package com.lowdragmc.photon.client.light;

public class DynamicLight {
    public enum Kind { POINT }

    private Kind kind = Kind.POINT;
    private double x, y, z;
    private float red = 1, green = 1, blue = 1;
    private float intensity = 1;
    private float range = 1;
    private float sourceRadius;
    private float volumetric;

    public DynamicLight reset() {
        kind = Kind.POINT;
        x = y = z = 0;
        red = green = blue = 1;
        intensity = 1;
        range = 1;
        sourceRadius = 0;
        volumetric = 0;
        return this;
    }

    public DynamicLight point() {
        kind = Kind.POINT;
        return this;
    }

    public DynamicLight at(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public DynamicLight color(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        return this;
    }

    public DynamicLight intensity(float intensity) {
        this.intensity = intensity;
        return this;
    }

    public DynamicLight range(float range) {
        this.range = range;
        return this;
    }

    public DynamicLight sourceRadius(float sourceRadius) {
        this.sourceRadius = sourceRadius;
        return this;
    }

    public DynamicLight volumetric(float volumetric) {
        this.volumetric = volumetric;
        return this;
    }

    @Override
    public String toString() {
        return "DynamicLight[" + kind + " at " + x + "," + y + "," + z + " rgb " + red + "," + green + "," + blue
                + " intensity " + intensity + " range " + range + " radius " + sourceRadius
                + " volumetric " + volumetric + "]";
    }
}
