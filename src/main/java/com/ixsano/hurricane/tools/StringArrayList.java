package com.ixsano.hurricane.tools;

import java.util.ArrayList;

/**
 * Simple utility class that simplifies the use of ArrayList of Strings by
 * managing with converters to/from normal Java String native types.
 *
 */
final class StringArrayList extends ArrayList {

    public StringArrayList(int initialCapacity) {
        super(initialCapacity);
    }

    public String[] toArrayString() {
        // The array is sized to the list. A non-String entry added through the raw methods throws
        // ArrayStoreException.
        return (String[])super.toArray(new String[size()]);
    }

    public String getString(int index) {
        return (String)super.get(index);
    }

    public String remove(String elt) {
        // Matching uses String.equals.
        int index = super.indexOf(elt);

        if (index != -1) {
            elt = (String) super.remove(index);
        }

        // The argument itself is returned when nothing matched, so the result does not show
        // whether anything was removed.
        return elt;
    }

}
