package com.ixsano.hurricane.event;

import java.util.EventListener;

/*
 * InputDataListener.java
 * 
 * This is a template for any class that must listen to changes in InputData changes.
 * 
 */

public interface InputDataListener extends EventListener
{

	/*
	 * Create template function for a class that listen to InputData changes.
	 */
	public void inputDataChanged( InputDataChangeEvent evnt );
	
} // END of InputDataListener
