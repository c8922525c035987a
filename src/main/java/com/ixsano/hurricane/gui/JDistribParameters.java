/*
 * A Swing window for editing how one Precipitate's particles are placed. A Position tab picks
 * regular placement (cubic or centered cubic) or random placement and shows a spacing per axis and
 * a density. A Limits tab holds a minimum and a maximum per axis. setPrecipitate pushes the
 * precipitate's type, spacing and limits into the controls through fillFieldsFromPrecipitate.
 * After that, the radio handlers and each text-field handler write one value straight back into
 * the stored precipitate. The reused arrays positionDistance and distributionLimits are shared
 * buffers for those reads and writes, and numFormat controls both how numbers are shown and how
 * they are parsed.
 */
package com.ixsano.hurricane.gui;

import com.ixsano.hurricane.event.SampleChangeEvent;
import com.ixsano.hurricane.event.SampleListener;
import com.ixsano.hurricane.sample.Precipitate;
import com.ixsano.hurricane.sample.Sample;
import com.ixsano.hurricane.tools.SimpleDocumentListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;

/**
 * The frame is built once by jbInit in the constructor; precipitate data reaches it only through
 * setPrecipitate, because sampleChanged and setSample leave the controls untouched.
 */
public class JDistribParameters extends JFrame  implements SampleListener {
  // ************ INSTANCE VARIABLES *************
  
  // GUI components 
  JTabbedPane jTabbedPaneDistrib = new JTabbedPane();
  
  JPanel jTabDistribPosition = new JPanel();
  JPanel jTabDistribScale = new JPanel();
  JPanel jTabDistribOrientation = new JPanel();
  JPanel jTabDistribLimits = new JPanel();
  
  /**
   * These layout objects are shared by several panels. gridLayoutOneColumn is set on four panels
   * and gridLayoutTwoColumns on one. GridLayout keeps only its row, column and gap settings, so
   * sharing works, but changing one instance changes every panel that uses it.
   */
  GridLayout gridLayoutTwoColumns = new GridLayout(0, 2);
  GridLayout gridLayoutOneColumn = new GridLayout(0, 1);

  JPanel jPanelDistribPositionType = new JPanel();
  JRadioButton jRadioButtonPositionRegular = new JRadioButton();
  JRadioButton jRadioButtonPositionRandom = new JRadioButton();
  ButtonGroup buttonGroupPosition = new ButtonGroup();

  JPanel jPanelDistribPositionRegularType = new JPanel();
  JRadioButton jRadioButtonPositionRegularCubic = new JRadioButton();
  JRadioButton jRadioButtonPositionRegularCenteredCubic = new JRadioButton();
  ButtonGroup buttonGroupPositionRegularType = new ButtonGroup();

  JPanel jPanelDistribPositionDistanceDensity = new JPanel();
  
  JCheckBox jCheckBoxDistribIsotropic = new JCheckBox();
  
  JPanel jPanelDistribPositionDistance = new JPanel();
  JTextField jTextFieldPositionDistanceX = new JTextField();
  JTextField jTextFieldPositionDistanceY = new JTextField();
  JTextField jTextFieldPositionDistanceZ = new JTextField();   
  JPanel jPanelDistribPositionDensity = new JPanel();
  JTextField jTextFieldPositionDensity = new JTextField();
  TitledBorder titledBorderDistance, titledBorderDensity;

  /**
   * Three rows, with the column count derived from the number of children. For the three axis rows
   * added to each limits panel this gives ceil(3/3) = 1 column, so X, Y and Z stack vertically.
   */
  GridLayout gridLayoutDistribLimits = new GridLayout(3, 0);
  
  JPanel jPanelDistribLimitsMin = new JPanel();
  JPanel jPanelDistribLimitsMinX = new JPanel();
  JLabel jLabelDistribLimitsMinX = new JLabel();
  JTextField jTextFieldDistribLimitsMinX = new JTextField();
  JPanel jPanelDistribLimitsMinY = new JPanel();
  JLabel jLabelDistribLimitsMinY = new JLabel();
  JTextField jTextFieldDistribLimitsMinY = new JTextField();
  JPanel jPanelDistribLimitsMinZ = new JPanel();
  JLabel jLabelDistribLimitsMinZ = new JLabel();
  JTextField jTextFieldDistribLimitsMinZ = new JTextField();
    
  JPanel jPanelDistribLimitsMax = new JPanel();
  JPanel jPanelDistribLimitsMaxX = new JPanel();
  JLabel jLabelDistribLimitsMaxX = new JLabel();
  JTextField jTextFieldDistribLimitsMaxX = new JTextField();
  JPanel jPanelDistribLimitsMaxY = new JPanel();
  JLabel jLabelDistribLimitsMaxY = new JLabel();
  JTextField jTextFieldDistribLimitsMaxY = new JTextField();
  JPanel jPanelDistribLimitsMaxZ = new JPanel();
  JLabel jLabelDistribLimitsMaxZ = new JLabel();
  JTextField jTextFieldDistribLimitsMaxZ = new JTextField();
  
  // Non GUI components
  private Precipitate myPrecipitate = null;
  /**
   * Spacing along X, Y and Z at indices 0, 1 and 2. It is passed to the precipitate's getter and
   * replaced by whatever array that getter returns.
   */
  private double[] positionDistance = new double[3];
  /**
   * Indexed as [axis][bound], with axis 0..2 for X..Z and bound 0 = min, 1 = max. For example
   * [0][0] feeds the "Min in X" field and [2][1] feeds "Max in Z".
   */
  private double[][] distributionLimits = new double[3][2];
  private NumberFormat numFormat;

  // ************ CONSTRUCTOR *************

public JDistribParameters()
{
  // GUI  
  try {
    // jbInit must run before anything else touches the components, since it wires the listeners
    // and creates numFormat.
    jbInit();
  }
  catch(Exception e) {
    // A failure is only printed, so construction still returns a frame that may be half built,
    // with numFormat possibly still null.
    e.printStackTrace();
  }
}

// ////////////////////////////////////////////////////////////
//                  SampleListener method                     //
// ////////////////////////////////////////////////////////////

public void sampleChanged(SampleChangeEvent event)
{
}

public void setSample(Sample sample)
{
}


// ////////////////////////////////////////////////////////////
//                 Méthodes publiques                         //
// ////////////////////////////////////////////////////////////

public void setPrecipitate(Precipitate precipitate)
{ 
  // The field must be set before either helper runs, because updatePositionSelection writes the
  // chosen type into myPrecipitate. For a FIXED type, the current radio buttons first replace it
  // with CUBIC, CENTERED_CUBIC or POISSON. The fields are then filled from the precipitate.
  myPrecipitate = precipitate;
  
  // On force l'affichage du champ correspondant à la distribution en cours
  if (myPrecipitate.getDistributionPositionType() == Precipitate.FIXED)
    forcePrecipitateTypeFromFields(myPrecipitate);

  // Enfin on affiche les paramètres de distribution
  fillFieldsFromPrecipitate(myPrecipitate);
}

// ////////////////////////////////////////////////////////////
//                   Méthodes privées                         //
// ////////////////////////////////////////////////////////////

private void jbInit() throws Exception
{
  // This preferred size is applied to the X spacing field, the density field and all six limit
  // fields. The Y and Z spacing fields take their size from the one-column grid cell instead.
  final Dimension textFieldDimension = new Dimension(55, 21);
  // TRAILING aligns numbers to the right in left-to-right locales and to the left in right-to-left
  // ones.
  final int textFieldAlignment = JTextField.TRAILING;
  
  this.setSize(new Dimension(270, 180));
  this.setTitle("Distribution Parameters");
  this.getContentPane().setLayout(new BorderLayout());
  this.getContentPane().add(jTabbedPaneDistrib, BorderLayout.CENTER);
  
  // Les onglets
  jTabbedPaneDistrib.setBorder(BorderFactory.createEtchedBorder());
  // The tab order here sets the tab indices: Position is 0 and Limits is 1.
  jTabbedPaneDistrib.add(jTabDistribPosition, "Position");
  jTabbedPaneDistrib.add(jTabDistribLimits, "Limits");
  
  // Panel "Position type", avec le choix entre "régulière" et "aléatoire"
  jPanelDistribPositionType.setLayout(gridLayoutOneColumn);
  jPanelDistribPositionRegularType.setLayout(gridLayoutOneColumn);
  
  jRadioButtonPositionRegular.setText("Regular");
  jRadioButtonPositionRegular.addActionListener(new java.awt.event.ActionListener() {
    public void actionPerformed(ActionEvent ae) {
      jRadioButtonPositionRegular_actionPerformed(ae);
    }
  });
  jRadioButtonPositionRandom.setText("Random");
  jRadioButtonPositionRandom.addActionListener(new java.awt.event.ActionListener() {
    public void actionPerformed(ActionEvent ae) {
      jRadioButtonPositionRandom_actionPerformed(ae);
    }
  });
  jRadioButtonPositionRegularCubic.setText("Cubic");
  jRadioButtonPositionRegularCubic.addActionListener(new java.awt.event.ActionListener() {
    public void actionPerformed(ActionEvent ae) {
      jRadioButtonPositionRegularCubic_actionPerformed(ae);
    }
  });
  jRadioButtonPositionRegularCenteredCubic.setText("Centered Cubic");
  jRadioButtonPositionRegularCenteredCubic.addActionListener(new java.awt.event.ActionListener() {
    public void actionPerformed(ActionEvent ae) {
      jRadioButtonPositionRegularCenteredCubic_actionPerformed(ae);
    }
  });

  // Each ButtonGroup keeps its own pair mutually exclusive. Because there are two separate groups,
  // the Cubic/Centered Cubic choice survives while Random is selected.
  buttonGroupPosition.add(jRadioButtonPositionRegular);  
  buttonGroupPosition.add(jRadioButtonPositionRandom);
  buttonGroupPositionRegularType.add(jRadioButtonPositionRegularCubic);
  buttonGroupPositionRegularType.add(jRadioButtonPositionRegularCenteredCubic);

  // setSelected fires no ActionEvent, so these defaults (Regular, Cubic) do not reach the
  // handlers. That matters because no precipitate exists yet at this point.
  jRadioButtonPositionRegular.setSelected(true);
  jRadioButtonPositionRegularCubic.setSelected(true);

  jPanelDistribPositionType.add(jRadioButtonPositionRegular);
  jPanelDistribPositionRegularType.add(jRadioButtonPositionRegularCubic);
  jPanelDistribPositionRegularType.add(jRadioButtonPositionRegularCenteredCubic);
  // The grid stacks Regular, then the subtype pair, then Random, so the subtypes appear between
  // the two main choices.
  jPanelDistribPositionType.add(jPanelDistribPositionRegularType);
  jPanelDistribPositionType.add(jRadioButtonPositionRandom);
  
  // Panel "Distance et Densité"
  // Panel "Distance" et "Densité" étant toujours affichés simultanément, je 
  // les combine en un seul 
  jPanelDistribPositionDistanceDensity.setLayout(new BorderLayout());
  jPanelDistribPositionDistanceDensity.add(jCheckBoxDistribIsotropic, BorderLayout.NORTH);
  jCheckBoxDistribIsotropic.setText("Isotropic");
  jCheckBoxDistribIsotropic.setHorizontalAlignment(SwingConstants.LEADING);
  jCheckBoxDistribIsotropic.addItemListener(new java.awt.event.ItemListener() {
    public void itemStateChanged(ItemEvent ie) {
    }
  });
  
  jPanelDistribPositionDistanceDensity.add(jPanelDistribPositionDistance, BorderLayout.CENTER);
  jPanelDistribPositionDistanceDensity.add(jPanelDistribPositionDensity, BorderLayout.SOUTH);
  titledBorderDistance = new TitledBorder("Distance");
  titledBorderDistance.setBorder(BorderFactory.createLoweredBevelBorder());
  jPanelDistribPositionDistance.setBorder(titledBorderDistance);
  jPanelDistribPositionDistance.setLayout(gridLayoutOneColumn);
  jPanelDistribPositionDistance.add(jTextFieldPositionDistanceX);
  jPanelDistribPositionDistance.add(jTextFieldPositionDistanceY);
  jPanelDistribPositionDistance.add(jTextFieldPositionDistanceZ);

  jTextFieldPositionDistanceX.setPreferredSize(textFieldDimension);
  jTextFieldPositionDistanceX.setHorizontalAlignment(textFieldAlignment);
  jTextFieldPositionDistanceY.setHorizontalAlignment(textFieldAlignment);
  jTextFieldPositionDistanceZ.setHorizontalAlignment(textFieldAlignment);
  jTextFieldPositionDistanceX.getDocument().addDocumentListener(new SimpleDocumentListener() {
    public void changedUpdate(DocumentEvent e) {  
      jTextFieldPositionDistanceX_changedUpdate(e);
    }
  });  
  jTextFieldPositionDistanceY.getDocument().addDocumentListener(new SimpleDocumentListener() {
    public void changedUpdate(DocumentEvent e) {  
      jTextFieldPositionDistanceY_changedUpdate(e);
    }
  });  
  jTextFieldPositionDistanceZ.getDocument().addDocumentListener(new SimpleDocumentListener() {
    public void changedUpdate(DocumentEvent e) {  
      jTextFieldPositionDistanceZ_changedUpdate(e);
    }
  });  
      
  titledBorderDensity = new TitledBorder("Density");
  titledBorderDensity.setBorder(BorderFactory.createLoweredBevelBorder());
  jPanelDistribPositionDensity.setBorder(titledBorderDensity);
  jPanelDistribPositionDensity.setLayout(gridLayoutOneColumn);
  jPanelDistribPositionDensity.add(jTextFieldPositionDensity);

  jTextFieldPositionDensity.setPreferredSize(textFieldDimension);
  jTextFieldPositionDensity.setHorizontalAlignment(textFieldAlignment);
  jTextFieldPositionDensity.getDocument().addDocumentListener(new SimpleDocumentListener() {
    public void changedUpdate(DocumentEvent e) {  
      // Compléter si besoin !!!  
    }
  });  

  // The Position tab keeps JPanel's default FlowLayout, so the type panel and the spacing/density
  // panel sit side by side and wrap when the 270-pixel-wide frame is too narrow.
  jTabDistribPosition.add(jPanelDistribPositionType);
  jTabDistribPosition.add(jPanelDistribPositionDistanceDensity);

  // Panels "Limit min" et "Limit max"
  jPanelDistribLimitsMin.setLayout(gridLayoutDistribLimits);
  // Each axis row uses the default FlowLayout, which places the label followed by its text field.
  jPanelDistribLimitsMinX.add(jLabelDistribLimitsMinX);
  jPanelDistribLimitsMinX.add(jTextFieldDistribLimitsMinX);
  jPanelDistribLimitsMinY.add(jLabelDistribLimitsMinY);
  jPanelDistribLimitsMinY.add(jTextFieldDistribLimitsMinY);
  jPanelDistribLimitsMinZ.add(jLabelDistribLimitsMinZ);
  jPanelDistribLimitsMinZ.add(jTextFieldDistribLimitsMinZ);
  jPanelDistribLimitsMin.add(jPanelDistribLimitsMinX);
  jPanelDistribLimitsMin.add(jPanelDistribLimitsMinY);
  jPanelDistribLimitsMin.add(jPanelDistribLimitsMinZ);
  jLabelDistribLimitsMinX.setText("Min in X (nm)");
  jLabelDistribLimitsMinY.setText("Min in Y (nm)");
  jLabelDistribLimitsMinZ.setText("Min in Z (nm)");
  jTextFieldDistribLimitsMinX.setPreferredSize(textFieldDimension);
  jTextFieldDistribLimitsMinY.setPreferredSize(textFieldDimension);
  jTextFieldDistribLimitsMinZ.setPreferredSize(textFieldDimension);
  jTextFieldDistribLimitsMinX.setHorizontalAlignment(textFieldAlignment);
  jTextFieldDistribLimitsMinY.setHorizontalAlignment(textFieldAlignment);
  jTextFieldDistribLimitsMinZ.setHorizontalAlignment(textFieldAlignment);
  jTextFieldDistribLimitsMinX.getDocument().addDocumentListener(new SimpleDocumentListener() {
    public void changedUpdate(DocumentEvent e) {  
      jTextFieldDistribLimitsMinX_changedUpdate(e);
    }
  });  
  jTextFieldDistribLimitsMinY.getDocument().addDocumentListener(new SimpleDocumentListener() {
    public void changedUpdate(DocumentEvent e) {  
      jTextFieldDistribLimitsMinY_changedUpdate(e);
    }
  });  
  jTextFieldDistribLimitsMinZ.getDocument().addDocumentListener(new SimpleDocumentListener() {
    public void changedUpdate(DocumentEvent e) {  
      jTextFieldDistribLimitsMinZ_changedUpdate(e);
    }
  });  
  
  jPanelDistribLimitsMax.setLayout(gridLayoutDistribLimits);
  jPanelDistribLimitsMaxX.add(jLabelDistribLimitsMaxX);
  jPanelDistribLimitsMaxX.add(jTextFieldDistribLimitsMaxX);
  jPanelDistribLimitsMaxY.add(jLabelDistribLimitsMaxY);
  jPanelDistribLimitsMaxY.add(jTextFieldDistribLimitsMaxY);
  jPanelDistribLimitsMaxZ.add(jLabelDistribLimitsMaxZ);
  jPanelDistribLimitsMaxZ.add(jTextFieldDistribLimitsMaxZ);
  jPanelDistribLimitsMax.add(jPanelDistribLimitsMaxX);
  jPanelDistribLimitsMax.add(jPanelDistribLimitsMaxY);
  jPanelDistribLimitsMax.add(jPanelDistribLimitsMaxZ);
  jLabelDistribLimitsMaxX.setText("Max in X (nm)");
  jLabelDistribLimitsMaxY.setText("Max in Y (nm)");
  jLabelDistribLimitsMaxZ.setText("Max in Z (nm)");
  jTextFieldDistribLimitsMaxX.setPreferredSize(textFieldDimension);
  jTextFieldDistribLimitsMaxY.setPreferredSize(textFieldDimension);
  jTextFieldDistribLimitsMaxZ.setPreferredSize(textFieldDimension);
  jTextFieldDistribLimitsMaxX.setHorizontalAlignment(textFieldAlignment);
  jTextFieldDistribLimitsMaxY.setHorizontalAlignment(textFieldAlignment);
  jTextFieldDistribLimitsMaxZ.setHorizontalAlignment(textFieldAlignment);
  jTextFieldDistribLimitsMaxX.getDocument().addDocumentListener(new SimpleDocumentListener() {
    public void changedUpdate(DocumentEvent e) {  
      jTextFieldDistribLimitsMaxX_changedUpdate(e);
    }
  });  
  jTextFieldDistribLimitsMaxY.getDocument().addDocumentListener(new SimpleDocumentListener() {
    public void changedUpdate(DocumentEvent e) {  
      jTextFieldDistribLimitsMaxY_changedUpdate(e);
    }
  });  
  jTextFieldDistribLimitsMaxZ.getDocument().addDocumentListener(new SimpleDocumentListener() {
    public void changedUpdate(DocumentEvent e) {  
      jTextFieldDistribLimitsMaxZ_changedUpdate(e);
    }
  });  
    
  // The two-column grid puts the min panel on the left and the max panel on the right.
  jTabDistribLimits.setLayout(gridLayoutTwoColumns);
  jTabDistribLimits.add(jPanelDistribLimitsMin);
  jTabDistribLimits.add(jPanelDistribLimitsMax);
  
  // Autres composants non graphiques
  numFormat = NumberFormat.getInstance();
  // No grouping separator and enough decimals that a value comes back unchanged, so 12.6 is
  // displayed as "12.6". If the platform format is not a DecimalFormat, the locale default format
  // is kept.
  if (numFormat instanceof DecimalFormat)
    ((DecimalFormat) numFormat).applyPattern("###0.################");  
}

/**
 * The Centered Cubic button keeps its selection while Random is active. So going Random and then
 * Regular again restores whichever subtype was chosen before.
 */
void jRadioButtonPositionRegular_actionPerformed(ActionEvent e)
{
  // Si sélection "regular", les boutons "regular Type" non sélectionnés 
  // sont cubic => peu importe leur état actuel.
  updatePositionSelection(true, !jRadioButtonPositionRegularCenteredCubic.isSelected());
}

/**
 * includeCubic is read only when arrangement is true, so the true passed here has no effect. The
 * subtype selection stays as it was, and updatePositionSelection only disables those buttons.
 */
void jRadioButtonPositionRandom_actionPerformed(ActionEvent e)
{
  // Si sélection "random", les boutons "regular Type" sont donc 
  // sensés être tous non sélectionnés => on les mets à "cubic", même si
  // en fait ça a éventuellement peu d'importance
  updatePositionSelection(false, true);
}

/**
 * Reachable only while Regular is active, since the subtype buttons are disabled otherwise.
 */
void jRadioButtonPositionRegularCubic_actionPerformed(ActionEvent e)
{
  updatePositionSelection(true, true);
}

void jRadioButtonPositionRegularCenteredCubic_actionPerformed(ActionEvent e)
{
  updatePositionSelection(true, false);
}

// Types de position : 1 = cubique, 2 = cubique centré, 3 = aléatoire
private void updatePositionSelection(boolean arrangement,
                                     boolean includeCubic)
{
  // Every branch below overwrites this initial value.
  int positionType = Precipitate.CUBIC;
  
  // Mapping: (true, true) gives CUBIC, (true, false) gives CENTERED_CUBIC, and (false, any) gives
  // POISSON.
  if (arrangement) { // regular distribution
    jRadioButtonPositionRegular.setSelected(true);
    if (includeCubic) {
      jRadioButtonPositionRegularCubic.setSelected(true);
      positionType = Precipitate.CUBIC;
    }
    else {
      jRadioButtonPositionRegularCenteredCubic.setSelected(true);
      positionType = Precipitate.CENTERED_CUBIC;
    }
  }
  else { // random distribution
    jRadioButtonPositionRandom.setSelected(true);
    positionType = Precipitate.POISSON;
  }
  // This dereferences myPrecipitate, so setPrecipitate must have run before any radio button is
  // used.
  myPrecipitate.setDistributionPositionType(positionType);
  // Enable the radio button "regular type" if selected the "Regular"
  jRadioButtonPositionRegularCubic.setEnabled(arrangement);
  jRadioButtonPositionRegularCenteredCubic.setEnabled(arrangement);
}

private void fillFieldsFromPrecipitate(Precipitate precipitate)
{  
  // A type other than POISSON counts as regular, and one other than CENTERED_CUBIC counts as
  // cubic. So POISSON gives (false, true), which selects Random. CENTERED_CUBIC gives (true,
  // false). Any other type, FIXED included, gives (true, true), which is Cubic. The chosen type is
  // also written back to myPrecipitate.
  updatePositionSelection(precipitate.getDistributionPositionType() != Precipitate.POISSON,
                precipitate.getDistributionPositionType() != Precipitate.CENTERED_CUBIC);
  // The array is passed to the getter, and the array the getter returns becomes the buffer.
  positionDistance = precipitate.getDistributionPositionDistance(positionDistance);
  // Each field sits in its own try, so a failure such as a too-short array or a null format leaves
  // that field unchanged and the remaining fields are still filled. Because the pattern
  // round-trips, parsing this text back yields the same number.
  try { jTextFieldPositionDistanceX.setText(numFormat.format(positionDistance[0])); } catch (Exception e) {}
  try { jTextFieldPositionDistanceY.setText(numFormat.format(positionDistance[1])); } catch (Exception e) {}
  try { jTextFieldPositionDistanceZ.setText(numFormat.format(positionDistance[2])); } catch (Exception e) {}

  // Minimums come from column 0 and maximums from column 1, per axis row.
  distributionLimits = precipitate.getDistributionLimits(distributionLimits);
  try { jTextFieldDistribLimitsMinX.setText(numFormat.format(distributionLimits[0][0])); } catch (Exception e) {}
  try { jTextFieldDistribLimitsMinY.setText(numFormat.format(distributionLimits[1][0])); } catch (Exception e) {}
  try { jTextFieldDistribLimitsMinZ.setText(numFormat.format(distributionLimits[2][0])); } catch (Exception e) {}
  try { jTextFieldDistribLimitsMaxX.setText(numFormat.format(distributionLimits[0][1])); } catch (Exception e) {}
  try { jTextFieldDistribLimitsMaxY.setText(numFormat.format(distributionLimits[1][1])); } catch (Exception e) {}
  try { jTextFieldDistribLimitsMaxZ.setText(numFormat.format(distributionLimits[2][1])); } catch (Exception e) {}
  
}

/**
 * This reads the buttons' current state. With the construction defaults, Regular and Cubic are
 * both selected, so the call is updatePositionSelection(true, true) and the type becomes CUBIC. If
 * Random is selected, the type becomes POISSON.
 */
private void forcePrecipitateTypeFromFields(Precipitate precipitate)
{
  // Le type de distribution est repris de l'état actuel des boutons radio
  updatePositionSelection(jRadioButtonPositionRegular.isSelected(), 
                 jRadioButtonPositionRegularCubic.isSelected());
}

/**
 * The text is parsed first, so unparsable text stops the update before the precipitate is read or
 * written. The spacing is then re-read from the precipitate, so the Y and Z components come from
 * it rather than from a possibly stale buffer. Only index 0 is replaced before writing back.
 */
void jTextFieldPositionDistanceX_changedUpdate(DocumentEvent e) 
{
  try {
    // NumberFormat.parse reads the longest valid prefix and uses the locale's decimal separator.
    // So "12.5abc" gives 12.5, while an empty or non-numeric text throws a ParseException, which
    // the catch below swallows.
    double d = numFormat.parse(jTextFieldPositionDistanceX.getText()).doubleValue();
    positionDistance = myPrecipitate.getDistributionPositionDistance(positionDistance);
    positionDistance[0] = d;
    myPrecipitate.setDistributionPositionDistance(positionDistance);  
  } catch (Exception ef) {/* */}
}

/**
 * Same steps as the X handler, but only index 1 is replaced.
 */
void jTextFieldPositionDistanceY_changedUpdate(DocumentEvent e) 
{
  try {
    double d = numFormat.parse(jTextFieldPositionDistanceY.getText()).doubleValue();
    positionDistance = myPrecipitate.getDistributionPositionDistance(positionDistance);
    positionDistance[1] = d;
    myPrecipitate.setDistributionPositionDistance(positionDistance);  
  } catch (Exception ef) {/* */}
}

/**
 * Same steps as the X handler, but only index 2 is replaced.
 */
void jTextFieldPositionDistanceZ_changedUpdate(DocumentEvent e) 
{
  try {
    double d = numFormat.parse(jTextFieldPositionDistanceZ.getText()).doubleValue();
    positionDistance = myPrecipitate.getDistributionPositionDistance(positionDistance);
    positionDistance[2] = d;
    myPrecipitate.setDistributionPositionDistance(positionDistance);  
  } catch (Exception ef) {/* */}
}

/**
 * The limits are re-read from the precipitate so the other five bounds stay as stored, and only
 * [0][0] is replaced. There is no check that the minimum stays below the maximum. A parse failure,
 * or a myPrecipitate that is still null, ends in the empty catch and leaves the precipitate
 * unchanged.
 */
void jTextFieldDistribLimitsMinX_changedUpdate(DocumentEvent e) 
{
  try {
    double d = numFormat.parse(jTextFieldDistribLimitsMinX.getText()).doubleValue();
    distributionLimits = myPrecipitate.getDistributionLimits(distributionLimits);
    distributionLimits[0][0] = d;
    myPrecipitate.setDistributionLimits(distributionLimits);  
  } catch (Exception ef) {/* */}
}

/**
 * The same read, modify and write pattern, replacing the Y minimum at [1][0].
 */
void jTextFieldDistribLimitsMinY_changedUpdate(DocumentEvent e) 
{
  try {
    double d = numFormat.parse(jTextFieldDistribLimitsMinY.getText()).doubleValue();
    distributionLimits = myPrecipitate.getDistributionLimits(distributionLimits);
    distributionLimits[1][0] = d;
    myPrecipitate.setDistributionLimits(distributionLimits);  
  } catch (Exception ef) {/* */}
}

/**
 * The same pattern, replacing the Z minimum at [2][0].
 */
void jTextFieldDistribLimitsMinZ_changedUpdate(DocumentEvent e) 
{
  try {
    double d = numFormat.parse(jTextFieldDistribLimitsMinZ.getText()).doubleValue();
    distributionLimits = myPrecipitate.getDistributionLimits(distributionLimits);
    distributionLimits[2][0] = d;
    myPrecipitate.setDistributionLimits(distributionLimits);  
  } catch (Exception ef) {/* */}
}

/**
 * The same pattern, replacing the X maximum at [0][1].
 */
void jTextFieldDistribLimitsMaxX_changedUpdate(DocumentEvent e) 
{
  try {
    double d = numFormat.parse(jTextFieldDistribLimitsMaxX.getText()).doubleValue();
    distributionLimits = myPrecipitate.getDistributionLimits(distributionLimits);
    distributionLimits[0][1] = d;
    myPrecipitate.setDistributionLimits(distributionLimits);  
  } catch (Exception ef) {/* */}
}

/**
 * The same pattern, replacing the Y maximum at [1][1].
 */
void jTextFieldDistribLimitsMaxY_changedUpdate(DocumentEvent e) 
{
  try {
    double d = numFormat.parse(jTextFieldDistribLimitsMaxY.getText()).doubleValue();
    distributionLimits = myPrecipitate.getDistributionLimits(distributionLimits);
    distributionLimits[1][1] = d;
    myPrecipitate.setDistributionLimits(distributionLimits);  
  } catch (Exception ef) {/* */}
}

/**
 * The same pattern, replacing the Z maximum at [2][1].
 */
void jTextFieldDistribLimitsMaxZ_changedUpdate(DocumentEvent e) 
{
  try {
    double d = numFormat.parse(jTextFieldDistribLimitsMaxZ.getText()).doubleValue();
    distributionLimits = myPrecipitate.getDistributionLimits(distributionLimits);
    distributionLimits[2][1] = d;
    myPrecipitate.setDistributionLimits(distributionLimits);  
  } catch (Exception ef) {/* */}
}

}
