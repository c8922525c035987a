/*
 * Raw list of Element entries with a typed get, conversion to an array and removal by element.
 */
package com.ixsano.hurricane.compound;

import java.util.ArrayList;

final class ElementArrayList extends ArrayList 
{
	public ElementArrayList(int initialCapacity)
	{
		super(initialCapacity);
	}

	public Element[] toArrayElement()
	{
		return (Element[])super.toArray(new Element[size()]);
	}
	
	public Element getVal(int i)
	{
		return (Element)super.get(i);
	}	
	
	public Element remove(Element e)
	{
		// Returns the removed entry, or e itself when indexOf finds no match.
		int i = this.indexOf(e);
		if(i != -1) return (Element)super.remove(i);
		return e;
	}
}
