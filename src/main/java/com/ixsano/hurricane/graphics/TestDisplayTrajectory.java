package com.ixsano.hurricane.graphics;

/**
 * create a JFrame to show a Trajectory
 * 
 */
public class TestDisplayTrajectory {
  
  /**
   * main
   * 
   * @param args -file filenametoread
   */
  public static void main(String[] args) {
    // Read file name
    String filename = null;

    // "-file" takes the next argument, and the last occurrence wins. If it is missing or is the
    // final argument, filename stays null.
    for (int i = 0; i < args.length; i++) {
      if (args[i].equals("-file")) {
        if (++i < args.length)
          filename = args[i];
      }
    }
    
    DisplayTrajectoryFrame mainFrame = new DisplayTrajectoryFrame(filename,true);
    mainFrame.show();
  }
}
