/*
 * Sample type whose create only prints a fixed message to standard output.
 */
package com.ixsano.hurricane.sample;

public class Plane implements SampleType {
    public void create() {
        System.out.println("Creating a Layer");
    }
}
