package com.ixsano.hurricane.data;

import com.ixsano.hurricane.event.ResultDataChangeEvent;
import com.ixsano.hurricane.simulator.SimulatorEngine;
import com.ixsano.hurricane.simulator.SimulatorTask;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/*
 * ResultData.java
 *
 * Encapsulates all data of a MonteCarlo scan for a single run :
 * the input data and the results list
 * (the motto of this class could be : Everything you want to ask but were
 * afraid to know :-).
 */

public class ResultData extends ResultDataCore
{
	//*** Transient variables ************************************************
	
	private transient RawResults myRawResultsTemp;
	
	/** Constructor linking to the given input data. **/
	public ResultData(InputData inputData)
	{
		super(inputData);
	}// END of constructor
		
	/** Read actual data from the SimulatorEngine.
	 ** Function is aware that it is the engine that asked the reading
	 ** and will fire the event in consequence.
	 ** Return status : 0=OK. */
	public synchronized int readFromSimulatorEngine( SimulatorEngine simEng )
	{
        int retStatus;
        retStatus = SimulatorEngine.getCurrentResults(myRawResults);
        fireResultDataChanged( this, ResultDataChangeEvent.UPDATED );
        return retStatus;
	} // END of readFrom( SimulatorEngine )

	/** Read actual data from the given SimulatorTask.
	 ** Function is aware that it is the Task that asked the reading
	 ** and will fire the event in consequence.
	 ** Return status : 0=OK. */
	public synchronized int readFromSimulatorTask( SimulatorTask simTask )
	{
        int retStatus;
        retStatus = simTask.getCurrentResults(myRawResults);
        fireResultDataChanged( this, ResultDataChangeEvent.UPDATED );
        return retStatus;
	} // END of readFrom( SimulatorTask )

	/** Write actual data to the given filename.
	 ** Return status : 0=OK, -1=problem. */
	public int saveToFile( String filename )
	{
        FileOutputStream fOutStream = null;
        ObjectOutputStream oOutStream = null;
        int retStatus = 0;
        
        try {
            fOutStream = new FileOutputStream( filename );
            oOutStream = new ObjectOutputStream( fOutStream );

            // write the input data, then the results only if it succeeded
            retStatus = this.myInputData.insertIntoStream(oOutStream);
            if( retStatus == 0 )
                oOutStream.writeObject( myRawResults );

            oOutStream.flush();
        }
        catch (IOException e) {
            System.out.println("Exception saving results to file " + filename);
            retStatus = -1;
        } finally {
            try {
                if( oOutStream != null )
                    oOutStream.close();
            } catch (IOException e) {}
        }
        return retStatus;
	} // END of saveToFile( String )

	/** Read actual data from the given filename.
	 ** Return status : 0=OK, -1=IOException, -2=ClassNotFoundException. */
	public int readFromFile( String filename )
	{
        boolean foundError = false;
        int retStatus = 0;      // store the returned status (0=OK)
        String errorLocation = "open failed";
        
        try (FileInputStream fInStream = new FileInputStream( filename )) {
			// open opbjectstream
            ObjectInputStream oInStream = new ObjectInputStream( fInStream );
             
            // read the input data
			errorLocation = "error reading input data";
            retStatus = this.myInputData.extractFromStream(oInStream);
            if( retStatus != 0 ) foundError = true;
            
            // read data
			errorLocation = "error reading result data";
            if( !foundError )
            {
                this.myRawResults = (RawResults)oInStream.readObject();
            }
            
            // close opbjectstream
			errorLocation = "error closing file";
            oInStream.close();
        }
        catch (IOException e) {
            System.out.print("Exception reading from file " + filename + " : ");
            System.out.println( errorLocation );
            retStatus = -1;
        }
        catch (ClassNotFoundException e) {
	    	System.out.print("Class exception in file " + filename + " : ");
    		System.out.println( errorLocation );
            retStatus = -2;
        }
        
        return retStatus;
	} // END of readFromFile( String )
	
} // END of class ResultData
