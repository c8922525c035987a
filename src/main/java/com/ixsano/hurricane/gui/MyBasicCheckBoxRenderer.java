/*
 * Renders each list item as an opaque check box that takes its colours from the list's selection
 * state and its font from the list. An Icon value is shown as the icon with no text; any other
 * value is shown as its toString text, and null as empty text. The nested UIResource subclass
 * marks the renderer as a look-and-feel resource.
 */
package com.ixsano.hurricane.gui;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class MyBasicCheckBoxRenderer extends JCheckBox implements ListCellRenderer
{

    public MyBasicCheckBoxRenderer()
    {
		super();
		setOpaque(true);
    }


	public Dimension getPreferredSize()
	{
		return super.getPreferredSize();
	}

	/**
	 * The same component is reconfigured and returned for every cell, so no state from one item
	 * carries into the next beyond what is reset here.
	 */
	public Component getListCellRendererComponent(JList list,
												  Object value,
												  int index,
												  boolean isSelected,
												  boolean cellHasFocus)
	{
	    if(isSelected)
		{
		    setBackground(list.getSelectionBackground());
		    setForeground(list.getSelectionForeground());
	    }
	    else
		{
		    setBackground(list.getBackground());
		    setForeground(list.getForeground());
		}

	    setFont(list.getFont());

	    if(value instanceof Icon) {
	    	setIcon((Icon)value);
	    	setText("");
	    }
	    else {
	    	setIcon(null);
    		setText((value == null) ? "" : value.toString());
	    }

		return this;
    }

    /**
     * Implementing javax.swing.plaf.UIResource lets a look and feel tell this renderer apart from
     * one set by the application.
     */
    public static class UIResource extends MyBasicCheckBoxRenderer
		implements javax.swing.plaf.UIResource
    {
	}
}
