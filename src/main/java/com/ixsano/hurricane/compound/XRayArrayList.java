/*
 * Raw ArrayList of XRay objects with a typed add and get, conversion to an XRay array, and two
 * string views: the symbol of each entry's atom, or each entry's own toString text.
 */
package com.ixsano.hurricane.compound;

import com.ixsano.hurricane.data.DataVersion;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public final class XRayArrayList extends ArrayList 
{
	public XRayArrayList()
	{
		super();
	}
	
	public XRayArrayList(int initialCapacity)
	{
		super(initialCapacity);
	}

	public String[] toArrayAtomName()
	{
	    String sList[] = new String[this.size()];
	    // Each string comes from the atom returned by the entry's getAtom.
	    for(int i = 0; i < size(); i++) sList[i] = getVal(i).getAtom().symbol;
	    return sList;
	}
	
	public String[] toArrayString()
	{
	    String sList[] = new String[this.size()];
	    for(int i = 0; i < size(); i++) sList[i] = getVal(i).toString();
	    return sList;
	}
	
	public XRay[] toArrayXRay()
	{
		// Fills a presized array; an entry that is not an XRay makes toArray throw
		// ArrayStoreException.
		return (XRay[])super.toArray(new XRay[size()]);
	}
	
	public boolean add(XRay x)
	{
		return super.add(x);
	}

	public XRay getVal(int i)
	{
		return (XRay)super.get(i);
	}	
	
	static final long serialVersionUID = DataVersion.versionOfXRayArrayList;
	private static final int currentSerialVersion = 1;
    private int serialVersionOnStream = currentSerialVersion;
}
