/*
 * Edits the sample description held by an InputData in a Swing panel: text fields for the
 * computation box size, the unit cell, the sample tilt and the first detector's angles, plus a
 * split pane with a tree of shapes and their compounds beside a card panel holding one editor per
 * shape. Edits flow one way through document listeners, which parse each field and write the value
 * into the sample or data, while sampleChanged and the fill methods flow the other way and rewrite
 * the fields. The tree, the jshapes list and the cards stay aligned: the matrix node is the root's
 * child 0, the shape at jshapes index i is child i+1, and each shape node has one compound leaf.
 * jbInit must run before any fill method, since it creates the number formats they use.
 */
package com.ixsano.hurricane.gui;

import com.ixsano.hurricane.compound.Compound;
import com.ixsano.hurricane.data.InputData;
import com.ixsano.hurricane.event.CompoundChangeEvent;
import com.ixsano.hurricane.event.SampleChangeEvent;
import com.ixsano.hurricane.event.SampleListener;
import com.ixsano.hurricane.sample.Sample;
import com.ixsano.hurricane.sample.SampleAngles;
import com.ixsano.hurricane.tools.SimpleDocumentListener;
import com.ixsano.hurricane.tools.ToolBarMenuBuilder;
import com.ixsano.hurricane.tools.ToolBarMenuOwner;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**Panel representing an InputData.Sample*/
public class JSampleFrame extends JPanel implements
SampleListener,
ToolBarMenuOwner
{
  // ================= Variables initialisation ===================

  JPanel jPanelSize = new JPanel();
  JPanel jPanelUnit = new JPanel(); 
  JPanel jPanelTilt = new JPanel();
  JPanel jPanelDetector = new JPanel();
  JSplitPane jSplitPaneSample = new JSplitPane();
  
  TitledBorder titledBorderSize;
  TitledBorder titledBorderUnit;
  TitledBorder titledBorderTilt;
  TitledBorder titledBorderDetector;
  TitledBorder titledBorderSample;

  JPanel jPanelSampleShape = new JPanel();
  JPanel jPanelSampleShapeNone = new JPanel();
  JScrollPane jScrollPaneSampleCompounds = new JScrollPane();

  GridLayout gridLayoutSize = new GridLayout(3, 0);
  JPanel jPanelSizeX = new JPanel();
  JLabel jLabelSizeX = new JLabel();
  JTextField jTextFieldSizeX = new JTextField();
  JLabel jLabelSizeMaxX = new JLabel();
  JPanel jPanelSizeY = new JPanel();
  JLabel jLabelSizeY = new JLabel();
  JTextField jTextFieldSizeY = new JTextField();
  JLabel jLabelSizeMaxY = new JLabel();
  JPanel jPanelSizeZ = new JPanel();
  JLabel jLabelSizeZ = new JLabel();
  JTextField jTextFieldSizeZ = new JTextField();
  JLabel jLabelSizeMaxZ = new JLabel();

  GridLayout gridLayoutUnit = new GridLayout(3,0);
  JPanel jPanelUnitX = new JPanel();
  JLabel jLabelUnitX = new JLabel();
  JTextField jTextFieldUnitX = new JTextField();
  JLabel jLabelUnitBestX = new JLabel();
  JPanel jPanelUnitY = new JPanel();
  JLabel jLabelUnitY = new JLabel();
  JTextField jTextFieldUnitY = new JTextField();
  JLabel jLabelUnitBestY = new JLabel();
  JPanel jPanelUnitZ = new JPanel();
  JLabel jLabelUnitZ = new JLabel();
  JTextField jTextFieldUnitZ = new JTextField();
  JLabel jLabelUnitBestZ = new JLabel();

  GridLayout gridLayoutTilt = new GridLayout();
  JLabel jLabelTilt = new JLabel();
  JTextField jTextFieldTilt = new JTextField();

  GridLayout gridLayoutDetector = new GridLayout(0,1);
  JPanel jPanelDetectorTakeOff = new JPanel();
  JLabel jLabelDetectorTakeOff = new JLabel();
  JTextField jTextFieldDetectorTakeOff = new JTextField();
  JPanel jPanelDetectorAzimut = new JPanel();
  JLabel jLabelDetectorAzimut = new JLabel();
  JTextField jTextFieldDetectorAzimut = new JTextField();

  /**
   * JShape editors in the same order as the root's shape nodes, so index i maps to tree child i+1
   * and, on removal, to the sample's shape at index i.
   */
  ArrayList jshapes = new ArrayList();

  /**
   * Hidden root of the tree; its first child stays the matrix node and every later child wraps a
   * JShape.
   */
  DefaultMutableTreeNode jtop = new DefaultMutableTreeNode("_our_sample_");
  /**
   * Stands for the sample background; its single leaf holds the symbol of the background compound,
   * or "empty" when none is set.
   */
  DefaultMutableTreeNode jmatrix = new DefaultMutableTreeNode("matrix");

  JTree jTreeSampleCompounds = new JTree();

  /**
   * Shows one card at a time: the blank panel under emptyLayoutName, or a shape editor under its
   * own layout name.
   */
  CardLayout shapeLayout = new CardLayout();

  GridBagLayout gridBagLayout1 = new GridBagLayout();
  Insets insetNone = new Insets(0,0,0,0);
  GridBagConstraints gbcPanelSize = new GridBagConstraints();
  GridBagConstraints gbcPanelUnit = new GridBagConstraints();
  GridBagConstraints gbcPanelTilt = new GridBagConstraints();
  GridBagConstraints gbcPanelDetector = new GridBagConstraints();
  GridBagConstraints gbcSplitPaneSample = new GridBagConstraints();
  private String emptyLayoutName = "__No_Shape__";

  //=================Variable related to data ==============

  InputData theData;
  /**
   * Parses and formats ranges and unit sizes; jbInit sets its pattern, so it is null until jbInit
   * has run.
   */
  private java.text.NumberFormat numFormat;
  /**
   * Parses and formats angles in degrees; its pattern shows whole degrees, while parsing still
   * reads a fractional part.
   */
  private java.text.NumberFormat angleFormat;
  /**
   * Largest projected range in whole nm, shown doubled for X and Y and as is for Z; it stays 0
   * until some X-ray is present.
   */
  private double sizeMax = 0.0;
  private double boxSize = 0.0;
  /**
   * Set by updateEmergenceElevation in radians, and shown only in the detector panel's tooltip.
   */
  private double emergenceElevationAngle = 0.0;
  private double emergenceAzimutAngle = 0.0;
  /**
   * Label of a compound leaf with no compound; it is also used when the compound dialog returns no
   * choice.
   */
  private static String EMPTY_COMPOUND = "empty";

  //================= Variables for JSampleFrame =============

  class MyTreeCellEditor extends DefaultTreeCellEditor{
    /**
     * Passes its own renderer, which DefaultTreeCellEditor uses for the icon and offset of the
     * editing component.
     */
    MyTreeCellEditor(JTree tree){
      super(tree, new DefaultTreeCellRenderer());
    }

    /**
     * Editing starts only on nodes wrapping a JShape, so the matrix node and the compound leaves
     * cannot be renamed by clicking; lastPath is the path DefaultTreeCellEditor recorded for the
     * click.
     */
    public void startEditingTimer(){
      //if cell is over shape (not background) -> edit the shape
      if(((DefaultMutableTreeNode)lastPath.getLastPathComponent())
        .getUserObject() instanceof JShape) super.startEditingTimer();
    }

    /* Saves the editing component's contents to the tree.
     */
     public boolean stopCellEditing(){
       // Delegates unchanged; the edited text then reaches the model's valueForPathChanged.
       return super.stopCellEditing();
     }
  }

  /**Our TreeModel, with valueForPathChanged implemented for editing
   *  -> behaviour is the same as JShape.setName
   */
  DefaultTreeModel sampleTreeModel = new DefaultTreeModel(jtop){
    // Called when an edit ends: the node keeps its JShape as user object, and the new text goes to
    // JShape.setName instead of replacing that object.
    public void valueForPathChanged(TreePath path, Object newValue){
      //if edit was a shape's edit
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
      Object o = node.getUserObject();
      // Leaves and non-text values are ignored, so compound leaves are never renamed here.
      if(node.isLeaf() || ! (newValue instanceof String)) return;
      String name = (String)newValue;
      if( o instanceof JShape ) ((JShape)o).setName(name);
      // Tells the tree that the node's text may have changed, so it is measured and drawn again.
      nodeChanged(node);
    }
  };

  /**
   * Replaced in jbInit by an editor bound to the tree that jbInit builds.
   */
  MyTreeCellEditor sampleTreeEditor = new MyTreeCellEditor(jTreeSampleCompounds);


  //================= Constructors =============================

  public JSampleFrame(InputData theData){
    // Must come first: jbInit creates the formats that the fill calls below use.
    this(); //calls other constructor..
    // Set before the fills, because setting field text triggers the listeners that write into
    // theData's sample.
    this.theData = theData;
    this.theData.addSampleListener(this);
    // Ranges and units come from the sample first, then the angles from the data; each value is
    // converted and formatted on its own.
    fillFieldsFromSample(theData.getSample());
    fillFieldsFromInputData(theData);
  }

  public JSampleFrame(){
    try {
      // A failure while building is only printed, which leaves a partly built panel.
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds the layout and wires every listener; it runs once, from the no-argument constructor,
   * before any data is attached.
   */
  private void jbInit() throws Exception {
    //some pre- definitions, to shorten code
    Object[] nodes = new Object[2];
    // One preferred size shared by all text fields and by the suggested-value labels, so the rows
    // line up.
    Dimension jTextField_dim = new Dimension(45,21);
    Font labelBest_font = new Font("Serif", Font.ITALIC, 14);
    Color labelBest_color = Color.blue;
    int textField_alignment = JTextField.TRAILING;

    //define Grid Bag Constraints for main panels
    gbcPanelSize = new GridBagConstraints(0,0,1,2,1.0,0.0,
                                          GridBagConstraints.EAST,
                                          GridBagConstraints.BOTH,
                                          insetNone, 0, 0);
    gbcPanelUnit = new GridBagConstraints(1,0,1,2,1.0,0.0,
                                          GridBagConstraints.EAST,
                                          GridBagConstraints.BOTH,
                                          insetNone, 0, 0);
    gbcPanelTilt = new GridBagConstraints(2,0,1,1,1.0,0.0,
                                          GridBagConstraints.EAST,
                                          GridBagConstraints.BOTH,
                                          insetNone, 0, 0);
    gbcPanelDetector = new GridBagConstraints(2,1,1,1,1.0,0.0,
                                          GridBagConstraints.EAST,
                                          GridBagConstraints.BOTH,
                                          insetNone, 0, 0);
    // The Size and Unit panels each span two rows in columns 0 and 1, Tilt and Detector stack in
    // column 2, and the split pane spans all three columns in row 2; only the split pane has
    // vertical weight, so it takes all extra height.
    gbcSplitPaneSample = new GridBagConstraints(0,2,3,1,1.0,1.0,
                                          GridBagConstraints.WEST,
                                          GridBagConstraints.BOTH,
                                          insetNone, 0, 0);

    //add the components to JSampleFrame
    this.setLayout(gridBagLayout1);
    this.add(jPanelSize, gbcPanelSize);
    this.add(jPanelUnit, gbcPanelUnit);
    this.add(jPanelTilt, gbcPanelTilt);
    this.add(jPanelDetector, gbcPanelDetector);
    this.add(jSplitPaneSample, gbcSplitPaneSample);

    //define the titled borders
    titledBorderSize = new TitledBorder("Computation Box");
    titledBorderSize.setBorder(BorderFactory.createLoweredBevelBorder());
    jPanelSize.setBorder(titledBorderSize);
    titledBorderUnit = new TitledBorder("Unit Cell");
    titledBorderUnit.setBorder(BorderFactory.createLoweredBevelBorder());
    jPanelUnit.setBorder(titledBorderUnit);
    titledBorderTilt = new TitledBorder("Tilt");
    titledBorderTilt.setBorder(BorderFactory.createLoweredBevelBorder());
    jPanelTilt.setBorder(titledBorderTilt);
    titledBorderDetector = new TitledBorder("Detector");
    titledBorderDetector.setBorder(BorderFactory.createLoweredBevelBorder());
    jPanelDetector.setBorder(titledBorderDetector);
    titledBorderSample = new TitledBorder("Description");
    titledBorderSample.setBorder(BorderFactory.createLoweredBevelBorder());

    //add the listeners to the labels
    jLabelSizeMaxX.addMouseListener( new java.awt.event.MouseAdapter() {
      // A left double click on any of the three max labels copies the suggested sizes into the
      // size fields.
      public void mouseClicked(MouseEvent e) { jLabelSizeMax_mouseClicked(e); } });
    jLabelSizeMaxY.addMouseListener( new java.awt.event.MouseAdapter() {
      public void mouseClicked(MouseEvent e) { jLabelSizeMax_mouseClicked(e); } });
    jLabelSizeMaxZ.addMouseListener( new java.awt.event.MouseAdapter() {
      public void mouseClicked(MouseEvent e) { jLabelSizeMax_mouseClicked(e); } });

    //populate the panels
    jPanelSize.setLayout(gridLayoutSize);
    // Each axis row is label, field, suggested-value label, and the three rows fill the three-row
    // grid from top to bottom.
    jPanelSizeX.add(jLabelSizeX);
    jPanelSizeX.add(jTextFieldSizeX);
    jPanelSizeX.add(jLabelSizeMaxX);
    jPanelSizeY.add(jLabelSizeY);
    jPanelSizeY.add(jTextFieldSizeY);
    jPanelSizeY.add(jLabelSizeMaxY);
    jPanelSizeZ.add(jLabelSizeZ);
    jPanelSizeZ.add(jTextFieldSizeZ);
    jPanelSizeZ.add(jLabelSizeMaxZ);
    jPanelSize.add(jPanelSizeX);
    jPanelSize.add(jPanelSizeY);
    jPanelSize.add(jPanelSizeZ);

    jLabelSizeX.setText("Size in X (nm)");
    jLabelSizeY.setText("Size in Y (nm)");
    jLabelSizeZ.setText("Size in Z (nm)");

    jTextFieldSizeX.setPreferredSize(jTextField_dim);
    jTextFieldSizeY.setPreferredSize(jTextField_dim);
    jTextFieldSizeZ.setPreferredSize(jTextField_dim);
    jTextFieldSizeX.setHorizontalAlignment(textField_alignment);
    jTextFieldSizeY.setHorizontalAlignment(textField_alignment);
    jTextFieldSizeZ.setHorizontalAlignment(textField_alignment);

    jLabelSizeMaxX.setPreferredSize(jTextField_dim);
    jLabelSizeMaxY.setPreferredSize(jTextField_dim);
    jLabelSizeMaxZ.setPreferredSize(jTextField_dim);
    jLabelSizeMaxX.setFont(labelBest_font);
    jLabelSizeMaxY.setFont(labelBest_font);
    jLabelSizeMaxZ.setFont(labelBest_font);
    jLabelSizeMaxX.setForeground(labelBest_color);
    jLabelSizeMaxY.setForeground(labelBest_color);
    jLabelSizeMaxZ.setForeground(labelBest_color);

    // Each changedUpdate callback on a size field parses the text and writes it into the sample's
    // range.
    jTextFieldSizeX.getDocument().addDocumentListener(
                      new SimpleDocumentListener(){
      public void changedUpdate(DocumentEvent e){jTextFieldSizeX_changedUpdate(e);}
    });
    jTextFieldSizeY.getDocument().addDocumentListener(
                      new SimpleDocumentListener(){
      public void changedUpdate(DocumentEvent e){jTextFieldSizeY_changedUpdate(e);}
    });
    jTextFieldSizeZ.getDocument().addDocumentListener(
                      new SimpleDocumentListener(){
      public void changedUpdate(DocumentEvent e){jTextFieldSizeZ_changedUpdate(e);}
    });

    jPanelUnit.setLayout(gridLayoutUnit);
    jPanelUnitX.add(jLabelUnitX);
    jPanelUnitX.add(jTextFieldUnitX);
    jPanelUnitX.add(jLabelUnitBestX);
    jPanelUnitY.add(jLabelUnitY);
    jPanelUnitY.add(jTextFieldUnitY);
    jPanelUnitY.add(jLabelUnitBestY);
    jPanelUnitZ.add(jLabelUnitZ);
    jPanelUnitZ.add(jTextFieldUnitZ);
    jPanelUnitZ.add(jLabelUnitBestZ);
    jPanelUnit.add(jPanelUnitX);
    jPanelUnit.add(jPanelUnitY);
    jPanelUnit.add(jPanelUnitZ);

    jLabelUnitX.setText("Unit in X (nm)");
    jLabelUnitY.setText("Unit in Y (nm)");
    jLabelUnitZ.setText("Unit in Z (nm)");
    jTextFieldUnitX.setPreferredSize(jTextField_dim);
    jTextFieldUnitY.setPreferredSize(jTextField_dim);
    jTextFieldUnitZ.setPreferredSize(jTextField_dim);
    jTextFieldUnitX.setHorizontalAlignment(textField_alignment);
    jTextFieldUnitY.setHorizontalAlignment(textField_alignment);
    jTextFieldUnitZ.setHorizontalAlignment(textField_alignment);

    jLabelUnitBestX.setPreferredSize(jTextField_dim);
    jLabelUnitBestY.setPreferredSize(jTextField_dim);
    jLabelUnitBestZ.setPreferredSize(jTextField_dim);
    jLabelUnitBestX.setFont(labelBest_font);
    jLabelUnitBestY.setFont(labelBest_font);
    jLabelUnitBestZ.setFont(labelBest_font);
    jLabelUnitBestX.setForeground(labelBest_color);
    jLabelUnitBestY.setForeground(labelBest_color);
    jLabelUnitBestZ.setForeground(labelBest_color);

    jTextFieldUnitX.getDocument().addDocumentListener(
                      new SimpleDocumentListener(){
      public void changedUpdate(DocumentEvent e){jTextFieldUnitX_changedUpdate(e);} });
    jTextFieldUnitY.getDocument().addDocumentListener(
                      new SimpleDocumentListener(){
      public void changedUpdate(DocumentEvent e){jTextFieldUnitY_changedUpdate(e);} });
    jTextFieldUnitZ.getDocument().addDocumentListener(
                      new SimpleDocumentListener(){
      public void changedUpdate(DocumentEvent e){jTextFieldUnitZ_changedUpdate(e);} });

    // The angle fields get their filtering document before their listeners are added, since a
    // listener belongs to the document it was added to and would be dropped by a later
    // setDocument.
    jTextFieldTilt.setDocument(new JSampleFrame.MyAngleDocument());
    jTextFieldTilt.getDocument().addDocumentListener(
                      new SimpleDocumentListener(){
      public void changedUpdate(DocumentEvent e){jTextFieldTilt_changedUpdate(e);} });
    jPanelTilt.add(jLabelTilt);
    jPanelTilt.add(jTextFieldTilt);
    jTextFieldTilt.setPreferredSize(jTextField_dim);
    jTextFieldTilt.setHorizontalAlignment(textField_alignment);

    jTextFieldDetectorAzimut.setDocument(new JSampleFrame.MyAngleDocument());
    jTextFieldDetectorAzimut.getDocument().addDocumentListener(
                      new SimpleDocumentListener(){
      public void changedUpdate(DocumentEvent e){jTextFieldDetectorAzimut_changedUpdate(e);} });
    jTextFieldDetectorTakeOff.setDocument(new JSampleFrame.MyAngleDocument());
    jTextFieldDetectorTakeOff.getDocument().addDocumentListener(
                      new SimpleDocumentListener(){
      public void changedUpdate(DocumentEvent e){jTextFieldDetectorTakeOff_changedUpdate(e);} });
    jPanelDetector.setLayout(gridLayoutDetector);
    jPanelDetectorTakeOff.add(jLabelDetectorTakeOff);
    jPanelDetectorTakeOff.add(jTextFieldDetectorTakeOff);
    jPanelDetectorAzimut.add(jLabelDetectorAzimut);
    jPanelDetectorAzimut.add(jTextFieldDetectorAzimut);
    jPanelDetector.add(jPanelDetectorTakeOff);
    jPanelDetector.add(jPanelDetectorAzimut);

    jLabelDetectorTakeOff.setText("TakeOff");
    jLabelDetectorAzimut.setText("Azimut");
    jTextFieldDetectorTakeOff.setPreferredSize(jTextField_dim);
    jTextFieldDetectorAzimut.setPreferredSize(jTextField_dim);
    jTextFieldDetectorTakeOff.setHorizontalAlignment(textField_alignment);
    jTextFieldDetectorAzimut.setHorizontalAlignment(textField_alignment);

    jSplitPaneSample.setBorder(titledBorderSample);
    // The shape cards go on the right and the compound tree on the left, with the divider 140
    // pixels from the left edge.
    jSplitPaneSample.add(jPanelSampleShape,JSplitPane.RIGHT);
    jSplitPaneSample.add(jScrollPaneSampleCompounds,JSplitPane.LEFT);
            // this code configures the split pane:
    jSplitPaneSample.setDividerLocation(140);

                  //prepare the init the tree model of samplecompounds
    jmatrix.add(new DefaultMutableTreeNode(EMPTY_COMPOUND));
    // The matrix and its placeholder leaf exist before the tree is built, so child 0 and its leaf
    // are there when sampleChanged or manageJShape index into the root.
    jtop.add(jmatrix);

                  //define the tree as the JTree displayed
    jTreeSampleCompounds = new JTree(jtop);
    // The custom model replaces the default one so that renames go through valueForPathChanged;
    // both share the root jtop.
    jTreeSampleCompounds.setModel(sampleTreeModel);
    // Rebuilt here because the field initializer bound the editor to the JTree that this method
    // has just replaced.
    sampleTreeEditor = new MyTreeCellEditor(jTreeSampleCompounds);
    jTreeSampleCompounds.setCellEditor(sampleTreeEditor);
                  //stop editing (and keep the edit) when editing is interrupted
    jTreeSampleCompounds.setInvokesStopCellEditing(true);

                   //add the listener for key events to delete nodes
    jTreeSampleCompounds.addKeyListener(new KeyAdapter(){
      // The Delete key removes the selected shape; see jTreeSampleCompounds_keyReleased.
      public void keyReleased(KeyEvent e){jTreeSampleCompounds_keyReleased(e);}
    } );
    jTreeSampleCompounds.addMouseListener(new MouseAdapter(){
      public void mouseClicked(MouseEvent e){jTreeSampleCompounds_mouseClicked(e);}
    } );
    // Selecting a shape or its compound leaf brings that shape's editor card to the front.
    jTreeSampleCompounds.addTreeSelectionListener(new TreeSelectionListener(){
      public void valueChanged(TreeSelectionEvent e){jTreeSampleCompounds_valueChanged(e);}
    } );

                    //display the tree
    jTreeSampleCompounds.getSelectionModel().setSelectionMode
            (TreeSelectionModel.SINGLE_TREE_SELECTION);
    // Path from the root to the matrix, scrolled to so that the matrix node shows although the
    // root is hidden.
    nodes[0] = jtop;
    nodes[1] = jmatrix;

    jTreeSampleCompounds.setRootVisible( false );
    jTreeSampleCompounds.scrollPathToVisible(new TreePath( nodes ));//for complete visibility of children
    jScrollPaneSampleCompounds.getViewport().add(jTreeSampleCompounds, null);

                    //define the empty panel --> large part of code to be added by panels of shapes.
    jPanelSampleShape.setLayout(shapeLayout);
    // The blank card is added first, so CardLayout shows it until a shape is displayed.
    jPanelSampleShape.add(jPanelSampleShapeNone,emptyLayoutName);

    // set the formats for displaying depths (range format)
    numFormat = NumberFormat.getInstance();
    // NumberFormat.getInstance may not be a DecimalFormat, and then the locale's default pattern
    // stays. No grouping, and enough fraction digits that a value comes back unchanged: 1234.6
    // shows as "1234.6".
    if (numFormat instanceof DecimalFormat) {
      ( (DecimalFormat)numFormat).applyPattern("###0.################");
    }

    // set the formats for displaying angles (angle format)
    angleFormat = NumberFormat.getInstance();
    // Whole degrees for display; parsing is not limited to integers, so "40.7" parses as 40.7,
    // which MyAngleDocument then rounds.
    if (angleFormat instanceof DecimalFormat) {
      ( (DecimalFormat)angleFormat).applyPattern("###0");
    }
  }


  //=============== Methods for ToolBarMenuOwner interface ======

  public ToolBarMenuBuilder buildToolBarMenu(String aKey){
    // Builds a menu with one entry; tbmActionPerformed maps index 0 to newPrecipitate and ignores
    // any other index.
    ToolBarMenuBuilder tbm = new ToolBarMenuBuilder(this, aKey);
    tbm.add("Precipitate","Add precipitate","Add a precipitate");
    return tbm;
  }

  public void tbmActionPerformed(int index, ActionEvent e){
    switch(index){
      case 0 :
        newPrecipitate();
        break;
      default:
        break;
    }
  }

  //========== Methods for InputDataListener interface ================

  public void inputDataCompoundChanged(int compoundIndex, CompoundChangeEvent e) {
    // Only these four event types refresh the suggested sizes; other compound events leave the
    // labels as they are.
    int eventType = e.eventType();
    //recompute the projected range for these compound event types
    if( ( eventType == CompoundChangeEvent.RESET) ||
        ( eventType == CompoundChangeEvent.REMOVED) ||
        ( eventType == CompoundChangeEvent.ADD_ELEMENT) ||
        ( eventType == CompoundChangeEvent.REMOVE_ELEMENT) )
      computeProjectedRangePerMicGmCm2(1);
  }//end of inputDataCompoundChanged

  //========== Methods for SampleListener interface ================

  public void sampleChanged(SampleChangeEvent e) {
    //@see SampleListener#sampleChanged
    int eventType = e.eventType();
    // On RESET the tree and the fields are rebuilt from the new sample; on REMOVED the next card
    // is shown; other event types do nothing. The removal loop runs from the last child down to 1,
    // so removals do not shift nodes still to be visited and the matrix at 0 is kept. It passes
    // false for removeFromSample because the sample already holds its new shapes.
    if(eventType == SampleChangeEvent.RESET) {
      //release the nodes (shapes) as would have been done by a mouseclick
      for(int i=jtop.getChildCount()-1; i >= 1; i--)
        removeJShapeByNode((DefaultMutableTreeNode)jtop.getChildAt(i),
          false, false, "", "", 0, 0);
      //update background compound
      int bgInd = theData.getSample().getBackgroundCompoundIndex() - 1;
      // The background index is 1-based, with 0 meaning none: index 3 gives compound 2, while 0
      // gives -1 and the "empty" label; an out-of-range index also shows "empty".
      String compoundSymbol = (bgInd >= 0 && bgInd< theData.numberOfCompounds()) ?
        theData.getCompoundByIndex(bgInd).getSymbol() : EMPTY_COMPOUND;
      // Child 0 is the matrix, so this rewrites its compound leaf and scrolls it into view; the
      // loop below then finds jshapes empty, so displayJShape creates one new editor per sample
      // shape.
      updateCompoundViewByIndex(0, compoundSymbol, true);

      //the shapes of reseted sample are numbered from 0
      JShape.resetLayoutCount();
      //add all JShapes of object to GUI components...
      for(int i=0; i < theData.getSample().numberOfShapes(); i++){
        //update GUI to display shape's name and layout
        displayJShape(theData.getSample().getShapeByIndex(i).getName(),i);
      }
      //update tools of computation box
      fillFieldsFromSample(e.sampleSource());
      // Changes only the suggested labels, not the size fields just filled.
      computeProjectedRangePerMicGmCm2(1);
      //update GUI to display computation box angles
      fillFieldsFromInputData(theData);
      // Called last so the tooltip uses the angle fields just filled.
      updateEmergenceElevation();
    } else if(eventType == SampleChangeEvent.REMOVED) {
      // Shows the card after the current one, wrapping to the first when the current card is the
      // last.
      shapeLayout.next(jPanelSampleShape);
    }
  }

  //========== Private methods for JSampleFrame =================

  private String newShapeName(String str){
    // Starts at the number of shapes plus one and skips names the sample already uses: with two
    // shapes and "precipitate3" taken, it returns "precipitate4".
    int ind = jshapes.size() + 1;
    String newName = str + ind;
    while( theData.getSample().getShapeByName(newName) != null )
      newName = str + (++ind);
    return newName;
  }

  /**Add a new Precipitate to <code>JSampleFrame</code>*/
  public void newPrecipitate(){
    // The new editor is appended to the tree and the cards and shown at once.
    manageJShape(new JPrecipitate(theData, newShapeName("precipitate")), true);
  }

  /**Update the vision of JShapes added to JSampleFrame*/
  public void displayJShape(String name, int index){
    // An index past the end of the list creates a new precipitate editor; otherwise the existing
    // editor at that index is renamed and shown again.
    boolean newComponent = index >= jshapes.size();
    JShape ish = newComponent ? new JPrecipitate(theData, index) :
                                (JShape)jshapes.get(index);
    ish.setName(name);
    manageJShape(ish, newComponent);
  }

  private void manageJShape(JShape ish, boolean newComponent){
    // Renaming becomes possible once a shape is managed; MyTreeCellEditor still limits edits to
    // shape nodes.
    jTreeSampleCompounds.setEditable(true);
    if(newComponent){
    //update data to display shape's association
      jshapes.add(ish);
      // The card name and tree position are set once; the shape node is appended last under the
      // root, keeping child i+1 matched to jshapes index i.
      jPanelSampleShape.add(ish, ish.getLayoutName());
      DefaultMutableTreeNode child = new DefaultMutableTreeNode(ish);
      // Each shape node gets one leaf, its compound name, which updateCompoundViewByIndex later
      // rewrites.
      child.add(new DefaultMutableTreeNode(""+ish.getCompoundName()));
      sampleTreeModel.insertNodeInto(child, jtop, jtop.getChildCount());
    }

    // Runs for new and existing editors alike, so displaying a shape brings its card forward and
    // refreshes its compound leaf.
    shapeLayout.show(jPanelSampleShape, ish.getLayoutName());
    ish.fireIsDisplayed();
    updateCompoundViewByIndex(jshapes.indexOf(ish)+1,
                              ish.getCompoundName(),true);
  }

  /**Removes a JShape, selected by <code>node</code>.
   * If this shape contains some sub-JShape's, associated to subNodes, all
   * theses nodes are removed.*/
  private void removeJShapeByNode(DefaultMutableTreeNode node,
                                     boolean removeFromSample,
                                     boolean showConfirmDialog,
                                     String confirmDialogMessage,
                                     String confirmDialogTitle,
                                     int confirmDialogOptionType,
                                     int confirmDialogOptionValueForDeletion){
    // Leaves are compound labels and are not removed; the matrix node passes this test but is
    // skipped below because its user object is not a JShape.
    if( node == null || node.isLeaf() ) return;
    Object o = node.getUserObject();
    if( o instanceof JShape ){

      JShape ish = (JShape)o;
      //test if user really want to delete this shape and associated sub-shapes?
      if( showConfirmDialog && JOptionPane.showConfirmDialog
                (null, confirmDialogMessage, confirmDialogTitle, confirmDialogOptionType)
                != confirmDialogOptionValueForDeletion) return;

      // The index is read before removal, since it is also the position of the matching shape in
      // the sample.
      int index = jshapes.indexOf(ish);
      //remove shape as parent's child in sampletree, and remove the node too
      jTreeSampleCompounds.removeSelectionRow(index+1);
      // Removing through the model notifies the tree, so the view drops the node and its compound
      // leaf together.
      sampleTreeModel.removeNodeFromParent(node);
      //remove shape as parent's child in sampleShape
      jPanelSampleShape.remove(ish);
      //remove shape's internal layout
      shapeLayout.removeLayoutComponent(ish);
      //remove the ish from shapes
      jshapes.remove(ish);
      //remove shape from sample child shapes
      if( removeFromSample ){
        // Only user deletions pass true; a RESET rebuild passes false because the sample has
        // already replaced its shapes.
        Sample jsampleSource = theData.getSample();
        jsampleSource.removeShape(jsampleSource.getShapeByIndex(index));
      }
    }
  }

  private void updateCompoundViewByIndex(int shapeIndex, String compoundName,
                                  boolean scrollToThisNode){
    // shapeIndex 0 is the matrix and the shape at jshapes index i is at i+1; a node without
    // children is left as it is.
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)jtop.getChildAt(shapeIndex);
    if( node.getChildCount() > 0 )
      updateCompoundViewByNode((DefaultMutableTreeNode)node.getChildAt(0),
      compoundName, scrollToThisNode );
  }

  private void updateCompoundViewByNode(DefaultMutableTreeNode compoundNode,
                                  String compoundName, boolean scrollToThisNode){
    // The leaf's text is its user object string, so replacing that string and calling nodeChanged
    // is enough to relabel it.
    compoundNode.setUserObject(compoundName);
    sampleTreeModel.nodeChanged(compoundNode);
    if( scrollToThisNode )
      jTreeSampleCompounds.scrollPathToVisible(new TreePath(compoundNode.getPath()));
  }

  //=============  Auxiliary methods for the display of data =======================

  private void computeProjectedRangePerMicGmCm2(int power){
    // sizeMax is the largest power * 1000 / density over all X-rays. For example, with power 1 and
    // densities 2.5 and 8, it is max(400, 125) = 400. A density of 0 gives Infinity. With no
    // X-rays, sizeMax keeps its previous value. It is kept in whole nm, as the labels show it.
    int nbOfRaies = theData.numberOfXRays();
    if (nbOfRaies > 0) {
      double m = 0;
      for (int i = 0; i < nbOfRaies; i++) {
        double n = power * 1000./theData.getXRayByIndex(i).getAtom().density;
        if (n > m) m = n;
      }
      sizeMax = Math.rint(m);
    }
    // The X and Y labels show twice sizeMax and Z shows it once: sizeMax 400 gives "800", "800"
    // and "400".
    jLabelSizeMaxX.setText(numFormat.format(2 * sizeMax));
    jLabelSizeMaxY.setText(numFormat.format(2 * sizeMax));
    jLabelSizeMaxZ.setText(numFormat.format(sizeMax));
  }

  /**
   * Copies the suggested values into the size fields; each setText edits the field's document, so
   * the same listener path as typing applies.
   */
  private void updateProjectedRange(){
    String sizeXY = numFormat.format(2 * sizeMax);
    jTextFieldSizeX.setText(sizeXY);
    jTextFieldSizeY.setText(sizeXY);
    jTextFieldSizeZ.setText(numFormat.format(sizeMax));
  }

  /**
   * Queries the runtime's free memory and discards the result; no field, label or data is touched.
   */
  private void computeUnitBox(){
    Runtime.getRuntime().freeMemory();
  }

   private void updateEmergenceElevation(){
    // Values used when a field cannot be parsed; each angle is read on its own in degrees and
    // turned into radians, so a tilt of "30" gives about 0.5236 rad.
    double tilt = 0.0;
    double takeOff = 0.6981317007977318; // 40 degrees
    double azimut = 0.0;
    try{
      tilt = angleFormat.parse(jTextFieldTilt.getText()).doubleValue()
          * Math.PI / 180.0;
    }catch(Exception e){}
    try{
      takeOff = angleFormat.parse(jTextFieldDetectorTakeOff.getText()).doubleValue()
          * Math.PI / 180.0;
    }catch(Exception e){}
    try{
      azimut = angleFormat.parse(jTextFieldDetectorAzimut.getText()).doubleValue()
          * Math.PI / 180.0;
    }catch(Exception e){}
    // SampleAngles takes and returns radians; both results are kept in fields and turned back into
    // degrees only for the tooltip.
    SampleAngles a = new SampleAngles(tilt, takeOff, azimut);
    emergenceElevationAngle = a.getEmergenceElevation();
    emergenceAzimutAngle = a.getEmergenceAzimut();
    // Shown in whole degrees through angleFormat, so an elevation of 0.7854 rad reads "45".
    jPanelDetector.setToolTipText("Elevation is " +
                     angleFormat.format(emergenceElevationAngle * 180.0 / Math.PI) +
                     " (azimut: " +
                     angleFormat.format(emergenceAzimutAngle * 180.0 / Math.PI) +
                     ")" + " degrees");
  }

  /**
   * Angles are held in radians and shown in whole degrees; each one is guarded on its own, so a
   * failure reading one angle leaves that field unchanged while the others are still filled.
   */
  private void fillFieldsFromInputData(InputData data){
    try{
      jTextFieldTilt.setText(angleFormat.format(data.getSampleTilt()
                     * 180.0 / Math.PI));
    }catch(Exception e){}
    // Only detector 0 is shown and edited here.
    try{
      jTextFieldDetectorTakeOff.setText(angleFormat.format(
                     data.getDetector().getTakeOff(0) * 180.0 / Math.PI));
    }catch(Exception e){}
    //take the azimut of the first detector
    try{
      jTextFieldDetectorAzimut.setText(angleFormat.format(
                     data.getDetector().getAzimut(0) * 180.0 / Math.PI));
    }catch(Exception e){}
  }

  /**
   * Ranges and units are shown as they are held.
   */
  private void fillFieldsFromSample(Sample sample){
    // Each value is set in its own try, so one failing getter does not stop the others.
    try{
      jTextFieldSizeX.setText(numFormat.format(sample.getRangeX()));
    }catch( Exception e ){}
    try{
      jTextFieldSizeY.setText(numFormat.format(sample.getRangeY()));
    }catch( Exception e ){}
    try{
      jTextFieldSizeZ.setText(numFormat.format(sample.getRangeZ()));
    }catch( Exception e ){}
    try{
      jTextFieldUnitX.setText(numFormat.format(sample.getUnitX()));
    }catch( Exception e ){}
    try{
      jTextFieldUnitY.setText(numFormat.format(sample.getUnitY()));
    }catch( Exception e ){}
    try{
      jTextFieldUnitZ.setText(numFormat.format(sample.getUnitZ()));
    }catch( Exception e ){}
  }

  //================= Listener's Methods for Components of JSampleFrame =========

  void jLabelSizeMax_mouseClicked(MouseEvent e) {
    // Only a left double click copies the suggested sizes; single clicks do nothing.
    if (e.getButton() == MouseEvent.BUTTON1 &&
    e.getClickCount() == 2)
      updateProjectedRange();
  }

  void jTextFieldSizeX_changedUpdate(DocumentEvent e){
    // Text that does not parse, such as an empty field, is ignored and the sample keeps its last
    // range; text that starts with a number, such as "12abc", still parses as 12.
    try{
      theData.getSample().setRangeX(numFormat.parse(jTextFieldSizeX.getText()).doubleValue());
    }catch(Exception exc){}
  }

  void jTextFieldSizeY_changedUpdate(DocumentEvent e){
    try{
      theData.getSample().setRangeY(numFormat.parse(jTextFieldSizeY.getText()).doubleValue());
    }catch(Exception exc){}
  }

  void jTextFieldSizeZ_changedUpdate(DocumentEvent e){
    try{
      theData.getSample().setRangeZ(numFormat.parse(jTextFieldSizeZ.getText()).doubleValue());
    }catch(Exception exc){}
  }

  /**
   * Same rule as the size fields, for the unit cell sizes.
   */
  void jTextFieldUnitX_changedUpdate(DocumentEvent e){
    try{
      theData.getSample().setUnitX(numFormat.parse(jTextFieldUnitX.getText()).doubleValue());
    }catch(Exception exc){}
  }

  void jTextFieldUnitY_changedUpdate(DocumentEvent e){
    try{
      theData.getSample().setUnitY(numFormat.parse(jTextFieldUnitY.getText()).doubleValue());
    }catch(Exception exc){}
  }

  void jTextFieldUnitZ_changedUpdate(DocumentEvent e){
    try{
      theData.getSample().setUnitZ(numFormat.parse(jTextFieldUnitZ.getText()).doubleValue());
    }catch(Exception exc){}
  }

  void jTextFieldTilt_changedUpdate(DocumentEvent e){
    // Unlike the size fields, a failed parse is not ignored: an empty tilt field sets the tilt to
    // 0.
    double tilt = 0.0;
    try{
      tilt = angleFormat.parse(jTextFieldTilt.getText()).doubleValue()
                     * Math.PI / 180.0;
    }catch(Exception exc){}
    // Written in radians, then the tooltip is recomputed from all three field texts.
    theData.setSampleTilt(tilt);
    updateEmergenceElevation();
  }

  void jTextFieldDetectorTakeOff_changedUpdate(DocumentEvent e){
    double angle = 0.0;
    try{
      angle = angleFormat.parse(jTextFieldDetectorTakeOff.getText()).doubleValue()
                     * Math.PI / 180.0;
    }catch(Exception exc){}
    // Only detector 0 receives the angle; as with tilt, unparseable text sends 0.
    theData.getDetector().setTakeOff(0, angle);
    updateEmergenceElevation();
  }

  void jTextFieldDetectorAzimut_changedUpdate(DocumentEvent e){
    double angle = 0.0;
    try{
      angle = angleFormat.parse(jTextFieldDetectorAzimut.getText()).doubleValue()
                     * Math.PI / 180.0;
    }catch(Exception exc){}
    theData.getDetector().setAzimut(0, angle);
    updateEmergenceElevation();
  }

  /**Listener to delete selected node of the shapetree, only if the node is a shape*/
  void jTreeSampleCompounds_keyReleased(KeyEvent e){
    // Delete asks for a confirmation that names the selected shape; holding Shift deletes without
    // asking.
    if (e.getKeyCode() == KeyEvent.VK_DELETE){
      //delete the current element, with confirmation request unless shift is down
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) jTreeSampleCompounds.getLastSelectedPathComponent();
      // For a leaf, the matrix or no selection the name is blank, and removeJShapeByNode returns
      // before any dialog is shown.
      String confirmDialogMessage = node != null && ! node.isLeaf() && node.getUserObject() instanceof JShape ?
                ((JShape)node.getUserObject()).getName() : "";
      confirmDialogMessage = "Do you want to delete \"" + confirmDialogMessage + "\" ?";
      // Deletion needs YES in a YES_NO dialog, and the true flag also removes the shape from the
      // sample.
      removeJShapeByNode(node, true, ! e.isShiftDown(), confirmDialogMessage,
                         "Confirm deletion", JOptionPane.YES_NO_OPTION, JOptionPane.YES_OPTION);
    }
  }

  void jTreeSampleCompounds_mouseClicked(MouseEvent e){
    // A left double click on a compound leaf opens a list of the data's compounds to reassign it;
    // on other nodes it does nothing.
    if(e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2){
      DefaultMutableTreeNode cnode = (DefaultMutableTreeNode) jTreeSampleCompounds.getLastSelectedPathComponent();
      DefaultMutableTreeNode node = cnode != null ? (DefaultMutableTreeNode) cnode.getParent() : null;
      //test if a leaf is selected (compound of sample or a shape)
      JShape ish = null;
      String compoundName = null;
      // The leaf's parent decides the target: a JShape parent means that shape's compound, and the
      // matrix means the sample background.
      if(cnode != null && cnode.isLeaf()){
        ish = node.getUserObject() instanceof JShape ?
                                   (JShape)node.getUserObject() : null;
        compoundName = ish == null && cnode.getUserObject() instanceof String ?
                       (String)cnode.getUserObject() : ish.getCompoundName();
      }
      //test a compound exists
      if(compoundName == null) return;
      // The list offers theData's compounds with the current one preselected.
      Compound compound = (Compound) JOptionPane.showInputDialog
              (this, "New associated compound :",
               "Choose a compound",JOptionPane.QUESTION_MESSAGE,null,
               theData.getCompoundArray(), theData.getCompoundByName(compoundName));
      // Cancelling or closing the dialog yields null, which selects "empty".
      String newCompoundName = compound != null ? compound.getSymbol() :
               EMPTY_COMPOUND;
      //test a result was obtained
      if(newCompoundName == null) return;
      try{
        Compound compound2 = theData.getCompoundByName(newCompoundName);
        // The stored index is 1-based, matching the -1 applied in sampleChanged when the
        // background index is read.
        int compoundIndex = theData.getIndexOfCompound(compound2) + 1;
        //update compound related to shape or sample
        if( ish == null ) theData.getSample().setBackgroundCompoundIndex(compoundIndex);
        else ish.setCompoundIndex(compoundIndex);
        //update view of compound related to shape or sample
        if(newCompoundName.equals(EMPTY_COMPOUND) || compound2 != null )
          updateCompoundViewByNode(cnode, newCompoundName, false);
      }catch(Exception exc){}
    }
  }

  void jTreeSampleCompounds_valueChanged(TreeSelectionEvent e){
    // A compound leaf stands for its parent, so selecting either a shape or its compound shows
    // that shape's card; the matrix and its leaf change no card.
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) jTreeSampleCompounds.getLastSelectedPathComponent();
    if(node == null) return;
    else if(node.isLeaf()) node = (DefaultMutableTreeNode) node.getParent();
    Object o = node.getUserObject();
    if(o != null && o instanceof JShape){
      JShape ish = (JShape)o;
      // fireIsDisplayed follows the card switch, as in manageJShape.
      shapeLayout.show(jPanelSampleShape, ish.getLayoutName());
      ish.fireIsDisplayed();
    }
  }

  /**
   * Accepts an insertion only when the resulting text reads back the same after a degree to radian
   * to degree round trip through angleFormat; otherwise it replaces the whole text with the
   * reformatted value, or beeps when nothing parses.
   */
  class MyAngleDocument extends PlainDocument{
    /**
     * setText also passes through here, so the whole degrees written by fillFieldsFromInputData go
     * in unchanged; a lone "-" or a letter in an empty field does not parse and is refused with a
     * beep.
     */
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException{
      try{
        // The text as it would be after the insertion: typing "5" at offset 1 into "40" gives
        // "450".
        String occurence = getText(0,offs) + str + getText(offs, getLength() - offs);
        // Parsing stops at the first unusable character, so "45." and "45x" both give 45.
        double angle = angleFormat.parse(occurence).doubleValue() * Math.PI / 180.0;
        String modified = angleFormat.format(angle * 180.0 / Math.PI);
        // Equal texts mean a plain whole number: "4" then "5" gives "45", accepted as typed, while
        // "45." reformats to "45", so a decimal point does not stay.
        if(occurence.equals(modified))
          super.insertString(offs, str, a);
        else{
          // The replacement is a removal and an insertion, two separate document edits, so
          // listeners see an empty document between them.
          super.remove(0, getLength());
          super.insertString(0, modified, a);
        }
      }catch(Exception e){Toolkit.getDefaultToolkit().beep();}
    }
  }/*end MyAngleDocument*/

}/*end JSampleFrame*/
