package com.ixsano.hurricane.data;

public interface DataVersion
{
	/** Version of (serialized) InputData class */
	public final static long versionOfInputData    = 3141592653589793L;

	/** Version of (serialized) Compound list */
	public final static long versionOfCompound     = 3141592653589794L;

	/** Version of (serialized) Atom list */
	public final static long versionOfAtom         = 3141592653589795L;

	/** Version of (serialized) AtomList class */
	public final static long versionOfAtomList     = 3141592653589796L;


	/** Version of (serialized) Element class */
	public final static long versionOfElement      = 3141592653589797L;

	/** Version of (serialized) XRay class */
	public final static long versionOfXRay         = 3141592653589798L;

	/** Version of (serialized) CompoundArrayList class */
	public final static long versionOfCompoundArrayList = 3141592653589799L;

	/** Version of (serialized) XRayArrayList class */
	public final static long versionOfXRayArrayList = 3141592653589800L;

	/** Version of (serialized) IntArrayList class */
	public final static long versionOfIntArrayList  = 3141592653589801L;

	/** Version of (serialized) Beam class */
	public final static long versionOfBeam         = 3141592653589802L;
	
	/** Version of (serialized) Computation class */
	public final static long versionOfComputation  = 3141592653589803L;
	
	/** Version of (serialized) Detector class */
	public final static long versionOfDetector  = 3141592653589804L;
	
	/** Version of (serialized) Sample class */
	public final static long versionOfSample  = 3141592653589805L;
	

	/** Version of (serialized) DoubleArrayList class */
	public final static long versionOfDoubleArrayList  = 3141592653589806L;
	
	/** Version of (serialized) RawGridResults class */
	public final static long versionOfRawGrid  = 3141592653589807L;

	/** Version of (serialized) Shapes objects classes */
	public final static long versionOfShape  = 3141592653589808L;

	/** Version of (serialized) Precipitate objects classes */
	public final static long versionOfPrecipitate  = 3141592653589809L;

	/** Version of (serialized) ResultData class */
	public final static long versionOfResultData  = 3141592653589810L;

	/** Version of (serialized) RawGrids objects classes */
	public final static long versionOfRawResults  = 3141592653589811L;

	/** Version of (serialized) RawGrids64 objects classes */
	public final static long versionOfRawResults64  = 3141592653589812L;
}
