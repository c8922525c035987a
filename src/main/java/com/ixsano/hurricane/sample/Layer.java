/*
 * Holds a thickness and, when given, a compound for a layer sample type; create only prints a
 * message to standard output.
 */
package com.ixsano.hurricane.sample;

import com.ixsano.hurricane.compound.Compound;

public class Layer implements SampleType {

    private double thickness;
    private Compound compound;

    public Layer(double t, Compound c) {
        thickness = t;
        compound = c;
    }

    /**
     * Leaves the compound null.
     */
    public Layer(double t) {
        thickness = t;
    }

    public void create() {
        System.out.println("Creating a Layer");
    }
}
