/*
 * Builds a Swing panel for editing one precipitate shape held in the sample of an InputData. The
 * main constructor either binds to an existing Precipitate at a given sample index or creates one
 * and adds it to the sample, then copies its values into the fields. After that, each text-field
 * handler parses its text and writes the value straight into myPrecipitate; switching tabs changes
 * the precipitate's type. The distribution radio buttons set or clear the FIXED position type, and
 * the Show button opens one static JDistribParameters window that all panels share and point at
 * their own precipitate. Sample and compound events drop references to a precipitate or compound
 * that has been removed.
 */
package com.ixsano.hurricane.gui;

import com.ixsano.hurricane.compound.Compound;
import com.ixsano.hurricane.data.InputData;
import com.ixsano.hurricane.event.CompoundChangeEvent;
import com.ixsano.hurricane.event.SampleChangeEvent;
import com.ixsano.hurricane.sample.Precipitate;
import com.ixsano.hurricane.sample.Shape;
import com.ixsano.hurricane.tools.SimpleDocumentListener;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;

/**
 * getName and setName are overridden to use myName instead of the component name, so any caller of
 * getName on this panel receives the precipitate label.
 */
public class JPrecipitate extends JShape {
	/**
	 * Only ever set to -1, when sampleChanged finds that this panel's precipitate was removed.
	 */
	private int index;
	/**
	 * The precipitate this panel edits; it is the same object held by the sample, so every field
	 * handler changes the sample's data directly.
	 */
	private Precipitate myPrecipitate;
	/**
	 * Resolved once by the main constructor and cleared by compound RESET or REMOVED events;
	 * setCompoundIndex does not refresh it.
	 */
	private Compound myCompound = null;

	private int indexLayout; // predefined to avoid conflict between two names
	// dynamically allocated (the index varies when the order change
	// as in the jTree).
	private String myName;
	
	/**
	 * Tab positions 0, 1 and 2 are compared directly with Shape.SPHERE, Shape.CYLINDER and
	 * Shape.RHOMBOEDRA, so this tab order must match those constants.
	 */
	JTabbedPane jTabbedPaneParticle = new JTabbedPane();
	
	//++++++++++++
	// Spheric tab
	//++++++++++++
	JPanel jTabParticleSpheric = new JPanel();
	JPanel jTabParticleCylindric = new JPanel();
	JPanel jTabParticleTriclinic = new JPanel();
	JPanel jPanelParticleSphericOrigin = new JPanel();
	JTextField jTextFieldSphericOriginX = new JTextField();
	JTextField jTextFieldSphericOriginY = new JTextField();
	JTextField jTextFieldSphericOriginZ = new JTextField();
	JPanel jPanelParticleSphericRadius = new JPanel();
	JTextField jTextFieldSphericRadius = new JTextField();
	//+++++++++++++++
	// cylindric tab
	//+++++++++++++++
	JPanel jPanelParticleCylindricOrigin = new JPanel();
	JTextField jTextFieldCylindricOriginX = new JTextField();
	JTextField jTextFieldCylindricOriginY = new JTextField();
	JTextField jTextFieldCylindricOriginZ = new JTextField();
	JPanel jPanelParticleCylindricAxis = new JPanel();
	JTextField jTextFieldCylindricAxisX = new JTextField();
	JTextField jTextFieldCylindricAxisY = new JTextField();
	JTextField jTextFieldCylindricAxisZ = new JTextField();
	JPanel jPanelParticleCylindricRadius = new JPanel();
	JTextField jTextFieldCylindricRadius = new JTextField();

	//+++++++++++++++
	// triclinic tab
	//+++++++++++++++
	JPanel jPanelParticleTriclinicOrigin = new JPanel();
	JTextField jTextFieldTriclinicOriginX = new JTextField();
	JTextField jTextFieldTriclinicOriginY = new JTextField();
	JTextField jTextFieldTriclinicOriginZ = new JTextField();
	JPanel jPanelParticleTriclinicAxis = new JPanel();
	JTextField jTextFieldTriclinicAxisX = new JTextField();
	JTextField jTextFieldTriclinicAxisY = new JTextField();
	JTextField jTextFieldTriclinicAxisZ = new JTextField();
	JPanel jPanelParticleTriclinicAxis2 = new JPanel();
	JTextField jTextFieldTriclinicAxis2X = new JTextField();
	JTextField jTextFieldTriclinicAxis2Y = new JTextField();
	JTextField jTextFieldTriclinicAxis2Z = new JTextField();
	JPanel jPanelParticleTriclinicAxis3 = new JPanel();
	JTextField jTextFieldTriclinicAxis3X = new JTextField();
	JTextField jTextFieldTriclinicAxis3Y = new JTextField();
	JTextField jTextFieldTriclinicAxis3Z = new JTextField();

	
	/**
	 * One GridLayout instance serves every origin and axis panel; it holds only row and column
	 * settings, so sharing it keeps each group in one column of equal cells.
	 */
	GridLayout gridLayoutOneColumn = new GridLayout(0, 1);

	// titled borders (sphere, cylinder and triclinic tabs share the common
	// ones)
	TitledBorder titledBorderMain;
	/**
	 * The origin and radius borders are each set on panels in more than one tab, so changing a
	 * title here changes it in all of them.
	 */
	TitledBorder titledBorderOrigin;
	TitledBorder titledBorderAxis;
	TitledBorder titledBorderRadius;
	TitledBorder titledBorderAngle;
	TitledBorder titledBorderAxis1;
	TitledBorder titledBorderAxis2;
	TitledBorder titledBorderAxis3;

	/**
	 * Placed east of the tabs and laid out by gridLayoutDistrib.
	 */
	JPanel jPanelDistrib = new JPanel();
	/**
	 * Three rows hold the None button, the Defined button and the Show button, in the order they
	 * are added.
	 */
	GridLayout gridLayoutDistrib = new GridLayout(3, 1);

	JRadioButton jRadioButtonDistribNone = new JRadioButton();
	JRadioButton jRadioButtonDistribDefined = new JRadioButton();
	ButtonGroup buttonGroupDistrib = new ButtonGroup();
	JButton jButtonDistribToggle = new JButton();
	TitledBorder titledBorderDistrib;

	//-------------
	// data values
	//-------------
	InputData theData;
	/**
	 * Built from the default locale, so the decimal separator follows that locale: with a comma
	 * locale 0.25 is shown and parsed as "0,25".
	 */
	private NumberFormat numFormat;
	
	/**
	 * Static, so one distribution window exists for all JPrecipitate panels; it is created on the
	 * first Show click and then reused, its target precipitate being switched by each panel.
	 */
	private static JDistribParameters jDistribManager;


	
	
	/******************************************************************************/
	public JPrecipitate(InputData data, int index, String name) {
		// Runs jbInit first, so titledBorderMain exists before setName writes its title; without
		// this call setName would hit a null border.
		this();
		// Copies indexLayoutCount and then increments it; getLayoutName returns this number as
		// text.
		indexLayout = indexLayoutCount++;
		theData = data;
		Shape tmpShape = null;
		// An out-of-range index, including the -1 passed by the name-only constructor, leaves
		// tmpShape null and leads to the else branch below.
		if ((index >= 0) && (index < data.getSample().numberOfShapes()))
			tmpShape = data.getSample().getShapeByIndex(index);
		// A shape at a valid index that is not a Precipitate also falls through to the else
		// branch, so a new precipitate is created instead.
		if (tmpShape instanceof Precipitate) {
			myPrecipitate = (Precipitate) tmpShape;
			setName(myPrecipitate.getName());
			// The stored compound index is one above the position in InputData's compound list: a
			// stored 1 finds compound 0, while a stored 0 gives -1 and leaves myCompound null.
			int compoundIndex = myPrecipitate.getCompoundIndex()-1;
			if ((compoundIndex >= 0) && (compoundIndex < data.numberOfCompounds()))
				myCompound = data.getCompoundByIndex(compoundIndex);
		} else {
			setName(name);
			// The new precipitate is added to the sample before its name is set; with the
			// index-only constructor and an index that does not resolve, the name passed on is
			// null.
			myPrecipitate = new Precipitate();
			data.getSample().addShape(myPrecipitate);
			myPrecipitate.setName(name);
		}
		// Sets the same title that setName already wrote in either branch.
		titledBorderMain.setTitle("Particle definitions for " + getName());
		// Fills only the tab matching the precipitate's type and sets the distribution buttons
		// from its position type.
		fillFieldsFromPrecipitate(myPrecipitate);
	}

	/******************************************************************************/
	public JPrecipitate(InputData data, String name) {
		// Index -1 always fails the range check, so this constructor always creates and adds a new
		// precipitate.
		this(data, -1, name);
	}

	/******************************************************************************/
	public JPrecipitate(InputData data, int index) {
		// Passes a null name, which is used only when index does not name a Precipitate in the
		// sample.
		this(data, index, null);
	}

	/******************************************************************************/
	public JPrecipitate() {
		try {
			// If jbInit throws, the trace is printed and construction goes on with whatever part
			// of the layout was built.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/******************************************************************************/
	protected void jbInit() throws Exception {
		// Preferred size for the first field of each group; in a one-column GridLayout every cell
		// takes the largest preferred size, so the other fields in that column get it too.
		Dimension textFieldDimension = new Dimension(45, 21);
		int textFieldAlignment = SwingConstants.TRAILING;
		
		//++++++++++++++++
		// geometry
		//++++++++++++++++
		titledBorderMain = new TitledBorder("Particle definitions for " + getName());
		// The title above uses getName, which returns myName; that is still null while the
		// no-argument constructor runs, so the title ends in "null" until setName or the main
		// constructor replaces it.
		titledBorderMain.setBorder(BorderFactory.createLoweredBevelBorder());
		
		
		setBorder(titledBorderMain);
		setLayout(new BorderLayout());
		add(jTabbedPaneParticle,  BorderLayout.CENTER);
		add(jPanelDistrib, BorderLayout.EAST);
		// The listener is registered before any tab exists; adding the first tab selects index 0
		// and calls the handler while myPrecipitate is still null, and the try block around the
		// sphere case absorbs the resulting exception.
		jTabbedPaneParticle.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				jTabbedPaneParticle_stateChanged(e);
			}
		});
		
		jTabbedPaneParticle.setBorder(BorderFactory.createEtchedBorder());
		// Tabs are listed down the left side of the pane.
		jTabbedPaneParticle.setTabPlacement(SwingConstants.LEFT);
		jTabbedPaneParticle.add(jTabParticleSpheric, "Spherical", 0);
		jTabbedPaneParticle.add(jTabParticleCylindric, "Cylindrical", 1);
		jTabbedPaneParticle.add(jTabParticleTriclinic, "Triclinic", 2);
		
		
		
		titledBorderOrigin = new TitledBorder("Origin");
		titledBorderOrigin.setBorder(BorderFactory.createLoweredBevelBorder());
		// The same titledBorderOrigin is later set on the cylindrical and triclinic origin panels.
		jPanelParticleSphericOrigin.setBorder(titledBorderOrigin);
		jPanelParticleSphericOrigin.setLayout(gridLayoutOneColumn);
		jPanelParticleSphericOrigin.add(jTextFieldSphericOriginX);
		jPanelParticleSphericOrigin.add(jTextFieldSphericOriginY);
		jPanelParticleSphericOrigin.add(jTextFieldSphericOriginZ);
		jTextFieldSphericOriginX.setPreferredSize(textFieldDimension);
		jTextFieldSphericOriginX.setHorizontalAlignment(textFieldAlignment);
		jTextFieldSphericOriginY.setHorizontalAlignment(textFieldAlignment);
		jTextFieldSphericOriginZ.setHorizontalAlignment(textFieldAlignment);
		// Each field's document listener forwards to its own handler, which parses the text and
		// writes one coordinate of myPrecipitate.
		jTextFieldSphericOriginX.getDocument().addDocumentListener(new SimpleDocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				jTextFieldSphericOriginX_changedUpdate(e);
			}
		});
		jTextFieldSphericOriginY.getDocument().addDocumentListener(new SimpleDocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				jTextFieldSphericOriginY_changedUpdate(e);
			}
		});
		jTextFieldSphericOriginZ.getDocument().addDocumentListener(new SimpleDocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				jTextFieldSphericOriginZ_changedUpdate(e);
			}
		});
		
		
		titledBorderRadius = new TitledBorder("Radius");
		titledBorderRadius.setBorder(BorderFactory.createLoweredBevelBorder());
		jPanelParticleSphericRadius.setBorder(titledBorderRadius);
		// The radius panels keep JPanel's default FlowLayout, so the single field keeps its 45 by
		// 21 preferred size.
		jPanelParticleSphericRadius.add(jTextFieldSphericRadius);
		jTextFieldSphericRadius.setPreferredSize(textFieldDimension);
		jTextFieldSphericRadius.setHorizontalAlignment(textFieldAlignment);
		jTextFieldSphericRadius.getDocument().addDocumentListener(new SimpleDocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				jTextFieldSphericRadius_changedUpdate(e);
			}
		});


		jPanelParticleCylindricOrigin.setLayout(gridLayoutOneColumn);
		// Same border object as the spherical origin panel, so all three origin groups show one
		// shared "Origin" title.
		jPanelParticleCylindricOrigin.setBorder(titledBorderOrigin);
		jPanelParticleCylindricOrigin.add(jTextFieldCylindricOriginX);
		jPanelParticleCylindricOrigin.add(jTextFieldCylindricOriginY);
		jPanelParticleCylindricOrigin.add(jTextFieldCylindricOriginZ);
		jTextFieldCylindricOriginX.setPreferredSize(textFieldDimension);
		jTextFieldCylindricOriginX.setHorizontalAlignment(textFieldAlignment);
		jTextFieldCylindricOriginY.setHorizontalAlignment(textFieldAlignment);
		jTextFieldCylindricOriginZ.setHorizontalAlignment(textFieldAlignment);
		// These handlers call the same setOriginX, setOriginY and setOriginZ as the spherical
		// ones, so all tabs edit one origin.
		jTextFieldCylindricOriginX.getDocument().addDocumentListener(new SimpleDocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				jTextFieldCylindricOriginX_changedUpdate(e);
			}
		});
		jTextFieldCylindricOriginY.getDocument().addDocumentListener(new SimpleDocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				jTextFieldCylindricOriginY_changedUpdate(e);
			}
		});
		jTextFieldCylindricOriginZ.getDocument().addDocumentListener(new SimpleDocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				jTextFieldCylindricOriginZ_changedUpdate(e);
			}
		});

		
		titledBorderAxis = new TitledBorder("Axis");
		titledBorderAxis.setBorder(BorderFactory.createLoweredBevelBorder());
		jPanelParticleCylindricAxis.setLayout(gridLayoutOneColumn);
		jPanelParticleCylindricAxis.setBorder(titledBorderAxis);
		jPanelParticleCylindricAxis.add(jTextFieldCylindricAxisX);
		jPanelParticleCylindricAxis.add(jTextFieldCylindricAxisY);
		jPanelParticleCylindricAxis.add(jTextFieldCylindricAxisZ);
		jTextFieldCylindricAxisX.setPreferredSize(textFieldDimension);
		jTextFieldCylindricAxisX.setHorizontalAlignment(textFieldAlignment);
		jTextFieldCylindricAxisY.setHorizontalAlignment(textFieldAlignment);
		jTextFieldCylindricAxisZ.setHorizontalAlignment(textFieldAlignment);
		// The cylindrical axis and the triclinic first axis both write setAxisX, setAxisY and
		// setAxisZ, so both tabs edit the same vector.
		jTextFieldCylindricAxisX.getDocument().addDocumentListener(new SimpleDocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				jTextFieldCylindricAxisX_changedUpdate(e);
			}
		});
		jTextFieldCylindricAxisY.getDocument().addDocumentListener(new SimpleDocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				jTextFieldCylindricAxisY_changedUpdate(e);
			}
		});
		jTextFieldCylindricAxisZ.getDocument().addDocumentListener(new SimpleDocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				jTextFieldCylindricAxisZ_changedUpdate(e);
			}
		});

		
		// Shares titledBorderRadius with the spherical radius panel; both radius fields write the
		// same diameter.
		jPanelParticleCylindricRadius.setBorder(titledBorderRadius);
		jPanelParticleCylindricRadius.add(jTextFieldCylindricRadius);
		jTextFieldCylindricRadius.setPreferredSize(textFieldDimension);
		jTextFieldCylindricRadius.setHorizontalAlignment(textFieldAlignment);
		jTextFieldCylindricRadius.getDocument().addDocumentListener(new SimpleDocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				jTextFieldCylindricRadius_changedUpdate(e);
			}
		});		


		jPanelParticleTriclinicOrigin.setLayout(gridLayoutOneColumn);
		jPanelParticleTriclinicOrigin.setBorder(titledBorderOrigin);
		jPanelParticleTriclinicOrigin.add(jTextFieldTriclinicOriginX);
		jPanelParticleTriclinicOrigin.add(jTextFieldTriclinicOriginY);
		jPanelParticleTriclinicOrigin.add(jTextFieldTriclinicOriginZ);
		jTextFieldTriclinicOriginX.setPreferredSize(textFieldDimension);
		jTextFieldTriclinicOriginX.setHorizontalAlignment(textFieldAlignment);
		jTextFieldTriclinicOriginY.setHorizontalAlignment(textFieldAlignment);
		jTextFieldTriclinicOriginZ.setHorizontalAlignment(textFieldAlignment);
		jTextFieldTriclinicOriginX.getDocument().addDocumentListener(new SimpleDocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				jTextFieldTriclinicOriginX_changedUpdate(e);
			}
		});
		jTextFieldTriclinicOriginY.getDocument().addDocumentListener(new SimpleDocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				jTextFieldTriclinicOriginY_changedUpdate(e);
			}
		});
		jTextFieldTriclinicOriginZ.getDocument().addDocumentListener(new SimpleDocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				jTextFieldTriclinicOriginZ_changedUpdate(e);
			}
		});

		
		// Only the triclinic tab has second and third axes; their setters are not reached from any
		// other tab.
		titledBorderAxis1 = new TitledBorder("Axis1");
		titledBorderAxis1.setBorder(BorderFactory.createLoweredBevelBorder());
		jPanelParticleTriclinicAxis.setLayout(gridLayoutOneColumn);
		jPanelParticleTriclinicAxis.setBorder(titledBorderAxis1);
		jPanelParticleTriclinicAxis.add(jTextFieldTriclinicAxisX);
		jPanelParticleTriclinicAxis.add(jTextFieldTriclinicAxisY);
		jPanelParticleTriclinicAxis.add(jTextFieldTriclinicAxisZ);
		jTextFieldTriclinicAxisX.setPreferredSize(textFieldDimension);
		jTextFieldTriclinicAxisX.setHorizontalAlignment(textFieldAlignment);
		jTextFieldTriclinicAxisY.setHorizontalAlignment(textFieldAlignment);
		jTextFieldTriclinicAxisZ.setHorizontalAlignment(textFieldAlignment);
		jTextFieldTriclinicAxisX.getDocument().addDocumentListener(new SimpleDocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				jTextFieldTriclinicAxisX_changedUpdate(e);
			}
		});
		jTextFieldTriclinicAxisY.getDocument().addDocumentListener(new SimpleDocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				jTextFieldTriclinicAxisY_changedUpdate(e);
			}
		});
		jTextFieldTriclinicAxisZ.getDocument().addDocumentListener(new SimpleDocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				jTextFieldTriclinicAxisZ_changedUpdate(e);
			}
		});

		
		titledBorderAxis2 = new TitledBorder("Axis2");
		titledBorderAxis2.setBorder(BorderFactory.createLoweredBevelBorder());
		jPanelParticleTriclinicAxis2.setLayout(gridLayoutOneColumn);
		jPanelParticleTriclinicAxis2.setBorder(titledBorderAxis2);
		jPanelParticleTriclinicAxis2.add(jTextFieldTriclinicAxis2X);
		jPanelParticleTriclinicAxis2.add(jTextFieldTriclinicAxis2Y);
		jPanelParticleTriclinicAxis2.add(jTextFieldTriclinicAxis2Z);
		jTextFieldTriclinicAxis2X.setPreferredSize(textFieldDimension);
		jTextFieldTriclinicAxis2X.setHorizontalAlignment(textFieldAlignment);
		jTextFieldTriclinicAxis2Y.setHorizontalAlignment(textFieldAlignment);
		jTextFieldTriclinicAxis2Z.setHorizontalAlignment(textFieldAlignment);
		jTextFieldTriclinicAxis2X.getDocument().addDocumentListener(new SimpleDocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				jTextFieldTriclinicAxis2X_changedUpdate(e);
			}
		});
		jTextFieldTriclinicAxis2Y.getDocument().addDocumentListener(new SimpleDocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				jTextFieldTriclinicAxis2Y_changedUpdate(e);
			}
		});
		jTextFieldTriclinicAxis2Z.getDocument().addDocumentListener(new SimpleDocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				jTextFieldTriclinicAxis2Z_changedUpdate(e);
			}
		});

		
		titledBorderAxis3 = new TitledBorder("Axis3");
		titledBorderAxis3.setBorder(BorderFactory.createLoweredBevelBorder());
		jPanelParticleTriclinicAxis3.setLayout(gridLayoutOneColumn);
		jPanelParticleTriclinicAxis3.setBorder(titledBorderAxis3);
		jPanelParticleTriclinicAxis3.add(jTextFieldTriclinicAxis3X);
		jPanelParticleTriclinicAxis3.add(jTextFieldTriclinicAxis3Y);
		jPanelParticleTriclinicAxis3.add(jTextFieldTriclinicAxis3Z);
		jTextFieldTriclinicAxis3X.setPreferredSize(textFieldDimension);
		jTextFieldTriclinicAxis3X.setHorizontalAlignment(textFieldAlignment);
		jTextFieldTriclinicAxis3Y.setHorizontalAlignment(textFieldAlignment);
		jTextFieldTriclinicAxis3Z.setHorizontalAlignment(textFieldAlignment);
		jTextFieldTriclinicAxis3X.getDocument().addDocumentListener(new SimpleDocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				jTextFieldTriclinicAxis3X_changedUpdate(e);
			}
		});
		jTextFieldTriclinicAxis3Y.getDocument().addDocumentListener(new SimpleDocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				jTextFieldTriclinicAxis3Y_changedUpdate(e);
			}
		});
		jTextFieldTriclinicAxis3Z.getDocument().addDocumentListener(new SimpleDocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				jTextFieldTriclinicAxis3Z_changedUpdate(e);
			}
		});

		// FlowLayout ignores add constraints, so setting the layout after adding the panels still
		// places them left-aligned in order.
		jTabParticleSpheric.add(jPanelParticleSphericOrigin);
		jTabParticleSpheric.add(jPanelParticleSphericRadius);
		jTabParticleSpheric.setLayout(new FlowLayout(FlowLayout.LEFT));

		jTabParticleCylindric.add(jPanelParticleCylindricOrigin);
		jTabParticleCylindric.add(jPanelParticleCylindricAxis);
		jTabParticleCylindric.add(jPanelParticleCylindricRadius);
		jTabParticleCylindric.setLayout(new FlowLayout(FlowLayout.LEFT));

		jTabParticleTriclinic.add(jPanelParticleTriclinicOrigin);
		jTabParticleTriclinic.add(jPanelParticleTriclinicAxis);
		jTabParticleTriclinic.add(jPanelParticleTriclinicAxis2);
		jTabParticleTriclinic.add(jPanelParticleTriclinicAxis3);
		jTabParticleTriclinic.setLayout(new FlowLayout(FlowLayout.LEFT));
		
	

		//+++++++++++++++++++++++++++++++
		// titled border for Distribution
		//+++++++++++++++++++++++++++++++
		titledBorderDistrib = new TitledBorder("Distribution");
		titledBorderDistrib.setBorder(BorderFactory.createLoweredBevelBorder());
		jPanelDistrib.setBorder(titledBorderDistrib);
		jPanelDistrib.setLayout(gridLayoutDistrib);
		jRadioButtonDistribNone.setText("None");
		// Choosing None marks the precipitate FIXED and disables Show; choosing Defined only
		// re-enables Show.
		jRadioButtonDistribNone.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) {
				jRadioButtonDistribNone_actionPerformed(e);
			}
		});
		jRadioButtonDistribDefined.setText("Defined");
		jRadioButtonDistribDefined.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jRadioButtonDistribDefined_actionPerformed(e);
			}
		});
		buttonGroupDistrib.add(jRadioButtonDistribNone);
		buttonGroupDistrib.add(jRadioButtonDistribDefined);
		jButtonDistribToggle.setText("Show");
		// Any exception from opening the window, such as a panel nested fewer than four levels
		// deep in createDistribManager, is printed and the click has no further effect.
		jButtonDistribToggle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					jButtonDistribToggle_actionPerformed(e);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		jPanelDistrib.add(jRadioButtonDistribNone);
		jPanelDistrib.add(jRadioButtonDistribDefined);
		jPanelDistrib.add(jButtonDistribToggle);
		// In a ButtonGroup selecting None deselects Defined, so None ends selected; setSelected
		// fires no action events, so the precipitate is not touched here and the constructor later
		// sets the real state.
		jRadioButtonDistribDefined.setSelected(true);
		jRadioButtonDistribNone.setSelected(true);
		//+++++++++++++++
		// number format
		//+++++++++++++++
		numFormat = NumberFormat.getInstance();
		// No grouping and enough fraction digits that a value comes back unchanged: 0.25 shows as
		// "0.25" and 1234 as "1234". The same format parses the fields.
		if (numFormat instanceof DecimalFormat)
			((DecimalFormat) numFormat).applyPattern("###0.################");
	}

	//==============
	// Accessors
	//==============
	public void sampleChanged(SampleChangeEvent e) {
		// Only a REMOVED event whose source is this exact precipitate object changes anything;
		// RESET and other event types leave the panel as it is.
		boolean theSame = false;
		switch (e.eventType()) {
		case SampleChangeEvent.RESET:
			// sample reset: nothing to do
			break;
		case SampleChangeEvent.REMOVED:
			// shape removed: forget it if it is ours
			Shape source = e.shapeSource();
			// Compares by identity, so another precipitate with equal values does not match.
			if ((source instanceof Precipitate) && source == myPrecipitate)
				theSame = true;
		}
		// After this, myPrecipitate is null; the text-field handlers catch the resulting
		// exceptions, so typing then changes nothing.
		if (theSame) {
			index = -1;
			myPrecipitate = null;
		}
	}
	
	public void inputDataCompoundChanged(int indexComp, CompoundChangeEvent e) {
		// Event types other than RESET and REMOVED leave myCompound unchanged; indexComp is not
		// read.
		switch (e.eventType()) {
		// RESET drops the compound whatever its source. REMOVED drops it only when the source is
		// this panel's compound.
		case CompoundChangeEvent.RESET:
			myCompound = null;
			break;
		case CompoundChangeEvent.REMOVED:
			// forget the compound if it is the one concerned
			if ((myCompound != null) && (myCompound == e.compoundSource()))
				myCompound = null;
			break;
		}
	}

	/**
	 * Called when this panel becomes visible. It points the shared window at this precipitate, or
	 * hides the window when this precipitate's position type is FIXED. It does nothing before the
	 * window has been created.
	 */
	public void fireIsDisplayed() {
		if (jDistribManager != null) {
			if (myPrecipitate.getDistributionPositionType() != Precipitate.FIXED)
				jDistribManager.setPrecipitate(myPrecipitate);
			else
				jDistribManager.setVisible(false);
		}
	}

	public int getCompoundIndex() {
		// Returns the stored index, which is one above the position in InputData's compound list,
		// as the constructor's lookup shows.
		return myPrecipitate.getCompoundIndex();
	}

	public void setCompoundIndex(int index) {
		// Writes only the precipitate's index; myCompound and therefore getCompoundName keep what
		// the constructor or the compound events left.
		myPrecipitate.setCompoundIndex(index);
	}

	public String getCompoundName() {
		// "empty" is returned both when the constructor found no matching compound and after a
		// compound event cleared it.
		if (myCompound == null)
			return "empty";
		return myCompound.getSymbol();
	}

	public void setName(String name) {
		// Updates the panel title only; the precipitate's own name is set just once, when the
		// constructor creates a new one.
		myName = name;
		titledBorderMain.setTitle("Particle definitions for " + name);
	}

	public String getName() {
		return myName;
	}

	public String getLayoutName() {
		// The text of the counter value taken at construction, for example "3", independent of the
		// display name.
		return String.valueOf(indexLayout);
	}

	public String toString() {
		// The display text of the panel is its precipitate label, the same value getName returns.
		return getName();
	}


	/******************************************************************************/
	/* gui methods */
	/******************************************************************************/
	void jTabbedPaneParticle_stateChanged(ChangeEvent e) {
		// This local index hides the field of the same name; it is the tab position, or -1 when no
		// tab is selected, which matches no case.
		int index = jTabbedPaneParticle.getSelectedIndex();
		// Only the type changes; origin, axes and diameter keep their values, and the fields of
		// the newly shown tab are not refilled.
		switch (index) {
		case Shape.SPHERE :
			try {
				myPrecipitate.setType(Shape.SPHERE);
				// here is where we should redraw the parameters

			} catch (Exception e1) {
			}
			break;
		case Shape.CYLINDER :
			myPrecipitate.setType(Shape.CYLINDER);
			break;
		case Shape.RHOMBOEDRA :
			try {
				myPrecipitate.setType(Shape.RHOMBOEDRA);
			} catch (Exception e1) {
			}
			break;
		}
	}

	/******************************************************************************/
	void jTextFieldSphericOriginX_changedUpdate(DocumentEvent e) {
		try {
			// NumberFormat.parse reads a leading number and ignores the rest, so "2.5x" stores
			// 2.5, while empty or non-numeric text throws and is ignored, leaving the previous
			// value in the precipitate.
			myPrecipitate.setOriginX(numFormat.parse(jTextFieldSphericOriginX.getText()).doubleValue());
		} catch (Exception ex) {
		}
	}
	
	/******************************************************************************/
	void jTextFieldSphericOriginY_changedUpdate(DocumentEvent e) {
		try {
			myPrecipitate.setOriginY(numFormat.parse(jTextFieldSphericOriginY.getText()).doubleValue());
		} catch (Exception ex) {
		}
	}
	
	/******************************************************************************/
	void jTextFieldSphericOriginZ_changedUpdate(DocumentEvent e) {
		try {
			myPrecipitate.setOriginZ(numFormat.parse(jTextFieldSphericOriginZ.getText()).doubleValue());
		} catch (Exception ex) {
		}
	}
	
	/******************************************************************************/
	void jTextFieldSphericRadius_changedUpdate(DocumentEvent e) {
		try {
			// The field holds a radius and the precipitate a diameter: typing 0.75 stores a
			// diameter of 1.5.
			myPrecipitate.setDiameter(2. * numFormat.parse(jTextFieldSphericRadius.getText()).doubleValue());
		} catch (Exception ex) {
		}
	}


	/******************************************************************************/
	void jTextFieldCylindricOriginX_changedUpdate(DocumentEvent e) {
		try {
			// Writes the same origin value as the spherical and triclinic X fields, though those
			// fields do not redisplay it.
			myPrecipitate.setOriginX(numFormat.parse(jTextFieldCylindricOriginX.getText()).doubleValue());
		} catch (Exception ex) {
		}
	}
	
	/******************************************************************************/
	void jTextFieldCylindricOriginY_changedUpdate(DocumentEvent e) {
		try {
			myPrecipitate.setOriginY(numFormat.parse(jTextFieldCylindricOriginY.getText()).doubleValue());
		} catch (Exception ex) {
		}
	}
	
	/******************************************************************************/
	void jTextFieldCylindricOriginZ_changedUpdate(DocumentEvent e) {
		try {
			myPrecipitate.setOriginZ(numFormat.parse(jTextFieldCylindricOriginZ.getText()).doubleValue());
		} catch (Exception ex) {
		}
	}
	
	/******************************************************************************/
	void jTextFieldCylindricAxisX_changedUpdate(DocumentEvent e) {
		try {
			myPrecipitate.setAxisX(numFormat.parse(jTextFieldCylindricAxisX.getText()).doubleValue());
		} catch (Exception ex) {
		}
	}
	
	/******************************************************************************/
	void jTextFieldCylindricAxisY_changedUpdate(DocumentEvent e) {
		try {
			myPrecipitate.setAxisY(numFormat.parse(jTextFieldCylindricAxisY.getText()).doubleValue());
		} catch (Exception ex) {
		}
	}
	
	/******************************************************************************/
	void jTextFieldCylindricAxisZ_changedUpdate(DocumentEvent e) {
		try {
			myPrecipitate.setAxisZ(numFormat.parse(jTextFieldCylindricAxisZ.getText()).doubleValue());
		} catch (Exception ex) {
		}
	}
	
	/******************************************************************************/
	void jTextFieldCylindricRadius_changedUpdate(DocumentEvent e) {
		try {
			// Writes the same diameter as the spherical radius field: 2 typed here stores 4.
			myPrecipitate.setDiameter(2. * numFormat.parse(jTextFieldCylindricRadius.getText()).doubleValue());
		} catch (Exception ex) {
		}
	}


	/******************************************************************************/
	void jTextFieldTriclinicOriginX_changedUpdate(DocumentEvent e) {
		try {
			myPrecipitate.setOriginX(numFormat.parse(jTextFieldTriclinicOriginX.getText()).doubleValue());
		} catch (Exception ex) {
		}
	}
	
	/******************************************************************************/
	void jTextFieldTriclinicOriginY_changedUpdate(DocumentEvent e) {
		try {
			myPrecipitate.setOriginY(numFormat.parse(jTextFieldTriclinicOriginY.getText()).doubleValue());
		} catch (Exception ex) {
		}
	}
	
	/******************************************************************************/
	void jTextFieldTriclinicOriginZ_changedUpdate(DocumentEvent e) {
		try {
			myPrecipitate.setOriginZ(numFormat.parse(jTextFieldTriclinicOriginZ.getText()).doubleValue());
		} catch (Exception ex) {
		}
	}
	
	/******************************************************************************/
	void jTextFieldTriclinicAxisX_changedUpdate(DocumentEvent e) {
		try {
			myPrecipitate.setAxisX(numFormat.parse(jTextFieldTriclinicAxisX.getText()).doubleValue());
		} catch (Exception ex) {
		}
	}
	
	/******************************************************************************/
	void jTextFieldTriclinicAxisY_changedUpdate(DocumentEvent e) {
		try {
			myPrecipitate.setAxisY(numFormat.parse(jTextFieldTriclinicAxisY.getText()).doubleValue());
		} catch (Exception ex) {
		}
	}
	
	/******************************************************************************/
	void jTextFieldTriclinicAxisZ_changedUpdate(DocumentEvent e) {
		try {
			myPrecipitate.setAxisZ(numFormat.parse(jTextFieldTriclinicAxisZ.getText()).doubleValue());
		} catch (Exception ex) {
		}
	}
	
	/******************************************************************************/
	void jTextFieldTriclinicAxis2X_changedUpdate(DocumentEvent e) {
		try {
			// The second and third triclinic axes have their own setters, separate from the axis
			// shared with the cylindrical tab.
			myPrecipitate.setAxis2X(numFormat.parse(jTextFieldTriclinicAxis2X.getText()).doubleValue());
		} catch (Exception ex) {
		}
	}
	
	/******************************************************************************/
	void jTextFieldTriclinicAxis2Y_changedUpdate(DocumentEvent e) {
		try {
			myPrecipitate.setAxis2Y(numFormat.parse(jTextFieldTriclinicAxis2Y.getText()).doubleValue());
		} catch (Exception ex) {
		}
	}
	
	/******************************************************************************/
	void jTextFieldTriclinicAxis2Z_changedUpdate(DocumentEvent e) {
		try {
			myPrecipitate.setAxis2Z(numFormat.parse(jTextFieldTriclinicAxis2Z.getText()).doubleValue());
		} catch (Exception ex) {
		}
	}
	
	/******************************************************************************/
	void jTextFieldTriclinicAxis3X_changedUpdate(DocumentEvent e) {
		try {
			myPrecipitate.setAxis3X(numFormat.parse(jTextFieldTriclinicAxis3X.getText()).doubleValue());
		} catch (Exception ex) {
		}
	}
	
	/******************************************************************************/
	void jTextFieldTriclinicAxis3Y_changedUpdate(DocumentEvent e) {
		try {
			myPrecipitate.setAxis3Y(numFormat.parse(jTextFieldTriclinicAxis3Y.getText()).doubleValue());
		} catch (Exception ex) {
		}
	}
	
	/******************************************************************************/
	void jTextFieldTriclinicAxis3Z_changedUpdate(DocumentEvent e) {
		try {
			myPrecipitate.setAxis3Z(numFormat.parse(jTextFieldTriclinicAxis3Z.getText()).doubleValue());
		} catch (Exception ex) {
		}
	}

	//+++++++++++++++++
	// Distribution
	//+++++++++++++++++
	/******************************************************************************/
	void jRadioButtonDistribNone_actionPerformed(ActionEvent e) {
		// Called on a user click, which is also when the ButtonGroup has already moved the
		// selection to None.
		updateDistribType(true);
	}
	
	/******************************************************************************/
	void jRadioButtonDistribDefined_actionPerformed(ActionEvent e) {
		updateDistribType(false);
	}
	
	/******************************************************************************/
	private void updateDistribType(boolean distribIsNone) {
		// setSelected fires no action events, so calling this from the radio handlers does not
		// loop back into them.
		jRadioButtonDistribNone.setSelected(distribIsNone);
		jRadioButtonDistribDefined.setSelected(!distribIsNone);
		// Show is usable only when the distribution is Defined.
		jButtonDistribToggle.setEnabled(!distribIsNone);
		// Only None writes a position type; Defined keeps the stored type, so a precipitate set
		// FIXED stays FIXED until the distribution window changes it.
		if (distribIsNone)
			myPrecipitate.setDistributionPositionType(Precipitate.FIXED);
	}
		
	/******************************************************************************/
	void jButtonDistribToggle_actionPerformed(ActionEvent e) {
		// The shared static window is created by whichever panel first clicks Show and then reused
		// by every panel.
		if (jDistribManager == null)
			createDistribManager();
		// Points the shared window at this panel's precipitate before showing it, since another
		// panel may have pointed it elsewhere.
		jDistribManager.setPrecipitate(myPrecipitate);
		jDistribManager.show();
	}
	
	/******************************************************************************/
	private void createDistribManager() {
		// Walks four parents up from this panel, so the panel must be nested at least that deep or
		// getParent returns null and this throws.
		Container jPanelVolume = getParent().getParent().getParent().getParent();
		Point leftPoint = jPanelVolume.getLocation();
		Dimension leftSize = jPanelVolume.getSize();
		// Moves the point to the ancestor's bottom-right corner: at location (100, 50) with size
		// 800 by 600 the window goes to (900, 650).
		leftPoint.move((int) (leftPoint.getX() + leftSize.getWidth()), (int) (leftPoint.getY() + leftSize.getHeight()));
		// Half the ancestor's width and four fifths of its height: 800 by 600 gives 400 by 480.
		leftSize.setSize(leftSize.getWidth() / 2., 4*leftSize.getHeight() / 5.);
		jDistribManager = new JDistribParameters();
		jDistribManager.setSize(leftSize);
		jDistribManager.setLocation(leftPoint);
	}
		
	/******************************************************************************/
	private void fillFieldsFromPrecipitate(Precipitate precipitate) {
		// The type is used both as the tab position and as the switch value, so the tab order must
		// match Shape's type constants.
		int type = precipitate.getType();
		boolean isDistribNone = precipitate.getDistributionPositionType() == Precipitate.FIXED;
		// When this changes the tab, the change listener runs and calls setType with the type the
		// precipitate already has.
		jTabbedPaneParticle.setSelectedIndex(type);
		switch (type) {
			case Shape.SPHERE :
				fillSphericFieldsFromPrecipitate(precipitate);
				break;
			case Shape.CYLINDER :
				fillCylindricFieldsFromPrecipitate(precipitate);
				break;
			case Shape.RHOMBOEDRA :
				// A type matching none of the three cases fills no fields, and every field keeps
				// its earlier text.
				fillTriclinicFieldsFromPrecipitate(precipitate);
		}
		// Run last so the buttons reflect the position type read before the switch.
		updateDistribType(isDistribNone);
	}
		
	/******************************************************************************/
	private void fillSphericFieldsFromPrecipitate(Precipitate precipitate) {
		try {
			// Each field has its own try block, so a failing getter or format leaves just that
			// field unchanged and the remaining fields are still filled.
			jTextFieldSphericOriginX.setText(numFormat.format(precipitate.getOriginX())); 
		} catch (Exception e) {
		}
		try {
			jTextFieldSphericOriginY.setText(numFormat.format(precipitate.getOriginY())); 
		} catch (Exception e) {
		}
		try {
			jTextFieldSphericOriginZ.setText(numFormat.format(precipitate.getOriginZ())); 
		} catch (Exception e) {
		}
		try {
			// Shows half the stored diameter: a diameter of 1.5 appears as "0.75", the same radius
			// the handler doubles back into the precipitate.
			jTextFieldSphericRadius.setText(numFormat.format(precipitate.getDiameter() / 2.)); 
		} catch (Exception e) {
		}
	}

	/******************************************************************************/
	private void fillCylindricFieldsFromPrecipitate(Precipitate precipitate) {
		try {
			jTextFieldCylindricOriginX.setText(numFormat.format(precipitate.getOriginX())); 
		} catch (Exception e) {
		}
		try {
			jTextFieldCylindricOriginY.setText(numFormat.format(precipitate.getOriginY())); 
		} catch (Exception e) {
		}
		try {
			jTextFieldCylindricOriginZ.setText(numFormat.format(precipitate.getOriginZ())); 
		} catch (Exception e) {
		}
		try {
			// These cylindrical axis fields show the same axis values as the triclinic first axis
			// fields.
			jTextFieldCylindricAxisX.setText(numFormat.format(precipitate.getAxisX())); 
		} catch (Exception e) {
		}
		try {
			jTextFieldCylindricAxisY.setText(numFormat.format(precipitate.getAxisY())); 
		} catch (Exception e) {
		}
		try {
			jTextFieldCylindricAxisZ.setText(numFormat.format(precipitate.getAxisZ())); 
		} catch (Exception e) {
		}
		try {
			jTextFieldCylindricRadius.setText(numFormat.format(precipitate.getDiameter() / 2.)); 
		} catch (Exception e) {
		}
	}

	/******************************************************************************/
	private void fillTriclinicFieldsFromPrecipitate(Precipitate precipitate) {
		try {
			jTextFieldTriclinicOriginX.setText(numFormat.format(precipitate.getOriginX())); 
		} catch (Exception e) {
		}
		try {
			jTextFieldTriclinicOriginY.setText(numFormat.format(precipitate.getOriginY())); 
		} catch (Exception e) {
		}
		try {
			jTextFieldTriclinicOriginZ.setText(numFormat.format(precipitate.getOriginZ())); 
		} catch (Exception e) {
		}
		try {
			jTextFieldTriclinicAxisX.setText(numFormat.format(precipitate.getAxisX())); 
		} catch (Exception e) {
		}
		try {
			jTextFieldTriclinicAxisY.setText(numFormat.format(precipitate.getAxisY())); 
		} catch (Exception e) {
		}
		try {
			jTextFieldTriclinicAxisZ.setText(numFormat.format(precipitate.getAxisZ())); 
		} catch (Exception e) {
		}
		try {
			// The second and third axes are filled only on the triclinic tab, matching the only
			// handlers that write them.
			jTextFieldTriclinicAxis2X.setText(numFormat.format(precipitate.getAxis2X())); 
		} catch (Exception e) {
		}
		try {
			jTextFieldTriclinicAxis2Y.setText(numFormat.format(precipitate.getAxis2Y())); 
		} catch (Exception e) {
		}
		try {
			jTextFieldTriclinicAxis2Z.setText(numFormat.format(precipitate.getAxis2Z())); 
		} catch (Exception e) {
		}
		try {
			jTextFieldTriclinicAxis3X.setText(numFormat.format(precipitate.getAxis3X())); 
		} catch (Exception e) {
		}
		try {
			jTextFieldTriclinicAxis3Y.setText(numFormat.format(precipitate.getAxis3Y())); 
		} catch (Exception e) {
		}
		try {
			jTextFieldTriclinicAxis3Z.setText(numFormat.format(precipitate.getAxis3Z())); 
		} catch (Exception e) {
		}
	}
}
