package com.ixsano.hurricane.simulator;

import com.ixsano.hurricane.compound.Compound;
import com.ixsano.hurricane.compound.Element;
import com.ixsano.hurricane.compound.XRay;
import com.ixsano.hurricane.data.RawResults;
import com.ixsano.hurricane.init.Config;
import com.ixsano.hurricane.sample.Sample;

import java.nio.ByteBuffer;

/**
 * This class is the interface to the native Simulation Engine.
 *
 * Computations are run into a background task and a monitor allows
 * to stay synchronized with the running thread. A listener at the swing output console
 * is also used in order to update the dialog window when data is printed to it.
 * Synchronised Native methods (JNI) are provided to interact with the external
 * code.
 *
 */
public class SimulatorTask implements Runnable {

    private transient SimulatorEngine mySE;
    private transient SimulatorEngineMonitor myMonitor;
    private transient boolean isSuspended;
    /**
     * A native context obtained once in the constructor and kept for the task's whole life.
     */
    private final transient ByteBuffer internalContext;

    static {
        // This is the same library SimulatorEngine loads. Loading it again from the same class
        // loader has no further effect.
        String libName = Config.getArchLibName("hrengine");
        try {
            System.loadLibrary(libName);
        } catch(UnsatisfiedLinkError ule) {
            System.out.println("Fatal error: unable to load library "+libName);
        }
    }

    // Instantiate a new simulation task.
    public SimulatorTask(SimulatorEngine se, SimulatorEngineMonitor m) {
        mySE = se;
        myMonitor = m;
        isSuspended = false;
        // A native call made inside the constructor, so the library must already be loaded by the
        // static block above.
        internalContext = this.getInternalContext();
    }

    protected native ByteBuffer getInternalContext();

    // =====================================================================
    // ==== SAE Setup ======================================================
    // =====================================================================

    /**
     * Setup the compound, specifying a compound and the corresponding X-Ray
     * set.
     *
     * @param compound the compound to add
     * @param xrays an array of X-Rays containing data for each element
     * of the compound.
     * @return 0 if successful, else the position (starting at 1) of the
     * element that could not be added.
     */
    public int addCompound(Compound compound, XRay[] xrays) {
        // The returned id ties every element added below to this compound.
        int compId = internalAddCompound(compound.getDensity());

        Element[] elts = compound.getElementList();
        for (int i=0; i<elts.length; i++) {
            // Adding stops at the first element the native side rejects. Index plus one is
            // returned so that 0 can mean success: a failure on the third element returns 3.
            // Elements added before it are not removed here.
            if (internalAddCompoundElement(compId, i,
                elts[i].getAtom().symbol, elts[i].getWeightFraction(),
                elts[i].getAtomicFraction(), xrays[i].getXrayLevels(),
                xrays[i].getXrayFactors()) != 0) {
                return i+1;
            }
        }
        return 0;
    }

    public native int internalAddCompound(double density);

    public native int internalAddCompoundElement(int compId, int k,
        String symbol, double weightFraction, double atomicFraction, int xrayLevels, int[] xrayFactors);

    /**
     * Setup the accelerating voltage in kV
     * @param accVol accelerating voltage in kV
     * @return 1 if the value includes a correction that could have been made
     * (the negative value of accVol can have been to zero), 0 else.
     */
    public native int setBeamAccVol(double accVol);

    /**
     * Setup the sample tilt and the beam start point on the interaction area
     * in nm. by default, it is set to 0 degree on the (0, 0) point.
     *
     * @param tilt sample tilt in radians
     * @param x beam start point in X, in nm
     * @param y beam start point in Y, in nm
     */
    public native void setBeamAngleAndStartPoint(double tilt, double x,
                                                 double y);

    /**
     * Setup the beam diameter of the beam. By default, it is set to zero and
     * the beam is considered as punctual.
     *
     * @param beamDiameter the beam diameter.
     * @param typeRepartition the type of distribution in the beam.
     */
    public native void setBeamDiameterAndDistributionType(double beamDiameter,
                                                          int typeRepartition);

    /**
     * Setup a beam scanning mode if parameter is true. By default, this mode
     * is off.
     * @param scan true if a beam scanning is to be used
     */
    public native void setBeamScanMode(boolean scan);

    /**
     * Setup the beam scanning area. By default, it is setup on the maximum
     * interaction area.
     */
    public native void setBeamScanningArea(double xIni, double yIni,
                                                      double xFin, double yFin);

    /**
     * Specify to the engine whether the complete trajectories must be
     * computed.
     *
     * @param fullTraj if true, full trajectories are to be computed, if
     * false they can be interrupted when the electron reaches the Kinetic
     * energy cutoff.
     * @return -1 if never, 0 if possible if the option
     * HR_OPT_COMPUTATION_ENERGY_CUTOFF is also used, 1 if always.
     */
    public native int setComputationFullTrajectories(boolean fullTraj);

    // =====================================================================
    // ==== SAE Configure ==================================================
    // =====================================================================

    /**
     * Specify to the engine whether the ionizations must be kept.
     *
     * @param keepIonizations true if the ionizations are to be kept
     */
    public native int setComputationKeepIonizations(boolean keepIonizations);

    public native int getComputationNumberOfTrajectories();

    public native void setComputationNumberOfTrajectories(int n);

    /**
     * Setup the energy range of the analysis.
     *
     * @param lowLimit lowest limit for the energy range in eV
     * @param highLimit highest limit for the energy range in eV
     */
    public native void setComputationEnergyRange(int lowLimit, int highLimit);

    /**
     * Setup the energy cut-off of the computation.
     *
     * @param ecutOff the energy cut-off in eV
     */
    public native void setComputationEnergyCutoff(double ecutOff);

    public native int setConfigBasePath(String basePath);

    public native int setDetectorAngles(int detectorID, double takeOff,
        double azimut);

    public native int setFileRoot(String fileName);

    // =====================================================================
    // ==== SAE Prepare for computation ====================================
    // =====================================================================

    public void setSample(Sample sample) {
        // These grids are not necessarily accessible to linked C code
        // and, furthermore, have allocated buffers in the sse environment.
        // So, it is easier to make points of its filenames than to bother
        // passing FileBasedAccessors and have to reinstantiate a new one
        // personalized for CXX access.
        internalSetCompoundGridName(sample.getRawGrid(0).getNativeName());
        // Raw grid 0 supplies the compound grid name and raw grid 1 the energy grid name.
        internalSetEnergyGridName(sample.getRawGrid(1).getNativeName());
    }

    public native void internalSetCompoundGridName(String name);

    public native void internalSetEnergyGridName(String name);

    public native int getCurrentNumberOfTrajectories();

    public native void forceTerminationOfTrajectories();

    /**
     * Fills r with the results available so far.
     */
    public native int getCurrentResults(RawResults r);

    public native int runSimulator();

    public native int cleanUp();

    // =====================================================================
    // ==== Backcall methods ===============================================
    // =====================================================================

    public void forNativePrintf(String s) {
        // Back-calls from native code are handed to the owning engine, which manages the Swing
        // side.
        mySE.forNativePrintf(s);
    }

    public String forNativeScanf(String s) {
        return mySE.forNativeScanf(s);
    }

    public void forNativeSuspend() {
        mySE.forNativeSuspend();
    }

    @Override
    public void run() {
        // Unlike SimulatorEngine.run, this runs the simulator only once.
        try {
            runSimulator();
        } catch(Exception e) {
            // Any exception is shown in a blocking input dialog with a fixed message.
            forNativeScanf("Ca plante, les mecs!!!");
        }
        // Transmit information that results are available.
        myMonitor.waitInput();
    }

    public boolean done() {
        // True once the finished trajectory count reaches the requested count.
        return getCurrentNumberOfTrajectories() >=
            getComputationNumberOfTrajectories();
    }

}
