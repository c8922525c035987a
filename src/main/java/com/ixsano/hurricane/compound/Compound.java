/*
 * Models a compound as an ordered list of Element entries, each holding a weight fraction and an
 * atomic fraction, and converts between the two kinds. computeWeightFractions and
 * computeAtomicFractions normalize the fractions, and the latter uses small integer counts instead
 * when such counts fit. The density is either set directly or evaluated from the elements' atom
 * densities, and isDensityEvaluated records which of the two produced the current value. Element
 * and density changes go to CompoundListener objects through an EventListenerList, which is
 * rebuilt after deserialization.
 */
package com.ixsano.hurricane.compound;

import com.ixsano.hurricane.data.DataVersion;
import com.ixsano.hurricane.event.CompoundChangeEvent;
import com.ixsano.hurricane.event.CompoundListener;

import java.io.IOException;
import java.io.ObjectInputStream;

import javax.swing.event.EventListenerList;

public class Compound extends AtomList
{

	protected ElementArrayList elements;
    private String symbol;
    private boolean isDensityEvaluated;
    
    public Compound()
    {
    	// The flag starts false because no density has been evaluated yet.
    	elements = new ElementArrayList(0);
        isDensityEvaluated=false;
    }
    
    public Compound(String symbol)
    {
    	this();
    	setSymbol(symbol);
    }
    
    public Compound(Element e)
    {
    	// The compound takes the atom's symbol as its own; the ADD_ELEMENT event fired next
    	// reaches no one, since no listener can be registered during construction.
    	this(e.getAtom().symbol);
    	addElement(e);
    }
    
    public int numberOfElements() { return elements.size(); }
   
    private int elementIndex(Element e) { return elements.indexOf(e); }

    public boolean addElement(Element e)
    {
        // An element that is already present counts as success, and no event is fired for it.
        if(elementIndex(e) != -1) return true;
        if(elements.add(e)) { fireCompoundChanged(e,CompoundChangeEvent.ADD_ELEMENT); return true; }
        
        return false;
    }

    public boolean containsElement(Element e) { return elementIndex(e)!=-1; }

    /**
     * Returns the first element whose atom equals a, or null when none does.
     */
    public Element getElement(Atom a)
    {
        int n = elements.size();
        for(int i=0; i<n; i++)
        {
            Element e = elements.getVal(i);
            if(e.getAtom().equals(a)) return e;
        }
        
        return null;
    }
    
    public Element removeElement(Element e)
    {
        // ElementArrayList.remove returns the removed entry, or e itself when e is not in the
        // list.
        Element oldElem = elements.remove(e);
        if(oldElem!=null) fireCompoundChanged(e,CompoundChangeEvent.REMOVE_ELEMENT);
        
        return oldElem;
    }
    
    /**
     * Listeners see the removal before the swap and the addition after it. eOld
     * is returned whether or not it was found.
     */
    public Element substituteElement(Element eOld, Element eNew)
    {
        int i = elementIndex(eOld);
        if(i != -1)
        {
        	fireCompoundChanged(eOld,CompoundChangeEvent.REMOVE_ELEMENT);
        	elements.set(i, eNew);
        	fireCompoundChanged(eNew,CompoundChangeEvent.ADD_ELEMENT);
        }
        
        return eOld;
    }
   
    public Element[] getElementList()
    {
    	// Callers get null, not an empty array, when there are no elements.
    	if(elements.size() == 0) return null;
    	return elements.toArrayElement();
    }
    
    /**
     * Running products of these factors give the scale factors 2, 6, 12, 60, 420, 840, 2520 and
     * 27720, which toIntAtomicFractions tries in turn.
     */
    private static final int[] primes = new int[]{2, 3, 2, 5, 7, 2, 3, 11, 13};

    /**
     * With recompute set, weight fractions are first rebuilt from atomic fractions, then all are
     * scaled to sum to 1.
     */
    public void computeWeightFractions(boolean recompute)
    {
		// Example: atomic fractions 1 and 2 with weights 12 and 16 give raw weight fractions 12
		// and 32, which sum to 44 and scale to about 0.273 and 0.727.
		double dSum = 0;

		for(Element e: (Iterable<Element>) elements)
        {
        	if(recompute) e.setWeightFraction(e.toWeightFraction(e.atomicFraction));
            dSum += e.weightFraction;
        }
		// A zero sum is replaced by 1, so the division below leaves the values as they are instead
		// of producing NaN.
		if(dSum == 0) dSum = 1;
		for(Element e: (Iterable<Element>) elements)
        	e.setWeightFraction(e.weightFraction / dSum);
    }

    /**
     * ATOMIC_EPS is the largest gap allowed between an integer share and the real share;
     * ATOMIC_MAXAF is the exclusive upper bound on each integer count.
     */
    static final double ATOMIC_EPS = .0005;
	static final int ATOMIC_MAXAF = 61;

    public void computeAtomicFractions(boolean recompute)
    {
    	double dSum = 0;
		// Starts far above any expected fraction, so the first positive value replaces it; zero
		// and negative fractions never become the minimum.
		double dMin = 101010101;

		for(Element e: (Iterable<Element>) elements)
        {
    		if(recompute) e.setAtomicFraction(e.toAtomicFraction(e.weightFraction));
        	double val = e.atomicFraction;

        	dSum += val;
        	if(val > 0 && val < dMin) dMin = val;
        }

		// res follows element order, as the loop below does; an empty result means no integer
		// counts fit.
		int res[] = toIntAtomicFractions(dMin);
		boolean bIntegerFractions = (res.length > 0);
		if(dSum == 0) dSum = 1;

		int i = 0;

		for(Element e: (Iterable<Element>) elements)
        {
			// Integer counts are stored as they are, for example 2 and 1 rather than 0.667 and
			// 0.333; otherwise each fraction is divided by the total.
			if(bIntegerFractions) e.setAtomicFraction(res[i++]);
			else e.setAtomicFraction(e.atomicFraction / dSum);
        }
    }
 
	// Looks for small integer atomic fractions matching the real ones; empty array if none fits
	private int[] toIntAtomicFractions(double dMin)
	{
		// Each fraction is divided by dMin so the smallest positive one becomes 1, and dSum holds
		// the total of these ratios for the share check.
		int size = elements.size();
		int sumP, k, l, w;
		int p = primes[0];
		boolean bTest;
		double dSum=0, dAtf[] = new double[size];
		int iAtf[] = new int[size];

		l=0;
		for(Element e: (Iterable<Element>) elements)
			dSum += dAtf[l++] = e.atomicFraction/dMin;

		for(int j=1; j<primes.length; j++)
		{
			// Each try scales the ratios by p, rounds them, and divides by the gcd of p and every
			// nonzero rounded value to reach the smallest counts. Example: fractions 0.667 and
			// 0.333 give ratios 2 and 1; with p = 2 they round to 4 and 2, gcd 2 gives 2 and 1,
			// and the shares 2/3 and 1/3 match.
			w=p;
			for(k=0; k<size; k++) 
			{
				iAtf[k] = (int)Math.round(dAtf[k]*p);
				if(iAtf[k] != 0) w = gcd(w, iAtf[k]);
			}

			sumP=0;
			for(k=0; k<size; k++) { iAtf[k] /= w; sumP += iAtf[k]; }

			bTest=true;
			for(k=0; k<size&&bTest; k++)
			{
				// Every count must match its element's real share within ATOMIC_EPS and stay below
				// ATOMIC_MAXAF; otherwise the next larger scale is tried.
				bTest = (Math.abs((double)iAtf[k]/sumP - dAtf[k]/dSum) < ATOMIC_EPS);
				bTest &= (iAtf[k] < ATOMIC_MAXAF);
			}

			if(bTest) return iAtf;

			// p grows only after a failed try, so smaller counts win over larger ones.
			p *= primes[j];
		}
		
		return new int[0];
	}

	private static int gcd(int a, int b)
	{
		// A zero or negative argument gives 1 instead of a division by zero.
		if(a<=0 || b<=0) return 1;

		int tmp;
		if(a<b) { tmp = a; a = b; b = tmp; }
		
		// Euclid's algorithm with a >= b. Example gcd(12, 8): 12 % 8 = 4, then 8 % 4 = 0, so it
		// returns 4. It stops early when b reaches 1 or equals a.
		for(;;)
		{
			if(b == 1 || a == b) return b;
			tmp  = a%b; a = b; b = tmp;
			if(b==0) return a;
		}
	}
	
    public String getSymbol() { return symbol; }
    @Override
	public String toString() { return symbol; }

    public void setSymbol(String symbol) { this.symbol=symbol;  }

    public double getDensity() { return density; }

    /**
     * Fires SET_DENSITY only when the value changes, but always marks the density as no longer
     * evaluated.
     */
    public void setDensity(double density)
    {
    	boolean bFire = (this.density != density);
        this.density=density;
        this.isDensityEvaluated=false;
        if(bFire) fireDensityChanged(false);
    }
    
    public double evaluateDensity()
    {
        // Averages the atoms' densities weighted by atomic fraction. Example: densities 1.0 and
        // 2.0 with fractions 1 and 2 give 5/3 = 1.6667.
        double sum=0, sumf=0;
        
		for(Element e: (Iterable<Element>) elements)
        {
	    	double refdensity = e.getAtom().density;
		    sum += refdensity*e.atomicFraction;
	    	sumf += e.atomicFraction;
        }
        // A zero fraction total is replaced by 1 to avoid dividing by zero.
        if(sumf == 0) sumf = 1;
        
        // Truncates to two decimals, so 1.6667 becomes 1.66. Writing the field directly instead of
        // calling setDensity fires no SET_DENSITY event and keeps the evaluated flag set.
        density = (int)(sum*100/sumf)/100.;
        isDensityEvaluated=true;
        
        // Fires EVALUATE_DENSITY on every evaluation, even when the value is unchanged.
        fireDensityChanged(true);
        
        return density;
    }

    public boolean isDensityEvaluated()
    {
		return isDensityEvaluated;
	}
    
    /**
     * Transient, so deserialization leaves it null until readObject recreates it.
     */
    transient EventListenerList listenerList = new EventListenerList();
    
	public void addListener(CompoundListener l) { listenerList.add(CompoundListener.class, l); }
	public void removeListener(CompoundListener l) { listenerList.remove(CompoundListener.class, l); }
  
	public void fireCompoundChanged(Element e, int type)
	{
	    // Walks the listener pairs from last to first, builds the event only when a
	    // CompoundListener is found, and passes that one event to all of them.
	    Object[] listeners = listenerList.getListenerList();

	    CompoundChangeEvent ev = null;
	    for(int i = listeners.length-2; i>=0; i-=2)
	    {
	        if(listeners[i]==CompoundListener.class)
	        {
	        	if(ev==null) ev = new CompoundChangeEvent(this, e, type);
	           ((CompoundListener)listeners[i+1]).compoundChanged(ev);
	        }
	    }
	}
	
	public void fireDensityChanged(boolean evaluated)
	{
	    Object[] listeners = listenerList.getListenerList();

	    CompoundChangeEvent ev = null;
	    int type = evaluated? CompoundChangeEvent.EVALUATE_DENSITY:CompoundChangeEvent.SET_DENSITY;

	    for(int i = listeners.length-2; i>=0; i-=2)
	    {
	        if(listeners[i]==CompoundListener.class)
	        {
	        	// The event carries the density value current at the time of firing.
	        	if(ev==null) ev = new CompoundChangeEvent(this, density, type);
	           ((CompoundListener)listeners[i+1]).compoundChanged(ev);
	        }
	    }
	} 
	
    static final long serialVersionUID = DataVersion.versionOfCompound;
    private static final int currentSerialVersion = 1;
    /**
     * Each instance writes serialVersionOnStream, which records format number 1.
     */
    private int serialVersionOnStream = currentSerialVersion;
    
    private void readObject(ObjectInputStream in)
    	throws IOException, ClassNotFoundException
    {
		in.defaultReadObject();

		// Field initializers do not run during deserialization, so without this line the fire
		// methods would fail on a null list.
		if(listenerList==null) listenerList = new EventListenerList();
    }

}
