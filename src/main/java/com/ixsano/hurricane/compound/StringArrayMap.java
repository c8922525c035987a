/*
 * Sorted map from each string to its index in the given array; for duplicate strings the later
 * index wins.
 */
package com.ixsano.hurricane.compound;

import java.util.TreeMap;

class StringArrayMap extends TreeMap
{
    StringArrayMap(String[] data)
    {
        for(int i=0; i<data.length; i++) this.put(data[i], i);
    }

    public int get(String key)
    {
		 // A missing key gives a null value whose unboxing throws, so the catch returns -1.
		 try { return ((Integer)super.get(key)).intValue(); }
		 catch (Exception e) { return -1; }
    }
}
