/*
 * Checks Compound's conversions between atom and weight fractions, its density estimate and its
 * lookup of elements by Atom. Also checks how XRay packs per-level settings into arrays over the
 * selected levels.
 */
package com.ixsano.hurricane.compound;

import static org.junit.Assert.*;

import org.junit.Test;

public class CompoundRulesTest
{
	/** A compound of two elements given with their atom fractions. */
	private static Compound compound(String a, double fa, String b, double fb) throws Exception
	{
		Compound c = new Compound(a + b);
		Element ea = new Element(new Atom(a));
		Element eb = new Element(new Atom(b));
		c.addElement(ea);
		c.addElement(eb);
		ea.setAtomicFraction(fa);
		eb.setAtomicFraction(fb);
		return c;
	}

	private static Compound silica() throws Exception
	{
		return compound("Si", 1, "O", 2);
	}

	@Test
	public void weightFractionsFollowAtomFractionsAndBack() throws Exception
	{
		Compound c = silica();
		c.computeWeightFractions(true);
		Element[] e = c.getElementList();
		// Si weighs 28.085 and O 15.999, so the Si fraction in SiO2 is 28.085 / 60.083, about
		// 0.467.
		assertEquals(28.085 / (28.085 + 2 * 15.999), e[0].getWeightFraction(), 1e-9);
		assertEquals(1, e[0].getWeightFraction() + e[1].getWeightFraction(), 1e-12);

		// Back from the weights: the small whole-number ratio is found again.
		c.computeAtomicFractions(true);
		assertEquals(1, e[0].getAtomicFraction(), 0);
		assertEquals(2, e[1].getAtomicFraction(), 0);
	}

	@Test
	public void atomFractionsWithoutWholeRatioAreNormalised() throws Exception
	{
		Compound c = compound("Fe", 0.3217, "Ni", 0.5);
		c.computeAtomicFractions(false);
		Element[] e = c.getElementList();
		// 0.3217 to 0.5 has no small whole-number ratio, so each fraction is just divided by the
		// sum 0.8217, giving about 0.3915 and 0.6085.
		assertEquals(0.3217 / 0.8217, e[0].getAtomicFraction(), 1e-12);
		assertEquals(0.5 / 0.8217, e[1].getAtomicFraction(), 1e-12);
	}

	@Test
	public void densityOfMixtureIsAtomFractionAverageTruncated() throws Exception
	{
		Compound c = silica();
		// The atom-fraction average of the pure densities, cut to two decimals: (2.329 + 2 x
		// 0.001429) / 3 = 0.7773, truncated to 0.77.
		assertEquals((int) ((2.329 + 2 * 0.001429) / 3 * 100) / 100., c.evaluateDensity(), 0);
		assertTrue(c.isDensityEvaluated());
		// A density set by hand clears the evaluated flag.
		c.setDensity(2.2);
		assertFalse(c.isDensityEvaluated());
	}

	@Test
	public void xRayArraysArePackedOverTheSelectedLevels() throws Exception
	{
		XRay x = new XRay(new Atom("Au"));
		x.setXrayLevels(XRay.K | XRay.M);
		x.setXrayDirections(XRay.M, 7);
		x.setXrayFactors(XRay.M, 3);
		// The arrays hold one entry per selected level in level order: K keeps its defaults 0 and
		// 1, and M has 7 and 3.
		assertArrayEquals(new int[] {0, 7}, x.getXrayDirections());
		assertArrayEquals(new int[] {1, 3}, x.getXrayFactors());

		// M keeps its entries when K goes and L comes
		x.setXrayLevels(XRay.L | XRay.M);
		// After K goes and L comes, the arrays are unchanged: index 0 now belongs to L with 0 and
		// 1, and M still has 7 and 3.
		assertArrayEquals(new int[] {0, 7}, x.getXrayDirections());
		assertArrayEquals(new int[] {1, 3}, x.getXrayFactors());
	}

	@Test
	public void elementFoundByItsAtom() throws Exception
	{
		Compound c = silica();
		// Atom 8 is O; a fresh Atom finds the element because equality is by Z, and an absent
		// element gives null.
		assertSame(c.getElementList()[1], c.getElement(new Atom(8)));
		assertNull(c.getElement(new Atom("Fe")));
	}
}
