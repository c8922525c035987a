/*
 * Tests JBatchManager's queue table without a real run. Entries are added by root name and moved
 * with the Up and Down buttons. They are handed out and completed through the calls the batch
 * monitor makes.
 */
package com.ixsano.hurricane.batch;

import static org.junit.Assert.*;

import com.ixsano.hurricane.data.InputData;
import com.ixsano.hurricane.data.ResultData;
import com.ixsano.hurricane.init.Config;

import java.io.File;

import org.junit.Test;

public class JBatchManagerTest
{
	private static JBatchManager manager(String... names)
	{
		new Config();
		JBatchManager m = new JBatchManager(null, null);
		InputData data = new InputData("t");
		for (String name : names) {
			data.setOutputRootFileName(name);
			// The same InputData is reused, yet the rows below show a, b and c, so each add keeps
			// the name set at that moment.
			assertTrue(m.addInputData(data));
		}
		return m;
	}

	private static String row(JBatchManager m, int i)
	{
		// Column 0 is the root name and column 2 the status.
		return m.batchModel.getValueAt(i, 0) + " " + m.batchModel.getValueAt(i, 2);
	}

	@Test
	public void upAndDownMoveTheSelectedEntriesAndShowThemSelected()
	{
		JBatchManager m = manager("a", "b", "c");
		// a click on the cell of row 2, column 0
		m.jBatchTable.changeSelection(2, 0, false, false);
		m.jButtonUp.doClick();
		m.jButtonUp.doClick();
		assertEquals("c waiting", row(m, 0));
		assertEquals("a waiting", row(m, 1));
		assertTrue(m.jBatchTable.isCellSelected(0, 0));
		// A third Up at the top leaves the order as it is.
		m.jButtonUp.doClick();
		assertEquals("c waiting", row(m, 0));

		// and a shift-click on row 1
		m.jBatchTable.changeSelection(1, 0, false, true);
		// The selected rows c and a move down together past b, and stay selected at their new rows
		// 1 and 2.
		m.jButtonDown.doClick();
		assertEquals("b waiting", row(m, 0));
		assertEquals("c waiting", row(m, 1));
		assertEquals("a waiting", row(m, 2));
		assertTrue(m.jBatchTable.isCellSelected(1, 0));
		assertTrue(m.jBatchTable.isCellSelected(2, 0));
	}

	@Test
	public void resetOrRemoveOfAnotherRowKeepsTheComputingEntry()
	{
		for (boolean remove : new boolean[] {false, true}) {
			JBatchManager m = manager("computing", "other");
			File hrf = new File(Config.getBaseResultPath(), "batch/computing.hrf");
			hrf.delete();
			// the batch monitor takes the entry, and hands its result over when the engine is done
			InputData running = m.getNextInputData();
			m.jBatchTable.changeSelection(1, 0, false, false);
			(remove ? m.jButtonRemove : m.jButtonReset).doClick();
			m.setCurrentResultData(new ResultData(running));
			m.computationEnded();
			m.getNextInputData();
			assertTrue(hrf.isFile());
			assertEquals("computing done", row(m, 0));
		}
	}
}
