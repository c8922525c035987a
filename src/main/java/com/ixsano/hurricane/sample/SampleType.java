/*
 * Declares one no-argument create operation for sample types to implement.
 */
package com.ixsano.hurricane.sample;

public interface SampleType {

    public void create();
}
