/*
 * Checked exception whose message names an unknown atomic number or atom symbol.
 */
package com.ixsano.hurricane.compound;

class UnknownAtomException extends Exception
{
	UnknownAtomException(int z)
	{
		super("Unknown atomic number: " + z);
	}

	UnknownAtomException(String symbol)
	{
		super("Unknown atom symbol: " + symbol);
	}
}
