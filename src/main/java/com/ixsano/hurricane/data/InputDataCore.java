package com.ixsano.hurricane.data;

import com.ixsano.hurricane.compound.Compound;
import com.ixsano.hurricane.compound.CompoundArrayList;
import com.ixsano.hurricane.compound.Element;
import com.ixsano.hurricane.compound.XRay;
import com.ixsano.hurricane.compound.XRayArrayList;
import com.ixsano.hurricane.event.BeamChangeEvent;
import com.ixsano.hurricane.event.BeamListener;
import com.ixsano.hurricane.event.CompoundChangeEvent;
import com.ixsano.hurricane.event.CompoundListener;
import com.ixsano.hurricane.event.ComputationChangeEvent;
import com.ixsano.hurricane.event.ComputationListener;
import com.ixsano.hurricane.event.InputDataCompoundListener;
import com.ixsano.hurricane.event.SampleChangeEvent;
import com.ixsano.hurricane.event.SampleListener;
import com.ixsano.hurricane.init.Beam;
import com.ixsano.hurricane.init.Computation;
import com.ixsano.hurricane.init.Detector;
import com.ixsano.hurricane.sample.Sample;
import com.ixsano.hurricane.sample.Shape;

import java.util.Iterator;

import javax.swing.event.EventListenerList;

/**
 * Input data, i.e. all data used for a simulation.
 *
 */
public class InputDataCore
	implements BeamListener, CompoundListener, ComputationListener, SampleListener
{
// Class Members

	/** Beam */
	protected Beam beam;

	/** Computation parameters */
	protected Computation computation;

	/** List of compounds */
	protected CompoundArrayList compoundList;

	/** List of x-rays */
	protected XRayArrayList  xRayList;

	/** Sample */
	protected Sample sample;
	
	/** Detector **/
	protected Detector detector;

	/** File root name */
	protected String outputRootFileName;

	/** Sample tilt angle */
	protected double sampleTilt;

	/** Listeners list
	 *
	 * When you need to access inputDataCore and that it is serialized, make it transient.
	 */
	transient EventListenerList listenerList = new EventListenerList();

// Constructors

	/**
	 * Default constructor - create an empty input data.
	 */
	public InputDataCore(String sampleName)
	{
		beam			= new Beam();
		beam.addListener(this);
		computation 	= new Computation();
		computation.addListener(this);
		compoundList 	= new CompoundArrayList();
		xRayList 		= new XRayArrayList();
		sample			= new Sample(sampleName == null ? "InputSample" : sampleName);
		sample.addListener(this);
		sampleTilt		= 0.0;
		detector 		= new Detector();
	}

// Public methods

	public Beam getBeam()
	{
		return beam;
	}

	public Computation getComputation()
	{
		return computation;
	}

	public Sample getSample()
	{
		return sample;
	}
	
	public Detector getDetector()
	{
		return detector;
	}

	public String getOutputRootFileName()
	{
		return outputRootFileName;
	}

	public void setSampleTilt(double tilt)
	{
		sampleTilt = tilt;
	}

	public double getSampleTilt()
	{
		return sampleTilt;
	}

	/**
	 * Sets the output root file name.
	 *
	 */
	public void setOutputRootFileName(String filename)
	{
		outputRootFileName = filename;
	}

// Compounds

	/**
	 * Returns the number of different compounds
	 *
	 * @return the number of compounds
	 */
	public int numberOfCompounds()
	{
		return compoundList.size();
	}

	/**
	 * Returns a compound from its index.
	 *
	 * @param index compound index
	 * @return the compound object
	 *
	 */
	public Compound getCompoundByIndex(int index)
	{
		return compoundList.getVal(index);
	}

	/**
	 * Returns an array of compounds
	 *
	 * @return compound array
	 */
	public Compound [] getCompoundArray()
	{
		return compoundList.toArrayCompound();
	}

	/**
	 * Returns a compound from its symbol name.
	 *
	 * @param name name of compound
	 * @return the compound object
	 *
	 */

	public Compound getCompoundByName(String name)
	{
		Iterator it = compoundList.iterator();
		while (it.hasNext())
		{
			Compound c = (Compound) it.next();
			if (name.equals(c.getSymbol()))
			{
				return c;
			}
		}
		return null;
	}

	/**
	 * Returns the index of a compound in the input data list.
	 *
	 * @param compound the compound object
	 * @return the compound index (-1 if not in list)
	 */
	public int getIndexOfCompound(Compound compound)
	{
		return compoundList.indexOf(compound);
	}

	/**
	 * Returns X-Rays of a compound from its index.
	 *
	 * @param index compound index
	 * @return the XRay array
	 *
	 */
	public XRay [] getCompoundXRaysByIndex(int index)
	{
		// Get element of the c-th compound
		Element [] elements = compoundList.getVal(index).getElementList();
		XRay xrays [] = new XRay[elements.length];
		for (int j=0; j<elements.length; j++)
			try
			{
				xrays[j] = getXRayFromList(elements[j]);
			}
			catch (Exception e)
			{
				// missing X-Rays are left null
			}

		return xrays;
	}

	/**
	 * Adds a compound to this simulation.
	 *
	 * Return value is dependant on compound existing in the list and equality is handled
	 * by Compound's equals() method.
	 *
	 * @param c new compound to be added
	 * @return <b>true</b> if element was added
	 *
	 */
	public boolean addCompound(Compound c)
	{
		boolean ret = compoundList.add(c);
		// Get index of this compound - Only add x-rays if compound inserted in list
		if (ret)
		{
			int index = compoundList.indexOf(c);
			Element [] elements = c.getElementList();

			if (elements != null)
			{
				for(int i=0; i<elements.length; i++)
				{
					addXRayToList(index, elements[i]);
				}
			}
		}
		// Add listener no matter what
		c.addListener(this);

		return ret;
	}

	/**
	 * Removes a compound from the list.
	 *
	 * Return value is dependant on compound existing in the list and equality is handled
	 * by Compound's equals() method.
	 *
	 * @param c compound to be removed
	 * @return <b>true</b> if element was removed
	 */
	public boolean removeCompound(Compound c)
	{
		int index = compoundList.indexOf(c);

		if (index != -1)
		{
			// Fire compound removed (before effective removal)
			fireCompoundRemoved(index);

			Element [] elements = c.getElementList();

			// Remove x-rays - Only if compound is actually removed...
			if (elements != null)
			{
				for(int i=0; i<elements.length; i++)
				{
					removeXRayFromList(index, elements[i]);
				}
			}
		}
		boolean ret = compoundList.remove(c);
		if (ret)
		{
			c.removeListener(this);
		}

		return ret;
	}

	protected void addListenerToCompoundList(CompoundListener dl)
	{
		Iterator cIt = compoundList.iterator();
		while (cIt.hasNext())
		{
			Compound c = (Compound) cIt.next();
			c.addListener(dl);
		}
	}

	protected void removeListenerFromCompoundList(CompoundListener dl)
	{
		Iterator cIt = compoundList.iterator();
		while (cIt.hasNext())
		{
			Compound c = (Compound) cIt.next();
			c.removeListener(dl);
		}
	}

	protected void fireCompoundListReset()
	{
		fireCompoundChanged(-1, null, 0.0, CompoundChangeEvent.RESET);
	}

// Implementing listeners

	/**
	 * Called when the beam is changed.
	 *
	 * Note : only energy changes are handled.
	 *
	 * @param be beam change event
	 */
	public void beamChanged(BeamChangeEvent be)
	{
		int id = be.eventType();

		if (id == BeamChangeEvent.NEW_ACCVOL)
		{
			// must update X-Ray energies ...
			Beam b = be.beamSource();
			checkXRayListEnergies(b);
			fireBeamChanged(b, id);
		}
	}

	/**
	 * Called when the compound parameters have changed.
	 *
	 * @param ce compound change event
	 */
	public void compoundChanged(CompoundChangeEvent ce)
	{
		// Get index of compound
		int index = compoundList.indexOf(ce.compoundSource());
		int id = ce.eventType();

		if (id == CompoundChangeEvent.ADD_ELEMENT)
		{
			// An element was added to the compound - must add the X-Ray if not there
			addXRayToList(index, ce.elementSource());
		}
		else if (id == CompoundChangeEvent.REMOVE_ELEMENT)
		{
			// An element was removed from the compound - must remove X-Ray if necessary
			removeXRayFromList(index, ce.elementSource());
		}
		else if ((id == CompoundChangeEvent.SET_DENSITY) ||
				 (id == CompoundChangeEvent.EVALUATE_DENSITY))
		{
			// Density changed - propagate event
			fireDensityChanged(index, id, ce.newDensity());
		}
	}

	/**
	 * Called when the computation parameters have changed.
	 *
	 * @param ce computation change event
	 */
	public void computationChanged(ComputationChangeEvent ce)
	{
		fireComputationChanged(ce.computationSource(), ce.eventType());
	}

	/**
	 * Called when the sample parameters have changed.
	 *
	 * @param sampleEvent sample change event
	 */
	public void sampleChanged(SampleChangeEvent sampleEvent)
	{
		fireSampleChanged(sampleEvent.sampleSource(), sampleEvent.shapeSource(), sampleEvent.eventType());
	}

// Private methods - to create X-Ray list from Compound list

	/**
	 * Adds the X-Ray of an element to the list, or increments its count if already there.
	 */
	protected void addXRayToList(int compoundIndex, Element e)
	{
		XRay x = new XRay(e.getAtom());
		int xrayIndex = xRayList.indexOf(x);
		if (xrayIndex == -1)
		{
			x.checkXrayLevelsEnergy(beam.getAccVol());
			xRayList.add(x);
			fireElementChanged(compoundIndex, e, CompoundChangeEvent.ADD_ELEMENT);
		}
		else
		{
			XRay xToIncrement = xRayList.getVal(xrayIndex);
			xToIncrement.incrementCount();
		}
	}

	protected XRay getXRayFromList(Element e)
		throws Exception
	{
		int index = getXRayIndexFromList(e);
		if (index == -1)
		{
			throw new Exception("Element "+e.getAtom().toString()+" not found in X-Ray list!");
		}

		return xRayList.getVal(index);
	}

	protected int getXRayIndexFromList(Element e)
	{
		XRay x = new XRay(e.getAtom());
		return xRayList.indexOf(x);
	}

	protected void removeXRayFromList(int compoundIndex, Element e)
	{
		XRay xToDecrement;
		try
		{
			xToDecrement = getXRayFromList(e);
		}
		catch (Exception ignored)
		{
			// silently fail
			return;
		}
		xToDecrement.decrementCount();
		if (xToDecrement.getCount() == 0)
		{
			// count down to 0, remove the x-ray from list
			xRayList.remove(xRayList.indexOf(xToDecrement));
			fireElementChanged(compoundIndex, e, CompoundChangeEvent.REMOVE_ELEMENT);
		}
	}

	protected void checkXRayListEnergies(Beam b)
	{
		Iterator xIt = xRayList.iterator();
		double eBeam = b.getAccVol();
		while (xIt.hasNext())
		{
			XRay x = (XRay) xIt.next();
			x.checkXrayLevelsEnergy(eBeam);
		}
	}

// X-Rays

	/**
	 * Returns the number of different X-Rays
	 *
	 * @return the number of X-Rays
	 */
	public int numberOfXRays()
	{
		return xRayList.size();
	}

	/**
	 * Returns a xray from its index.
	 *
	 * @param index x-ray index
	 * @return the x-ray object
	 *
	 */
	public XRay getXRayByIndex(int index)
	{
		return xRayList.getVal(index);
	}

	/**
	 * Returns an array of X-Rays
	 *
	 * @return x-ray array
	 */
	public XRay [] getXRayArray()
	{
		return xRayList.toArrayXRay();
	}

	/**
	 * Adds an X-Ray to the list.
	 */
	public boolean addXRay(XRay x)
	{
		return xRayList.add(x);
	}

// Listener methods - Computation

	public void addComputationListener(ComputationListener cl)
	{
		listenerList.add(ComputationListener.class, cl);
	}

	public void removeComputationListener(ComputationListener cl)
	{
		listenerList.remove(ComputationListener.class, cl);
	}

	public void fireComputationChanged(Computation c, int id)
	{
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		ComputationChangeEvent be = null;
		// Process the listeners last to first,
		// notifying those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2)
		{
			if (listeners[i] == ComputationListener.class)
			{
				if (be == null)
				{
					be = new ComputationChangeEvent(c, id);
				}
				((ComputationListener)listeners[i+1]).computationChanged(be);
			}
		}
	}

// Listener methods - Compound

	public void addCompoundListener(InputDataCompoundListener dl)
	{
		listenerList.add(InputDataCompoundListener.class, dl);
	}

	public void removeCompoundListener(InputDataCompoundListener dl)
	{
		listenerList.remove(InputDataCompoundListener.class, dl);
	}

	public void fireCompoundRemoved(int compoundIndex)
	{
		fireCompoundChanged(compoundIndex, null, 0.0, CompoundChangeEvent.REMOVED);
	}

	public void fireDensityChanged(int compoundIndex, int evtId, double newDensity)
	{
		fireCompoundChanged(compoundIndex, null, newDensity, evtId);
	}

	public void fireElementChanged(int compoundIndex, Element e, int evtId)
	{
		fireCompoundChanged(compoundIndex, e, 0.0, evtId);
	}

	private void fireCompoundChanged(int compoundIndex, Element e, double density, int evtId)
	{
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		CompoundChangeEvent de = null;
		// Process the listeners last to first,
		// notifying those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2)
		{
			if (listeners[i] == InputDataCompoundListener.class)
			{
				if (de == null)
				{
					Compound c = null;
					// Compound removal and list reset carry no compound
					if (evtId < CompoundChangeEvent.REMOVED)
					{
						c = compoundList.getVal(compoundIndex);
					}
					if ((evtId == CompoundChangeEvent.SET_DENSITY)||
						(evtId == CompoundChangeEvent.EVALUATE_DENSITY))
						// Density changed
					{
						de = new CompoundChangeEvent(c, density, evtId);
					}
					else
						// Element added/removed, compound list reset/removed
					{
						de = new CompoundChangeEvent(c, e, evtId);
					}
				}
				((InputDataCompoundListener)listeners[i+1]).inputDataCompoundChanged(compoundIndex, de);
			}
		}
	}

// Listener methods - Beam

	public void addBeamListener(BeamListener bl)
	{
		listenerList.add(BeamListener.class, bl);
	}

	public void removeBeamListener(BeamListener bl)
	{
		listenerList.remove(BeamListener.class, bl);
	}

	public void fireBeamChanged(Beam b, int id)
	{
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		BeamChangeEvent be = null;
		// Process the listeners last to first,
		// notifying those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2)
		{
			if (listeners[i] == BeamListener.class)
			{
				if (be == null)
				{
					be = new BeamChangeEvent(b, id);
				}
				((BeamListener)listeners[i+1]).beamChanged(be);
			}
		}
	}

// Listener methods - Sample

	public void addSampleListener(SampleListener sl)
	{
		listenerList.add(SampleListener.class, sl);
	}

	public void removeSampleListener(SampleListener sl)
	{
		listenerList.remove(SampleListener.class, sl);
	}

	public void fireSampleChanged(Sample s, Shape sh, int id)
	{
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		SampleChangeEvent se = null;
		// Process the listeners last to first,
		// notifying those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2)
		{
			if (listeners[i] == SampleListener.class)
			{
				if (se == null)
				{
					se = new SampleChangeEvent(s, sh, id);
				}
				((SampleListener)listeners[i+1]).sampleChanged(se);
			}
		}
	}
	
	/**
	 * Alert the listeners that the tilt angle of the sample has changed
	 * @param s
	 * @param tilt
	 */
	public void fireSampleTiltChanged(Sample s, double tilt)
	{
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		SampleChangeEvent se = null;
		// Process the listeners last to first,
		// notifying those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2)
		{
			if (listeners[i] == SampleListener.class)
			{
				if (se == null)
				{
					se = new SampleChangeEvent(s, tilt);
				}
				((SampleListener)listeners[i+1]).sampleChanged(se);
			}
		}
	}
}
