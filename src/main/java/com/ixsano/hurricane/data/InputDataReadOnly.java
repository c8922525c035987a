package com.ixsano.hurricane.data;

import com.ixsano.hurricane.compound.Compound;
import com.ixsano.hurricane.compound.Element;
import com.ixsano.hurricane.compound.XRay;
import com.ixsano.hurricane.init.Beam;
import com.ixsano.hurricane.init.Computation;
import com.ixsano.hurricane.init.Detector;
import com.ixsano.hurricane.sample.Sample;

/**
 * An interface for read-only access to input data. May be used when a complete
 * access to data is forbidden, for instance if an interface must be
 * "only observing" the current simulator data.
 *
 */
public interface InputDataReadOnly
{
	// Edit source parameters accessors

	/** Returns the current beam settings */
	public Beam getBeam();
	/** Returns the current computation settings */
	public Computation getComputation();
	/** Returns the current sample */
	public Sample getSample();
	/** Returns the current detectors */
	public Detector getDetector();
	/** Returns the current sampleTilt */
	public double getSampleTilt();

	// Compounds

	/** Returns the number of different compounds */
	public int numberOfCompounds();
	/** Returns a compound from its index */
	public Compound getCompoundByIndex(int index);
	/** Returns an array of compounds */
	public Compound [] getCompoundArray();
	/** Returns a compound from its name */
	public Compound getCompoundByName(String name);
	/** Returns index of compound (-1 if not in list) */
	public int getIndexOfCompound(Compound compound);
	/** Returns a list of XRays for the specified compound (by index) */
	public XRay [] getCompoundXRaysByIndex(int index);

	// XRays

	/** Get an XRay from the input list */
	public XRay getXRayFromList(Element e)
		throws Exception;
	/** Get the XRay index in the list (-1 if not found) */
	public int getXRayIndexFromList(Element e);
	/** Returns the number of different XRays */
	public int numberOfXRays();
	/** Returns a xray from its index */
	public XRay getXRayByIndex(int index);
	/** Returns an array of XRays */
	public XRay [] getXRayArray();
}
