package com.ixsano.hurricane.tools;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A DocumentListener that sends every change, insert and remove to changedUpdate, which the user
 * overrides.
 */
public abstract class SimpleDocumentListener implements DocumentListener
{
	public void insertUpdate(DocumentEvent e) { changedUpdate(e); }
	public void removeUpdate(DocumentEvent e) { changedUpdate(e); }
}
