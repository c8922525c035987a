package com.ixsano.hurricane.app.gridimport;

import au.com.bytecode.opencsv.CSVReader;

import com.ixsano.hurricane.compound.Atom;
import com.ixsano.hurricane.compound.Compound;
import com.ixsano.hurricane.compound.Element;
import com.ixsano.hurricane.data.InputData;
import com.ixsano.hurricane.init.Config;

import java.awt.Frame;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;

/** import a CSV file containing compound description as input for MRC Grid import */
public class ImportCSVCompounds {

  Config theConfig = new Config();

  /** info useful to all compounds, excluding weight fractions */
  public class CompoundLevels {
    String name;
    /** index of compound level */
    int index;
    /** minimum level */
    float levelMin;
    /** maximum level */
    float levelMax;
  };

  /** input compounds description file (CSV)*/
  private File inputFileCSV;
  /** list of compounds description, weight fractions excluded */
  private ArrayList<CompoundLevels> compoundLevels;
  /** list of loaded file names */
  private DefaultListModel outputListModel;

  private Frame mainFrame; // for Dialog position

  /**
   * @param mainFrame
   * @param inputFileCSV
   * @param outputFileListModel
   */
  public ImportCSVCompounds(final Frame mainFrame, final File inputFileCSV, final DefaultListModel outputFileListModel) {
    super();
    this.mainFrame = mainFrame;
    this.inputFileCSV = inputFileCSV;

    compoundLevels = new ArrayList<CompoundLevels>();
    outputListModel = outputFileListModel;
  }

  /**
   * @param inputData
   *          where Compound will be imported
   * @return an ArrayList of CompoundLevels (compound names and levels)
   */
  public ArrayList<CompoundLevels> importCSVCompounds(final InputData inputData) {

    outputListModel.clear();

    // first read the lines with a semi-colon separator
    int linesRead = readCSV(';', inputData);

    // then if it does not work read them with a comma separator (US style 1,000.00)
    if (linesRead == 1) {
      // A result of 1 means the first row had fewer than five fields, so nothing was added yet and
      // the retry starts clean. With commas as separator, decimal commas cannot be used.
      linesRead = readCSV(',', inputData);
    }
    // Both -1 for a missing or unreadable file and the number of a short row give null.
    if (linesRead != 0) {
      return null; // error
    }
    return compoundLevels;
  }

  /** @param separator
   *          between fields of the CSV file
   * @param inputData
   *          Compound will be added here
   * @return 0 on success, -1 if the file is missing or cannot be read, otherwise the number of the line on which reading stopped*/
  private int readCSV(final char separator, final InputData inputData) {
    // Rows are name;index;density;atom;weight[;levelMin[;levelMax]]. A row with an empty name, or
    // the same name as the row before, adds one more element to the current compound. Leading rows
    // with an empty name are skipped. A name seen again after another name starts a second
    // compound.
    try (final CSVReader reader = new CSVReader(new FileReader(inputFileCSV), separator)) {
      String[] nextLine;
      int linesRead = 0;
      Compound currentCompound = null;
      String currentCompoundName = null;
      while ((nextLine = reader.readNext()) != null) {
        linesRead++;

        if (nextLine.length <= 4) {
          // maybe separator is wrong
          return linesRead;
        }
        final String compoundName = nextLine[0];
        if (!compoundName.isEmpty() && (currentCompoundName == null || currentCompoundName.compareTo(compoundName) != 0)) {
          // new compound

          if (currentCompound != null) {
            // previous compound ends: atom fractions from the weights, then the weights normalised
            currentCompound.computeAtomicFractions(true);
            currentCompound.computeWeightFractions(false);
          }
          currentCompound = createOneCompound(inputData, compoundName, nextLine[2]);
          currentCompoundName = compoundName;
          final CompoundLevels compoundLevelsOfCurrentCompound = new CompoundLevels();
          compoundLevelsOfCurrentCompound.name = compoundName;
          // A non-integer index throws NumberFormatException, which is not caught here and ends
          // the import.
          compoundLevelsOfCurrentCompound.index = Integer.parseInt(nextLine[1]);

          // If only levelMin is given, levelMax gets the same value. If neither is given, both
          // take the index, so index 3 gives 3 to 3.
          if (nextLine.length > 5) {
            compoundLevelsOfCurrentCompound.levelMin = Float.parseFloat(nextLine[5].replace(',', '.'));
            if (nextLine.length > 6) {
              compoundLevelsOfCurrentCompound.levelMax = Float.parseFloat(nextLine[6].replace(',', '.'));
            }
            else {
              compoundLevelsOfCurrentCompound.levelMax = compoundLevelsOfCurrentCompound.levelMin;
            }
          }
          else {
            compoundLevelsOfCurrentCompound.levelMax = compoundLevelsOfCurrentCompound.levelMin =
              compoundLevelsOfCurrentCompound.index;
          }
          compoundLevels.add(compoundLevelsOfCurrentCompound);
        }
        if (currentCompound != null) {
          addOneElementToCompound(currentCompound, nextLine[3], nextLine[4]);
        }
      }
      if (currentCompound != null) {
        // last compound ends
        currentCompound.computeAtomicFractions(true);
        currentCompound.computeWeightFractions(false);
      }
    }

    catch (final FileNotFoundException e) {
      JOptionPane.showMessageDialog(mainFrame, inputFileCSV.getAbsolutePath(),
                                    L10n.res().get(null, "File not found!"),
                                    JOptionPane.ERROR_MESSAGE);
      return -1;
    }

    catch (final IOException e) {
      e.printStackTrace();
      return -1;
    }
    return 0;
  }

  /**
   * @param inputData
   * @param compoundName
   * @param compoundDensity
   * @return created Compound to which element get added
   */
  private Compound createOneCompound(final InputData inputData, final String compoundName, final String compoundDensity) {
    final Compound compound = new Compound(compoundName);
    compound.setDensity(Double.parseDouble(compoundDensity.replace(',', '.')));
    inputData.addCompound(compound);
    return compound;
  }

  /**
   * @param compound
   * @param atomStr
   * @param weightStr
   */
  private void addOneElementToCompound(final Compound compound, final String atomStr, final String weightStr) {
    Element element = null;

    boolean asAtomicNumber = false;

    // Two passes: the text is first tried as a symbol, and only if that throws is it parsed as an
    // atomic number such as "26". If both throw, element stays null and the row's element and
    // weight are dropped without notice.
    for (int attempt = 0; attempt < 2; attempt++) {
      // First read the atom as a symbol, then retry it as an atomic number
      try {
        if (asAtomicNumber) {
          // Atom number
          element = new Element(new Atom(Integer.parseInt(atomStr)));
        }
        else {
          element = new Element(new Atom(atomStr));
        }
      }
      catch (final Exception e) {
        asAtomicNumber = true;
      }
      if (!asAtomicNumber) {
        break;
      }
    }
    if (element != null) {
      compound.addElement(element);
      element.setWeightFraction(Double.parseDouble(weightStr.replace(',', '.')));
    }
  }
}
