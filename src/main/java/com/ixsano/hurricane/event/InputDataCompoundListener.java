package com.ixsano.hurricane.event;

import java.util.EventListener;

/*
 * InputDataCompoundListener.java
 *
 * This is a template for any class that must listen to changes in InputData's compound list.
 */

public interface InputDataCompoundListener extends EventListener
{
	/*
	 * Function that listen to modifications of Compound object itself.
	 */
	public void inputDataCompoundChanged(int index, CompoundChangeEvent evnt);
    
}
