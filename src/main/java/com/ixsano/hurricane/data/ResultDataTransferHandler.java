package com.ixsano.hurricane.data;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Drop target for result (.hrf) and input (.hif) files: each dropped file goes to
 * DataController.loadResultDataFile. Takes a Java file list or, as X11 desktops send it, a
 * text/uri-list.
 */
public class ResultDataTransferHandler extends TransferHandler
{
	private static DataFlavor uriListFlavor;
	static {
		try {
			uriListFlavor = new DataFlavor("text/uri-list;class=java.lang.String");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	private final DataController controller;

	public ResultDataTransferHandler(DataController controller)
	{
		this.controller = controller;
	}

	@Override
	public boolean canImport(JComponent component, DataFlavor[] flavors)
	{
		for (DataFlavor f : flavors)
			if (DataFlavor.javaFileListFlavor.equals(f) || uriListFlavor.equals(f)) return true;
		return false;
	}

	@Override
	public boolean importData(JComponent component, Transferable t)
	{
		List<File> files = new ArrayList<File>();
		try {
			if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				for (Object o : (List<?>) t.getTransferData(DataFlavor.javaFileListFlavor))
					files.add((File) o);
			} else if (t.isDataFlavorSupported(uriListFlavor)) {
				for (String line : ((String) t.getTransferData(uriListFlavor)).split("\r?\n")) {
					line = line.trim();
					if (line.startsWith("file:")) files.add(new File(new URI(line)));
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		boolean loaded = false;
		for (File f : files)
			loaded |= controller.loadResultDataFile(f);
		return loaded;
	}
}
