/*
 * Sizes the field to one and a half times its text's bounds and centres it horizontally in its
 * parent before each paint, keeping its current vertical position.
 */
package com.ixsano.hurricane.graphics;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

import javax.swing.JTextField;

class TitleTextField extends JTextField {
	public TitleTextField(String text) {
		super(text);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Rectangle2D stringRect;
		stringRect = g.getFontMetrics().getStringBounds(getText(),g);

		// Resizing only when the size differs avoids resetting the size and location on every
		// paint. For example, text 40 wide and 12 high gives a 60 by 18 field, placed at x =
		// (parent width - 60) / 2. A parent is required here.
		if (getSize().getHeight() != stringRect.getHeight()*1.5 ||
				getSize().getWidth() != stringRect.getWidth()*1.5) {
			setSize((int)(stringRect.getWidth()*1.5),
					(int)(stringRect.getHeight()*1.5));
			setLocation((int)((getParent().getSize().getWidth() - getSize().getWidth())/2.0), 
					(int)(getLocation().getY()));
		}
		super.paintComponent(g);
	}
}
