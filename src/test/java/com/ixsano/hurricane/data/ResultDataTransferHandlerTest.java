package com.ixsano.hurricane.data;

import static org.junit.Assert.*;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.JPanel;

import org.junit.Test;

public class ResultDataTransferHandlerTest
{
	private final List<File> loaded = new ArrayList<File>();
	private final ResultDataTransferHandler handler = new ResultDataTransferHandler(new DataController() {
		public boolean loadResultDataFile(File f) { loaded.add(f); return true; }
	});

	@Test
	public void droppedFileListReachesTheController()
	{
		final List<File> files = Arrays.asList(new File("/tmp/a.hrf"), new File("/tmp/b.hif"));
		Transferable t = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] {DataFlavor.javaFileListFlavor}; }
			public boolean isDataFlavorSupported(DataFlavor f) { return DataFlavor.javaFileListFlavor.equals(f); }
			public Object getTransferData(DataFlavor f) { return files; }
		};
		assertTrue(handler.canImport(new JPanel(), t.getTransferDataFlavors()));
		assertTrue(handler.importData(new JPanel(), t));
		assertEquals(files, loaded);
	}

	@Test
	public void x11UriListIsReadAsFilesAndPlainTextRefused() throws Exception
	{
		final DataFlavor uriList = new DataFlavor("text/uri-list;class=java.lang.String");
		Transferable t = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] {uriList}; }
			public boolean isDataFlavorSupported(DataFlavor f) { return uriList.equals(f); }
			public Object getTransferData(DataFlavor f) { return "# comment\r\nfile:///tmp/my%20run.hrf\r\n"; }
		};
		assertTrue(handler.canImport(new JPanel(), t.getTransferDataFlavors()));
		assertTrue(handler.importData(new JPanel(), t));
		assertEquals(Arrays.asList(new File("/tmp/my run.hrf")), loaded);

		assertFalse(handler.canImport(new JPanel(), new StringSelection("x").getTransferDataFlavors()));
	}
}
