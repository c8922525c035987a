/*
 * Stores one azimut value and one takeoff value per detector direction, in two separate arrays
 * that start at the same length and grow on their own. A getter asked for an index beyond its
 * array returns entry 0. A setter asked for such an index first grows that array to index + 1
 * entries, copying the old values and leaving the new slots at 0.0.
 */
package com.ixsano.hurricane.init;

import com.ixsano.hurricane.data.DataVersion;

import java.io.Serializable;

public class Detector implements Serializable {

	private double[] azimut;
	private double[] takeoff;

	static final long serialVersionUID = DataVersion.versionOfDetector;

	private static final int currentSerialVersion =1;
	/**
	 * Written with the object but never read back, because this class has no readObject.
	 */
	private int serialVersionOnStream = currentSerialVersion;

	public Detector() {
		this(1);
	}

	/**
	 * A negative n makes new double[n] throw. An n of 0 gives empty arrays, and every getter then
	 * throws, because its fallback reads index 0.
	 */
	public Detector(int n) {
		azimut = new double[n];
		takeoff = new double[n];
		for(int i=0;i<n;i++) {
			azimut[i] = 0.0;
			takeoff[i] = 0.0;
		}
	}

	public int numberOfDirections() {
		int n = azimut.length;
		// The two arrays can end up with different lengths, so only the directions present in both
		// are counted.
		if(takeoff.length<n) n = takeoff.length;
		return n;
	}

	public double getAzimut(int dir) {
		// Any index past the end falls back to direction 0. A negative index still throws
		// ArrayIndexOutOfBoundsException.
		if(dir>=azimut.length) return azimut[0]; else return azimut[dir];
	}

	public void setAzimut(int dir,double v) {
		if(dir>=azimut.length) {
			// Growth example: with a length of 1, setAzimut(3, v) creates 4 slots, copies slot 0,
			// leaves slots 1 and 2 at 0.0 and stores v in slot 3. takeoff is not resized along
			// with it.
			double[] newa = new double[dir+1];
			if( newa.length == 0 )
				return;
			if( azimut.length > 0 )
				System.arraycopy( azimut , 0 , newa , 0 , azimut.length );
			for( int i = azimut.length ; i < dir ; i++ )
				newa[i] = 0.0;
			azimut = newa;
		}
		azimut[dir] = v;
	}

	public double getTakeOff(int dir) {
		if(dir>=takeoff.length) return takeoff[0]; else return takeoff[dir];
	}

	public void setTakeOff(int dir,double v) {
		if(dir>=takeoff.length) {
			// Grows takeoff exactly as setAzimut grows azimut, leaving azimut's length unchanged.
			double[] newa = new double[dir+1];
			if( newa.length == 0 )
				return;
			if( takeoff.length > 0 )
				System.arraycopy( takeoff , 0 , newa , 0 , takeoff.length );
			for( int i = takeoff.length ; i < dir ; i++ )
				newa[i] = 0.0;
			takeoff = newa;
		}
		takeoff[dir] = v;
	}

}
