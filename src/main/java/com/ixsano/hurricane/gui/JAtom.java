/*
 * Holds no state; its constructor runs an empty initializer and prints any exception.
 */
package com.ixsano.hurricane.gui;

public class JAtom {

  public JAtom() {
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  private void jbInit() {
  }
}
