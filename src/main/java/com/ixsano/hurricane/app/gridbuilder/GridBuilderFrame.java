package com.ixsano.hurricane.app.gridbuilder;

import com.ixsano.hurricane.batch.BatchMonitor;
import com.ixsano.hurricane.batch.BatchOwner;
import com.ixsano.hurricane.batch.BatchProvider;
import com.ixsano.hurricane.batch.JBatchManager;
import com.ixsano.hurricane.data.DataController;
import com.ixsano.hurricane.data.InputData;
import com.ixsano.hurricane.data.ResultData;
import com.ixsano.hurricane.data.ResultDataTransferHandler;
import com.ixsano.hurricane.graphics.DisplayTrajectoryFrame;
import com.ixsano.hurricane.graphics.JDisplaySample3D;
import com.ixsano.hurricane.gui.JBeamFrame;
import com.ixsano.hurricane.gui.JCompoundFrame;
import com.ixsano.hurricane.gui.JComputationFrame;
import com.ixsano.hurricane.gui.JResultFrame;
import com.ixsano.hurricane.gui.JSampleFrame;
import com.ixsano.hurricane.init.Config;
import com.ixsano.hurricane.simulator.SimulatorEngine;
import com.ixsano.hurricane.simulator.SimulatorEngineMonitor;
import com.ixsano.hurricane.tools.ToolBarMenuBuilder;
import com.ixsano.hurricane.tools.ToolBarMenuOwner;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 *
 * A specific Hurricane application, using ToolBarMenuBuilder
 *
 */
public class GridBuilderFrame extends JFrame implements ToolBarMenuOwner, BatchOwner, DataController {

    // -----------------
    //   Attributes
    // -----------------

    Config myConfig = new Config();

    JPanel contentPane;
    JMenuBar jMenuBar1 = new JMenuBar();
    JMenu jMenuHelp = new JMenu();
    JMenuItem jMenuHelpAbout = new JMenuItem();
    JMenu jMenuDebug = new JMenu();
    JButton jButtonTests = new JButton();
    ImageIcon imageHelp;
    JPanel jMultiToolBar = new JPanel();
    BoxLayout toolBarLayout = new BoxLayout(jMultiToolBar, BoxLayout.X_AXIS);
    JLabel statusBar = new JLabel();
    BorderLayout borderLayout1 = new BorderLayout();
    JTabbedPane jTabbedPane1 = new JTabbedPane();
    InputData myData = new InputData("InputData");
    ResultData myResultData;
    JBeamFrame jTabBeam = new JBeamFrame(myData);
    JCompoundFrame jTabCompound = new JCompoundFrame(myData);
    JComputationFrame jTabComputation = new JComputationFrame(myData);
    JSampleFrame jTabSample = new JSampleFrame(myData);

    JResultFrame jTabResults = null;    // created on demand
    String sTabResultsName = "Results"; // tab name
    JBatchManager jBatchManager = null;
    JFrame jDisplayTrajectories = null; // not created on startup
    JFrame jDisplaySample3D = null;     // not created on startup
    // Create the simulator engine and its monitor
    SimulatorEngine mySE;
    BatchMonitor myBatchMonitor;
    SimulatorEngineMonitor mySEMonitor = new SimulatorEngineMonitor();
    // synchronization stuff for threads
    Thread myBMThread;
    Thread mySEThread;
    // The input data container that will be used by all the batches
    InputData myBatchedData = new InputData("InputBatchData");

    private ProgressMonitor jProgressMonitor = null;
    private Timer myTimerMonitor = null;
    private String lastSavedIDFileName;

    // Statistics
    private int lastBatchedNumberOfTrajectories = 0; // to cancel all batched simulations

    //Construct the frame
    public GridBuilderFrame() {
        super();
        // This is required so that processWindowEvent receives window events even when no listener
        // is registered.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        // This one file is shared by Save, Restore and the single-run path of Run.
        lastSavedIDFileName = Config.getBaseResultPath() + "/last_saved.hif";
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Component initialization
    private void jbInit() throws Exception {

        // These two arrays are parallel and must keep the same length and order. Entry 0 is this
        // frame: it supplies the File toolbar and menu but is never a tab. Every entry must
        // implement ToolBarMenuOwner, or the cast below throws.
        String[] sTabNames = new String[]{"File", "Compounds", "Beam/X-Rays", "Computation", "Sample"};
        Component[] cTabComponent = new Component[]{
            this,
            jTabCompound,
            jTabBeam,
            jTabComputation,
            jTabSample
        };
        imageHelp = new ImageIcon(GridBuilderFrame.class.getResource("images/help.gif"));
        setIconImage(Toolkit.getDefaultToolkit().createImage(GridBuilderFrame.class.getResource("images/ebeam3.gif")));
        contentPane = (JPanel) this.getContentPane();
        contentPane.setLayout(borderLayout1);
        this.setSize(new Dimension(620, 460));
        this.setTitle("Hurricane Sample Builder");
        statusBar.setText(" ");
        jMenuHelp.setText("Help");
        jMenuHelpAbout.setText("About");
        jMenuHelpAbout.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jMenuHelpAbout_actionPerformed(e);
            }
        });
        jMenuHelp.add(jMenuHelpAbout);

        jButtonTests.setToolTipText("Run Junit Tests");
        jButtonTests.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jButtonTests_actionPerformed(e);
            }
        });
        jButtonTests.setIcon(imageHelp);

        jMultiToolBar.setLayout(toolBarLayout);

        // Build the tab, the card and the menu
        for (int itab = 0; itab < sTabNames.length;
             itab++) {
            String tabName = sTabNames[itab];
            ToolBarMenuBuilder tbm =
                    ((ToolBarMenuOwner) cTabComponent[itab]).buildToolBarMenu(tabName);
            if (tbm != null) {
                jMultiToolBar.add(tbm.getToolBar(), tabName);
                jMenuBar1.add(tbm.getMenu());
            }
            // Index 0 is this frame itself, so it gets a toolbar and menu but no tab.
            if (itab > 0) {  // not the 1st one
                jTabbedPane1.add(cTabComponent[itab], tabName);
            }
        }

        jMenuBar1.add(jMenuHelp);

        this.setJMenuBar(jMenuBar1);
        contentPane.add(jMultiToolBar, BorderLayout.NORTH);
        contentPane.add(jTabbedPane1, BorderLayout.CENTER);
        contentPane.add(statusBar, BorderLayout.SOUTH);
        jTabbedPane1.setTransferHandler(new ResultDataTransferHandler(this));

        // Dynamic part ...
        mySE = new SimulatorEngine(mySEMonitor, statusBar);
        myBatchMonitor = new BatchMonitor(this, mySE);
    }

    //Menu bar management  ***************************************************

    public ToolBarMenuBuilder buildToolBarMenu(String menuName) {
        // The order of these Add calls fixes the indexes tbmActionPerformed switches on: Restore
        // 0, Save 1, Save_Config 2, Run 3, Batch 4, Display 5, Sample3D 6, Exit 7. Reordering or
        // inserting an entry means renumbering the switch cases.
        ToolBarMenuBuilder tbm = new ToolBarMenuBuilder(this, menuName);
        tbm.add("Restore", null, "Restore input data");
        tbm.add("Save", null, "Save input data");
        tbm.add("Save_Config", "Save Config", "Save global configuration");
        tbm.add("Run", null, "Run simulation");
        tbm.add("Batch", null, "Batch Manager");
        tbm.add("Display", null, "Display Trajectories");
        tbm.add("Sample3D", "View Sample", "View Sample in 3D");
        tbm.add("Exit", null, null);
        return tbm;
    }

    //Help | About action performed
    public void jMenuHelpAbout_actionPerformed(ActionEvent e) {
        // With Ctrl held, About runs the same handler as the toolbar test button instead of
        // opening the dialog.
        if ((e.getModifiers() & ActionEvent.CTRL_MASK) != 0) {
            // *** Ctrl pressed
            jButtonTests_actionPerformed(e);
            return;
        } else {
            // *** Normal about window
            GridBuilderFrame_AboutBox dlg = new GridBuilderFrame_AboutBox(this);
            Dimension dlgSize = dlg.getPreferredSize();
            Dimension frmSize = this.getSize();
            Point loc = this.getLocation();
            dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
            dlg.setModal(true);
            dlg.show();
            // The dialog is modal, so this check runs only after it is closed.
            if (dlg.getShowDebugMenu()) buildDebugMenu();
        }
    }

    private void buildDebugMenu() {
        jMenuDebug.setText("Debug");
        jMenuBar1.add(jMenuDebug);
    }

    //Overridden so we can exit when window is closed
    protected void processWindowEvent(WindowEvent e) {
        // super runs first so that registered listeners still see the event; closing then always
        // ends the process.
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            myExit(null);
        }
    }

    void jButtonTests_actionPerformed(ActionEvent e) {
    }

    void myExit(ActionEvent e) {
        System.exit(0);
    }


    // --------------------
    //  Action Performed
    // --------------------

    // We have completed the action, the toggle buttons returned
    // to their normal position ...
    // ... use this event to set the options from the user
    public void tbmActionPerformed(int index, ActionEvent e) {
        // Each case number is the position of the entry in buildToolBarMenu, not an identifier of
        // its own.
        switch (index) {
            case 0: // Restore
                // Do not restore while a single simulation is running
                if (!myBatchMonitor.isRunning() || myBatchMonitor.getBatchMode()) {
                    // A restore is allowed when idle or in batch mode. It is skipped during a
                    // single run, whose input is myData.
                    myData.readFromFile(lastSavedIDFileName);
                    System.gc();
                }
                break;

            case 1: // Save
                myData.saveToFile(lastSavedIDFileName);
                break;

            case 2: // Save Config
                myConfig.save();
                break;

            case 3: // Run
                // While a run is active, Run suspends the engine instead of starting another.
                // Otherwise it runs the batch list if the manager is showing, and a single
                // simulation if not.
                if (myBatchMonitor.isRunning()) {
                    mySE.suspend(true);
                } else if (jBatchManager != null && jBatchManager.isShowing()) {
                    // "cancel interruption"
                    jBatchManager.cancelInterruption();
                    jBatchManager.show();  // to update panel
                    // Start the simulation using the saved list
                    runBatchedSimulation(myBatchedData, myData, jBatchManager);
                } else {
                    // Start a single simulation
                    myBatchedData.readFromFile(lastSavedIDFileName);
                    System.gc();
                    runOneSimulation(myData);
                }
                break;

            case 4:  // Batch
                // Get the batchManager or create the frame if it does not exist
                if (jBatchManager == null) {
                    // display a batch manager
                    Point point = this.getLocation();
                    // The first Batch press only creates the manager and shows it; later presses
                    // while it is showing add the current input as a batch. It is placed just
                    // below this frame.
                    jBatchManager = new JBatchManager(this, mySE);
                    Dimension dim = this.getSize();
                    point.move((int) point.getX(),
                            (int) (point.getY() + dim.getHeight()));
                    // The height is three quarters of this frame's. A 620x460 frame at (100, 50)
                    // gives a 620x345 manager at (100, 510).
                    dim.setSize(dim.getWidth(), dim.getHeight() * 3 / 4);
                    jBatchManager.setSize(dim);
                    jBatchManager.setLocation(point);
                } else if (jBatchManager.isShowing()) {
                    // Add one batch
                    jBatchManager.addInputData(myData);
                }
                jBatchManager.show();

                break;

            case 5:  // Display
                // The window is created once and reused; later presses only show it again.
                if (jDisplayTrajectories == null) {
                    // get x,y of the simulator box
                    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                    Point location = this.getLocation();
                    location.move((int) (location.getX() + this.getSize().getWidth()), (int) location.getY());
                    // This is the room between the right edge of this frame and the screen edge.
                    // With a 1280-wide screen and a 620-wide frame at x=100 the window starts at
                    // 720 and has 550 of room, less the 10-pixel border.
                    double supplementary_width = screenSize.getWidth() - location.getX() - 10.0; // 10 for the window border
                    jDisplayTrajectories = new DisplayTrajectoryFrame(new File(Config.getBasePath(), "xeyeze.dat").getPath(), false);
                    // Computes the new size of the displayTrajectory window if not enough room ...
                    Dimension dim = jDisplayTrajectories.getSize();
                    double width = dim.getWidth();
                    // The width is cut only when the room exceeds 100 pixels. With less room the
                    // window keeps its own width and may extend past the screen.
                    if (width > supplementary_width && supplementary_width > 100.0)
                        width = supplementary_width;
                    dim.setSize(width, this.getSize().getHeight());
                    jDisplayTrajectories.setSize(dim);
                    jDisplayTrajectories.setLocation(location);
                }
                jDisplayTrajectories.show();
                break;

            case 6:  // Sample 3D
                if (jDisplaySample3D == null) {
                    // get x,y of the simulator box
                    Point location = this.getLocation();
                    location.move((int) (location.getX() + this.getSize().getWidth()), (int) location.getY());
                    jDisplaySample3D = new JDisplaySample3D(myData);
                    Dimension dim = jDisplaySample3D.getSize();
                    // The side of the square is this frame's height.
                    dim.setSize(this.getSize().getHeight(), this.getSize().getHeight()); // square
                    jDisplaySample3D.setSize(dim);
                    jDisplaySample3D.setLocation(location);
                }
                jDisplaySample3D.show();
                break;

            case 7:  // Exit
                myExit(e);
                break;

            default:
                break;
        }
    }

    // --------------------------- ResultDataController -------------------------------

    /**
     * Load a result data from a data file
     * <p/>
     *
     * @param resultDataFile File
     * @return boolean always true
     */
    public boolean loadResultDataFile(File resultDataFile) {
        // rc starts non-zero, so the result tab is shown only when the result read returns 0.
        // Exceptions are printed, and true is returned in every case.
        int rc = 1;
        System.out.print("Loading file: " + resultDataFile + "\n");
        // The input data is read before the results because the result data may share it.
        try {
            if (myResultData == null)
                myResultData = createResultData(null);
            // Load the input data from the simulation (maybe shared with the SE input data
            // ... so read the input data first
            myData.readFromFile(resultDataFile.getCanonicalPath());
            // Load the single simulation results
            rc = myResultData.readFromFile(resultDataFile.getCanonicalPath());
        }
        // Exception here is not displayed on dialog box ...
        catch (Exception e) {
            e.printStackTrace();
            return true;
        } finally {
            if (rc == 0)
                showTabResults(myResultData, myData, sTabResultsName);
        }
        return true;
    }

    /**
     * Create a result data from the InputData (normally used to view / post-process results) ...
     * <p/>
     * WARNING : a copy is made using a buffer file
     *
     * @param inputData InputData the input data of the simulation
     * @return ResultData the result data
     */
    private ResultData createResultData(InputData inputData) {

        InputData inputDataCopy = new InputData("ResultData.InputData");
        String fileName;
        // With null input the result data gets an empty, freshly created InputData. Otherwise the
        // copy goes through last.hif, which is overwritten each time.
        if (inputData != null) {
            fileName = Config.getBaseResultPath() + "/last.hif";
            inputData.saveToFile(fileName); // write input data
            inputDataCopy.readFromFile(fileName);    // read it, to make a copy
        }
        // Assign the copied input data to a result data
        return new ResultData(inputDataCopy);
    }

    /**
     * Display the result data in tab, load the associated input data if not null
     *
     * @param resultData ResultData the result data to display and post-process
     * @param inputData  InputData the associated input data (can be null)
     * @param sTabName   String  the name of the tab
     */
    private void showTabResults(ResultData resultData, InputData inputData, String sTabName) {
        // Load the data into the result tab
        if (jTabResults == null) {
            jTabResults = new JResultFrame(resultData);
            jTabbedPane1.add(jTabResults, sTabName);
        } else {
            jTabResults.setResultData(resultData);
        }
        // Add input data if provided
        if (inputData != null)
            resultData.setInputData(inputData);
        // The results tab is brought to the front whether it was just created or reused.
        jTabbedPane1.setSelectedComponent(jTabResults);
    }

    // ---------------------- BATCH CONTROLLER ----------------------------------------

    /**
     * Run a single simulation
     */
    private void runOneSimulation(InputData inputData) {
        runSimulation(inputData, null, null, false);
    }

    /**
     * Run a batch simulation
     */
    private void runBatchedSimulation(InputData inputData, InputData shadowInputData, BatchProvider batchProvider) {
        runSimulation(inputData, shadowInputData, batchProvider, true);
    }

    /**
     * Launch the BatchMonitor Thread ...
     *
     * @param inputData       InputData the input data of the simulation
     * @param bIsBatchRunning boolean   true if the batch mode has to be enabled
     */
    private void runSimulation(InputData inputData, InputData shadowInputData, BatchProvider batchProvider, boolean bIsBatchRunning) {

        // The monitor is configured before its thread starts. The same Runnable gets a new Thread
        // on every run.
        myBatchMonitor.setInputData(inputData);
        myBatchMonitor.setShadowInputData(shadowInputData);
        myBatchMonitor.setSimulatorEngineMonitor(mySEMonitor);
        myBatchMonitor.setBatchMode(bIsBatchRunning);
        myBatchMonitor.setBatchProvider(batchProvider);

        // Launch Batch Monitor
        System.out.print("Create batch thread ...");
        myBMThread = new Thread(myBatchMonitor, "HurricaneBatchMonitor");
        System.out.print("start ...");
        myBMThread.start();
        System.out.println("Batch monitor running.");
    }

    // ------------------------- DATA CONTROLLER ---------------------------------------

    /**
     * Prepare data and start running the simulation engine ...
     *
     * @param inputData  InputData
     * @param engine     SimulatorEngine simulator engine object
     * @param bFirstRun  boolean        true to start the engine in its own thread
     */
    public void setParametersAndRunSimulator(InputData inputData, SimulatorEngine engine, boolean bFirstRun) {
        // The trajectory count requested here is kept so that endOfSimulation can tell a complete
        // run from a cut-short one.
        lastBatchedNumberOfTrajectories = inputData.copyToSimulatorEngine(engine);

        // The run's result exists, and the batch manager holds it, before the engine starts.
        final boolean bSingle = !myBatchMonitor.getBatchMode();
        final InputData resultInputData = (bSingle) ? myData : myBatchedData;
        final ResultData resultData = createResultData(resultInputData);
        myResultData = resultData;
        if (!bSingle)
            jBatchManager.setCurrentResultData(resultData);

        // Only a single run or the first run of a batch starts an engine thread here. The later runs
        // of a batch go to the thread already running, which waits for its next input.
        if (bFirstRun) {
            // Launch Simulator engine
            System.out.print("Create simulator thread ...");
            mySEThread = new Thread(engine, "HurricaneSimulator");
            System.out.print("start ...");
            mySEMonitor.startWorking();
            mySEThread.start();
            System.out.println("launched.");
        }

        // TO AVOID A LOCK ... , USE SWING INVOKE LATER
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    // Show the table ...
                    showTabResults(resultData, resultInputData, sTabResultsName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Call by the simulator engine monitor ... */
    public void startOfSimulation(SimulatorEngine engine) {

        // Set the monitor to the initial values
        if (myBatchMonitor.getBatchMode()) jBatchManager.computationStarted();

        // start the monitor
        jProgressMonitor = new ProgressMonitor(this, "Simulation Running...", "", 0, 20);
        // The range 0..20 is only provisional; the first timer tick replaces the maximum. The
        // popup appears only if the work is still going after one second.
        jProgressMonitor.setMillisToDecideToPopup(1000);

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    if (jProgressMonitor != null) {
                        // Fake partial progression to show everything is working
                        int maximum = jProgressMonitor.getMaximum();
                        // This shows a tenth of the range right away. With maximum 20 the progress
                        // becomes 2.
                        jProgressMonitor.setProgress(maximum / 10);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        myTimerMonitor = new Timer(Config.getRefreshMs(), new ProgressMonitorListener());
        myTimerMonitor.start();
    }

    /** Call by the simulator engine monitor ... */
    public void endOfSimulation() {

        // Polling stops before the final read below, so no further ticks read results after it.
        myTimerMonitor.stop();
        
        // Close progressBar
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                try {
                    if (jProgressMonitor != null) jProgressMonitor.close();
                    jProgressMonitor = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if (myResultData != null)
            // Compute last updates ...
            myResultData.readFromSimulatorEngine(mySE);     // once again

        if (myBatchMonitor.getBatchMode()) {
            jBatchManager.computationEnded();
            // A computed count below the count handed to the engine means the run stopped early,
            // for example through Cancel. Only then is the user asked whether to stop the
            // remaining batches.
            if (SimulatorEngine.getComputationNumberOfTrajectories() < lastBatchedNumberOfTrajectories)
                if (JOptionPane.showConfirmDialog(null, "Cancel all batch operations?", "Cancel Batch", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                    jBatchManager.setInterruption();
        }
    }

    // --------------------------- ProgressMonitorListener --------------------

    /**
     * Monitor the simulator engine.
     * This inner class is completely on the event dispatching thread.
     *
     */
    class ProgressMonitorListener implements ActionListener {

        // the maximum property is set the first time trajectories are computed
        // and reset once the computation is done or cancelled
        private boolean isMaximumNotSet = true;

        public void actionPerformed(ActionEvent evt) {

            // reset the max
            if (isMaximumNotSet && jProgressMonitor != null) {
                // The maximum is set once from the engine's trajectory count, replacing the 20
                // given at creation. The flag is reset on cancel or completion so the next run
                // sets it again.
                jProgressMonitor.setMaximum(SimulatorEngine.getComputationNumberOfTrajectories());
                isMaximumNotSet = false;
            }

            // Cancel Operation
            if (jProgressMonitor != null && jProgressMonitor.isCanceled()) {
                // done() is read before termination is forced, so the beep sounds only when
                // trajectories were still running.
                boolean bCancelWasUseful = !mySE.done();
                SimulatorEngine.forceTerminationOfTrajectories();
                if (bCancelWasUseful) {
                    Toolkit.getDefaultToolkit().beep();
                }
                isMaximumNotSet = true;
            } else {
                // While the run is not cancelled, results are copied from the engine on every
                // tick. This needs myResultData to be non-null.
                myResultData.readFromSimulatorEngine(mySE);
            }

            // Close progress bar and return
            if (mySE.done()) {

                // The timer stops itself once the engine is done. endOfSimulation also stops it,
                // and stopping a stopped Timer does nothing.
                myTimerMonitor.stop();
                isMaximumNotSet = true;

                if (jProgressMonitor != null) jProgressMonitor.close();
                return;
            }

            // display progression
            if (jProgressMonitor != null) {
                int current = SimulatorEngine.getCurrentNumberOfTrajectories();
                int maximum = SimulatorEngine.getComputationNumberOfTrajectories();
                jProgressMonitor.setNote(current + " / " + maximum + " trajectories");
                jProgressMonitor.setProgress(current);
            }
        }
    }

}
