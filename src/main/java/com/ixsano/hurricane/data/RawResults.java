package com.ixsano.hurricane.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/*
 * RawResults.java
 *
 * The object containing the statistics of the simulation performed by the SimulatorEngine.
 */

public class RawResults implements Serializable
{
	public long numberOfIncidentElectrons;
	
	public long numberOfBackScatteredElectrons;
	public long numberOfOutOfLimitElectronsNegX;
	public long numberOfOutOfLimitElectronsPosX;
	public long numberOfOutOfLimitElectronsNegY;
	public long numberOfOutOfLimitElectronsPosY;
	public long numberOfOutOfLimitElectronsPosZ;

	public long numberOfEvents;
	public long numberOfElasticEvents;
	public long numberOfPlasmonEvents;
	public long numberOfElectronHoleEvents;
	public long numberOfSecondaryElectrons;
	public long numberOfIonizations;
	public long numberOfFakedIonizations;

	public double[] backScatteredClasses;
	public int[] backScatteredSpectrum;
	public int[] elementZ;
	public int[] ionizationPerElementRay;
	public double[] intensityPerElementRay;
	public int[] ionizationFactorPerElementRay;

	/** Serialization identifier of the class */
	static final long serialVersionUID = DataVersion.versionOfRawResults64;
	
	/** Current serial version of the stored data. */
	private static final int currentSerialVersion = 2;
	
	/** Version of stream read, if older than current set missing data to default value. */
	private int serialVersionOnStream = currentSerialVersion; // if it was saved as an old version, it would be overwritten with the stream version so we can easily detec it

	/*
	 * Define a custom deserialisation method
	 */
	private void readObject( ObjectInputStream in )
    	throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		if( serialVersionOnStream < currentSerialVersion )
		{
			if( serialVersionOnStream < 2 ) // if it was saved as an old version, it would be overwritten with the stream version so we can easily detect it
			{
				numberOfFakedIonizations = 0;
				// the default initialization is to 1. (new with version 2)
				ionizationFactorPerElementRay = new int[ionizationPerElementRay.length];
				for( int i = 0; i < ionizationFactorPerElementRay.length; i++ )
					ionizationFactorPerElementRay[i] = 1;
			}					
			serialVersionOnStream = currentSerialVersion;
		}
		serialVersionOnStream = currentSerialVersion;
		
	} // END public void readObject( ObjectInputStream )
	
} // END of class RawResults
