/*
 * Drives GridBuilderFrame through its toolbar actions, chosen by index, to run, suspend and cancel
 * simulations, work a batch queue, accept a dropped result file and open the trajectory display.
 * Runs happen on myBMThread, so each test either joins that thread or polls SimulatorEngine's
 * trajectory counter and the open windows with deadlines before reading myResultData. Config is
 * loaded once before any frame is built.
 */
package com.ixsano.hurricane.app.gridbuilder;

import static org.junit.Assert.*;

import com.ixsano.hurricane.app.gridimport.ImportFrame;
import com.ixsano.hurricane.compound.Atom;
import com.ixsano.hurricane.compound.Compound;
import com.ixsano.hurricane.compound.Element;
import com.ixsano.hurricane.data.RawResults;
import com.ixsano.hurricane.init.Config;
import com.ixsano.hurricane.simulator.SimulatorEngine;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.io.File;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;

import org.junit.BeforeClass;
import org.junit.Test;

/** Run, Cancel and Batch through GridBuilderFrame, its BatchMonitor and the engine. */
public class RunJobsTest
{
	@BeforeClass
	public static void loadConfig()
	{
		new Config();
	}

	/** A frame whose input is a film of one element on a 10 nm box. */
	private static GridBuilderFrame frame(String symbol, int trajectories) throws Exception
	{
		GridBuilderFrame f = new GridBuilderFrame();
		Atom atom = new Atom(symbol);
		Compound film = new Compound(new Element(atom));
		// The film gets the pure element's density from Atom, for example 8.96 g/cm3 for Cu.
		film.setDensity(atom.density);
		f.myData.addCompound(film);
		// Index 1 names the compound just added as the background, so compound indices here start
		// at 1.
		f.myData.getSample().setBackgroundCompoundIndex(1);
		f.myData.getComputation().setNumberOfTrajectories(trajectories);
		return f;
	}

	/** A frame whose run lasts long enough to be stopped: a 2 um box. */
	private static GridBuilderFrame longRun(int trajectories) throws Exception
	{
		GridBuilderFrame f = frame("Cu", trajectories);
		f.myData.getSample().setRangeX(2000);
		f.myData.getSample().setRangeY(2000);
		f.myData.getSample().setRangeZ(2000);
		// Action 3 starts the run. The loop waits until a result object exists and at least 10
		// trajectories are done, so a later cancel or suspend lands mid-run; it fails after 30
		// seconds.
		f.tbmActionPerformed(3, null);
		long deadline = System.currentTimeMillis() + 30000;
		while (f.myResultData == null || SimulatorEngine.getCurrentNumberOfTrajectories() < 10) {
			assertTrue(System.currentTimeMillis() < deadline);
			Thread.sleep(10);
		}
		return f;
	}

	private static RawResults run(GridBuilderFrame f) throws Exception
	{
		f.tbmActionPerformed(3, null);
		// Waits up to a minute for the monitor thread; the next assertion fails if the monitor
		// still runs.
		f.myBMThread.join(60000);
		assertFalse(f.myBatchMonitor.isRunning());
		return f.myResultData.getStatistics();
	}

	/** The dialog of that title, once it shows (within 30 seconds). */
	private static Dialog dialog(String title) throws Exception
	{
		long deadline = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < deadline) {
			// Scans all windows every 20 ms for a showing Dialog whose title matches exactly, and
			// gives up after 30 seconds.
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) return (Dialog) w;
			Thread.sleep(20);
		}
		throw new AssertionError("no dialog " + title);
	}

	private static void press(Dialog d, String text) throws Exception
	{
		final AbstractButton b = find(d, AbstractButton.class, text);
		// The click runs on the event thread, and invokeAndWait returns only after its listeners
		// have run.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() { b.doClick(); }
		});
	}

	/** The first component of that type inside c; a button also by its text, when text is given. */
	private static <T extends Component> T find(Container c, Class<T> type, String text)
	{
		for (Component child : c.getComponents()) {
			// The cast to AbstractButton happens only when text is given, so a search for another
			// type, such as JTable, must pass null.
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
				return type.cast(child);
			// The search is depth-first in component order, and the first match wins.
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void runGivesResultsOfTheInput() throws Exception
	{
		RawResults cu = run(frame("Cu", 3000));
		assertEquals(3000, cu.numberOfIncidentElectrons);
		// A single element of Z 29 shows that the run used the Cu film.
		assertArrayEquals(new int[] {29}, cu.elementZ);
	}

	@Test
	public void cancelInTheProgressMonitorStopsTheRunEarly() throws Exception
	{
		GridBuilderFrame f = longRun(1000000);
		press(dialog(UIManager.getString("ProgressMonitor.progressText")), UIManager.getString("OptionPane.cancelButtonText"));
		f.myBMThread.join(60000);
		assertFalse(f.myBatchMonitor.isRunning());
		long done = f.myResultData.getStatistics().numberOfIncidentElectrons;
		// The count is at least 10 because longRun waited for that many, and below the million
		// requested because the cancel cut the run short.
		assertTrue(done >= 10 && done < 1000000);
	}

	@Test
	public void runDuringARunSuspendsItUntilResumed() throws Exception
	{
		GridBuilderFrame f = longRun(20000);
		// A second Run while one is going brings up the suspend dialog instead of a new run.
		f.tbmActionPerformed(3, null);
		Dialog suspended = dialog("Computation suspended");
		int reached = SimulatorEngine.getCurrentNumberOfTrajectories();
		Thread.sleep(500);
		// Half a second without progress shows the engine is paused while the dialog is open.
		assertEquals(reached, SimulatorEngine.getCurrentNumberOfTrajectories());
		assertTrue(reached < 20000);
		// Answering No lets the run go on, and it must then finish all 20000 trajectories.
		press(suspended, UIManager.getString("OptionPane.noButtonText"));
		f.myBMThread.join(60000);
		assertFalse(f.myBatchMonitor.isRunning());
		assertEquals(20000, f.myResultData.getStatistics().numberOfIncidentElectrons);
	}

	@Test
	public void batchRunsEveryWaitingRowAndStoresItsResult() throws Exception
	{
		final GridBuilderFrame f = frame("Cu", 200);
		// The first call of action 4 is made on the event thread; the later calls add the input
		// under the root names batchA and batchB.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() { f.tbmActionPerformed(4, null); }
		});
		f.myData.setOutputRootFileName("batchA");
		f.tbmActionPerformed(4, null);
		f.myData.setOutputRootFileName("batchB");
		f.tbmActionPerformed(4, null);
		File a = new File(Config.getBaseResultPath(), "batch/batchA.hrf");
		File b = new File(Config.getBaseResultPath(), "batch/batchB.hrf");
		// Old results are deleted first, so isFile below proves this batch wrote them.
		a.delete();
		b.delete();

		// With waiting rows present, Run works through the queue and writes each result as its
		// root name plus .hrf in the batch folder.
		f.tbmActionPerformed(3, null);
		f.myBMThread.join(60000);
		assertTrue(a.isFile());
		assertTrue(b.isFile());
		JTable table = find(f.jBatchManager.getContentPane(), JTable.class, null);
		// Column 2 holds each row's status, which must read done after the batch.
		assertEquals("done", table.getModel().getValueAt(0, 2));
		assertEquals("done", table.getModel().getValueAt(1, 2));
		f.jBatchManager.dispose();
	}

	@Test
	public void droppedResultFileFillsTheResultsAndInputTabs() throws Exception
	{
		GridBuilderFrame ran = frame("Au", 200);
		run(ran);
		File hrf = new File(Config.getBaseResultPath(), "dropped.hrf");
		// saveToFile reports success with 0.
		assertEquals(0, ran.myResultData.saveToFile(hrf.getPath()));

		GridBuilderFrame f = new GridBuilderFrame();
		// the file list that the import tool's output list drags
		Transferable files = new ImportFrame().new FileSelection(new String[] {hrf.getPath()});
		TransferHandler.TransferSupport drop = new TransferHandler.TransferSupport(f.jTabbedPane1, files);
		// Both calls go through the tabbed pane's own transfer handler, as a real drop would.
		// Afterwards the Results tab exists and the input comes from the file, with Au first.
		assertTrue(f.jTabbedPane1.getTransferHandler().canImport(drop));
		assertTrue(f.jTabbedPane1.getTransferHandler().importData(drop));
		assertTrue(f.jTabbedPane1.indexOfTab("Results") >= 0);
		assertEquals(200, f.myResultData.getStatistics().numberOfIncidentElectrons);
		assertEquals("Au", f.myData.getCompoundByIndex(0).getElementList()[0].getAtom().symbol);
	}

	@Test
	public void displayReadsTheTrajectoriesFromTheTracersFolder() throws Exception
	{
		String tracers = Config.getBasePath();
		int store = Config.getTrajectories();
		File folder = new File(Config.getBaseResultPath(), "tracers");
		folder.mkdirs();
		// Points the base path at a tracers folder and sets the trajectory-store settings so the
		// run writes 60 trajectories there. The finally block restores the base path and store
		// flag for later tests.
		Config.setBasePath(folder.getPath());
		Config.setTrajectories(1);
		Config.setFirstTrajectory(0);
		Config.setLastTrajectory(60);
		try {
			final GridBuilderFrame f = frame("Cu", 60);
			run(f);
			SwingUtilities.invokeAndWait(new Runnable() {
				// Action 5 opens the trajectory display; its status label is the SOUTH component
				// of the content pane's BorderLayout.
				public void run() { f.tbmActionPerformed(5, null); }
			});
			BorderLayout layout = (BorderLayout) f.jDisplayTrajectories.getContentPane().getLayout();
			JLabel status = (JLabel) layout.getLayoutComponent(BorderLayout.SOUTH);
			// Polls up to 5 seconds (100 x 50 ms), because the label fills in only after the
			// trajectories are read.
			for (int i = 0; i < 100 && !status.getText().startsWith("60 "); i++)
				Thread.sleep(50);
			assertTrue(status.getText(), status.getText().startsWith("60 Trajectories"));
			f.jDisplayTrajectories.dispose();
		} finally {
			Config.setTrajectories(store);
			Config.setBasePath(tracers);
		}
	}
}
