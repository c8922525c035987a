/*
 * Builds one element from three parallel tables indexed by atomic number, so an Atom's symbol,
 * weight and density always come from the same index. Construction by Z checks the range.
 * Construction by symbol first maps the symbol to Z through getZ and refuses the 0 it gives for no
 * match. Equality and hashing use Z alone.
 */
package com.ixsano.hurricane.compound;

import java.io.Serializable;

/**
 * One element of the periodic table, Z 1 to 94 (the range of XRay's level tables).
 * weight is the standard atomic weight in g/mol, density the density of the pure element in g/cm3
 * (gases at 0 C and 1 atm).
 */
public class Atom implements Serializable
{
	public final String symbol;
	public final int z;
	public final double weight;
	public final double density;

	/** Symbols indexed by Z; index 0 holds a placeholder. */
	private static final String[] SYMBOLS = {"",
		"H", "He", "Li", "Be", "B", "C", "N", "O", "F", "Ne",
		"Na", "Mg", "Al", "Si", "P", "S", "Cl", "Ar", "K", "Ca",
		"Sc", "Ti", "V", "Cr", "Mn", "Fe", "Co", "Ni", "Cu", "Zn",
		"Ga", "Ge", "As", "Se", "Br", "Kr", "Rb", "Sr", "Y", "Zr",
		"Nb", "Mo", "Tc", "Ru", "Rh", "Pd", "Ag", "Cd", "In", "Sn",
		"Sb", "Te", "I", "Xe", "Cs", "Ba", "La", "Ce", "Pr", "Nd",
		"Pm", "Sm", "Eu", "Gd", "Tb", "Dy", "Ho", "Er", "Tm", "Yb",
		"Lu", "Hf", "Ta", "W", "Re", "Os", "Ir", "Pt", "Au", "Hg",
		"Tl", "Pb", "Bi", "Po", "At", "Rn", "Fr", "Ra", "Ac", "Th",
		"Pa", "U", "Np", "Pu"};

	/**
	 * Must stay as long as SYMBOLS, because the constructor checks z only against SYMBOLS.length
	 * and a shorter table would throw ArrayIndexOutOfBoundsException.
	 */
	private static final double[] WEIGHTS = {0,
		1.008, 4.0026, 6.94, 9.0122, 10.81, 12.011, 14.007, 15.999, 18.998, 20.180,
		22.990, 24.305, 26.982, 28.085, 30.974, 32.06, 35.45, 39.948, 39.098, 40.078,
		44.956, 47.867, 50.942, 51.996, 54.938, 55.845, 58.933, 58.693, 63.546, 65.38,
		69.723, 72.630, 74.922, 78.971, 79.904, 83.798, 85.468, 87.62, 88.906, 91.224,
		92.906, 95.95, 98, 101.07, 102.91, 106.42, 107.87, 112.41, 114.82, 118.71,
		121.76, 127.60, 126.90, 131.29, 132.91, 137.33, 138.91, 140.12, 140.91, 144.24,
		145, 150.36, 151.96, 157.25, 158.93, 162.50, 164.93, 167.26, 168.93, 173.05,
		174.97, 178.49, 180.95, 183.84, 186.21, 190.23, 192.22, 195.08, 196.97, 200.59,
		204.38, 207.2, 208.98, 209, 210, 222, 223, 226, 227, 232.04,
		231.04, 238.03, 237, 244};

	/**
	 * Parallel to SYMBOLS by index; gas values are tiny, for example 0.001429 for O at index 8.
	 */
	private static final double[] DENSITIES = {0,
		0.0000899, 0.0001785, 0.534, 1.85, 2.34, 2.267, 0.0012506, 0.001429, 0.001696, 0.0008999,
		0.971, 1.738, 2.698, 2.329, 1.82, 2.067, 0.003214, 0.0017837, 0.862, 1.54,
		2.989, 4.54, 6.11, 7.15, 7.44, 7.874, 8.86, 8.912, 8.96, 7.134,
		5.907, 5.323, 5.776, 4.809, 3.122, 0.003733, 1.532, 2.64, 4.469, 6.506,
		8.57, 10.22, 11.5, 12.37, 12.41, 12.02, 10.501, 8.69, 7.31, 7.287,
		6.685, 6.232, 4.93, 0.005887, 1.873, 3.594, 6.145, 6.77, 6.773, 7.007,
		7.26, 7.52, 5.243, 7.895, 8.229, 8.55, 8.795, 9.066, 9.321, 6.965,
		9.84, 13.31, 16.654, 19.25, 21.02, 22.61, 22.56, 21.46, 19.282, 13.5336,
		11.85, 11.342, 9.807, 9.32, 7.0, 0.00973, 1.87, 5.5, 10.07, 11.72,
		15.37, 18.95, 20.45, 19.84};

	/** The one symbol given for every Z past the table. */
	private static final String UNKNOWN_SYMBOL = "?";

	public Atom(int z) throws UnknownAtomException
	{
		// Index 0 is the placeholder, so Z 0 is refused like any Z past the end; with 95 entries
		// the accepted range is 1 to 94.
		if (z < 1 || z >= SYMBOLS.length) throw new UnknownAtomException(z);
		this.z = z;
		this.symbol = SYMBOLS[z];
		this.weight = WEIGHTS[z];
		this.density = DENSITIES[z];
	}

	public Atom(String symbol) throws UnknownAtomException
	{
		this(zOf(symbol));
	}

	/**
	 * Turns getZ's 0 for a null or unmatched symbol into an exception that carries the symbol
	 * instead of the number 0.
	 */
	private static int zOf(String symbol) throws UnknownAtomException
	{
		int z = getZ(symbol);
		if (z == 0) throw new UnknownAtomException(symbol);
		return z;
	}

	public static String[] getSymbols()
	{
		// Hands out a copy of the array, so callers cannot change the shared table; index 0 is the
		// placeholder.
		return SYMBOLS.clone();
	}

	public static String getSymbol(int z)
	{
		// Unlike the constructor, this accepts 0 and returns the placeholder; a negative Z or one
		// past 94 gives UNKNOWN_SYMBOL.
		return z >= 0 && z < SYMBOLS.length ? SYMBOLS[z] : UNKNOWN_SYMBOL;
	}

	/** The atomic number of a symbol, 0 when the symbol is unknown. */
	public static int getZ(String symbol)
	{
		if (symbol == null) return 0;
		// The search starts at 1 to skip the placeholder. The input is trimmed but matched
		// case-sensitively, so " Fe " gives 26 and "FE" gives 0.
		for (int i = 1; i < SYMBOLS.length; i++)
			if (SYMBOLS[i].equals(symbol.trim())) return i;
		return 0;
	}

	@Override
	public boolean equals(Object o)
	{
		// Matching Z is enough, because every other field is read from the tables by Z.
		return o instanceof Atom && ((Atom) o).z == z;
	}

	@Override
	public int hashCode()
	{
		return z;
	}

	@Override
	public String toString()
	{
		return symbol;
	}

	static final long serialVersionUID = 1L;
}
