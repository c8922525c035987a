/*
 * Raw list of Atom objects that can render each entry as its toString text and find an atom by its
 * z value.
 */
package com.ixsano.hurricane.compound;

import java.util.ArrayList;

final class AtomArrayList extends ArrayList
{
	public AtomArrayList(int initialCapacity)
	{
		super(initialCapacity);
	}

	public String[] toArrayString()
	{
	    String sList[] = new String[this.size()];
	    for(int i = 0; i < size(); i++) sList[i] = ((Atom)super.get(i)).toString();
	    return sList;
	}
	
	/**
	 * Scans from the front and returns the first atom whose z equals the argument; returns null if
	 * none matches or if an entry cannot be cast to Atom.
	 */
	public Atom getVal(int z)
	{
		try
		{
			for(int i = 0; i < this.size(); i++)
			{
				Atom a = (Atom)super.get(i);
				if(z == a.z) return a;
			}
		}
		catch(Exception e) { return null; }
		
		return null;
	}	
}
