/*
 * Wraps a single atom as one component of a compound, with a weight fraction and an atomic
 * fraction linked through the atom's weight. The constructor registers the atom and its z through
 * AtomList; after that, the addAtom and removeAtom overrides refuse any change, so the element
 * keeps its one atom. Both fractions start at 1, and the density, weight and z are copied from the
 * atom.
 */
package com.ixsano.hurricane.compound;

import com.ixsano.hurricane.data.DataVersion;
public class Element extends AtomList
{       
    protected double weightFraction;
    protected double atomicFraction;
    
	private int z;
	private double weight;
    
    public Element(Atom a)
    {
    	// Calls AtomList's version explicitly, because this class's override always returns false.
    	super.addAtom(a);
    	this.atomicFraction = 1;
    	this.weightFraction = 1;
    	
    	this.density = a.density;
    	this.weight = a.weight;
    	this.z = a.z;
    }
    
    public Element(int atomZ) throws UnknownAtomException
    {
    	this(new Atom(atomZ));
    }
    
    @Override
    public boolean addAtom(Atom atom) { return false; }
    @Override
    public boolean removeAtom(Atom atom) { return false; }
    
    public Atom getAtom() 
    {
    	// Looks up the first stored z in the shared registry; the result is null if the registry
    	// lacks that z.
    	return allAtoms.getVal(this.atoms.getVal(0));
    }
    
    /**
     * Matches by z only; it overloads equals rather than overriding equals(Object).
     */
    public boolean equals(Element e) { return z == e.z; }
    
    
    public double getWeightFraction() { return weightFraction; }
    public void setWeightFraction(double weightFraction) { this.weightFraction = weightFraction; }
    
    public double getAtomicFraction() { return atomicFraction; }
    public void setAtomicFraction(double atomicFraction) { this.atomicFraction = atomicFraction; }
    
    /**
     * Example: with atom weight 12, setFractions(2, false) stores atomic 2 and weight 24, and
     * setFractions(24, true) gives atomic 2 back.
     */
    public void setFractions(double fraction, boolean weight)
    {
    	if(weight) { weightFraction = fraction; atomicFraction = fraction/this.weight; }
    	else { atomicFraction = fraction; weightFraction = fraction*this.weight; }
    }
    
    public double toAtomicFraction(double aWeightFraction)
    {
    	return aWeightFraction/this.weight;
    }
    
    public double toWeightFraction(double aAtomicFraction)
    {
    	return aAtomicFraction*this.weight;
    }

	static final long serialVersionUID = DataVersion.versionOfElement;
	private static final int currentSerialVersion = 1;
    private int serialVersionOnStream = currentSerialVersion;
}
