/*
 * Raw ArrayList of Compound objects with a typed add and get and conversion to strings or a
 * Compound array; the unchecked warnings from the raw supertype are suppressed for the whole
 * class.
 */
package com.ixsano.hurricane.compound;

import com.ixsano.hurricane.data.DataVersion;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public final class CompoundArrayList extends ArrayList 
{
	public CompoundArrayList()
	{
		super();
	}
	
	public CompoundArrayList(int initialCapacity)
	{
		super(initialCapacity);
	}

	public String[] toArrayString()
	{
	    String sList[] = new String[this.size()];
	    // Each string is the compound's symbol, through Compound.toString, or null when no symbol
	    // was set.
	    for(int i = 0; i < size(); i++) sList[i] = getVal(i).toString();
	    return sList;
	}
	
	public Compound[] toArrayCompound()
	{
		// Fills a presized array; an entry that is not a Compound makes toArray throw
		// ArrayStoreException.
		return (Compound[])super.toArray(new Compound[size()]);
	}
	
	public boolean add(Compound c)
	{
		return super.add(c);
	}

	public Compound getVal(int i)
	{
		return (Compound)super.get(i);
	}	
	
	static final long serialVersionUID = DataVersion.versionOfCompoundArrayList;
	private static final int currentSerialVersion = 1;
    private int serialVersionOnStream = currentSerialVersion;
}
