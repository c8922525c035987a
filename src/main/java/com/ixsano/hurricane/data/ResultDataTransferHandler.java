/*
 * Handles drag and drop of files onto a component. canImport only checks that a file-list flavor
 * is offered. importData fetches that list and passes every file on, in list order.
 */
package com.ixsano.hurricane.data;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Drop target for result (.hrf) and input (.hif) files: each dropped file goes to
 * DataController.loadResultDataFile.
 */
public class ResultDataTransferHandler extends TransferHandler
{
	private final DataController controller;

	public ResultDataTransferHandler(DataController controller)
	{
		this.controller = controller;
	}

	@Override
	public boolean canImport(JComponent component, DataFlavor[] flavors)
	{
		for (DataFlavor f : flavors)
			if (DataFlavor.javaFileListFlavor.equals(f)) return true;
		return false;
	}

	@Override
	public boolean importData(JComponent component, Transferable t)
	{
		List<?> files;
		try {
			// Any failure to get the list, such as an unsupported flavor or an I/O error, is
			// printed and reported as a refused drop.
			files = (List<?>) t.getTransferData(DataFlavor.javaFileListFlavor);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		boolean loaded = false;
		// The non-short-circuit |= keeps loading after a success, and the drop counts when at
		// least one file loaded: with three files of which only the second loads, the result is
		// true.
		for (Object f : files)
			loaded |= controller.loadResultDataFile((File) f);
		return loaded;
	}
}
