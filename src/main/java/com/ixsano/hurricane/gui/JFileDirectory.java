/*
 * Shows the output root file name held in an InputData, along with the sample and tracer base
 * folders kept in Config. The constructor registers this panel as beam, compound and sample
 * listener on the data. On those events buildAutoFileRoot derives a name from the compounds, beam
 * and sample and stores it in the data, but only while Automatic is checked; the field then shows
 * whatever name the data holds. Compound events wait 500 ms on a one-shot Swing timer before that
 * refresh. In manual mode the field's document listener copies typed text back into the data, and
 * the two "..." buttons pick folders and write them to Config.
 */
package com.ixsano.hurricane.gui;

import com.ixsano.hurricane.compound.Compound;
import com.ixsano.hurricane.data.InputData;
import com.ixsano.hurricane.event.BeamChangeEvent;
import com.ixsano.hurricane.event.BeamListener;
import com.ixsano.hurricane.event.CompoundChangeEvent;
import com.ixsano.hurricane.event.InputDataCompoundListener;
import com.ixsano.hurricane.event.SampleChangeEvent;
import com.ixsano.hurricane.event.SampleListener;
import com.ixsano.hurricane.init.Config;
import com.ixsano.hurricane.tools.SimpleDocumentListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;

public class JFileDirectory extends JPanel implements BeamListener, InputDataCompoundListener, SampleListener {

  JPanel jPanelFileName = new JPanel();
  JPanel jPanelDirectories = new JPanel();
  TitledBorder titledBorderFileName;
  TitledBorder titledBorderDirectories;
  JCheckBox jCheckBoxFileNameAuto = new JCheckBox();
  JTextField jTextFieldFileName = new JTextField();
  BoxLayout boxLayoutFileName = new BoxLayout(jPanelFileName, BoxLayout.X_AXIS);
  JPanel jPanelDirectoriesSample = new JPanel();
  JLabel jLabelDirectoriesSample = new JLabel();
  JTextField jTextFieldDirectoriesSample = new JTextField();
  JButton jButtonDirectoriesSample = new JButton();
  JPanel jPanelDirectoriesTracer = new JPanel();
  JLabel jLabelDirectoriesTracer = new JLabel();
  JTextField jTextFieldDirectoriesTracer = new JTextField();
  JButton jButtonDirectoriesTracer = new JButton();
  /**
   * Two rows with columns computed from the component count, so the sample and tracer rows stack
   * vertically.
   */
  GridLayout gridLayoutDirectories = new GridLayout(2,0);
  BorderLayout borderLayout1 = new BorderLayout();

  InputData theData;
  /**
   * True by default; while false, buildAutoFileRoot leaves the stored name untouched.
   */
  private boolean autoFileName;

  /**
   * Listeners are added only for non-null data, so with the no-argument constructor no event
   * reaches the handlers, which dereference theData. autoFileName must be set before jbInit, which
   * reads it for the checkbox and field state.
   */
  public JFileDirectory(InputData theData) {
    try {
      this.theData = theData;
      this.autoFileName = true;
      if (theData != null) {
      	theData.addBeamListener(this);
      	theData.addCompoundListener(this);
      	theData.addSampleListener(this);
      }
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  public JFileDirectory() {
    this(null);
  }

  private void jbInit() throws Exception {
    // One preferred size is shared by the file name field and both folder fields.
    Dimension sizeFileName = new Dimension(150,21);
    this.setLayout(borderLayout1);
    this.add(jPanelFileName, BorderLayout.NORTH);
    this.add(jPanelDirectories, BorderLayout.CENTER);
    titledBorderFileName = new TitledBorder("FileName");
    titledBorderFileName.setBorder(BorderFactory.createLoweredBevelBorder());
    jPanelFileName.setBorder(titledBorderFileName);
    jPanelFileName.setLayout(boxLayoutFileName);
    jPanelFileName.add(jCheckBoxFileNameAuto);
    jPanelFileName.add(jTextFieldFileName);
    jCheckBoxFileNameAuto.setText("Automatic");
    jCheckBoxFileNameAuto.setSelected(autoFileName);
    jCheckBoxFileNameAuto.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
    	  jCheckBoxFileNameAuto_itemStateChanged(e);
      }
    }
);
    // The field is editable only in manual mode, matching the checkbox's initial state.
    jTextFieldFileName.setEnabled(!autoFileName);
    jTextFieldFileName.setPreferredSize(sizeFileName);
    // Only the changedUpdate hook is overridden here; it copies the field text into theData.
    jTextFieldFileName.getDocument().addDocumentListener( new SimpleDocumentListener() {
      public void changedUpdate( DocumentEvent e )   {
    	  jTextFieldFileName_changedUpdate(e);
      }
    }
);
    titledBorderDirectories = new TitledBorder("Directories");
    titledBorderDirectories.setBorder(BorderFactory.createLoweredBevelBorder());
    jPanelDirectories.setLayout(gridLayoutDirectories);
    jPanelDirectories.setBorder(titledBorderDirectories);
    jPanelDirectoriesSample.add(jLabelDirectoriesSample);
    jPanelDirectoriesSample.add(jTextFieldDirectoriesSample);
    jPanelDirectoriesSample.add(jButtonDirectoriesSample);
    jPanelDirectoriesTracer.add(jLabelDirectoriesTracer);
    jPanelDirectoriesTracer.add(jTextFieldDirectoriesTracer);
    jPanelDirectoriesTracer.add(jButtonDirectoriesTracer);
    jPanelDirectories.add(jPanelDirectoriesSample);
    jPanelDirectories.add(jPanelDirectoriesTracer);
    jLabelDirectoriesSample.setText("Samples");
    jLabelDirectoriesTracer.setText("Tracers");
    jTextFieldDirectoriesSample.setPreferredSize(sizeFileName);
    jTextFieldDirectoriesTracer.setPreferredSize(sizeFileName);
    // The sample folder field shows Config's result path and the tracer field shows its base path.
    jTextFieldDirectoriesSample.setText(Config.getBaseResultPath());
    jTextFieldDirectoriesTracer.setText(Config.getBasePath());
    jButtonDirectoriesSample.setText("...");
    jButtonDirectoriesTracer.setText("...");
    jButtonDirectoriesSample.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String dir = chooseDirectory(jTextFieldDirectoriesSample);
        // A null result means the chooser was not approved, so Config keeps its previous path.
        if (dir != null) Config.setBaseResultPath(dir);
      }
    });
    jButtonDirectoriesTracer.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String dir = chooseDirectory(jTextFieldDirectoriesTracer);
        if (dir != null) Config.setBasePath(dir);
      }
    });
  }

  /** Opens a folder chooser at the field's folder; the chosen folder goes into the field. */
  private String chooseDirectory(JTextField field) {
    JFileChooser chooser = new JFileChooser(field.getText());
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    // Cancel, close or error returns null and leaves the field unchanged; otherwise the field text
    // is replaced and returned for the caller to store.
    if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return null;
    field.setText(chooser.getSelectedFile().getPath());
    return field.getText();
  }

  @Override
  public void beamChanged(BeamChangeEvent e) {
	// The rebuild runs first so the field shows the freshly stored name; in manual mode it
	// redisplays the current stored name.
	buildAutoFileRoot();
  	jTextFieldFileName.setText(this.theData.getOutputRootFileName());
  }
    
  /**
   * Holds only the most recently started timer; earlier timers are not stopped, so each one still
   * performs its own refresh.
   */
  private Timer updateFilenameTimer;
  @Override
  public void inputDataCompoundChanged(int compoundIndex, CompoundChangeEvent e) {
	// Delay in milliseconds; javax.swing.Timer runs the action on the Swing event thread, and
	// setRepeats(false) makes it fire once.
	int delay = 500;
	ActionListener refreshAction = new ActionListener()
	{
		public void actionPerformed(ActionEvent actionEvent)
		{
			buildAutoFileRoot();
			jTextFieldFileName.setText(theData.getOutputRootFileName());
		}
	};
	// RESET skips the rebuild and only shows the name already stored.
	if (e.eventType() != CompoundChangeEvent.RESET)
	{
		updateFilenameTimer = new Timer(delay, refreshAction);
		updateFilenameTimer.setRepeats(false);
		updateFilenameTimer.start();
	} else {
		jTextFieldFileName.setText(this.theData.getOutputRootFileName());
	}
  }
  
  @Override
  public void sampleChanged(SampleChangeEvent e) {
	// RESET skips the rebuild but still refreshes the field.
	if (e.eventType() != SampleChangeEvent.RESET) {
		buildAutoFileRoot();
	}
  	jTextFieldFileName.setText(this.theData.getOutputRootFileName());
  }
  
  private void buildAutoFileRoot() {
	  // Example: one compound with elements Fe and Ni, getAccVol 15000, ranges 100, 200, 50 and
	  // units 10, 10, 5 gives "res_Fe_Ni_15_100x200x50_10x10x5".
	  if (autoFileName) {
		  // Scan compounds for fileName
		  String autoFileRoot = "res";
		  for (int i=0;i<this.theData.numberOfCompounds();i++) {
			  Compound currentCompound = this.theData.getCompoundByIndex(i);
			  // A compound tag is added only when there are several compounds: for two compounds
			  // whose symbols start with A and B, "_A1" and "_B2" precede each one's element
			  // symbols.
			  if (this.theData.numberOfCompounds() > 1) {
				autoFileRoot += "_"+currentCompound.getSymbol().charAt(0)+Integer.toString(i+1);
			  }
			  for (int j=0;j<currentCompound.numberOfElements();j++) {
				  autoFileRoot += "_"+currentCompound.getElementList()[j].getAtom().symbol;
			  }
		  }
		  // Probe param
		  autoFileRoot += "_"+Integer.toString((int)(this.theData.getBeam().getAccVol()/1000.0));
		  // Sample sizes
		  autoFileRoot += "_"+Integer.toString((int)this.theData.getSample().getRangeX());
		  autoFileRoot += "x"+Integer.toString((int)this.theData.getSample().getRangeY());
		  autoFileRoot += "x"+Integer.toString((int)this.theData.getSample().getRangeZ());
		  // Sample Units
		  autoFileRoot += "_"+Integer.toString((int)this.theData.getSample().getUnitX());
		  autoFileRoot += "x"+Integer.toString((int)this.theData.getSample().getUnitY());
		  autoFileRoot += "x"+Integer.toString((int)this.theData.getSample().getUnitZ());
		  this.theData.setOutputRootFileName(autoFileRoot);
	  }
  }

  void jCheckBoxFileNameAuto_itemStateChanged(ItemEvent e) {
    // Checking Automatic rebuilds and shows the automatic name at once; unchecking keeps the
    // current name in the field for editing.
    autoFileName = (e.getStateChange() == ItemEvent.SELECTED);
    jTextFieldFileName.setEnabled(!autoFileName);
    if (autoFileName && theData != null) {
    	buildAutoFileRoot();
	  	jTextFieldFileName.setText(this.theData.getOutputRootFileName());
    }
  }

  void jTextFieldFileName_changedUpdate(DocumentEvent e) {
	// Guards the no-argument constructor, where theData is null.
	if (theData != null) this.theData.setOutputRootFileName(jTextFieldFileName.getText());
  }


}
