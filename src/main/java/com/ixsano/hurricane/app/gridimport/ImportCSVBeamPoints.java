package com.ixsano.hurricane.app.gridimport;

import au.com.bytecode.opencsv.CSVReader;

import com.ixsano.hurricane.data.InputData;
import com.ixsano.hurricane.init.Config;

import java.awt.Frame;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;

/**
 * Turns each CSV row of x, y and optional tilt into its own HIF file, all written from one
 * template loaded once.
 */
public class ImportCSVBeamPoints {

  Config theConfig = new Config();

  private final Frame mainFrame;
  /** input CSV file **/
  private File inputFileCSV;
  /** Hurricane input file used as template **/
  private File inputFileHIF;
  /** list of HIF produced output **/
  private DefaultListModel outputListModel;
  /** tilt of the template, given to rows without a tilt **/
  private double templateTilt;

  /**
   * @param mainFrame
   * @param inputFileCSV
   * @param inputFileHIF
   * @param outputFileListModel
   */
  public ImportCSVBeamPoints(final Frame mainFrame, final File inputFileCSV, final File inputFileHIF,
  final DefaultListModel outputFileListModel) {
    super();
    this.mainFrame = mainFrame;
    this.inputFileCSV = inputFileCSV;
    this.inputFileHIF = inputFileHIF;
    this.outputListModel = outputFileListModel;
  }

  /**
   * Import all beam points from a CSV file and produce one Hurricane view input file for each line of the CSV file
   */

  public void importCSVAndCreateHIF() {
    final InputData templateData = new InputData("Template");
    outputListModel.clear();
    // Any non-zero result stops here; the output list was already cleared and stays empty.
    if (templateData.readFromFile(inputFileHIF.getAbsolutePath()) != 0) {
      JOptionPane.showMessageDialog(mainFrame, inputFileHIF.getAbsolutePath(),
                                    L10n.res().get(null, "File not found!"),
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }
    templateTilt = templateData.getSampleTilt();
    final String inputFileName = inputFileCSV.getName();
    // The extension is cut at the last dot: "points.csv" gives "points"; a name without a dot is
    // kept whole.
    int index = inputFileName.lastIndexOf('.');
    if (index == -1) {
      index = inputFileName.length();
    }
    final String outputPath =
      Config.getBasePath()+File.separator+"batch"+File.separator+inputFileName.substring(0, index);
    new File(outputPath).getParentFile().mkdirs();

    // First try with a semi-colon separator
    if (fromCSVToHIF(templateData, outputPath, ';') == 1) {
      // Then if it does not work try with a comma separator
      fromCSVToHIF(templateData, outputPath, ',');
    }
  }

  /**
   * @param templateData
   * @param outputPath
   * @param separator
   */
  private int fromCSVToHIF(final InputData templateData, final String outputPath, final char separator) {
    // Returns the number of the first row with fewer than two fields, otherwise 0; a missing file
    // or read error also gives 0. Only a result of 1 makes the caller retry with commas. A short
    // row further down ends the import and keeps the files already written.
    try (CSVReader reader = new CSVReader(new FileReader(inputFileCSV), separator)) {

      String[] nextLine;
      int linesRead = 0;
      while ((nextLine = reader.readNext()) != null) {
        linesRead++;
        String panTilt = "";
        if (nextLine.length <= 1) {
          // maybe separator is wrong
          return linesRead;
        }
        // A row without a third column gets the template's tilt.
        if (nextLine.length > 2) {
          panTilt = nextLine[2];
        }
        createHifFile(templateData, outputPath, nextLine[0], nextLine[1], panTilt);
      }
    }
    catch (final FileNotFoundException e) {
      JOptionPane.showMessageDialog(mainFrame, inputFileCSV.getAbsolutePath(),
                                    L10n.res().get(null, "File not found!"),
                                    JOptionPane.ERROR_MESSAGE);
    }
    catch (final IOException e) {
      e.printStackTrace();
    }
    return 0;
  }

  /**
   * @param templateData
   *          current InputData
   * @param outputPath
   *          Hurricane HIF path name
   * @param szX
   *          X position in sample
   * @param szY
   *          Y position in sample
   * @param szPanTilt
   *          pan/tilt angle (degrees)
   */
  private void createHifFile(final InputData templateData, final String outputPath, final String szX, final String szY,
  final String szPanTilt) {
    // Decimal commas are accepted: "1,5" is read as 1.5.
    final double x = Double.parseDouble(szX.replace(',', '.'));
    final double y = Double.parseDouble(szY.replace(',', '.'));
    templateData.getBeam().setOriginX(x);
    templateData.getBeam().setOriginY(y);
    // Degrees to radians: 90 gives π/2 ≈ 1.5708.
    templateData.setSampleTilt(szPanTilt.isEmpty() ? templateTilt
      : Double.parseDouble(szPanTilt.replace(',', '.')) * Math.PI / 180.0);
    // Names use the raw text with ',', '.' and '-' turned into '_': x "-1.5", y "2", tilt "45"
    // give "<path>_x_1_5_y2_t45". "1,5" and "1.5" give the same name, so the later row overwrites
    // the earlier file.
    String fileName = outputPath + "_x" + szX.replaceAll("[,.-]", "_");
    fileName += "_y" + szY.replaceAll("[,.-]", "_");
    if (!szPanTilt.isEmpty()) {
      fileName += "_t" + szPanTilt.replaceAll("[,.-]", "_");
    }
    // The batch manager puts the batch folder in front of the root name.
    templateData.setOutputRootFileName(new File(fileName).getName());
    if (templateData.saveToFile(fileName + ".hif") == 0) {
      outputListModel.addElement(fileName + ".hif");
    }

  }
}
