/*
 * Turns a sample tilt and a detector take-off and azimuth, in radians as Math.sin and Math.cos
 * expect, into the direction of the emerging ray in the sample frame. From that it gives the ray's
 * elevation, azimuth, vector components and stretching coefficients. Sines and cosines are
 * computed once in the constructor, and every getter combines them through the private helpers.
 */
package com.ixsano.hurricane.sample;

public class SampleAngles {

    private double tilt;
    private double takeOff;
    private double azimut;

    private double sinTilt;
    private double cosTilt;
    private double sinTakeoff;
    private double cosTakeoff;
    private double sinAzimut;
    private double cosAzimut;

    public SampleAngles(double tilt, double takeOff, double azimut) {
        this.tilt = tilt;
        this.takeOff = takeOff;
        this.azimut = azimut;

        sinTilt = Math.sin(tilt);
        cosTilt = Math.cos(tilt);
        sinTakeoff = Math.sin(takeOff);
        cosTakeoff = Math.cos(takeOff);
        sinAzimut = Math.sin(azimut);
        cosAzimut = Math.cos(azimut);
    }

    public double getEmergenceElevation() {
        return Math.asin(sinEmergence());
    }

    /**
     * Quadrant-corrected arctangent of the y over x components of the emergence direction, giving
     * a result in -π..π. A zero x component returns ±π/2 by the sign of sinAzimut, and a negative
     * one adds or subtracts π.
     */
    public double getEmergenceAzimut() {
        double cosEmergenceCosTiltedAzimut = cosEmergenceCosTiltedAzimut();
        if (Double.compare(cosEmergenceCosTiltedAzimut, 0.0) == 0)
            return (sinAzimut >= 0) ? Math.PI / 2 : -Math.PI / 2;
        double arg = cosTakeoff * sinAzimut / cosEmergenceCosTiltedAzimut;
        if (cosEmergenceCosTiltedAzimut < 0.0) {
            return (sinAzimut >= 0) ? Math.PI + Math.atan(arg) : -Math.PI + Math.atan(arg);
        } else
            return Math.atan(arg);
    }

    /**
     * Horizontal component divided by the sine of the elevation, which is the sideways travel per
     * unit depth; tilt 0, take-off π/4 and azimuth 0 give 1. A zero sine returns the fixed 5.0
     * instead of dividing by zero.
     */
    public double getStretchingCoefficientInX() {
        double sinEmergence = sinEmergence();
        return (Double.compare(sinEmergence, 0.0) == 0) ? 5.0 : cosEmergenceCosTiltedAzimut() / sinEmergence;
    }

    public double getStretchingCoefficientInY() {
        double sinEmergence = sinEmergence();
        return (Double.compare(sinEmergence, 0.0) == 0) ? 5.0 : cosEmergenceSinTiltedAzimut() / sinEmergence;
    }

    public double getEmergenceVectorX() {
        return cosEmergenceCosTiltedAzimut();
    }

    public double getEmergenceVectorY() {
        return cosEmergenceSinTiltedAzimut();
    }

    /**
     * The negative of sinEmergence, so a positive elevation gives a negative z.
     */
    public double getEmergenceVectorZ() {
        return -sinEmergence();
    }

    private double sinEmergence() {
        return cosTilt * sinTakeoff + sinTilt * cosTakeoff * cosAzimut;
    }

    private double cosEmergenceSinTiltedAzimut() {
        return cosTakeoff * sinAzimut;
    }

    private double cosEmergenceCosTiltedAzimut() {
        return cosTilt * cosTakeoff * cosAzimut - sinTilt * sinTakeoff;
    }

    private double sinEmergenceAlternative() {
        double sinTangle = Math.sin(takeOff + tilt);
        double sinSangle = Math.sin(takeOff - tilt);
        return 0.5 * (sinTangle * (1 + cosAzimut) + sinSangle * (1 - cosAzimut));
    }
}
