package com.ixsano.hurricane.data;

import com.ixsano.hurricane.compound.Compound;
import com.ixsano.hurricane.compound.Element;
import com.ixsano.hurricane.compound.XRay;
import com.ixsano.hurricane.event.ResultDataChangeEvent;
import com.ixsano.hurricane.event.ResultDataListener;
import com.ixsano.hurricane.init.Beam;
import com.ixsano.hurricane.init.Computation;
import com.ixsano.hurricane.init.Detector;
import com.ixsano.hurricane.sample.Sample;

import javax.swing.event.EventListenerList;

/*
 * ResultDataCore.java
 *
 * A basic implementation of a class linking the input data of a simulation
 * to its raw results; all input data access is delegated to the InputData.
 */

public class ResultDataCore implements InputDataReadOnly
{
    /** original InputData to link to, useful for changed event fired */
    protected InputData myInputData;
    
    /** raw results of the simulation */
    protected RawResults myRawResults;
    
    //*** Transient variables ************************************************

    /** to manage listeners */
    transient EventListenerList listenerList = new EventListenerList();
    
    //*** Components *********************************************************

	/** Constructor linking to the given input data. **/
	public ResultDataCore( InputData data )
	{
	    this.myRawResults = new RawResults();
	    this.myInputData = data;
	}// END of constructor
		
	/** Get the simulated beam info. */
	@Override
	public Beam getBeam()
	{
		return this.myInputData.getBeam();
	}
		
	/** Get the computation info. */
	@Override
	public Computation getComputation()
	{
		return this.myInputData.getComputation();
	}

	/** Get the simulated sample info. */
	@Override
	public Sample getSample()
	{
		return this.myInputData.getSample();
	}
		
	/** Get the installed detector info. */
	@Override
	public Detector getDetector()
	{
		return this.myInputData.getDetector();
	}
		
	/** Get the sample tilt value. */
	@Override
	public double getSampleTilt()
	{
		return this.myInputData.getSampleTilt();
	}
	
	// ********* Compound accessing ******************************************

	/** Return the number of compound in the list. **/
	@Override
	public int numberOfCompounds()
	{
		return this.myInputData.numberOfCompounds();
	}

	/** Return a compound of the list by index. **/
	@Override
	public Compound getCompoundByIndex( int index )
	{
		return this.myInputData.getCompoundByIndex( index );
	}

	/** Return the array of compound of the list. */
	@Override
	public Compound[] getCompoundArray()
	{
		return this.myInputData.getCompoundArray();
	}

	/** Return a compound matching the given name. **/
	@Override
	public Compound getCompoundByName( String name )
	{
		return this.myInputData.getCompoundByName( name );
	}

	/** Return the index of the compound in the compound list. **/
	@Override
	public int getIndexOfCompound( Compound compound )
	{
		return this.myInputData.getIndexOfCompound( compound );
	}

	// ********* XRay accessing of compound **********************************

	/** Return a array of XRays of the given compound by index. **/
	@Override
	public XRay[] getCompoundXRaysByIndex( int index )
	{
		return this.myInputData.getCompoundXRaysByIndex( index );
	}

	// ********* XRay accessing of list **************************************

	/** Return the XRay of this element. */
	@Override
	public XRay getXRayFromList(Element element)
		throws Exception
	{
		return this.myInputData.getXRayFromList( element );
	}// END of getXRayFromList( Element )

	/** Return the index of the XRay of this element. */
	@Override
	public int getXRayIndexFromList( Element element )
	{
		return this.myInputData.getXRayIndexFromList( element );
	} // END of getXRayIndexFromList( Element )

	/** Return the number of element included in XRay list. **/
	@Override
	public int numberOfXRays()
	{
		return this.myInputData.numberOfXRays();
	}

	/** Return a XRay of the list by index. **/
	@Override
	public XRay getXRayByIndex( int index )
	{
		return this.myInputData.getXRayByIndex( index );
	}

	/** Return the array of XRay of the list. */
	@Override
	public XRay[] getXRayArray()
	{
		return this.myInputData.getXRayArray();
	}
	
	/** Return the statistics class storing the results of the last simulator scan. */
	public RawResults getStatistics()
	{
	    return this.myRawResults;
	}

	/** Link to new InputData object. **/
	public void setInputData( InputData inputData )
	{
		this.myInputData = inputData;
		fireResultDataChanged( inputData, ResultDataChangeEvent.INPUTDATA_RESET );
	}

	//*** "Wrappers" for listener access *************************************/

	/** Interface for listeners that change the class. **/
	public void addResultDataListener( ResultDataListener listener )
	{
		listenerList.add( ResultDataListener.class, listener );
	}

	/** Removing a listener from de list. **/
	public void removeResultDataListener( ResultDataListener listener )
	{
		listenerList.remove( ResultDataListener.class, listener );
	}

	/** Fire the result data changed events. **/
	public void fireResultDataChanged( Object source, int eventType )
	{
		Object[] listeners = listenerList.getListenerList();
		ResultDataChangeEvent event = null;
		// the listeners are stored as class/listener pairs, walked from last to first
		for( int i = listeners.length - 2; i >= 0 ; i -= 2 )
		{
			if( listeners[i] == ResultDataListener.class )
			{
				if( event == null )
					event = new ResultDataChangeEvent( source, eventType );
				((ResultDataListener)listeners[i + 1]).resultDataChanged( event );
			}
		}
	}

} // END of class ResultDataCore
