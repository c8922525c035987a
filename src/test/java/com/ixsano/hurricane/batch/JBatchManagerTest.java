package com.ixsano.hurricane.batch;

import static org.junit.Assert.*;

import com.ixsano.hurricane.data.InputData;
import com.ixsano.hurricane.init.Config;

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
			assertTrue(m.addInputData(data));
		}
		return m;
	}

	private static String row(JBatchManager m, int i)
	{
		return m.batchModel.getValueAt(i, 0) + " " + m.batchModel.getValueAt(i, 2);
	}

	@Test
	public void entriesRunInTurnAndTheLastEndsDone()
	{
		JBatchManager m = manager("a", "b");
		assertEquals("a", m.getNextInputData().getOutputRootFileName());
		assertEquals("a current", row(m, 0));
		assertEquals("b", m.getNextInputData().getOutputRootFileName());
		assertEquals("a done", row(m, 0));
		assertNull(m.getNextInputData());
		assertEquals("b done", row(m, 1));
	}

	@Test
	public void upAndDownMoveTheSelectedEntries()
	{
		JBatchManager m = manager("a", "b", "c");
		m.jBatchTable.setRowSelectionInterval(2, 2);
		m.jButtonUp.doClick();
		m.jButtonUp.doClick();
		assertEquals("c waiting", row(m, 0));
		assertEquals("a waiting", row(m, 1));
		m.jButtonUp.doClick();
		assertEquals("c waiting", row(m, 0));

		m.jBatchTable.setRowSelectionInterval(0, 1);
		m.jButtonDown.doClick();
		assertEquals("b waiting", row(m, 0));
		assertEquals("c waiting", row(m, 1));
		assertEquals("a waiting", row(m, 2));
		assertArrayEquals(new int[] {1, 2}, m.jBatchTable.getSelectedRows());
	}
}
