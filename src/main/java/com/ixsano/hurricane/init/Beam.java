/*
 * Holds one beam's settings: a density mode, a size, accVol, an origin point and an optional scan
 * line running from a first point to a last point. The setters for accVol, the origin, the scan
 * mode and the scan end points notify registered BeamListener objects, but only when the new value
 * differs from the stored one. The density and size setters notify no one. The listener list is
 * not serialized and is rebuilt in readObject, which also fills the scan fields when reading data
 * written before they existed.
 */
package com.ixsano.hurricane.init;

import com.ixsano.hurricane.data.DataVersion;
import com.ixsano.hurricane.event.BeamChangeEvent;
import com.ixsano.hurricane.event.BeamListener;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import javax.swing.event.EventListenerList;

public class Beam implements Serializable {

	/**
	 * Codes for the density field. setDensity does not check its argument against them, so any int
	 * is accepted.
	 */
	public static final int DENSITY_UNIFORM=0;
	public static final int DENSITY_GAUSSIAN=1;

	private int density;

	private int size;
	private double accVol;
	private double originX;
	private double originY;
	
	/**
	 * Scan on one line ?
	 */
	private boolean scanMode;
	
	/**
	 * The starting point of the scan (if scanMode == true)
	 */
	private double firstX;
	private double firstY;
	
	/**
	 * The ending point of the scan (if scanMode == true)
	 */
	private double lastX;
	private double lastY;
	
	/**
	 * This is transient, so it is never written to a stream. Deserialization does not run field
	 * initializers, so readObject has to recreate it or every setter would fail when it fires an
	 * event.
	 */
	transient EventListenerList listenerList= new EventListenerList();

	static final long serialVersionUID = DataVersion.versionOfBeam;

	/**
	 * The static constant is not serialized, but serialVersionOnStream is, so each stream records
	 * the format it was written in. Data written before that field existed reads it as 0.
	 */
	private static final int currentSerialVersion =2;
	private int serialVersionOnStream = currentSerialVersion;

	public Beam() {
		this.density=DENSITY_UNIFORM;
		this.size=10;
		this.accVol=15000;
		this.originX=this.originY=0.0;
		this.scanMode = false;
	}

	public double getAccVol() {
		return accVol;
	}

	public void setAccVol(double accVol) {
		// The change test uses != on doubles. Setting NaN over NaN counts as a change and fires an
		// event, while setting -0.0 over 0.0 counts as no change.
		boolean changed = accVol!=this.accVol;
		this.accVol = accVol;
		if(changed) fireBeamChanged(BeamChangeEvent.NEW_ACCVOL);
	}

	public int getDensity() {
		return density;
	}

	public void setDensity(int density) {
		// No event is fired here, so listeners are not told about density or size changes.
		this.density = density;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public double getOriginX() {
		return originX;
	}

	public void setOriginX(double originX) {
		boolean changed = originX!=this.originX;
		this.originX = originX;
		if(changed) fireBeamChanged(BeamChangeEvent.NEW_ORIGINX);
	}

	public double getOriginY() {
		return originY;
	}

	public void setOriginY(double originY) {
		boolean changed = originY!=this.originY;
		this.originY = originY;
		if(changed) fireBeamChanged(BeamChangeEvent.NEW_ORIGINY);
	}

	public boolean isScanMode() {
		return scanMode;
	}

	public void setScanMode(boolean scanMode) {
		boolean changed = scanMode!=this.scanMode;
		this.scanMode = scanMode;
		if(changed) fireBeamChanged(BeamChangeEvent.NEW_SCANMODE);
	}

	public double getFirstX() {
		return firstX;
	}

	public void setFirstX(double firstX) {
		boolean changed = firstX!=this.firstX;
		this.firstX = firstX;
		if(changed) fireBeamChanged(BeamChangeEvent.NEW_FIRSTX);
	}

	public double getFirstY() {
		return firstY;
	}

	public void setFirstY(double firstY) {

		boolean changed = firstY!=this.firstY;
		this.firstY = firstY;
		if(changed) fireBeamChanged(BeamChangeEvent.NEW_FIRSTY);
	}

	public double getLastX() {
		return lastX;
	}

	public void setLastX(double lastX) {
		boolean changed = lastX!=this.lastX;
		this.lastX = lastX;
		if(changed) fireBeamChanged(BeamChangeEvent.NEW_LASTX);
	}

	public double getLastY() {
		return lastY;
	}

	public void setLastY(double lastY) {

		boolean changed = lastY!=this.lastY;
		this.lastY = lastY;
		if(changed) fireBeamChanged(BeamChangeEvent.NEW_LASTY);
	}

    /**
	 * Adds a beam listener.
	 */
	public void addListener(BeamListener l) {
		listenerList.add(BeamListener.class,l);
	}

    	/**
	 * Removes a beam listener.
	 */
	public void removeListener(BeamListener l) {
		listenerList.remove(BeamListener.class,l);
	}

	/**
	 * Fires a beam change event.
	 */
	public void fireBeamChanged(int type) {

		// getListenerList returns a flat array of pairs (class, then listener), which is why the
		// loop steps by 2 from the last pair. One event object is created lazily and shared by
		// every matching listener, so none is built when no BeamListener is registered.
		Object[] listeners = listenerList.getListenerList();
		BeamChangeEvent evt=null;

		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==BeamListener.class) {
				if (evt==null) evt = new BeamChangeEvent(this,type);
				((BeamListener)listeners[i+1]).beamChanged(evt);
			}
		}

	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException  {
		in.defaultReadObject();
	
		if (listenerList==null) listenerList = new EventListenerList();

		// Streams older than version 2 carry no scan fields. The scan is switched off and both end
		// points are collapsed onto the origin; for example, an origin of (3, 4) gives first =
		// last = (3, 4).
		if (serialVersionOnStream < 2) {

			if (serialVersionOnStream < 2) {
				scanMode = false;
				lastX = firstX = originX;
				lastY = firstY = originY;
			}
		}

		// Marks the object as current, so writing it again records version 2.
		serialVersionOnStream = currentSerialVersion;

	}

	
}
