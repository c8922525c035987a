/*
 * Passes every mouse click on the About box logo to the dialog's imageLabel_mouseClicked, which
 * decides from button, click count and modifiers whether to act.
 */
package com.ixsano.hurricane.app.gridbuilder;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class GridBuilderFrame_AboutBox_imageLabel_mouseAdapter extends MouseAdapter
{
  GridBuilderFrame_AboutBox adaptee;

  GridBuilderFrame_AboutBox_imageLabel_mouseAdapter(GridBuilderFrame_AboutBox adaptee)
  {
      this.adaptee = adaptee;
  }

  public void mouseClicked(MouseEvent e) {
    adaptee.imageLabel_mouseClicked(e);
  }
}
