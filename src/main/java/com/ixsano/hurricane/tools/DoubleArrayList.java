package com.ixsano.hurricane.tools;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Simple utility class that simplifies the use of ArrayList of doubles by
 * managing with converters to/from the Java double native type.
 *
 */
public final class DoubleArrayList extends ArrayList implements
    Serializable {

    public DoubleArrayList(int initialCapacity) {
        super(initialCapacity);
    }

    public int indexOf(double elt) {
        // Boxing makes lookups use Double.equals. NaN matches NaN, while 0.0 and -0.0 do not match
        // each other.
        return super.indexOf(Double.valueOf(elt));
    }

    public boolean add(double elt) {
        return super.add(Double.valueOf(elt));
    }

    public double getVal(int index) {
        return ((Double)super.get(index)).doubleValue();
    }

    public void removeVal(double elt) {
        // Removes only the first equal entry and does nothing if elt is absent.
        super.remove(Double.valueOf(elt));
    }

}
