package com.ixsano.hurricane.app.gridbuilder;

import static org.junit.Assert.*;

import com.ixsano.hurricane.compound.Atom;
import com.ixsano.hurricane.compound.Compound;
import com.ixsano.hurricane.compound.Element;
import com.ixsano.hurricane.data.RawResults;
import com.ixsano.hurricane.init.Config;
import com.ixsano.hurricane.simulator.SimulatorEngine;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** Run, Cancel and Batch through GridBuilderFrame, its BatchMonitor and the engine. */
public class RunJobsTest
{
	@BeforeClass
	public static void fixedSeed()
	{
		new Config();
		Config.setRandomization(false);
	}

	/** A frame whose input is a film of one element on a 10 nm box. */
	private static GridBuilderFrame frame(String symbol, double accVol, int trajectories) throws Exception
	{
		GridBuilderFrame f = new GridBuilderFrame();
		Atom atom = new Atom(symbol);
		Compound film = new Compound(new Element(atom));
		film.setDensity(atom.density);
		f.myData.addCompound(film);
		f.myData.getSample().setBackgroundCompoundIndex(1);
		f.myData.getBeam().setAccVol(accVol);
		f.myData.getComputation().setNumberOfTrajectories(trajectories);
		return f;
	}

	private static RawResults run(GridBuilderFrame f) throws Exception
	{
		f.tbmActionPerformed(3, null);
		f.myBMThread.join(60000);
		assertFalse(f.myBatchMonitor.isRunning());
		return f.myResultData.getStatistics();
	}

	@Test
	public void runGivesResultsComputedFromTheInput() throws Exception
	{
		RawResults cu = run(frame("Cu", 15000, 3000));
		assertEquals(3000, cu.numberOfIncidentElectrons);
		assertEquals(3000, cu.numberOfBackScatteredElectrons + cu.numberOfOutOfLimitElectronsNegX
			+ cu.numberOfOutOfLimitElectronsPosX + cu.numberOfOutOfLimitElectronsNegY
			+ cu.numberOfOutOfLimitElectronsPosY + cu.numberOfOutOfLimitElectronsPosZ);
		assertEquals(cu.numberOfEvents, cu.numberOfElasticEvents + cu.numberOfPlasmonEvents
			+ cu.numberOfElectronHoleEvents + cu.numberOfIonizations + cu.numberOfSecondaryElectrons);
		assertArrayEquals(new int[] {29}, cu.elementZ);
		assertTrue(cu.numberOfElasticEvents > 0);

		// randomize off: the same input gives the same numbers, another input other numbers
		RawResults again = run(frame("Cu", 15000, 3000));
		assertEquals(cu.numberOfElasticEvents, again.numberOfElasticEvents);
		assertEquals(cu.numberOfOutOfLimitElectronsPosZ, again.numberOfOutOfLimitElectronsPosZ);
		RawResults au = run(frame("Au", 15000, 3000));
		assertArrayEquals(new int[] {79}, au.elementZ);
		assertTrue(au.numberOfBackScatteredElectrons > cu.numberOfBackScatteredElectrons);
		RawResults slow = run(frame("Cu", 5000, 3000));
		assertTrue(slow.numberOfElasticEvents > cu.numberOfElasticEvents);
	}

	@Test
	public void cancelStopsTheRunEarly() throws Exception
	{
		GridBuilderFrame f = frame("Cu", 15000, 1000000);
		f.myData.getSample().setRangeX(2000);
		f.myData.getSample().setRangeY(2000);
		f.myData.getSample().setRangeZ(2000);
		f.tbmActionPerformed(3, null);
		while (f.myResultData == null || SimulatorEngine.getCurrentNumberOfTrajectories() < 10)
			Thread.sleep(10);
		SimulatorEngine.forceTerminationOfTrajectories();
		f.myBMThread.join(60000);
		long done = f.myResultData.getStatistics().numberOfIncidentElectrons;
		assertTrue(done >= 10 && done < 1000000);
		assertEquals(done, SimulatorEngine.getComputationNumberOfTrajectories());
	}

	@Test
	public void batchRunsEveryWaitingRowAndStoresItsResult() throws Exception
	{
		final GridBuilderFrame f = frame("Cu", 15000, 200);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() { f.tbmActionPerformed(4, null); }
		});
		f.myData.setOutputRootFileName("batchA");
		f.tbmActionPerformed(4, null);
		f.myData.setOutputRootFileName("batchB");
		f.tbmActionPerformed(4, null);
		File a = new File(Config.getBaseResultPath(), "batch/batchA.hrf");
		File b = new File(Config.getBaseResultPath(), "batch/batchB.hrf");
		a.delete();
		b.delete();

		f.tbmActionPerformed(3, null);
		f.myBMThread.join(60000);
		assertTrue(a.isFile());
		assertTrue(b.isFile());
		JTable table = table(f.jBatchManager.getContentPane());
		assertEquals("done", table.getModel().getValueAt(0, 2));
		assertEquals("done", table.getModel().getValueAt(1, 2));
		f.jBatchManager.dispose();
	}

	private static JTable table(Container c)
	{
		for (Component child : c.getComponents()) {
			if (child instanceof JTable) return (JTable) child;
			if (child instanceof Container) {
				JTable t = table((Container) child);
				if (t != null) return t;
			}
		}
		return null;
	}
}
