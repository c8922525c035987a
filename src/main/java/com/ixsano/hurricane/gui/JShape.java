/*
 * Abstract Swing panel that listens to compound input data and sample changes and declares the
 * naming, compound-index and display hooks each subclass supplies.
 */
package com.ixsano.hurricane.gui;

import com.ixsano.hurricane.event.InputDataCompoundListener;
import com.ixsano.hurricane.event.SampleListener;

import javax.swing.JPanel;

abstract class JShape
    extends JPanel
    implements InputDataCompoundListener,
    SampleListener {

  /**
   * One static counter shared by all subclasses; resetLayoutCount sets it back to zero.
   */
  protected static int indexLayoutCount = 0;

  static public void resetLayoutCount() {
    indexLayoutCount = 0;
  }

  abstract public int getCompoundIndex();
  abstract public void setCompoundIndex(int index);
  abstract public String getCompoundName();
  @Override
  abstract public String getName();
  @Override
  abstract public void setName(String name);
  abstract public String getLayoutName();
  @Override
  abstract public String toString();
  abstract public void fireIsDisplayed();

}
