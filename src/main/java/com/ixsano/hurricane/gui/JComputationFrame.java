/*
 * A Swing panel that edits a simulation computation's parameters and the trajectory and BSE output
 * settings. Parameters live in the Computation held by the supplied InputData, and trajectory and
 * BSE output live in static Config. The constructor registers the panel as a ComputationListener,
 * builds the controls in jbInit, and then calls computationChanged(null). That last call copies
 * the model into the controls. After that, model events flow in through computationChanged, and
 * user edits flow out through item, change, document and action handlers that call the setters
 * directly. The tracer table and the file directory panel are handed the same InputData.
 */
package com.ixsano.hurricane.gui;

import com.ixsano.hurricane.data.InputData;
import com.ixsano.hurricane.event.ComputationChangeEvent;
import com.ixsano.hurricane.event.ComputationListener;
import com.ixsano.hurricane.init.Computation;
import com.ixsano.hurricane.init.Config;
import com.ixsano.hurricane.tools.SimpleDocumentListener;
import com.ixsano.hurricane.tools.ToolBarMenuBuilder;
import com.ixsano.hurricane.tools.ToolBarMenuOwner;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.text.PlainDocument;

/**
 * Acts as both view and listener, so setting a control in code can fire its handler and write back
 * into the Computation or Config it was just read from.
 */
public class JComputationFrame extends JPanel implements ComputationListener, ToolBarMenuOwner {
    JPanel jPanelConditions = new JPanel();
    JPanel jPanelTracers = new JPanel();
    /**
     * Replaced in jbInit by an instance built from theData, and only that instance is added to the
     * panel.
     */
    JFileDirectory jFileDirectory = new JFileDirectory();
    TitledBorder titledBorderParameters;
    TitledBorder titledBorderTracers;
    TitledBorder titledBorderDirectories;
    TitledBorder titledBorderTrajectories;
    JPanel jPanelLengthOfTrajectories = new JPanel();
    JLabel jLabelLengthOfTrajectories = new JLabel();
    JRadioButton jRadioButtonFullTrajectories = new JRadioButton();
    JRadioButton jRadioButtonCutOffTrajectories = new JRadioButton();
    ButtonGroup buttonGroupLengthOfTrajectories = new ButtonGroup();
    JPanel jPanelEnergyCutoff = new JPanel();
    JCheckBox jCheckBoxForceEnergyCutoff = new JCheckBox();
    JLabel jLabelEnergyCutoff = new JLabel();
    JTextField jTextFieldEnergyCutoff = new JTextField();
    JCheckBox jCheckBoxKeepIonizations = new JCheckBox();
    JPanel jPanelNumberOfTrajectories = new JPanel();
    JLabel jLabelNumberOfTrajectories = new JLabel();
    JSpinner jSpinnerNumberOfTrajectories = new JSpinner();
    FlowLayout flowLayout1 = new FlowLayout();
    /**
     * Four rows, top to bottom: trajectory length, energy cutoff, store ionizations, number of
     * trajectories.
     */
    GridLayout gridLayoutConditions = new GridLayout(4, 1);
    JTracerTable jtracers;
    GridLayout gridLayoutTracers = new GridLayout();
    JPanel jPanelTrajectories = new JPanel();
    /**
     * Four rows: Store with As %, First, Last, Store all BSEs.
     */
    GridLayout gridLayoutTrajectories = new GridLayout(4, 1);
    JPanel jPanelTrajectoriesCheck = new JPanel();
    JCheckBox jCheckBoxTrajectoriesStore = new JCheckBox();
    JCheckBox jCheckBoxTrajectoriesAsPercent = new JCheckBox();
    JPanel jPanelTrajectoriesFirst = new JPanel();
    JLabel jLabelTrajectoriesFirst = new JLabel();
    JTextField jTextFieldTrajectoriesFirst = new JTextField();
    JPanel jPanelTrajectoriesLast = new JPanel();
    JLabel jLabelTrajectoriesLast = new JLabel();
    JTextField jTextFieldTrajectoriesLast = new JTextField();
    JPanel jPanelTrajectoriesStoreBSE = new JPanel();
    JCheckBox jCheckBoxStoreBSE = new JCheckBox();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    Insets insetNone = new Insets(0, 0, 0, 0);
    GridBagConstraints gbcPanelConditions = new GridBagConstraints();
    GridBagConstraints gbcPanelTracers = new GridBagConstraints();
    GridBagConstraints gbcPanelFileDirectory = new GridBagConstraints();
    GridBagConstraints gbcPanelTrajectories = new GridBagConstraints();

    /**
     * Null when the no-arg constructor is used. Handlers that touch it either return early on null
     * or let the resulting exception fall into their own catch.
     */
    InputData theData;
    /**
     * One instance is shared by both radio buttons and three checkboxes, but only the two radio
     * commands change anything.
     */
    MyActionListener myActionListener = new MyActionListener();

    public JComputationFrame(InputData theData) {
        try {
            // With null data nothing is registered, so the panel is never refreshed from a model.
            this.theData= theData; if ( theData != null) {
                this.theData.addComputationListener(this);
            }
            jbInit();
            // After jbInit, which replaces the cutoff field's document: the controls show the
            // computation's values from the start.
            if (theData != null) computationChanged(null);
        }
        catch(Exception e) {
            // A failure in jbInit is only printed, and the constructor still returns a possibly
            // half-built panel.
            e.printStackTrace();
        }
    }

    public JComputationFrame() {
       this(null);
    }

    /**
     * The steps run in this order: lay out the 2x2 grid, wire every listener, then load Config and
     * the spinner value. Because loading comes last, each setText or setSelected there can fire a
     * handler that writes back into Config.
     */
    private void jbInit() throws Exception {
        Dimension dmPreferredTrajectoriesTextField= new Dimension(60,21);
        Dimension dmPreferredNrOfElectronsSpinner = new Dimension(90,21);
        Dimension dmPreferredEnergyTextField = new Dimension(150,21);
        Dimension dmPreferredEnergyCutoffTextField = new Dimension(60, 21);
        // TRAILING alignment is shared by the As % checkbox and both trajectory text fields.
        int alignmentTrajectories = SwingConstants.TRAILING;

        jFileDirectory = new JFileDirectory(theData);
        // Conditions go top-left, tracers top-right, directories bottom-left and trajectories
        // bottom-right. A weightx of 1.0 on every cell splits extra width equally, and a weighty
        // of 0 keeps the rows at their preferred height.
        gbcPanelConditions = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
           ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insetNone, 0, 0);
        gbcPanelTracers = new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
           ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insetNone, 0, 0);
        gbcPanelFileDirectory = new GridBagConstraints(0, 1, 1,1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, insetNone, 0, 0);
        gbcPanelTrajectories = new GridBagConstraints(1, 1, 1,1, 1.0, 0.0
                                                       ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insetNone, 0, 0);
        this.setLayout(gridBagLayout1);
        this.add(jPanelConditions, gbcPanelConditions);
        this.add(jPanelTracers, gbcPanelTracers);
        this.add(jFileDirectory, gbcPanelFileDirectory);
        this.add(jPanelTrajectories, gbcPanelTrajectories);

        jLabelLengthOfTrajectories.setText("Consider production of");
        jRadioButtonFullTrajectories.setText("electrons & x-rays");
        // MyActionListener compares this command with ==, against the same literal, so the two
        // strings must be changed together.
        jRadioButtonFullTrajectories.setActionCommand("FullTrajectories");
        jRadioButtonFullTrajectories.addActionListener(myActionListener);
        jRadioButtonCutOffTrajectories.setText("x-rays (faster)");
        jRadioButtonCutOffTrajectories.setActionCommand("FastTrajectories");
        jRadioButtonCutOffTrajectories.addActionListener(myActionListener);
        // The group makes the two buttons exclusive. Neither is selected until computationChanged
        // runs, so with null data both stay unselected.
        buttonGroupLengthOfTrajectories.add(jRadioButtonFullTrajectories);
        buttonGroupLengthOfTrajectories.add(jRadioButtonCutOffTrajectories);
        jPanelLengthOfTrajectories.add(jLabelLengthOfTrajectories);
        jPanelLengthOfTrajectories.add(jRadioButtonFullTrajectories);
        jPanelLengthOfTrajectories.add(jRadioButtonCutOffTrajectories);

        titledBorderParameters = new TitledBorder("Parameters");
        titledBorderParameters.setBorder(BorderFactory.createLoweredBevelBorder());
        jPanelConditions.setBorder(titledBorderParameters);

        jCheckBoxKeepIonizations.setAlignmentX(0.1f);
        jCheckBoxKeepIonizations.setText("Store ionizations");
        jCheckBoxKeepIonizations.setHorizontalAlignment(SwingConstants.LEADING);
        // MyActionListener ignores this command; the item listener below does the actual update.
        jCheckBoxKeepIonizations.setActionCommand("jCheckBoxKeepIonizations");
        jCheckBoxKeepIonizations.addActionListener(myActionListener);
        jCheckBoxKeepIonizations.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                jCheckBoxKeepIonizations_itemStateChanged(e);
            }
        });

        jLabelNumberOfTrajectories.setText("Number Of Trajectories");
        // Every value change writes into the Computation, including the ones caused by setValue at
        // the end of jbInit and in computationChanged.
        jSpinnerNumberOfTrajectories.addChangeListener( new ChangeListener() {
            public void stateChanged( ChangeEvent e) {
                jSpinnerNumberOfTrajectories_stateChanged(e);
            }
        });
        jSpinnerNumberOfTrajectories.setPreferredSize(dmPreferredNrOfElectronsSpinner);

        jCheckBoxForceEnergyCutoff.setAlignmentX(0.1f);
        jCheckBoxForceEnergyCutoff.setText("Force energy cutoff");
        jCheckBoxForceEnergyCutoff.setHorizontalAlignment(SwingConstants.LEADING);
        jCheckBoxForceEnergyCutoff.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                jCheckBoxForceEnergyCutoff_itemStateChanged(e);
            }
        });
        jLabelEnergyCutoff.setText("(in eV)");
        // The listener is attached to this fresh document. Calling setDocument again later would
        // leave the listener on the old document.
        jTextFieldEnergyCutoff.setDocument(new PlainDocument() );
        // Only changedUpdate is overridden here, so which edits reach the handler depends on how
        // SimpleDocumentListener routes insert and remove events.
        jTextFieldEnergyCutoff.getDocument().addDocumentListener( new SimpleDocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                jTextFieldEnergyCutoff_changedUpdate(e);
            }
        });
        jTextFieldEnergyCutoff.setPreferredSize(dmPreferredEnergyCutoffTextField);
        // The field starts disabled; jCheckBoxForceEnergyCutoff_itemStateChanged enables it while
        // the box is ticked.
        jTextFieldEnergyCutoff.setEnabled(false);
        // Index 0 places the checkbox ahead of the label and the field that follow.
        jPanelEnergyCutoff.add(jCheckBoxForceEnergyCutoff, 0);
        jPanelEnergyCutoff.add(jLabelEnergyCutoff, null);
        jPanelEnergyCutoff.add(jTextFieldEnergyCutoff, null);

        jPanelConditions.setLayout(gridLayoutConditions);
        jPanelConditions.add(jPanelLengthOfTrajectories);
        jPanelConditions.add(jPanelEnergyCutoff);
        jPanelConditions.add(jCheckBoxKeepIonizations);
        jPanelConditions.add(jPanelNumberOfTrajectories);
        jPanelNumberOfTrajectories.setLayout(flowLayout1);
        jPanelNumberOfTrajectories.add(jLabelNumberOfTrajectories, 0);
        jPanelNumberOfTrajectories.add(jSpinnerNumberOfTrajectories, null);

        // add the (editable) table of tracer
        titledBorderTracers = new TitledBorder("Tracers");
        titledBorderTracers.setBorder(BorderFactory.createLoweredBevelBorder());
        jPanelTracers.setBorder(titledBorderTracers);

        // When present, the same InputData feeds the tracer table, so tracer edits land in the
        // same model.
        if (theData!=null) {
            jtracers = new JTracerTable(theData);
        }
        else {
            jtracers = new JTracerTable();
        }
        jPanelTracers.setLayout(gridLayoutTracers);
        jPanelTracers.add(jtracers);

        titledBorderDirectories = new TitledBorder("Directories");
        titledBorderDirectories.setBorder(BorderFactory.createLoweredBevelBorder());
        titledBorderTrajectories = new TitledBorder("Trajectories");
        titledBorderTrajectories.setBorder(BorderFactory.createLoweredBevelBorder());
        jPanelTrajectories.setBorder(titledBorderTrajectories);
        jPanelTrajectories.add(jPanelTrajectoriesCheck);
        jPanelTrajectories.add(jPanelTrajectoriesFirst);
        jPanelTrajectories.add(jPanelTrajectoriesLast);
        jPanelTrajectories.add(jPanelTrajectoriesStoreBSE);

        jPanelTrajectoriesCheck.add(jCheckBoxTrajectoriesStore);
        jPanelTrajectoriesCheck.add(jCheckBoxTrajectoriesAsPercent);
        jCheckBoxTrajectoriesStore.setText("Store");
        jCheckBoxTrajectoriesStore.setHorizontalAlignment(SwingConstants.LEADING);
        jCheckBoxTrajectoriesStore.setActionCommand("TrajectoriesStore");
        jCheckBoxTrajectoriesStore.addActionListener(myActionListener);
        jCheckBoxTrajectoriesStore.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                jCheckBoxTrajectoriesStore_itemStateChanged(e);
            }
        });
        jCheckBoxTrajectoriesAsPercent.setText("As %");
        jCheckBoxTrajectoriesAsPercent.setHorizontalAlignment(alignmentTrajectories);
        jCheckBoxTrajectoriesAsPercent.setActionCommand("TrajectoriesAsPercent");
        jCheckBoxTrajectoriesAsPercent.addActionListener( myActionListener);
        jCheckBoxTrajectoriesAsPercent.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                jCheckBoxTrajectoriesAsPercent_itemStateChanged(e);
            }
        });
        // Both trajectory fields use one handler, which re-reads both texts on every change, so
        // the First and Last values in Config are always stored as a pair.
        jTextFieldTrajectoriesLast.setDocument(new PlainDocument() );
        jTextFieldTrajectoriesLast.getDocument().addDocumentListener( new SimpleDocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                jTextFieldTrajectories_changedUpdate(e);
            }
        });
        jTextFieldTrajectoriesFirst.setDocument(new PlainDocument() );
        jTextFieldTrajectoriesFirst.getDocument().addDocumentListener( new SimpleDocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                jTextFieldTrajectories_changedUpdate(e);
            }
        });

        jPanelTrajectories.setLayout(gridLayoutTrajectories);
        jPanelTrajectoriesFirst.add(jLabelTrajectoriesFirst);
        jPanelTrajectoriesFirst.add(jTextFieldTrajectoriesFirst);
        jPanelTrajectoriesLast.add(jLabelTrajectoriesLast);
        jPanelTrajectoriesLast.add(jTextFieldTrajectoriesLast);
        jLabelTrajectoriesFirst.setText("First");
        jLabelTrajectoriesLast.setText("Last");
        jTextFieldTrajectoriesFirst.setPreferredSize( dmPreferredTrajectoriesTextField);
        jTextFieldTrajectoriesLast.setPreferredSize( dmPreferredTrajectoriesTextField);
        jTextFieldTrajectoriesFirst.setHorizontalAlignment(alignmentTrajectories);
        jTextFieldTrajectoriesLast.setHorizontalAlignment(alignmentTrajectories);

        jPanelTrajectoriesStoreBSE.add(jCheckBoxStoreBSE);
        jCheckBoxStoreBSE.setText("Store all BSEs");
        jCheckBoxStoreBSE.setHorizontalAlignment(SwingConstants.LEADING);
        jCheckBoxStoreBSE.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                jCheckBoxStoreBSE_itemStateChanged(e);
            }
        });

        // Runs after every trajectory listener is attached, so the values it loads pass through
        // those handlers and are normalised back into Config.
        fillTrajectoryFieldsFromConfig();

        // If true, the resulting item event writes the same value back into Config.
        jCheckBoxStoreBSE.setSelected(Config.getBseOutput());

        // Without data the spinner keeps its default model value.
        if (theData!=null) {
            jSpinnerNumberOfTrajectories.setValue(theData.getComputation().getNumberOfTrajectories());
        }
    }

    /**
     * Returning null means this panel contributes no toolbar menu.
     */
    public ToolBarMenuBuilder  buildToolBarMenu(String menu) {
        return null;
    }

    /**
     * The switch has no cases, so every menu id is ignored.
     */
    public void  tbmActionPerformed(int menu, ActionEvent evt) {
        switch (menu) {
        }
    }

    /**
     * Called once with null from the constructor and later with events from InputData. It
     * refreshes every parameter control, but it changes the model only for NEW_ENERGYRANGE.
     */
    public void computationChanged( ComputationChangeEvent e) {
        Computation computation = theData.getComputation();

        // setSelected on a radio button fires no ActionEvent, so MyActionListener is not invoked
        // and nothing is written back.
        if (computation.getFullTrajectories()) {
          jRadioButtonFullTrajectories.setSelected(true);
        }
        else {
          jRadioButtonCutOffTrajectories.setSelected(true);
        }

        // Only for a new energy range, and only while the cutoff is not forced, is the cutoff
        // pulled back to the minimum energy. This lets an unforced cutoff follow the energy range.
        if (e!=null && e.eventType()==ComputationChangeEvent.NEW_ENERGYRANGE) {
            if ( !jCheckBoxForceEnergyCutoff.isSelected()) {
                computation.setEnergyCutoff( computation.getEnergyRangeMin());
            }
        }

        // The text is set before the checkbox so that, if setSelected changes the box, the item
        // handler parses the current cutoff. Example: min 10 and cutoff 25 give text "25.0";
        // ticking the box makes the handler parse 25.0, leaving the cutoff unchanged.
        jTextFieldEnergyCutoff.setText( String.valueOf( computation.getEnergyCutoff()));

        // Computed after the possible reset. The checkbox is ticked exactly when the cutoff
        // differs from the minimum energy, compared as exact doubles.
        boolean enState= computation.getEnergyRangeMin()!= computation.getEnergyCutoff();
        jCheckBoxForceEnergyCutoff.setSelected( enState );

        jCheckBoxKeepIonizations.setSelected( computation.getKeepIonizations());
        // A changed value fires the spinner listener, which writes the same count back into the
        // Computation.
        jSpinnerNumberOfTrajectories.setValue(computation.getNumberOfTrajectories());
    }

    /**
     * With null data this throws NullPointerException.
     */
    public Computation getComputation() {
        return theData.getComputation();
    }

    /**
     * When ticked, the handler parses the field and falls back to the range minimum on failure.
     * When unticked, it resets the cutoff to the minimum. Example: min 50 with field text "abc",
     * ticked, gives cutoff 50.
     */
    void jCheckBoxForceEnergyCutoff_itemStateChanged(ItemEvent e) {
        if (theData == null) return;
        double tempValue = theData.getComputation().getEnergyRangeMin();
        boolean enabled= (e.getStateChange() == ItemEvent.SELECTED);
        jTextFieldEnergyCutoff.setEnabled( enabled);

        if (enabled) {
            try {
                tempValue = Double.valueOf( jTextFieldEnergyCutoff.getText()).doubleValue();
            }
            catch (Exception except) {}
        }
        theData.getComputation().setEnergyCutoff( tempValue );
    }

    /**
     * There is no null check: with null data the NullPointerException lands in the catch.
     * Unparsable text such as "" or "1e" leaves the cutoff unchanged. The handler also runs while
     * the field is disabled, for example when computationChanged sets the text.
     */
    void jTextFieldEnergyCutoff_changedUpdate(DocumentEvent e) {
        try {
            double tempValue = Double.valueOf( jTextFieldEnergyCutoff.getText()).doubleValue();
             theData.getComputation().setEnergyCutoff( tempValue );
         }
         catch (Exception except) {
         }
    }

    /**
     * Mirrors the box into the Computation. A setSelected from computationChanged reaches this
     * handler only when the state actually changes.
     */
    void jCheckBoxKeepIonizations_itemStateChanged(ItemEvent e) {
       if (theData == null) return;
       if (e.getStateChange() == ItemEvent.SELECTED)
            theData.getComputation().setKeepIonizations(true);
       else
           theData.getComputation().setKeepIonizations(false);
    }

    /**
     * Acts only on FullTrajectories and FastTrajectories. The ionization, Store and As % commands
     * match neither branch and do nothing.
     */
    class MyActionListener extends AbstractAction {
       public void actionPerformed( ActionEvent e) {
           String com= e.getActionCommand();
           if (theData == null) return;
           if ( com== "FullTrajectories") {
              theData.getComputation().setFullTrajectories( true);
           }
           else if ( com== "FastTrajectories") {
              theData.getComputation().setFullTrajectories( false);
           }

       }
    }

    /**
     * The spinner value is converted to text and parsed as an int. With null data or a non-integer
     * value, the exception is swallowed and the computation keeps its old count.
     */
    void jSpinnerNumberOfTrajectories_stateChanged(ChangeEvent e) {
        try {
            theData.getComputation().setNumberOfTrajectories( Integer.parseInt(jSpinnerNumberOfTrajectories.getValue().toString() ));

        }
        catch (Exception ex) {
        }
    }

    // update the enable property of all controls that depend on
    // the status of the 'Trajectories Store' checkbox
    void jCheckBoxTrajectoriesStore_itemStateChanged(ItemEvent e) {
        updateCheckBoxTrajectoriesStoreState( e.getStateChange() == ItemEvent.SELECTED );
    }

    // implement what needs to be done if the checkbox 'Trajectories Store'
    // changes
    void updateCheckBoxTrajectoriesStoreState(boolean enabled) {
        jCheckBoxTrajectoriesAsPercent.setEnabled( enabled) ;
        jTextFieldTrajectoriesFirst.setEnabled( enabled) ;
        jTextFieldTrajectoriesLast.setEnabled( enabled) ;
        if (!enabled) {
          Config.setTrajectories( 0);
        }
        else {
          if ( jCheckBoxTrajectoriesAsPercent.isSelected()) {
            Config.setTrajectories( 100);
          }
          else {
            Config.setTrajectories( 1);
          }
        }
    }

    /**
     * A user can reach this only while Store is ticked, because
     * updateCheckBoxTrajectoriesStoreState disables the box otherwise. The mode flips between 100
     * and 1 accordingly.
     */
    void jCheckBoxTrajectoriesAsPercent_itemStateChanged(ItemEvent e) {
        Config.setTrajectories( (e.getStateChange() == ItemEvent.SELECTED ? 100: 1));
    }

    /**
     * An unparsable field falls back to 0 for First or 100 for Last. Example: empty First with
     * Last "50" stores 0..50. If First exceeds Last, it is clamped down: 80 and 30 become 30..30.
     */
    void jTextFieldTrajectories_changedUpdate(DocumentEvent e) {
        int first= 0;
        int last= 100;
        try {
            first= Integer.valueOf( jTextFieldTrajectoriesFirst.getText()).intValue();
        }
        catch (Exception ex) {
        }
        try {
            last= Integer.valueOf( jTextFieldTrajectoriesLast.getText()).intValue();
        }
        catch (Exception ex) {
        }
        if (first>last) first=last;
        // rescale to a percentage range
        if (last>100 && jCheckBoxTrajectoriesAsPercent.isSelected() ) {
          // The long cast keeps first * 100 from overflowing an int. Example: first 250, last 1000
          // become 25 and 100. Absolute mode, or a last of 100 or less, is stored unscaled.
          first= (int) ((long) first * 100 / last); last= 100;
        }
        Config.setFirstTrajectory(first);
        Config.setLastTrajectory(last);
    }

    /**
     * Any mode above 1 counts as percentage. Ticking As % here fires its handler, which sets mode
     * 100, so a stored mode of 50 comes back as 100.
     */
    private void fillTrajectoryFieldsFromConfig() {
        int mode= Config.getTrajectories();
        if (mode>1) // percentage mode
            jCheckBoxTrajectoriesAsPercent.setSelected(true);

        // Both are read first: setting a field stores both fields' values in Config.
        int first= Config.getFirstTrajectory();
        int last= Config.getLastTrajectory();
        try {
            jTextFieldTrajectoriesFirst.setText(String.valueOf( first ));
        }
        catch (Exception ex) {
        }
        try {
            jTextFieldTrajectoriesLast.setText(String.valueOf( last ));
        }
        catch (Exception ex) {
        }
        // setSelected fires an item event only on a change, so the explicit call below is needed.
        // With mode 0 the box is already unticked, no event fires, and the call is what disables
        // the fields and rewrites the mode.
        jCheckBoxTrajectoriesStore.setSelected( mode != 0);
        updateCheckBoxTrajectoriesStoreState( mode != 0);
    }

    /**
     * Written to Config at once; the computation is not touched.
     */
    void jCheckBoxStoreBSE_itemStateChanged(ItemEvent e) {
        Config.setBseOutput(e.getStateChange() == ItemEvent.SELECTED);
    }

}
