package com.ixsano.hurricane.simulator;

import com.ixsano.hurricane.compound.Compound;
import com.ixsano.hurricane.compound.XRay;
import com.ixsano.hurricane.data.RawResults;
import com.ixsano.hurricane.init.Config;
import com.ixsano.hurricane.sample.Sample;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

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
public class SimulatorEngine implements Runnable {

    private SimulatorEngineMonitor myMonitor;
    private JLabel output;
    private transient boolean isSuspended;
    /**
     * Every static setup method below forwards to the task held here, so getNewSimulatorTask must
     * be called before any of them.
     */
    private static transient SimulatorTask myLastTask;

    static {
        // A load failure is only printed. The first native call afterwards then throws
        // UnsatisfiedLinkError.
        String libName = com.ixsano.hurricane.init.Config.getArchLibName("hrengine");
        try {
            System.loadLibrary(libName);
        } catch(UnsatisfiedLinkError ule) {
            System.out.println("Fatal error: unable to load library "+libName);
        }
    }

    // Instantiate a new simulation engine.
    public SimulatorEngine(SimulatorEngineMonitor m, JLabel output) {
        myMonitor = m;
        this.output = output;
        isSuspended = false;
    }

    // Renew is always assumed to be true.
    public SimulatorTask getNewSimulatorTask(boolean renew) {
        // Each call builds a fresh task and replaces the one that all static forwarding methods
        // and runSimulator use.
        SimulatorTask task = new SimulatorTask(this, myMonitor);
        myLastTask = task;
        return task;
    }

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
    public static int addCompound(Compound compound, XRay[] xrays) {
        // xrays is matched to the compound's elements by index and needs at least as many entries
        // as there are elements.
        return myLastTask.addCompound(compound, xrays);
    }

    /**
     * Setup the accelerating voltage in kV
     * @param accVol accelerating voltage in kV
     * @return 1 if the value includes a correction that could have been made
     * (the negative value of accVol can have been to zero), 0 else.
     */
    public static int setBeamAccVol(double accVol) {
        return myLastTask.setBeamAccVol(accVol);
    }

    /**
     * Setup the sample tilt and the beam start point on the interaction area
     * in nm. by default, it is set to 0 degree on the (0, 0) point.
     *
     * @param tilt sample tilt in radians
     * @param x beam start point in X, in nm
     * @param y beam start point in Y, in nm
     */
    public static void setBeamAngleAndStartPoint(double tilt, double x,
                                                 double y) {
        myLastTask.setBeamAngleAndStartPoint(tilt, x, y);
    }

    /**
     * Setup the beam diameter of the beam. By default, it is set to zero and
     * the beam is considered as punctual.
     *
     * @param beamDiameter the beam diameter.
     * @param typeRepartition the type of distribution in the beam.
     */
    public static void setBeamDiameterAndDistributionType(double beamDiameter,
                                                          int typeRepartition) {
        myLastTask.setBeamDiameterAndDistributionType(beamDiameter,
                                            typeRepartition);
    }

    /**
     * Setup a beam scanning mode if parameter is true. By default, this mode
     * is off.
     * @param scan true if a beam scanning is to be used
     */
    public static void setBeamScanMode(boolean scan) {
        myLastTask.setBeamScanMode(scan);
    }

    /**
     * Setup the beam scanning area. By default, it is setup on the maximum
     * interaction area.
     */
    public static void setBeamScanningArea(double xIni,
                                           double yIni, double xFin,
                                           double yFin) {
        myLastTask.setBeamScanningArea(
                                xIni, yIni, xFin, yFin);
    }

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
    public static int setComputationFullTrajectories(boolean fullTraj) {
        return myLastTask.setComputationFullTrajectories(fullTraj);
    }

    // =====================================================================
    // ==== SAE Configure ==================================================
    // =====================================================================

    /**
     * Specify to the engine whether the ionizations must be kept.
     *
     * @param keepIonizations true if the ionizations are to be kept
     */
    public static int setComputationKeepIonizations(boolean keepIonizations) {
        return myLastTask.setComputationKeepIonizations(keepIonizations);
    }

    public static int getComputationNumberOfTrajectories() {
        return myLastTask.getComputationNumberOfTrajectories();
    }

    public static void setComputationNumberOfTrajectories(int n) {
        myLastTask.setComputationNumberOfTrajectories(n);
    }

    /**
     * Unlike the forwarding methods above, these natives are bound on this class and not on the
     * current task.
     */
    public static native boolean setConfigRandomize(boolean randomize);

    public static native void setConfigTrajectoryStore(int mode, int first, int last);

    public static native void setOutputBseFile(boolean bseFile);
    
    public static native void setOutputLegacyFiles(boolean legacyFiles);

    public static int setDetectorAngles(int detector, double takeOff, double azimut) {
        return myLastTask.setDetectorAngles(detector, takeOff, azimut);
    }

    public static int setFileRoot(String fileName) {
        return myLastTask.setFileRoot(fileName);
    }

    // =====================================================================
    // ==== SAE Prepare for computation ====================================
    // =====================================================================

    public static void setSample(Sample sample) {
        // These grids are not necessarily accessible to linked C code
        // and, furthermore, have allocated buffers in the sse environment.
        // So, it is easier to make points of its filenames than to bother
        // passing FileBasedAccessors and have to reinstantiate a new one
        // personalized for CXX access.
        myLastTask.setSample(sample);
    }

    public static int getCurrentNumberOfTrajectories() {
        return myLastTask.getCurrentNumberOfTrajectories();
    }

    public static void forceTerminationOfTrajectories() {
        myLastTask.forceTerminationOfTrajectories();
    }

    public static int getCurrentResults(RawResults r) {
        return myLastTask.getCurrentResults(r);
    }

    /**
     * This runs whichever task was created last, whichever engine created it.
     */
    public int runSimulator() {
        return myLastTask.runSimulator();
    }

    /**
     * This is a separate native from SimulatorTask.cleanUp.
     */
    public static native int cleanUp();

    // =====================================================================
    // ==== Backcall methods ===============================================
    // =====================================================================

    public void forNativePrintf(String s) {
        // This is called from native code on the simulator thread. The label update is posted to
        // the event dispatch thread, because Swing components must only be touched there.
        SwingOutputText outputText = new SwingOutputText(s);
        javax.swing.SwingUtilities.invokeLater(outputText);
    }

    public static String forNativeScanf(String s) {
        // This blocks the native caller until the dialog closes, and returns null if the user
        // cancels.
        return JOptionPane.showInputDialog(s);
    }

    public void forNativeSuspend() {
        // The answer is ignored, so any way of closing the dialog resumes the computation.
        JOptionPane.showConfirmDialog(null, "Click to resume",
            "Computation suspended", JOptionPane.YES_NO_OPTION);

        internalSuspend(false);
    }

    @Override
    public void run() {
        // After each run the state becomes WAITINPUT. The loop then blocks until another thread
        // changes it, and ends only when that thread sets IDLE.
        do {
            runSimulator();
            // Transmit information that results are available.
            myMonitor.waitInput();
        } while (myMonitor.waitWhileInput());
    }

    // Demand a suspension of the computation (if suspend is true)
    // or a resumal (if suspend is false)
    public void suspend(boolean suspend) {
        // A resume only clears the flag. The native side resumes when the dialog in
        // forNativeSuspend is closed.
        synchronized (this) {
            isSuspended = suspend;
        }

        if (suspend) {
            internalSuspend(suspend);
        }
    }

    public static native void internalSuspend(boolean suspend);

    /**
     * Both counts are read from the last created task.
     */
    public boolean done() {
        return getCurrentNumberOfTrajectories() >=
            getComputationNumberOfTrajectories();
    }

    /**
     * Posted to the event dispatch thread to show one line of native output in the label.
     */
    private class SwingOutputText implements Runnable {
        private final String myText;

        SwingOutputText(String text) {
            myText = text;
        }

        @Override
        public void run() {
            // Exceptions are printed and not rethrown, so a failed label update never propagates
            // on the event dispatch thread.
            try {
                output.setText(myText);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
}
