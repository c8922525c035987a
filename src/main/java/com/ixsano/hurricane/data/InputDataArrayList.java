package com.ixsano.hurricane.data;

import java.util.ArrayList;

/**
 * Dynamic Array specialized for InputData elements.
 *
 */
public final class InputDataArrayList extends ArrayList
{
	public InputDataArrayList()
	{
		super();
	}

	public InputDataArrayList(int initialCapacity)
	{
		super(initialCapacity);
	}

	/*
	 * Convert the list to an array of strings
	 */

	public String [] toArrayString()
	{
		String [] toReturn = new String[size()];
		for (int i=0; i<size(); i++)
		{
			toReturn[i] = getVal(i).toString();
		}
		return toReturn;
	}

	/*
	 * Convert the list to an array of InputData
	 */

	public InputData [] toArrayInputData()
	{
		return (InputData[]) super.toArray( new InputData[size()] );
	}

	/**
	 * Adds an InputData object to the array.
	 *
	 * @return true (as per the general contract for a Collection)
	 */

	public boolean add(InputData i)
	{
		return super.add(i);
	}

	/**
	 * Get a specific input data.
	 *
	 * @param i index of element
	 * @return InputData element
	 */

	public InputData getVal(int i)
	{
		return (InputData) super.get(i);
	}
}
