/*
 * Builds the import window. Two groups of file lines feed two pairs of maps: one pair for the
 * beam-position CSV and the HIF template, one for the compound CSV and the MRC stack. Each group
 * has its own maps, so the "CSV" label appears in both without clashing. The create button checks
 * the position maps with checkFilenames and hands the files to ImportCSVBeamPoints. The import
 * button checks the MRC maps, loads compounds through ImportCSVCompounds and, when that succeeds,
 * passes the levels and the same InputData to ImportMRC; both importers fill the shared output
 * list, and the static oldCursor stops a second import from starting while one runs.
 */
package com.ixsano.hurricane.app.gridimport;

import com.ixsano.hurricane.data.InputData;
import com.ixsano.hurricane.init.Config;
import com.ixsano.hurricane.tools.SimpleDocumentListener;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.TransferHandler;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.filechooser.FileNameExtensionFilter;

/** allow to import from CSV lists (position, HIF template) and stack of MRC files into CSV and HIF list
 *
 *
 *
 */
public class ImportFrame extends JFrame {

  Config myConfig = new Config();

  /**
   * Keyed by the line label ("CSV" or "HIF"); a value is null while its text field is empty or its
   * line is unticked, and checkFilenames may overwrite the values of unticked labels with derived
   * paths.
   */
  private final Map<String, File> positionFiles = new HashMap<String, File>();
  /**
   * Tick state per label; every line starts ticked, because its checkbox is selected only after
   * its item listener is attached.
   */
  private final Map<String, Boolean> positionUsedFiles = new HashMap<String, Boolean>();

  /**
   * Same scheme as the position maps, with the labels "CSV" and "MRC".
   */
  private final Map<String, File> mrcFiles = new HashMap<String, File>();
  private final Map<String, Boolean> mrcUsedFiles = new HashMap<String, Boolean>();

  /**
   * Shared with both importers, which clear it and add the paths of what they produce; the list
   * panel displays it and offers its entries for dragging.
   */
  private DefaultListModel outputFileListModel;

  /** Button action message */
  static final String messageCreate = "Create Position HIF Files";
  /** Button action message */
  static final String messageImport = "Import Geometry from MRC";

  public ImportFrame() {
    super();
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);

    this.setTitle(L10n.res().get(null, "Hurricane Import"));

    this.setIconImage(java.awt.Toolkit.getDefaultToolkit().createImage(
      ImportFrame.class.getResource("images/himport.gif")));

    this.getContentPane().setLayout(new BorderLayout());
    this.add(createMainPanel(), BorderLayout.CENTER);
    this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE); // closes main
    // windows also.

  }

  /** generate main panel that contains the input file lines, the list of produced
   * files and the import buttons. */
  public Container createMainPanel() {
    final JPanel mainPanel = new JPanel(new BorderLayout());
    mainPanel.setBackground(Color.WHITE);

    final JPanel inOutPanel = new JPanel(new BorderLayout());
    inOutPanel.setOpaque(false);

    inOutPanel.add(createDirectoriesPanel(), BorderLayout.NORTH);

    // Must exist before the list panel and the button actions use it; the constructor builds this
    // panel, so the field is set before any button can fire.
    outputFileListModel = new DefaultListModel();
    inOutPanel.add(createOutputFileListPanel("no text", outputFileListModel), BorderLayout.CENTER);

    mainPanel.add(inOutPanel, BorderLayout.CENTER);

    mainPanel.add(createButtonPanel("no text"), BorderLayout.SOUTH);

    return mainPanel;
  }

  /**
   * @return panel with the position and the MRC input file lines
   */
  private JPanel createDirectoriesPanel() {
    final JPanel directoryPanel = new JPanel();

    final JPanel positionPanel = new JPanel();
    final TitledBorder positionBorder = new TitledBorder(
      L10n.res().get(null, "Position and HIF Input Files"));
    positionBorder.setBorder(BorderFactory.createLoweredBevelBorder());
    positionPanel.setBorder(positionBorder);
    final JPanel dirPanel = createOneDirectoryLinePanel("CSV", null,
      positionFiles, positionUsedFiles);
    positionPanel.add(dirPanel);
    // The HIF line is prefilled with last_saved.hif under the result path, so it holds a file as
    // soon as its checkbox ticks; the other three lines start empty and store null.
    final JPanel dirPanel2 = createOneDirectoryLinePanel(
      "HIF", Config.getBaseResultPath()+File.separator+"last_saved.hif", positionFiles, positionUsedFiles);
    positionPanel.add(dirPanel2);
    // GridLayout(2, 0) fixes two rows and lets the column count follow, stacking the CSV line
    // above the HIF line.
    positionPanel.setLayout(new GridLayout(2, 0));

    final JPanel mrcPanel = new JPanel();
    final TitledBorder mrcBorder = new TitledBorder(
      L10n.res().get(null, "Compound and MRC Input Files"));
    mrcBorder.setBorder(BorderFactory.createLoweredBevelBorder());
    mrcPanel.setBorder(mrcBorder);

    final JPanel dirPanel3 = createOneDirectoryLinePanel("CSV", null,
      mrcFiles, mrcUsedFiles);
    mrcPanel.add(dirPanel3);
    final JPanel dirPanel4 = createOneDirectoryLinePanel("MRC", null,
      mrcFiles, mrcUsedFiles);
    mrcPanel.add(dirPanel4);
    mrcPanel.setLayout(new GridLayout(2, 0));

    directoryPanel.add(positionPanel);
    directoryPanel.add(mrcPanel);

    directoryPanel.setLayout(new GridLayout(2, 0));
    return directoryPanel;
  }

  /**
   * @param descriptionText
   *          text that will appear next to the checkBox
   * @param directoryStr
   *          null if none, file text otherwise
   * @param selectedFiles
   *          receives the selected file for this description
   * @param usedFileNames
   *          true if this checkBox is ticked
   * @return panel with check box, label, text field and browse button
   */
  private JPanel createOneDirectoryLinePanel(
                                             final String descriptionText, final String directoryStr,
                                             final Map<String, File> selectedFiles,
                                             final Map<String, Boolean> usedFileNames) {
    final Dimension theTextFieldDefaultDimension = new Dimension(320, 21);

    final JPanel dirPanel = new JPanel();
    final JLabel jLabelDirectory = new JLabel();
    final JTextField jTextFieldDirectory = new JTextField();
    final JButton jButtonDirectory = new JButton();
    jLabelDirectory.setText(descriptionText);
    jTextFieldDirectory.setPreferredSize(theTextFieldDefaultDimension);
    jButtonDirectory.setText("...");

    final JFileChooser jFileChooser = new JFileChooser();

    // The label doubles as the filter, so "CSV" shows only files ending in csv, "HIF" only hif and
    // "MRC" only mrc.
    final FileNameExtensionFilter fileFilter = new FileNameExtensionFilter(descriptionText
      + " Files", descriptionText.toLowerCase());
    jFileChooser.setFileFilter(fileFilter);

    if (directoryStr != null) {
      jTextFieldDirectory.setText(directoryStr);
      // The chooser opens in the prefilled file's folder rather than in its default one.
      jFileChooser.setCurrentDirectory(new File(directoryStr).getParentFile());
    }

    jButtonDirectory.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(final java.awt.event.ActionEvent e) {

        if (e.getSource() == jButtonDirectory) {
          final int returnVal = jFileChooser.showOpenDialog(ImportFrame.this);
          if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
          }
          // The chosen path only goes into the text field; the maps change through the field's
          // document listener, not here.
          final File inputDir = jFileChooser.getSelectedFile();
          jTextFieldDirectory.setText(inputDir.getAbsolutePath());
        }
      }
    });

    final JCheckBox jCheckBoxDirectory = new JCheckBox();
    jCheckBoxDirectory.addItemListener(new java.awt.event.ItemListener() {

      public void itemStateChanged(final java.awt.event.ItemEvent e) {
        // Unticking disables the field and button, marks the label unused and stores null; ticking
        // stores the current text as a file, or null when the text is empty.
        final boolean checked = e.getStateChange() == ItemEvent.SELECTED;

        jTextFieldDirectory.setEnabled(checked);
        jButtonDirectory.setEnabled(checked);

        usedFileNames.put(descriptionText, checked);
        final String textFromTextBox = jTextFieldDirectory.getText();
        selectedFiles.put(
          descriptionText,
          checked && textFromTextBox.length() > 0 ? new File(textFromTextBox) : null);
      }
    });

    jTextFieldDirectory.getDocument().addDocumentListener(new SimpleDocumentListener() {

      @Override
      public void changedUpdate(final DocumentEvent e) {
        final String textFromTextBox = jTextFieldDirectory.getText();
        // This reads the text without looking at the checkbox, so an unticked line can hold a file
        // until its next tick change.
        selectedFiles.put(descriptionText, textFromTextBox.length() > 0 ? new File(textFromTextBox) : null);
      }

    });

    jTextFieldDirectory.setTransferHandler(new TransferHandler() {

      @Override
      public boolean importData(final JComponent component, final Transferable transferable) {
        boolean importedOK = false;
        try {
          // The cast relies on the file-list flavour, which canImport has already required for the
          // drop.
          final List<File> files =
            (List<File>) transferable.getTransferData(DataFlavor.javaFileListFlavor);
          // Only the first dropped entry is considered; if it is a directory, nothing is set and
          // the drop reports failure.
          for (int i = 0; i < 1 && i < files.size(); i++) {
            final File f = files.get(i);
            if (!f.isDirectory()) {
              final String textFromFile = f.getAbsolutePath();
              jTextFieldDirectory.setText(textFromFile);
              // Keeps the browse dialog in step with the dropped file's folder.
              jFileChooser.setCurrentDirectory(f.getParentFile());
              importedOK = true;
            }
          }
        }

        catch (final UnsupportedFlavorException ufe) {
          System.out.println("Dropped file type is not supported");
        }

        catch (final IOException ieo) {
          System.out.println("importData: I/O exception");
        }

        return importedOK;
      }

      @Override
      public boolean canImport(final JComponent component, final DataFlavor[] dataFlavor) {
        // A drop is accepted only when one of the offered flavours is a Java file list.
        for (int i = 0; i < dataFlavor.length; i++) {
          if (DataFlavor.javaFileListFlavor.equals(dataFlavor[i])) {
            return true;
          }
        }

        return false;
      }
    });

    // Selecting after the item listener is attached fires it once, so both maps get an entry for
    // this label at construction. Without that entry, checkFilenames would never see the label.
    jCheckBoxDirectory.setSelected(true);
    dirPanel.add(jCheckBoxDirectory);
    dirPanel.add(jLabelDirectory);
    dirPanel.add(jTextFieldDirectory);
    dirPanel.add(jButtonDirectory);
    return dirPanel;
  }

  /**
   * @param headerStr
   *          title of the panel
   * @param outputFileListModel
   * @return panel with the list of produced files
   */
  private JPanel createOutputFileListPanel(final String headerStr, final DefaultListModel outputFileListModel) {
    final JPanel outputFileListPanel = new JPanel(new BorderLayout());
    final TitledBorder border = new TitledBorder(
      L10n.res().get(null, "Output Files"));
    border.setBorder(BorderFactory.createLoweredBevelBorder());
    outputFileListPanel.setBorder(border);

    final JScrollPane jScrollPane = new JScrollPane();
    final JList jOutputFileList = new JList();
    jOutputFileList.setModel(outputFileListModel);
    jOutputFileList.setVisibleRowCount(16);
    // Entries can be dragged out of the list; the handler below offers them only as copies.
    jOutputFileList.setDragEnabled(true);
    jOutputFileList.setTransferHandler(new TransferHandler() {
      @Override
      public int getSourceActions(final JComponent c) {
        return COPY;
      }

      @Override
      protected Transferable createTransferable(final JComponent c) {
        // Each selected entry becomes a File path; a null entry becomes an empty name.
        final Object[] values = ((JList) c).getSelectedValues();
        final String[] copiedFileNames = new String[values.length];
        for (int i = 0; i < values.length; i++) {
          final Object val = values[i];
          copiedFileNames[i] = val == null ? "" : val.toString();
        }
        return new FileSelection(copiedFileNames);
      }
    });
    jScrollPane.getViewport().add(jOutputFileList);
    outputFileListPanel.add(jScrollPane, BorderLayout.CENTER);
    return outputFileListPanel;
  }

  /**
   * Checks the entered file names; unticked entries get the path of a ticked file with their own extension.
   * @param callingMethod
   *          title of the error dialogs
   * @param selectedFiles
   * @param usedFileNames
   * @return true if the file names can be used
   */
  protected boolean checkFilenames(final String callingMethod,
                                   final Map<String, File> selectedFiles, final Map<String, Boolean> usedFileNames) {
    // The check fails at once when every label is unticked, because no path could then be derived.
    if (!usedFileNames.containsValue(Boolean.TRUE)) {
      JOptionPane.showMessageDialog(
        this,
        L10n.res().get(null, "At least one chekbox must be ticked!"),
        callingMethod, JOptionPane.ERROR_MESSAGE);
      return false;
    }
    boolean error = false;
    File firstFile = null;
    // There are two passes. The first finds a ticked label with a file and flags ticked labels
    // that have none; only if it succeeds does the second give each unticked label a path next to
    // that file. Example: with CSV ticked as /data/scan.csv and HIF unticked, HIF becomes
    // /data/scan.hif.
    for (int j = 0; j < 2; j++) {
      for (final String key : usedFileNames.keySet()) {
        final File file = selectedFiles.get(key);
        final boolean used = usedFileNames.get(key);
        if (used && file != null) {
          // When several ticked labels hold files, the last one met in map order is used.
          firstFile = file;
        }
        if (!used && j == 1) {
          String fileName = firstFile.getAbsolutePath();
          final int index = fileName.lastIndexOf('.');
          // The extension is cut only when the last dot is past the first character and is not the
          // final one; a path ending in a dot keeps it, so "/data/scan." gives "/data/scan..hif".
          if (index > 0 && index < fileName.length() - 1) {
            fileName = fileName.substring(0, index);
          }
          selectedFiles.put(key, new File(fileName + '.' + key.toLowerCase()));
        }
        // The error flag accumulates, so a single ticked line with an empty path fails the whole
        // check.
        error = error || (used && file == null);
      }
      // The loop stops after the first pass on failure, so no derived paths are written into
      // selectedFiles.
      if (firstFile == null || error) {
        break;
      }
    }
    // When the error flag is set, the message names the empty ticked path; otherwise it names the
    // missing path.
    if (firstFile == null || error) {
      JOptionPane.showMessageDialog(
        this,
        error ? L10n.res().get(null, "A file path is empty!")
              : L10n.res().get(null, "At least one file path must be entered!"),
        callingMethod, JOptionPane.ERROR_MESSAGE);
      return false;
    }

    return true;
  }

  /** button panel, containing the HIF creation and MRC import buttons and the cubic mode check box
   * @param text unused */
  private JPanel createButtonPanel(final String text) {
    final JPanel buttonPanel = new JPanel();
    final TitledBorder outbuttonPanelBorder = new TitledBorder(
      L10n.res().get(null, "Import CSV Files"));
    outbuttonPanelBorder.setBorder(BorderFactory.createLoweredBevelBorder());
    buttonPanel.setBorder(outbuttonPanelBorder);

    final JButton jButtonCreate = new JButton();
    jButtonCreate.setText(L10n.res().get(null, messageCreate));
    jButtonCreate.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(final java.awt.event.ActionEvent e) {

        // oldCursor is static, so while one import holds it, every ImportFrame ignores further
        // clicks on either button.
        if (e.getSource() == jButtonCreate && oldCursor == null) {

          oldCursor = getCursor();
          setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          try {

            // CHECK FILENAMES
            if (checkFilenames(L10n.res().get(null, messageCreate), positionFiles, positionUsedFiles)) {
              // These are the map values, which for an unticked label are the paths derived by
              // checkFilenames.
              final ImportCSVBeamPoints importer = new ImportCSVBeamPoints(ImportFrame.this,
                positionFiles.get("CSV"),
                positionFiles.get("HIF"),
                outputFileListModel);
              importer.importCSVAndCreateHIF();
            }
          }
          catch (final Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(ImportFrame.this, L10n.res().get(null, "Unexpected error creating HIF!"), L10n
              .res()
              .get(null, messageCreate), JOptionPane.ERROR_MESSAGE);
          }
          // Runs after normal completion and after a caught exception alike, releasing the guard
          // for the next click.
          setCursor(oldCursor);
          oldCursor = null;

        }
      }
    });

    final JButton jButtonImportGeometry = new JButton();
    jButtonImportGeometry.setText(L10n.res().get(null, messageImport));

    final JCheckBox jCheckBoxCubicMode = new JCheckBox();
    jCheckBoxCubicMode.setText(L10n.res().get(null, "Hurricane cubic mode"));
    // The box shows cubic mode as the inverse of the symbolic grid setting in Config.
    jCheckBoxCubicMode.setSelected(!Config.getUseSymbolicGrid());

    jButtonImportGeometry.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(final java.awt.event.ActionEvent e) {

        if (e.getSource() == jButtonImportGeometry && oldCursor == null) {

          oldCursor = getCursor();
          setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          try {

            if (checkFilenames(L10n.res().get(null, messageImport), mrcFiles, mrcUsedFiles)) {

              final ImportCSVCompounds impCsv = new ImportCSVCompounds(ImportFrame.this,
                mrcFiles.get("CSV"),
                outputFileListModel);
              final ImportMRC importMRC = new ImportMRC(ImportFrame.this,
                mrcFiles.get("MRC"),
                outputFileListModel);

              // The same InputData first receives the compounds and is then handed to the MRC
              // import.
              final InputData inputData = new InputData("InputMRC.Grid");
              // take-off angle of 40 degrees
              inputData.getDetector().setTakeOff(0, 0.6981317007977318);
              // This is null when the compound CSV could not be read; the import stops there.
              final ArrayList<ImportCSVCompounds.CompoundLevels> compoundLevels = impCsv.importCSVCompounds(inputData);

              if (compoundLevels != null) {
                importMRC.importMRC(compoundLevels, inputData);

                // A successful compound read forces cubic mode: the box is ticked, the setting is
                // saved only if it was still symbolic, and the box is then locked for this window.
                jCheckBoxCubicMode.setSelected(true);
                if (Config.getUseSymbolicGrid()) {
                  Config.setUseSymbolicGrid(false);
                  myConfig.save();
                }
                jCheckBoxCubicMode.setEnabled(false);
              }
            }

          }
          catch (final Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(ImportFrame.this, L10n.res().get(null, "Unexpected error importing MRC!"), L10n
              .res()
              .get(null, messageImport), JOptionPane.ERROR_MESSAGE);
          }
          setCursor(oldCursor);
          oldCursor = null;

        }
      }
    });

    jCheckBoxCubicMode.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(final java.awt.event.ActionEvent e) {

        if (e.getSource() == jCheckBoxCubicMode) {
          boolean isCubic = jCheckBoxCubicMode.isSelected();
          if (!isCubic) {
            // Unticking asks for confirmation; answering No keeps cubic mode, while Yes or closing
            // the dialog turns it off.
            isCubic =
              JOptionPane.showConfirmDialog(ImportFrame.this,
                                            L10n.res().get(null, "MRC import requires Hurricane cubic mode, disable it anyway ?"),
                                            L10n.res().get(null, "MRC import disable"),
                                            JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION;
          }

          jCheckBoxCubicMode.setSelected(isCubic);
          // The setting is saved only when it disagrees with the box; for example, a ticked box
          // (isCubic true) with symbolic grid true sets symbolic to false and saves.
          if (Config.getUseSymbolicGrid() == isCubic) {
            Config.setUseSymbolicGrid(!isCubic);
            myConfig.save();
          }
        }
      }
    });
    buttonPanel.add(jButtonCreate);
    buttonPanel.add(jButtonImportGeometry);
    buttonPanel.add(jCheckBoxCubicMode);

    return buttonPanel;
  }

  /** oldCursor is not null if a new process has been started */
  protected static Cursor oldCursor = null;

  /** list of files offered for drag and copy */
  public class FileSelection implements Transferable, ClipboardOwner {

    /**
     * Index of the only entry in flavors.
     */
    private static final int FILE = 0;
    private final DataFlavor[] flavors = {
                                          DataFlavor.javaFileListFlavor
    };

    /**
     * Holds one File per copied name, built in the constructor and returned as is by
     * getTransferData.
     */
    private final ArrayList<File> data = new ArrayList<File>();

    public FileSelection(final String[] copiedFileNames) {
      for (int i = 0; i < copiedFileNames.length; i++) {
        data.add(new File(copiedFileNames[i]));
      }
    }

    public DataFlavor[] getTransferDataFlavors() {
      // Returns a copy, so a caller cannot change the flavours this selection reports.
      return flavors.clone();
    }

    public boolean isDataFlavorSupported(final DataFlavor flavor) {
      // Only the Java file-list flavour is supported; any other flavour makes getTransferData
      // throw.
      if (flavor.equals(flavors[FILE])) {
        return true;
      }
      return false;
    }

    public Object getTransferData(final DataFlavor flavor)
      throws UnsupportedFlavorException, IOException {
      if (flavor.equals(flavors[FILE])) {
        return data;
      }
      throw new UnsupportedFlavorException(flavor);
    }

    /**
     * Nothing is held that needs releasing when the clipboard takes other contents.
     */
    public void lostOwnership(final Clipboard clipboard, final Transferable contents) {

    }
  }

}
