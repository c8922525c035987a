package com.ixsano.hurricane.tools;

import java.util.ArrayList;

/**
 * Simple utility class that simplifies the use of ArrayList of integers by
 * managing with converters to/from the Java int native type.
 *
 */
public final class IntArrayList extends ArrayList {

    public IntArrayList(int initialCapacity) {
        super(initialCapacity);
    }

    public int indexOf(int elt) {
        return super.indexOf(Integer.valueOf(elt));
    }

    public boolean add(int elt) {
        return super.add(Integer.valueOf(elt));
    }

    /**
     * Throws ClassCastException if a non-Integer was stored through the inherited raw methods.
     */
    public int getVal(int index) {
        return ((Integer)super.get(index)).intValue();
    }

    public void removeVal(int elt) {
        // Boxing selects remove(Object), so this removes the value elt and not the entry at index
        // elt.
        super.remove(Integer.valueOf(elt));
    }

}
