/*
 * Builds a Swing panel that edits the beam settings of an InputData model: accelerating voltage,
 * energy range, spot or scan mode, beam center and diameter or scan area, plus an X-ray line
 * table. Model changes reach the widgets through beamChanged and computationChanged, which the
 * panel receives as a registered listener. Widget edits go back through small handlers that parse
 * text and call Beam or Computation setters, and most of these handlers ignore input that fails to
 * parse. Energy ranges come from subfolder names under the configured base path's dat folder. They
 * are kept in two TreeMaps, range to label and label to range, which the combo box, its handler
 * and its renderer all read.
 */
package com.ixsano.hurricane.gui;

import com.ixsano.hurricane.data.InputData;
import com.ixsano.hurricane.event.BeamChangeEvent;
import com.ixsano.hurricane.event.BeamListener;
import com.ixsano.hurricane.event.ComputationChangeEvent;
import com.ixsano.hurricane.event.ComputationListener;
import com.ixsano.hurricane.init.Beam;
import com.ixsano.hurricane.init.Computation;
import com.ixsano.hurricane.init.Config;
import com.ixsano.hurricane.tools.SimpleDocumentListener;
import com.ixsano.hurricane.tools.ToolBarMenuBuilder;
import com.ixsano.hurricane.tools.ToolBarMenuOwner;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;

/**
 * Listens to both beam and computation changes; the two ToolBarMenuOwner methods below add no
 * toolbar or menu entries.
 */
public class JBeamFrame extends JPanel implements BeamListener, ComputationListener, ToolBarMenuOwner {

  TitledBorder titledBorderAccVol;
  JPanel jPanelAccVol = new JPanel();
  TitledBorder titledBorderEnergyRange;
  JPanel jPanelEnergyRange = new JPanel();
  TitledBorder titledBorderMode;
  JPanel jPanelMode = new JPanel();
  TitledBorder titledBorderCenter;
  JPanel jPanelCenter = new JPanel();
  TitledBorder titledBorderBeamType;
  JPanel jPanelBeamType = new JPanel();
  TitledBorder titledBorderXRayLines;
  JPanel jPanelXRayLines = new JPanel();

  /**
   * Any number of rows and two columns, so the voltage field and its unit label share one row.
   */
  GridLayout gridLayoutAccVol = new GridLayout(0, 2);
  JTextField jTextFieldAccVol = new JTextField(5);
  JLabel jLabelAccVolUnits = new JLabel();
  JComboBox jComboBoxEnergyRange = new JComboBox();
  GridLayout gridLayoutMode = new GridLayout(0, 1);
  JRadioButton jRadioButtonModeSpot = new JRadioButton();
  JRadioButton jRadioButtonModeScan = new JRadioButton();
  ButtonGroup buttonGroupMode = new ButtonGroup();
  JPanel jPanelModeSpot = new JPanel();
  GridLayout gridLayoutModeSpot = new GridLayout(1, 1);
  /**
   * The four scan sub-panels are added in the order XMin, XMax, YMin, YMax, so the X bounds fill
   * the first row and the Y bounds fill the second.
   */
  GridLayout gridLayoutModeScan = new GridLayout(2, 2);

  JPanel jPanelModeScanXMin = new JPanel();
  JLabel jLabelModeScanXMin = new JLabel();
  JTextField jTextFieldModeScanXMin = new JTextField();
  JPanel jPanelModeScanXMax = new JPanel();
  JLabel jLabelModeScanXMax = new JLabel();
  JTextField jTextFieldModeScanXMax = new JTextField();
  JPanel jPanelModeScanYMin = new JPanel();
  JLabel jLabelModeScanYMin = new JLabel();
  JTextField jTextFieldModeScanYMin = new JTextField();
  JPanel jPanelModeScanYMax = new JPanel();
  JLabel jLabelModeScanYMax = new JLabel();
  JTextField jTextFieldModeScanYMax = new JTextField();

  TitledBorder titledBorderModeScan;
  JPanel jPanelModeScan = new JPanel();
  GridLayout gridLayoutCenter = new GridLayout(2, 0);
  JPanel jPanelCenterX = new JPanel();
  JLabel jLabelCenterX = new JLabel();
  JTextField jTextFieldCenterX = new JTextField();
  JPanel jPanelCenterY = new JPanel();
  JLabel jLabelCenterY = new JLabel();
  JTextField jTextFieldCenterY = new JTextField();
  JPanel jPanelDensityType = new JPanel();
  JRadioButton jRadioButtonDensityUniform = new JRadioButton();
  JRadioButton jRadioButtonDensityGaussian = new JRadioButton();
  ButtonGroup buttonGroupDensityType = new ButtonGroup();
  JPanel jPanelDensityDiameter = new JPanel();
  JLabel jLabelDiameter = new JLabel();
  JTextField jTextFieldDiameter = new JTextField();
  JLabel jLabelDiameterUnit = new JLabel();
  /**
   * Created only once an InputData is known, since the table is built from the model.
   */
  JXRayTable jXRayLines;
  FlowLayout flowLayout1 = new FlowLayout();
  GridLayout gridLayout1 = new GridLayout(0, 1);
  GridLayout gridLayout2 = new GridLayout();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  /**
   * Zero insets, shared by every GridBagConstraints built in jbInit.
   */
  Insets insetNone = new Insets(0, 0, 0, 0);
  GridBagConstraints gbcPanelAccVol = new GridBagConstraints();
  GridBagConstraints gbcPanelEnergyRange = new GridBagConstraints();
  GridBagConstraints gbcPanelMode = new GridBagConstraints();
  GridBagConstraints gbcPanelCenter = new GridBagConstraints();
  GridBagConstraints gbcPanelBeamType = new GridBagConstraints();
  GridBagConstraints gbcPanelXRayLines = new GridBagConstraints();

  /**
   * The grid cell that holds either the spot panel or the scan panel; updateScanningMode reuses it
   * when it swaps them.
   */
  GridBagConstraints gbcPanelModeSpot = new GridBagConstraints();

  // Model
  InputData theData;

  /**
   * Used both to display and to parse the coordinate and diameter fields, so text shown and text
   * read back follow one pattern; it is configured at the end of jbInit.
   */
  private NumberFormat numFormat;

  /**
   * The model stores the voltage in eV while the field shows keV: typing 20 stores 20000, and
   * 20000 is shown as "20.0".
   */
  private final double TOEV = 1000.0;

  /**
   * Maps each range to its display label, ordered by MyEnergyRangeComparator; values() gives the
   * combo order, and the renderer checks labels against it to decide what is a known range.
   */
  private TreeMap mapEnergyRange = new TreeMap(new MyEnergyRangeComparator());
  /**
   * Reverse lookup from label to range, read by the combo selection handler.
   */
  private TreeMap mapEnergyKey = new TreeMap();

  /**
   * this() builds every widget while theData is still null, so the X-ray table is added here.
   * Calling beamChanged(null) and computationChanged(null) once loads the current model state,
   * since both ignore their event argument.
   */
  public JBeamFrame(InputData data) {
    this();
    this.theData = data;
    jXRayLines = new JXRayTable(this.theData);
    jPanelXRayLines.add(jXRayLines);
    this.theData.addBeamListener(this);
    this.theData.addComputationListener(this);
    beamChanged(null);
    computationChanged(null);
  }

  /**
   * An exception from jbInit is only printed, so the panel may be left partly built.
   */
  public JBeamFrame() {

    try {
      jbInit();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void jbInit() throws Exception {

    // Shared preferred size for the coordinate text fields.
    Dimension textFieldDimension = new Dimension(45, 21);

    titledBorderAccVol = new TitledBorder("Accelerating Voltage");
    titledBorderAccVol.setBorder(BorderFactory.createLoweredBevelBorder());
    jPanelAccVol.setBorder(titledBorderAccVol);

    jPanelAccVol.setLayout(gridLayoutAccVol);

    jTextFieldAccVol.setPreferredSize(new Dimension(30, 21));
    jTextFieldAccVol.setHorizontalAlignment(SwingConstants.TRAILING);
    // Placeholder until beamChanged writes the model value.
    jTextFieldAccVol.setText("20");
    // The voltage reaches the model only on Enter or on focus loss, not on each keystroke.
    jTextFieldAccVol.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jTextFieldAccVol_actionPerformed(e);
      }
    });
    jTextFieldAccVol.addFocusListener(new java.awt.event.FocusAdapter() {
      public void focusLost(FocusEvent e) {
        jTextFieldAccVol_focusLost(e);
      }
    });

    jLabelAccVolUnits.setText("keV");

    jPanelAccVol.add(jTextFieldAccVol);
    jPanelAccVol.add(jLabelAccVolUnits);

    titledBorderEnergyRange = new TitledBorder("Energy Range");
    titledBorderEnergyRange.setBorder(BorderFactory.createLoweredBevelBorder());
    jPanelEnergyRange.setBorder(titledBorderEnergyRange);

    jPanelEnergyRange.setLayout(flowLayout1);
    // Replaces the combo created by the field initializer, filling it with the labels found in the
    // dat folder before any listener is attached.
    jComboBoxEnergyRange = new JComboBox(getEnergyRanges());
    jComboBoxEnergyRange.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        jComboBoxEnergyRange_itemStateChanged(e);
      }
    });
    // The custom renderer shows labels outside the known set in italic.
    jComboBoxEnergyRange.setRenderer(new MyBasicComboBoxRenderer());

    jPanelEnergyRange.add(jComboBoxEnergyRange);

    titledBorderMode = new TitledBorder("Mode");
    titledBorderMode.setBorder(BorderFactory.createLoweredBevelBorder());
    jPanelMode.setBorder(titledBorderMode);

    jPanelMode.setLayout(gridLayoutMode);

    jRadioButtonModeSpot.setText("Spot");
    jRadioButtonModeSpot.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jRadioButtonModeSpot_actionPerformed(e);
      }
    });

    jRadioButtonModeScan.setText("Scan");
    jRadioButtonModeScan.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jRadioButtonModeScan_actionPerformed(e);
      }
    });

    buttonGroupMode.add(jRadioButtonModeSpot);
    buttonGroupMode.add(jRadioButtonModeScan);
    // Starts in spot mode; beamChanged then sets the button that matches the model.
    jRadioButtonModeSpot.setSelected(true);

    jPanelMode.add(jRadioButtonModeSpot);
    jPanelMode.add(jRadioButtonModeScan);

    titledBorderModeScan = new TitledBorder("Scanning area");
    titledBorderModeScan.setBorder(BorderFactory.createLoweredBevelBorder());
    jPanelModeScan.setBorder(titledBorderModeScan);
    jPanelModeScan.setLayout(gridLayoutModeScan);

    jPanelModeScanXMin.add(jLabelModeScanXMin);
    jPanelModeScanXMin.add(jTextFieldModeScanXMin);
    jPanelModeScanXMax.add(jLabelModeScanXMax);
    jPanelModeScanXMax.add(jTextFieldModeScanXMax);
    jLabelModeScanXMin.setText("X min (nm)");
    jLabelModeScanXMax.setText("X max (nm)");
    jTextFieldModeScanXMin.setPreferredSize(textFieldDimension);
    // Each scan bound is written to the Beam whenever this document reports a change through
    // changedUpdate.
    jTextFieldModeScanXMin.getDocument().addDocumentListener(new SimpleDocumentListener() {
      public void changedUpdate(DocumentEvent e) {
        jTextFieldModeScanXMin_changedUpdate(e);
      }
    });
    jTextFieldModeScanXMax.setPreferredSize(textFieldDimension);
    jTextFieldModeScanXMax.getDocument().addDocumentListener(new SimpleDocumentListener() {
      public void changedUpdate(DocumentEvent e) {
        jTextFieldModeScanXMax_changedUpdate(e);
      }
    });
    jPanelModeScan.add(jPanelModeScanXMin);
    jPanelModeScan.add(jPanelModeScanXMax);

    jPanelModeScanYMin.add(jLabelModeScanYMin);
    jPanelModeScanYMin.add(jTextFieldModeScanYMin);
    jPanelModeScanYMax.add(jLabelModeScanYMax);
    jPanelModeScanYMax.add(jTextFieldModeScanYMax);
    jLabelModeScanYMin.setText("Y min (nm)");
    jLabelModeScanYMax.setText("Y max (nm)");
    jTextFieldModeScanYMin.setPreferredSize(textFieldDimension);
    jTextFieldModeScanYMin.getDocument().addDocumentListener(new SimpleDocumentListener() {
      public void changedUpdate(DocumentEvent e) {
        jTextFieldModeScanYMin_changedUpdate(e);
      }
    });
    jTextFieldModeScanYMax.setPreferredSize(textFieldDimension);
    jTextFieldModeScanYMax.getDocument().addDocumentListener(new SimpleDocumentListener() {
      public void changedUpdate(DocumentEvent e) {
        jTextFieldModeScanYMax_changedUpdate(e);
      }
    });
    jPanelModeScan.add(jPanelModeScanYMin);
    jPanelModeScan.add(jPanelModeScanYMax);

    titledBorderCenter = new TitledBorder("Center");
    titledBorderCenter.setBorder(BorderFactory.createLoweredBevelBorder());
    jPanelCenter.setBorder(titledBorderCenter);
    jPanelCenter.setLayout(gridLayoutCenter);
    jPanelCenterX.add(jLabelCenterX);
    jPanelCenterX.add(jTextFieldCenterX);
    jPanelCenterY.add(jLabelCenterY);
    jPanelCenterY.add(jTextFieldCenterY);
    jPanelCenter.add(jPanelCenterX);
    jPanelCenter.add(jPanelCenterY);

    jLabelCenterX.setText("X Origin (nm)");
    jLabelCenterY.setText("Y Origin (nm)");
    jTextFieldCenterX.setPreferredSize(textFieldDimension);
    jTextFieldCenterY.setPreferredSize(textFieldDimension);
    // The center fields write the beam origin through the same kind of document listener.
    jTextFieldCenterX.getDocument().addDocumentListener(new SimpleDocumentListener() {
      public void changedUpdate(DocumentEvent e) {
        jTextFieldCenterX_changedUpdate(e);
      }
    });
    jTextFieldCenterY.getDocument().addDocumentListener(new SimpleDocumentListener() {
      public void changedUpdate(DocumentEvent e) {
        jTextFieldCenterY_changedUpdate(e);
      }
    });

    titledBorderBeamType = new TitledBorder("Density");
    titledBorderBeamType.setBorder(BorderFactory.createLoweredBevelBorder());
    jPanelBeamType.setBorder(titledBorderBeamType);
    jPanelBeamType.setLayout(gridLayout1);

    jRadioButtonDensityUniform.setText("Uniform");
    jRadioButtonDensityUniform.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jRadioButtonDensityUniform_actionPerformed(e);
      }
    });

    jRadioButtonDensityGaussian.setText("Gaussian");
    jRadioButtonDensityGaussian.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jRadioButtonDensityGaussian_actionPerformed(e);
      }
    });

    // The density type is shown from the model but cannot be changed from this panel while these
    // buttons are disabled.
    jRadioButtonDensityUniform.setEnabled(false);
    jRadioButtonDensityGaussian.setEnabled(false);

    jPanelDensityType.add(jRadioButtonDensityUniform);
    jPanelDensityType.add(jRadioButtonDensityGaussian);

    jLabelDiameter.setText("Diameter");
    jTextFieldDiameter.setPreferredSize(new Dimension(30, 20));
    jTextFieldDiameter.setHorizontalAlignment(SwingConstants.TRAILING);
    // Placeholder diameter in nm until the model value is loaded.
    jTextFieldDiameter.setText("1");
    jTextFieldDiameter.getDocument().addDocumentListener(new SimpleDocumentListener() {
      public void changedUpdate(DocumentEvent e) {
        jTextFieldDiameter_changedUpdate(e);
      }
    });

    jLabelDiameterUnit.setText("nm");
    buttonGroupDensityType.add(jRadioButtonDensityUniform);
    buttonGroupDensityType.add(jRadioButtonDensityGaussian);
    jPanelDensityDiameter.add(jLabelDiameter);
    jPanelDensityDiameter.add(jTextFieldDiameter);
    jPanelDensityDiameter.add(jLabelDiameterUnit);

    jPanelBeamType.add(jPanelDensityType);
    jPanelBeamType.add(jPanelDensityDiameter);

    titledBorderXRayLines = new TitledBorder("X-Ray Lines Selection");
    titledBorderXRayLines.setBorder(BorderFactory.createLoweredBevelBorder());
    jPanelXRayLines.setBorder(titledBorderXRayLines);
    jPanelXRayLines.setLayout(gridLayout2);

    if (theData != null) {
      jXRayLines = new JXRayTable(theData);
      jPanelXRayLines.add(jXRayLines);
    }

    jPanelModeSpot.setLayout(gridLayoutModeSpot);

    gbcPanelCenter = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.
        WEST, GridBagConstraints.BOTH, insetNone, 0, 0);
    gbcPanelBeamType = new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.
        EAST, GridBagConstraints.BOTH, insetNone, 0, 0);

    // A GridLayout ignores these constraints; with one row fixed it adds a column per component,
    // so Center and Density sit side by side.
    jPanelModeSpot.add(jPanelCenter, gbcPanelCenter);
    jPanelModeSpot.add(jPanelBeamType, gbcPanelBeamType);

    // Main grid: voltage and energy range take columns 0 to 3 in rows 0 and 1, Mode takes column 4
    // over both rows, and the spot or scan panel takes columns 5 to 7.
    gbcPanelAccVol = new GridBagConstraints(0, 0, 4, 1, 1.0, 0.0, GridBagConstraints.
                                            WEST, GridBagConstraints.BOTH,
                                            insetNone, 0, 0);
    gbcPanelEnergyRange = new GridBagConstraints(0, 1, 4, 1, 1.0, 0.0,
                                                 GridBagConstraints.WEST,
                                                 GridBagConstraints.BOTH,
                                                 insetNone, 0, 0);
    gbcPanelMode = new GridBagConstraints(4, 0, 1, 2, 1.0, 0.0,
                                          GridBagConstraints.WEST,
                                          GridBagConstraints.BOTH,
                                          insetNone, 0, 0);
    // Only the X-ray table has a vertical weight of 1.0, so it receives all extra height.
    gbcPanelXRayLines = new GridBagConstraints(0, 2, 8, 1, 1.0, 1.0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.BOTH,
                                               insetNone, 0, 0);
    gbcPanelModeSpot = new GridBagConstraints(5, 0, 3, 2, 1.0, 0.0,
                                              GridBagConstraints.WEST,
                                              GridBagConstraints.BOTH,
                                              insetNone, 0, 0);

    this.setLayout(gridBagLayout1);
    this.add(jPanelAccVol, gbcPanelAccVol);
    this.add(jPanelEnergyRange, gbcPanelEnergyRange);
    this.add(jPanelMode, gbcPanelMode);
    this.add(jPanelModeSpot, gbcPanelModeSpot);
    this.add(jPanelXRayLines, gbcPanelXRayLines);

    // Initialize number format
    numFormat = NumberFormat.getInstance();
    // Formats with no grouping and enough fraction digits that a value comes back unchanged (12.5
    // gives "12.5"). If the platform returns another NumberFormat, its default pattern stays.
    if (numFormat instanceof DecimalFormat)
      ( (DecimalFormat) numFormat).applyPattern("###0.################");
  }

  /**
   * Deliver a JToolBarMenu to be inserted into menu and toolbar
   * named 'name'. This panel provides none, so null is returned.
   *
   * @param name String
   * @return ToolBarMenuBuilder
   */
  public ToolBarMenuBuilder buildToolBarMenu(String name) {
    // Returning null means no toolbar or menu content is supplied for any name.
    return null;
  }

  /**
   * No tool/menu bar actions are defined for this panel.
   *
   * @param id int
   * @param e ActionEvent
   */
  public void tbmActionPerformed(int id, ActionEvent e) {
  }

  /**
   * GUI objects are updated from the model
   * @param evt BeamChangeEvent
   */
  public void beamChanged(BeamChangeEvent evt) {
    // Division by TOEV yields a double, so 20000 eV is shown as "20.0".
    Beam beam = theData.getBeam();
    jTextFieldAccVol.setText(String.valueOf(beam.getAccVol() / TOEV));

    // setSelected fires no ActionEvent, so the mode handlers do not run here; fillFieldsFromBeam
    // does the panel swap.
    if (beam.isScanMode()) {
      jRadioButtonModeScan.setSelected(true);
    }
    else {
      jRadioButtonModeSpot.setSelected(true);
      // Any density other than Gaussian shows as uniform.
      boolean isGaussian = beam.getDensity() == Beam.DENSITY_GAUSSIAN;
      jRadioButtonDensityGaussian.setSelected(isGaussian);
      jRadioButtonDensityUniform.setSelected(!isGaussian);
      // Size is held in tenths of a nm, so 27 becomes "2.7"; fillFieldsFromBeam later rewrites
      // this field through numFormat.
      jTextFieldDiameter.setText(String.valueOf(beam.getSize() / 10.0));
    }
    fillFieldsFromBeam(beam);
  }

  public void computationChanged(ComputationChangeEvent evt) {
    // Rescanning returns the known labels; combo items at index sizeBefore and above can only be
    // extras added by fillEnergyRangeFromComputation.
    Computation comp = theData.getComputation();
    // Add energy range from Computation and select it
    ArrayList energyRangeList = getEnergyRangeList();
    int sizeBefore = energyRangeList.size();
    // The selection is reset before the extras are removed so that it does not stay on an item
    // about to go. Changing the selection fires the item listener, which writes that range to the
    // Computation.
    if (fillEnergyRangeFromComputation(comp, energyRangeList)) {
      // The computation energy range is part of the known set: drop any selection
      // pointing to an extra item added earlier
      if (jComboBoxEnergyRange.getSelectedIndex() >= sizeBefore) {
        jComboBoxEnergyRange.setSelectedIndex(0);
      }

      // Restore the initial Set and remove the items added from computation - if any
      for (int i = jComboBoxEnergyRange.getItemCount() - 1; i >= sizeBefore; i--) {
        jComboBoxEnergyRange.removeItemAt(i);
      }
    }
    // else, the computation energy range is not in the known set and stays in the JComboBox
  }

  /**
   * A JTextField's action command is its text, so Enter on "15" stores 15000 eV. Text that does
   * not parse is ignored: the model keeps its value and the field keeps the typed text.
   */
  void jTextFieldAccVol_actionPerformed(ActionEvent e) {
    try {
      theData.getBeam().setAccVol(Double.parseDouble(e.getActionCommand()) * TOEV);
    }
    catch (Exception ex) {
    }
  }

  /**
   * Same conversion as on Enter, read from the field when it loses focus.
   */
  void jTextFieldAccVol_focusLost(FocusEvent e) {
    try {
      theData.getBeam().setAccVol(Double.parseDouble(jTextFieldAccVol.getText()) * TOEV);
    }
    catch (Exception ex) {
    }
  }

  void jRadioButtonDensityUniform_actionPerformed(ActionEvent e) {
    // Stores the chosen density constant directly on the model's Beam.
    theData.getBeam().setDensity(Beam.DENSITY_UNIFORM);
  }

  void jRadioButtonDensityGaussian_actionPerformed(ActionEvent e) {
    theData.getBeam().setDensity(Beam.DENSITY_GAUSSIAN);
  }

  void jTextFieldDiameter_actionPerformed_NOTUSED(ActionEvent e) {
    try {
      theData.getBeam().setSize(Integer.parseInt(e.getActionCommand()));
    }
    catch (Exception ex) {
    }
  }

  void jTextFieldDiameter_focusLost_NOTUSED(FocusEvent e) {
    try {
      theData.getBeam().setSize(Integer.parseInt(jTextFieldDiameter.getText()));
    }
    catch (Exception ex) {
    }
  }

  /**
   * Deselection events are skipped, so each new choice is handled once. A label missing from
   * mapEnergyKey gives null, and the resulting exception is swallowed, so such a selection leaves
   * the Computation unchanged.
   */
  void jComboBoxEnergyRange_itemStateChanged(ItemEvent e) {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      String key = (String) jComboBoxEnergyRange.getSelectedItem();
      try {
        MyEnergyRange mer = (MyEnergyRange) mapEnergyKey.get(key);
        theData.getComputation().setEnergyRange(mer.energyMin, mer.energyMax);
      }
      catch (Exception ex) {
      }
    }
  }

  /**
   * Integer division truncates, for example 999 gives "999 eV", 1500 gives "1 keV", 20000 gives
   * "20 keV" and 2500000 gives "2 MeV". Two ranges that differ only below the shown unit therefore
   * share one label.
   */
  private String formatEnergyUnit(int val) {
    String res = "";
    if (val < 1000)
      res = res + val + " eV";
    else if (val < 1000000)
      res = res + val / 1000 + " keV";
    else
      res = res + val / 1000000 + " MeV";
    return res;
  }

  private Object[] getEnergyRanges() {
    // The array form feeds the JComboBox constructor.
    return getEnergyRangeList().toArray();
  }

  /**
   * Rescans the folder on every call and adds newly found ranges to both maps before listing every
   * known label.
   */
  private ArrayList getEnergyRangeList() {
    ArrayList list = new ArrayList();
    File datFolder = new File(Config.getBasePath() + "/dat");
    File[] subFolders = datFolder.listFiles();
    // listFiles returns null when the folder is missing or unreadable
    if (subFolders == null) {
      subFolders = new File[0];
    }
    for (int i = 0; i < subFolders.length; i++) {
      // Accepts only directories named "er" in either case, a positive min without leading zero,
      // an underscore and a positive max, for example "ER100_20000".
      if ( (subFolders[i].isDirectory()) &&
          (subFolders[i].getName().matches("[eE][rR][1-9][0-9]*_[1-9][0-9]*"))) {
        // For "ER100_20000" the split gives "ER100" and "20000", and substring(2) drops the two
        // letters, giving min 100. A number too large for an int makes parseInt throw, and this
        // method does not catch it.
        String[] data = subFolders[i].getName().split("_", 2);
        int energyMin = Integer.parseInt(data[0].substring(2));
        int energyMax = Integer.parseInt(data[1]);
        // Example label: "100 eV - 20 keV".
        String key = formatEnergyUnit(energyMin) + " - " + formatEnergyUnit(energyMax);
        // Duplicates are checked by label, so a rescan adds nothing already known, and of two
        // folders with the same label only the first one listed is kept.
        if (!mapEnergyRange.containsValue(key)) {
          MyEnergyRange mer = new MyEnergyRange(energyMin, energyMax);
          mapEnergyRange.put(mer, key);
          mapEnergyKey.put(key, mer);
        }
      }
    }
    // values() returns the labels in comparator order: ascending min, then ascending max.
    for (String energyRangeStr: (Collection<String>)mapEnergyRange.values()) {
      list.add(energyRangeStr);
    }
    return list;
  }

  /**
   * Select the Computation Energy Range in the ComboBox, adding it first
   * when it is neither selectable nor part of the known set.
   *
   * @param currentEnergyRangeList Energy Range listed in the ComboBox before the reload
   *
   * @return true if the Computation Energy Range is in the known set
   */
  private boolean fillEnergyRangeFromComputation(Computation comp, ArrayList currentEnergyRangeList) {
    // Builds the label the same way as getEnergyRangeList so that it can match a listed one.
    int energyMin = comp.getEnergyRangeMin();
    int energyMax = comp.getEnergyRangeMax();
    String key = formatEnergyUnit(energyMin) + " - " + formatEnergyUnit(energyMax);

    boolean isDoubleEntry = false;
    boolean isAlreadyListed = mapEnergyRange.containsValue(key);

    // On a non-editable JComboBox, setSelectedItem ignores a value that is not among its items, so
    // the read-back equals key only when the label is already an item, whether known or an extra
    // added earlier.
    try {
      jComboBoxEnergyRange.setSelectedItem(key);
      String newValue = (String) jComboBoxEnergyRange.getSelectedItem();
      isDoubleEntry = (key.equals(newValue));
    }
    catch (Exception ex) {
      isDoubleEntry = false;
    }
    // A label is added only when it is neither an item nor known. Selecting it fires the item
    // listener, which finds no range for it in mapEnergyKey.
    if (!isDoubleEntry) {
      if (!isAlreadyListed) {
        // add it to the combobox
        jComboBoxEnergyRange.addItem(key);
        // Select it
        jComboBoxEnergyRange.setSelectedItem(key);
      }
    }
    // The result tells computationChanged whether extra items should be removed.
    return isAlreadyListed;
  }

  void jRadioButtonModeSpot_actionPerformed(ActionEvent e) {
    updateScanningMode(false);
  }

  void jRadioButtonModeScan_actionPerformed(ActionEvent e) {
    updateScanningMode(true);
  }

  /**
   * Removing a panel that is not a child does nothing, and adding one already present moves it, so
   * repeated calls with the same value still leave exactly one panel in the cell. The model is
   * written even when the call comes from fillFieldsFromBeam, which passes the model's own value.
   */
  private void updateScanningMode(boolean scan) {
    // change panel modeSpot or scan
    JPanel toRemove = scan ? jPanelModeSpot : jPanelModeScan;
    JPanel toAdd = scan ? jPanelModeScan : jPanelModeSpot;
    // Update beam
    try {
      // A failure in the model is ignored and the panel is still swapped.
      theData.getBeam().setScanMode(scan);
    }
    catch (Exception ex1) {
    }
    // Update GUI
    this.remove(toRemove);
    this.add(toAdd, gbcPanelModeSpot);
    // revalidate lays out the new child; without it the swapped panel may not appear until the
    // next layout pass.
    this.revalidate();
    this.repaint();
  }

  private void fillFieldsFromBeam(Beam beam) {
    boolean isScan = beam.isScanMode();
    // Swaps the visible panel first, then fills only the fields that belong to that mode.
    updateScanningMode(isScan);

    if (isScan) {
      try {
        // Each value sits in its own try, so one failure does not skip the others. Displayed
        // values keep their fractions through numFormat.
        this.jTextFieldModeScanXMin.setText(numFormat.format(beam.getFirstX()));
      }
      catch (Exception ex) {
      }
      try {
        this.jTextFieldModeScanYMin.setText(numFormat.format(beam.getFirstY()));
      }
      catch (Exception ex) {
      }
      try {
        this.jTextFieldModeScanXMax.setText(numFormat.format(beam.getLastX()));
      }
      catch (Exception ex) {
      }
      try {
        this.jTextFieldModeScanYMax.setText(numFormat.format(beam.getLastY()));
      }
      catch (Exception ex) {
      }
    }
    else  {
      try {
        // Spot mode shows the origin and diameter; the scan fields keep whatever text they held.
        jTextFieldCenterX.setText(numFormat.format(beam.getOriginX()));
      }
      catch (Exception ex) {
      }
      try {
        jTextFieldCenterY.setText(numFormat.format(beam.getOriginY()));
      }
      catch (Exception ex) {
      }
      try {
        // Tenths of a nm back to nm, so 27 is shown as "2.7".
        jTextFieldDiameter.setText(numFormat.format(beam.getSize()/10.0));
      }
      catch (Exception ex) {
      }
    }
  }

  /**
   * NumberFormat.parse reads a leading number and ignores trailing text, so "12abc" stores 12;
   * empty or non-numeric text throws and the model keeps its old origin.
   */
  void jTextFieldCenterX_changedUpdate(DocumentEvent e) {
    try {
      theData.getBeam().setOriginX(numFormat.parse(jTextFieldCenterX.getText()).doubleValue());
    }
    catch (Exception ex) {
    }
  }

  void jTextFieldCenterY_changedUpdate(DocumentEvent e) {
    try {
      theData.getBeam().setOriginY(numFormat.parse(jTextFieldCenterY.getText()).doubleValue());
    }
    catch (Exception ex) {
    }
  }

  /**
   * Rounding keeps the nearest tenth: "2.74" gives 27.4, which rounds to 27, and "2.75" gives 28.
   */
  void jTextFieldDiameter_changedUpdate(DocumentEvent e) {
    try {
      // Tenths of a nm: "2.7" is stored as 27.
      theData.getBeam().setSize((int) Math.round(numFormat.parse(jTextFieldDiameter.getText()).doubleValue() * 10));
    }
    catch (Exception ex) {
    }
  }

  /**
   * Scan bounds are parsed the same way as the center fields and written one setter per field; a
   * failed parse leaves that bound unchanged.
   */
  void jTextFieldModeScanXMin_changedUpdate(DocumentEvent e) {
    try {
      theData.getBeam().setFirstX(numFormat.parse(jTextFieldModeScanXMin.getText()).doubleValue());
    }
    catch (Exception ex) {
    }
  }

  void jTextFieldModeScanYMin_changedUpdate(DocumentEvent e) {
    try {
      theData.getBeam().setFirstY(numFormat.parse(jTextFieldModeScanYMin.getText()).doubleValue());
    }
    catch (Exception ex) {
    }
  }

  void jTextFieldModeScanXMax_changedUpdate(DocumentEvent e) {
    try {
      theData.getBeam().setLastX(numFormat.parse(jTextFieldModeScanXMax.getText()).doubleValue());
    }
    catch (Exception ex) {
    }
  }

  void jTextFieldModeScanYMax_changedUpdate(DocumentEvent e) {
    try {
      theData.getBeam().setLastY(numFormat.parse(jTextFieldModeScanYMax.getText()).doubleValue());
    }
    catch (Exception ex) {
    }
  }

  /**
   * A plain min and max pair in eV, used as the key of mapEnergyRange and as the value of
   * mapEnergyKey.
   */
  class MyEnergyRange {
    public int energyMin;
    public int energyMax;

    MyEnergyRange(int min, int max) {
      energyMin = min;
      energyMax = max;
    }
  }

  /**
   * Orders by min, then by max. Equal pairs get 1 rather than 0, so the maps rely on the label
   * check in getEnergyRangeList, not on key equality, to avoid duplicates.
   */
  class MyEnergyRangeComparator implements Comparator {
    public int compare(Object obj1, Object obj2) {
      MyEnergyRange mer1 = (MyEnergyRange) obj1;
      MyEnergyRange mer2 = (MyEnergyRange) obj2;
      if (mer1.energyMin > mer2.energyMin) {
        return 1;
      }
      if (mer1.energyMin < mer2.energyMin) {
        return -1;
      }
      if (mer1.energyMax >= mer2.energyMax) {
        return 1;
      }
      return -1;
    }
  }

  class MyBasicComboBoxRenderer
      extends JLabel
      implements ListCellRenderer {

    // energy ranges outside the known set are displayed in italic
    private Font italicFont = null;
    /**
     * Carries the italic choice from the last closed-combo rendering into paint.
     */
    private boolean forceItalicFont = false;

    public MyBasicComboBoxRenderer() {
      // Opaque so that the background colors set per cell are painted.
      setOpaque(true);
    }

    /**
     * Set the font of JLabel to italic if:
     * - Rendering Current Value (cell Editor rendering)
     * AND - the value is not in the known energy range set
     *
     * @param g Graphics
     */
    public void paint(Graphics g) {
      // Reapplies the italic font just before painting whenever the last closed-combo rendering
      // showed an unknown label.
      if (forceItalicFont) {
        setFont(italicFont);
      }
      super.paint(g);
    }

    public Component getListCellRendererComponent(JList list, Object value,
                                                  int index, boolean isSelected,
                                                  boolean cellHasFocus) {
      // Takes the list's selection or normal colors so that the label matches the surrounding
      // rows.
      if (isSelected) {
        setBackground(list.getSelectionBackground());
        setForeground(list.getSelectionForeground());
      }
      else {
        setBackground(list.getBackground());
        setForeground(list.getForeground());
      }

      // Is the value one of the known energy ranges ?
      // Note: If the value is null, we have nothing to
      // compare with, so it is invalid
      if (index != -1) { // get out of Cell Editor rendering
        forceItalicFont = false;
      }
      // A null value or a label not in mapEnergyRange counts as unknown and is drawn in italic.
      if (value != null && mapEnergyRange.containsValue(value.toString())) {
        setFont(list.getFont());
        forceItalicFont = false;
      }
      else {
        // unknown energy range, display in italic

        if (italicFont == null) {
          // Derived once from the list font and reused for later cells.
          italicFont = list.getFont().deriveFont(Font.ITALIC);
        }
        setFont(italicFont);

        // update font state only if cellEditor is currently rendered
        if (index == -1) {
          // Cell editor (Combo box) rendering
          forceItalicFont = true;
        }
      }

      // A null value shows as empty text.
      setText( (value == null) ? "" : value.toString());

      return this;
    }

  }

}
