/*
 * Holds the run settings for a computation: how many trajectories to run, two output flags, an
 * integer energy range and an energy cutoff. Each setter notifies ComputationListener objects with
 * a type code, but only when the value actually changes. The listener list is transient and is
 * rebuilt on deserialization. readObject also supplies the fields that older stream formats lack.
 */
package com.ixsano.hurricane.init;

import com.ixsano.hurricane.data.DataVersion;
import com.ixsano.hurricane.event.ComputationChangeEvent;
import com.ixsano.hurricane.event.ComputationListener;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import javax.swing.event.EventListenerList;

public class Computation implements Serializable {

	private int numberOfTrajectories;
	private boolean keepIonizations;
	private boolean fullTrajectories;
	private int energyRangeMin;
	private int energyRangeMax;
	private double energyCutoff;

	transient EventListenerList listenerList= new EventListenerList();

	static final long serialVersionUID = DataVersion.versionOfComputation;

	private static final int currentSerialVersion =3;
	/**
	 * This is written with the object, so readObject can tell which format produced the data.
	 * Streams that lack the field read it as 0 and receive every upgrade step.
	 */
	private int serialVersionOnStream = currentSerialVersion;

	public Computation() {
		fullTrajectories = true;
		keepIonizations = true;
		numberOfTrajectories = 1000000;
		energyRangeMin = 16;
		energyRangeMax = 30000;
		// The cutoff starts equal to the range minimum, 16.
		energyCutoff = energyRangeMin;
	}

	public boolean getKeepIonizations() {
		return keepIonizations;
	}

	public void setKeepIonizations(boolean keepIonizations) {
		// Events fire only on a real change, so setting the same value again notifies no one.
		boolean changed = keepIonizations!=this.keepIonizations;
		this.keepIonizations = keepIonizations;
		if(changed) fireComputationChanged(ComputationChangeEvent.NEW_ION);
	}

	public boolean getFullTrajectories() {
		return fullTrajectories;
	}

	public void setFullTrajectories(boolean fullTrajectories) {
		boolean changed = fullTrajectories!=this.fullTrajectories;
		this.fullTrajectories = fullTrajectories;
		if(changed) fireComputationChanged(ComputationChangeEvent.NEW_ELECTRON);
	}

	public int getNumberOfTrajectories() {
		return numberOfTrajectories;
	}

	public void setNumberOfTrajectories(int numberOfTrajectories) {
		boolean changed = numberOfTrajectories!=this.numberOfTrajectories;
		this.numberOfTrajectories = numberOfTrajectories;
		if(changed) fireComputationChanged(ComputationChangeEvent.NEW_TRAJNUM);
	}

	public int getEnergyRangeMin() {
		return energyRangeMin;
	}

	public int getEnergyRangeMax() {
		return energyRangeMax;
	}

	public void setEnergyRange(int min,int max) {
		// Both bounds are stored together and at most one NEW_ENERGYRANGE event fires. No check
		// enforces min <= max.
		boolean changed = (min!=this.energyRangeMin) ||  (max!=this.energyRangeMax);
		this.energyRangeMin = min;
		this.energyRangeMax = max;
		if(changed) fireComputationChanged(ComputationChangeEvent.NEW_ENERGYRANGE);
	}

	public double getEnergyCutoff() {
		return energyCutoff;
	}

	public void setEnergyCutoff(double energyCutoff) {
		boolean changed = energyCutoff!=this.energyCutoff;
		this.energyCutoff = energyCutoff;
		if(changed) fireComputationChanged(ComputationChangeEvent.NEW_ENERGYCUTOFF);
	}

    /**
	 * Adds a computation listener.
	 */
	public void addListener(ComputationListener l) {
		listenerList.add(ComputationListener.class,l);
	}

    	/**
	 * Removes a computation listener.
	 */
	public void removeListener(ComputationListener l) {
		listenerList.remove(ComputationListener.class,l);
	}

	/**
	 * Fires a computation change event.
	 */
	public void fireComputationChanged(int type) {

		// The listener array is read in (class, listener) pairs from the end. The event is built
		// only once a ComputationListener is found, and that one event is shared.
		Object[] listeners = listenerList.getListenerList();
		ComputationChangeEvent evt=null;

		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==ComputationListener.class) {
				if (evt==null) evt = new ComputationChangeEvent(this,type);
				((ComputationListener)listeners[i+1]).computationChanged(evt);
			}
		}

	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException  {
		in.defaultReadObject();
	
		if (listenerList==null) listenerList = new EventListenerList();

		// The upgrades are cumulative. A version 1 stream gets the range 100..50000 and a cutoff
		// of 50; a version 2 stream gets only the cutoff of 50.
		if (serialVersionOnStream < 3) {

			if (serialVersionOnStream < 2) {
				energyRangeMin = 100;
				energyRangeMax = 50000;
			}

			if (serialVersionOnStream < 3) {
				energyCutoff = 50;
			}
		}

		// Marks the data as current, so a later write records version 3.
		serialVersionOnStream = currentSerialVersion;

	}

	
}
