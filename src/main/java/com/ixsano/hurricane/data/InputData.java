/*
 * Adds file and stream persistence to the input data held by InputDataCore, and turns that data
 * into a configured simulator task. Saving writes the beam, computation, atom names, compound
 * list, x-ray list, sample, output root name, tilt and detector in that fixed order. Reading pulls
 * them back in the same order into transient temporaries. Only a read that returns 0 lets
 * validateDataFromStream swap those temporaries into the live fields, move this object's listener
 * registrations and fire reset events. createSimulatorTask copies compounds, beam, computation,
 * detector angles, sample and file root into a batch task and sets static engine options from
 * Config.
 */
package com.ixsano.hurricane.data;

import com.ixsano.hurricane.compound.AtomList;
import com.ixsano.hurricane.compound.CompoundArrayList;
import com.ixsano.hurricane.compound.Element;
import com.ixsano.hurricane.compound.XRayArrayList;
import com.ixsano.hurricane.event.BeamChangeEvent;
import com.ixsano.hurricane.event.ComputationChangeEvent;
import com.ixsano.hurricane.event.SampleChangeEvent;
import com.ixsano.hurricane.init.Beam;
import com.ixsano.hurricane.init.Computation;
import com.ixsano.hurricane.init.Config;
import com.ixsano.hurricane.init.Detector;
import com.ixsano.hurricane.sample.Sample;
import com.ixsano.hurricane.simulator.SimulatorEngine;
import com.ixsano.hurricane.simulator.SimulatorTask;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * This is a wrapper for <code>InputDataCore</code> adding serialization capacity.
 *
 */
public class InputData extends InputDataCore
{
// Class members

	private transient Beam beamTemp;
	/**
	 * Like the other Temp fields, this holds a value read by readFromStream until
	 * validateDataFromStream installs it. Being transient, it is skipped when this object itself
	 * is serialized.
	 */
	private transient Computation computationTemp;
	/**
	 * Atom names read from the stream; they are handed to AtomList.addToAllAtomsList before the
	 * compound list is installed.
	 */
	private transient String [] atomListTemp;
	private transient CompoundArrayList compoundListTemp;
	private transient XRayArrayList xRayListTemp;
	private transient Sample sampleTemp;
	/**
	 * If the read stops before the detector, this keeps whatever value it already had; a null
	 * value leaves the current detector in place.
	 */
	private transient Detector detectorTemp;
	
// Constructors

	/**
	 * Default constructor
	 */
	public InputData(String sampleName)
	{
		// A null name makes the core use its default sample name.
		super(sampleName);
	}

// Public methods

	public synchronized int copyToSimulatorEngine(SimulatorEngine se)
	{
		// Builds and configures a full task, but returns only its number of trajectories.
		SimulatorTask st = createSimulatorTask(se);
		
		return st.getComputationNumberOfTrajectories();
	}
	
	public synchronized SimulatorTask createSimulatorTask(SimulatorEngine se)
	{
		SimulatorTask st = se.getNewSimulatorTask(true); // always in batch mode
		
		int nCompounds = numberOfCompounds();
		
		st.cleanUp();
		st.setConfigBasePath(Config.getBasePath());
		// These setters are static, so they apply to the engine as a whole rather than to this one
		// task. They are reapplied from Config on every call.
		SimulatorEngine.setConfigRandomize(Config.getRandomization());
		SimulatorEngine.setConfigTrajectoryStore(Config.getTrajectories(), 
												 Config.getFirstTrajectory(), 
												 Config.getLastTrajectory());
		SimulatorEngine.setOutputLegacyFiles(Config.getLegacyOutput());
		SimulatorEngine.setOutputBseFile(Config.getBseOutput());

		System.out.print("Set simulator parameters : "+nCompounds+" compounds ...");
		// Compound i is paired with its x-rays by the same index. An entry in the x-ray array is
		// null when an element has no x-ray in the list.
		for (int i=0; i<nCompounds; i++)
			st.addCompound(getCompoundByIndex(i), 
						   getCompoundXRaysByIndex(i));
		System.out.print("beam/computation ...");
		st.setBeamAccVol(getBeam().getAccVol());
		st.setBeamAngleAndStartPoint(getSampleTilt(), 
									 getBeam().getOriginX(), 
									 getBeam().getOriginY());
		// In scan mode a scanning rectangle is set instead of a beam diameter. In spot mode the
		// start point set above is set again, followed by diameter and density.
		if (getBeam().isScanMode()){
			st.setBeamScanMode(true);
			st.setBeamScanningArea(getBeam().getFirstX(), getBeam().getFirstY(),getBeam().getLastX(), getBeam().getLastY());
		}
		else{
			st.setBeamScanMode(false);
			st.setBeamAngleAndStartPoint(getSampleTilt(), 
									 getBeam().getOriginX(), 
									 getBeam().getOriginY());
			// The size is divided by 10 before it is passed; for example, a size of 50 gives a
			// diameter argument of 5.0.
			st.setBeamDiameterAndDistributionType(getBeam().getSize()/10.0, 
					  getBeam().getDensity());
		}
		st.setComputationFullTrajectories(getComputation().getFullTrajectories());
		st.setComputationKeepIonizations(getComputation().getKeepIonizations());
		st.setComputationNumberOfTrajectories(getComputation().getNumberOfTrajectories());
		st.setComputationEnergyRange(getComputation().getEnergyRangeMin(),
									 getComputation().getEnergyRangeMax());
		st.setComputationEnergyCutoff(getComputation().getEnergyCutoff());
		// Sets one take-off and azimuth pair for each detector direction, indexed from 0 to
		// numberOfDirections()-1.
		for (int i=0; i<getDetector().numberOfDirections(); i++) {
			st.setDetectorAngles(i,getDetector().getTakeOff(i),getDetector().getAzimut(i));
		}
		if (Config.getDebugLevel() != 0) {
			printDebugInfos();
		}
		System.out.print("sample ...");
		// The sample is created from this input data with the keep-ionizations flag, and only then
		// attached to the task.
		getSample().create(this, getComputation().getKeepIonizations());
		st.setSample(getSample());
		System.out.print("filename is "+getOutputRootFileName()+" ...");
		st.setFileRoot(getOutputRootFileName());
		System.out.println("done.");
		  
		return st;
	}

	/**
	 * Prints the root name, then each compound symbol followed by the atom symbol of each of its
	 * elements, all to standard error. It is called only when the debug level is non-zero.
	 */
	private void printDebugInfos()
	{
		int nC = numberOfCompounds();

		System.err.println("++ "+getOutputRootFileName()+" ++");
		System.err.println("++ "+nC+" compounds ++");
		// Compounds
		for (int i=0; i<nC; i++)
		{
			System.err.print("++ comp"+i+": ");
			System.err.println(getCompoundByIndex(i).getSymbol()+" ++");
			Element [] elements = getCompoundByIndex(i).getElementList();
			for (int j=0; j<elements.length; j++)
			{
				System.err.print("++   elt"+j+": ");
				System.err.println(elements[j].getAtom().symbol+" ++");
			}
		}
	}

	/**
	 * Save an input data to a serialized file.
	 *
	 */
	public synchronized int saveToFile(String fileName)
	{
		return saveToSerializedFile(fileName);
	}

	/**
	 * Load an input data from a serialzed input file.
	 *
	 */
	public synchronized int readFromFile(String fileName)
	{
		return readFromSerializedFile(fileName);
	}

	public synchronized int insertIntoStream(ObjectOutputStream oos)
	{
		// With an empty message, a write failure prints a blank line and returns -1.
		return saveToStream(oos, "");
	}

	public synchronized int extractFromStream(ObjectInputStream ois)
	{
		// Unlike readFromStream alone, a 0 status here also installs the read values and fires
		// reset events.
		int status = readFromStream(ois, "");
		if (status == 0)
		{
			validateDataFromStream();
		}
		return status;
	}

// Private methods

	/**
	 * Save an input data to a serialized file.
	 *
	 */
	private int saveToSerializedFile(String fileName)
	{
		int status = 0;
		// Write in object output stream
		ObjectOutputStream oos = null;
		try
		{
			FileOutputStream fos = new FileOutputStream(fileName);
			oos = new ObjectOutputStream(fos);
			// saveToStream catches its own write errors. The catch below therefore sees only
			// failures to open the file, to create the stream or to flush.
			status = saveToStream(oos, "Exception writing to file "+fileName);
			oos.flush();
		}
		    catch (IOException io)
		    {
		    	System.out.println("Exception saving to file "+fileName);
		    	status = -1;
		    }
		finally
		{
			// Errors while closing are ignored, so the status reflects only opening and writing.
			try { if (oos != null) oos.close(); } catch (IOException io) { }
		}

		return status;
	}

	/**
	 * Saves the input data content to an object output stream.
	 *
	 */
	public int saveToStream(ObjectOutputStream oos, String errorMessage)
	{
		int status = 0;

		try
		{
			// The order and types here must match readFromStream exactly. The tilt is boxed as a
			// Double, and the atom names come from the x-ray list as a String array.
			oos.writeObject(beam);
			oos.writeObject(computation);
			oos.writeObject(xRayList.toArrayAtomName());
			oos.writeObject(compoundList);
			oos.writeObject(xRayList);
			oos.writeObject(sample);
			oos.writeObject(outputRootFileName);
			oos.writeObject(Double.valueOf(sampleTilt));
			oos.writeObject(detector);
		}
			catch (IOException io)
			{
				System.out.println(errorMessage);
				status = -1;
			}

		return status;
	}

	/**
	 * Load an input data from a serialized input file.
	 *
	 */
	private int readFromSerializedFile(String fileName)
	{
		// Starts at -1 so that a failure before readFromStream returns counts as an error.
		int status = -1;
		String step = "open failed";
		// Read in object output stream
		try (FileInputStream fis = new FileInputStream(fileName))
		{
			ObjectInputStream ois = new ObjectInputStream(fis);
			status = readFromStream(ois, "reading from file "+fileName);
			// An error while reading is caught inside readFromStream. This step is reported only
			// if closing fails, and "open failed" only if opening the file or reading the stream
			// header fails.
			step = "error closing file";
			ois.close();
		}
		    catch (IOException io)
		    {
		    	System.out.print("Exception reading from file "+fileName+" : ");
		    	System.out.println(step);
		    	status = -1;
		    }

		// Status 0 also covers reads that stopped at a non-fatal step, so validation runs for
		// those too.
		if (status == 0)
		{
			validateDataFromStream();
		}

		return status;
	}

	private int readFromStream(ObjectInputStream ois, String action)
	{
		int status = 0;
		// Once the sample has been read, later failures are non-fatal: status stays 0 and the
		// remaining fields keep their earlier values. The root name and tilt go straight into the
		// live fields rather than into temporaries.
		boolean critical = true;
		String step = "open failed";
		try
		{
			step = "error in beam parameters";
			beamTemp = (Beam) ois.readObject();
			step = "error in computation parameters";
			computationTemp = (Computation) ois.readObject();
			step = "error in atom list parameters";
			atomListTemp = (String []) ois.readObject();
			step = "error in compound list parameters";
			compoundListTemp = (CompoundArrayList) ois.readObject();
			step = "error in xray list parameters";
			xRayListTemp = (XRayArrayList) ois.readObject();
			step = "error in sample parameters";
			sampleTemp = (Sample) ois.readObject();
			step = "error in file root name parameter (not fatal)";
			critical = false;
			outputRootFileName = (String) ois.readObject();
			step = "error in sample tilt parameter (not fatal)";
			sampleTilt = (Double)ois.readObject();
			step = "error in detector parameter (not fatal)";
			detectorTemp = (Detector) ois.readObject();
		}
		catch (IOException e)
		{
			System.out.print("Exception "+action+" : ");
			System.out.println(step);
			// For example, a stream that ends right after the sample yields 0, while one that ends
			// inside the compound list yields -1.
			status = critical ? -1 : 0;
		}
		catch (ClassNotFoundException ce)
		{
		   	System.out.println("Class exception "+action+" : ");
		   	System.out.println(step);
		   	// A missing class yields -2 at any step, whether or not that step is critical.
		   	status = -2;
		}

		return status;
	}

	private void validateDataFromStream()
	{
		// New compound list - must remove/add listeners before/after
		beam.removeListener(this);
		beam = beamTemp;
		beam.addListener(this);
		computation.removeListener(this);
		computation = computationTemp;
		computation.addListener(this);
		// Restore atom list for compounds
		AtomList.addToAllAtomsList(atomListTemp);
		removeListenerFromCompoundList(this);
		compoundList = compoundListTemp;
		addListenerToCompoundList(this);
		// The x-ray list is taken as stored, counts included, and is not rebuilt from the
		// compounds.
		xRayList = xRayListTemp;
		sample.removeListener(this);
		sample = sampleTemp;
		sample.addListener(this);
		if (detectorTemp != null)
		{
			// The detector may be missing from the stream
			detector = detectorTemp;
		}
		// Reset events are fired only after every field has been replaced, so listeners see the
		// complete new state. The tilt goes out as its own sample event.
		fireBeamChanged(beam, BeamChangeEvent.RESET);
		fireComputationChanged(computation, ComputationChangeEvent.RESET);
		fireCompoundListReset();
		fireSampleChanged(sample, null, SampleChangeEvent.RESET);
		fireSampleTiltChanged(sample, sampleTilt);
	}
}
