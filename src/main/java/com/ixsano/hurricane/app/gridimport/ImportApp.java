/*
 * Launches the import tool. It first picks a look and feel, and uses the system one when
 * GridBuilderApp.selectConfigLF returns false. It then builds, packs, places and shows an
 * ImportFrame on the Swing event thread.
 */
package com.ixsano.hurricane.app.gridimport;

import com.ixsano.hurricane.app.gridbuilder.GridBuilderApp;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;

import javax.swing.UIManager;

/** Starts the Hurricane Import tool. */
public class ImportApp {

  public static void main(String[] args) {
    try {
      if (!GridBuilderApp.selectConfigLF()) {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      }
    } catch (Exception e) {
      // A look-and-feel failure is only printed, and the frame still opens with the current look
      // and feel.
      e.printStackTrace();
    }
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        ImportFrame frame = new ImportFrame();
        frame.pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = frame.getSize();
        // The frame sits a fifth of the free space from the top-left corner rather than centred: a
        // 800x600 frame on a 1920x1080 screen lands at (224, 96). Math.max keeps the frame on
        // screen when it is larger than the screen.
        frame.setLocation(Math.max(0, (screenSize.width - frameSize.width) / 5),
                          Math.max(0, (screenSize.height - frameSize.height) / 5));
        frame.setVisible(true);
      }
    });
  }
}
