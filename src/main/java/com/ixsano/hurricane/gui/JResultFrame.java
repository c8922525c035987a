/*
 * Shows simulation statistics from a ResultData as a read-only tree table. A hidden root holds
 * three nodes, for electrons, X-rays and events, and each has leaf rows whose getters format
 * values read from theData.getStatistics() on every call. The constructor builds the tree, sizes
 * and aligns the columns and creates the number formats, then registers the panel as a
 * ResultDataListener. An UPDATED event only makes the table fetch its cell values again. An
 * INPUTDATA_RESET event rebuilds all three nodes and then restores whether the Out of Limits and
 * Ionization rows were collapsed.
 */
package com.ixsano.hurricane.gui;

import com.ixsano.hurricane.compound.Atom;
import com.ixsano.hurricane.compound.XRay;
import com.ixsano.hurricane.data.RawResults;
import com.ixsano.hurricane.data.ResultData;
import com.ixsano.hurricane.event.ResultDataChangeEvent;
import com.ixsano.hurricane.event.ResultDataListener;
import com.ixsano.hurricane.tools.ToolBarMenuBuilder;
import com.ixsano.hurricane.tools.ToolBarMenuOwner;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import com.sun.treetable.JTreeTable;
import com.sun.treetable.TreeTableModelAdapter;

public class JResultFrame
    extends JPanel
    implements ResultDataListener,
    ToolBarMenuOwner {

  BorderLayout borderLayoutMain = new BorderLayout();
  JScrollPane jScrollPaneResult = new JScrollPane();
  /**
   * Hidden root of the tree; after buildResultTable its children are, in order, the electron,
   * X-ray and event nodes.
   */
  DefaultMutableTreeNode jresult = new DefaultMutableTreeNode("Result Type");
  /**
   * Built over jresult when the fields are initialised, so jTreeTableResult below works on the
   * same root that buildResultTable later fills.
   */
  MyTreeTableModel resultModel = new MyTreeTableModel(jresult);
  JTreeTable jTreeTableResult = new JTreeTable(resultModel);
  /**
   * Table-side model of jTreeTableResult, taken in jbInit; firing a data change on it makes the
   * table fetch every cell value again.
   */
  TreeTableModelAdapter resultAdapter;
  /**
   * Source of every displayed number; the node getters call getStatistics() on it with no null
   * check, so it must be set whenever a cell value is asked for.
   */
  ResultData theData;
  /**
   * Created at the end of jbInit with the default locale; each pattern fixes how one kind of
   * column is rounded.
   */
  private NumberFormat numFormat, decimalFormat, percentFormat,
      intensityFormat;
  /**
   * Used only as an intermediate step that rounds intensities to four significant digits before
   * intensityFormat prints them.
   */
  private NumberFormat precisionFormat;
  /**
   * Current top-level nodes, replaced on every buildResultTable; the electron and event nodes
   * supply the paths that expandResultTable collapses.
   */
  private TreeNodeResultElectron tnElectron;
  private TreeNodeResultIntensity tnIntensity;
  private TreeNodeResultEvent tnEvent;
  private TreePath pathOutOfLimits;
  private TreePath pathIonization;

  /**
   * ResultFrame constructor
   */
  public JResultFrame(ResultData theData) {
    // An exception from jbInit is printed and swallowed, so the panel still exists but may lack
    // its adapter, its formats or its listener registration.
    try {
      this.theData = theData;
      jbInit();
      // Registered once jbInit has set resultAdapter, which every result event uses.
      if (this.theData != null)
        this.theData.addResultDataListener(this);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * ResultFrame constructor
   */
  public JResultFrame() {
    // With no data, the X-ray node gets no children; setResultData can attach data later.
    this(null);

  }

  /**
   * initialize and configure components
   */
  private void jbInit() throws Exception {
    this.setLayout(borderLayoutMain);
    this.add(jScrollPaneResult, BorderLayout.CENTER);
    // The nodes must exist before the tree is expanded and before the column loop reads the
    // adapter.
    buildResultTable(true);
    jScrollPaneResult.getViewport().add(jTreeTableResult, null);
    // The root row is hidden, so the three top-level nodes appear as the first rows.
    jTreeTableResult.getTree().setRootVisible(false);
    // Opens every row except the Out of Limits and Ionization subtrees, which start out collapsed.
    expandResultTable(true, true);

    //set column width and text alignment for cell rendering
    resultAdapter = (TreeTableModelAdapter) jTreeTableResult.getModel();
    TableColumn column;
    DefaultTableCellRenderer renderer;
    // The column count, widths and alignments all come from resultModel, and it is asked once per
    // column.
    for (int i = 0; i < jTreeTableResult.getColumnCount(); i++) {
      column = jTreeTableResult.getColumnModel().getColumn(i);
      renderer = new DefaultTableCellRenderer();
      column.setMinWidth(resultModel.getColumnMinWidth(i));
      column.setPreferredWidth(resultModel.getColumnPreferredWidth(i));
      // Column 0 is the tree column and keeps the tree renderer; every other column gets its own
      // renderer with the model's alignment.
      if (i > 0) {
        renderer.setHorizontalAlignment(resultModel.getColumnHorizontalAlignment(i));
        column.setCellRenderer(renderer);
      }
    }
    // dfs is used only to get the locale's decimal separator for intensityFormat.
    DecimalFormatSymbols dfs = new DecimalFormatSymbols();
    // Prints whole numbers without grouping; fractions are rounded half-even, so 1234.5 prints as
    // 1234 and 1235.5 prints as 1236.
    numFormat = NumberFormat.getInstance();
    if (numFormat instanceof DecimalFormat) { //NumberFormat is not necessarily DecimalFormat
      ( (DecimalFormat) numFormat).applyPattern("######0");
    }
    // Prints exactly three decimals without grouping, so 12.3456 prints as 12.346.
    decimalFormat = NumberFormat.getInstance();
    if (decimalFormat instanceof DecimalFormat) { //NumberFormat is not necessarily DecimalFormat
      ( (DecimalFormat) decimalFormat).applyPattern("###0.000");
    }
    // Prints two decimals for percentages, so 25 prints as 25.00.
    percentFormat = NumberFormat.getInstance();
    if (percentFormat instanceof DecimalFormat) { //NumberFormat is not necessarily DecimalFormat
      ( (DecimalFormat) percentFormat).applyPattern("###0.00");
    }
    // applyLocalizedPattern reads the pattern in the locale's own symbols, so the separator is
    // taken from dfs; the result shows three or four fraction digits, so 2.5 prints as 2.500 and
    // 0.1234 prints as 0.1234.
    intensityFormat = NumberFormat.getInstance();
    if (intensityFormat instanceof DecimalFormat) { //NumberFormat is not necessarily DecimalFormat
      ( (DecimalFormat) intensityFormat).applyLocalizedPattern(
          "####0" + dfs.getDecimalSeparator() + "000#");
    }
    // A scientific pattern with four integer digits and no fraction digits, so the mantissa keeps
    // four significant digits: 12345.6 becomes 1235E01.
    precisionFormat = NumberFormat.getInstance();
    if (precisionFormat instanceof DecimalFormat) { //NumberFormat is not necessarily DecimalFormat
      ( (DecimalFormat) precisionFormat).applyPattern("0000E00");
    }
  }

  /**
   * set ResultData
   */
  public void setResultData(ResultData theData) {
    //remove previous listener
    if (this.theData != null)
      this.theData.removeResultDataListener(this);
    //set new data
    this.theData = theData;
    // Only the listener registration moves to the new data. The tree is not rebuilt, so the X-ray
    // rows keep the old list until an INPUTDATA_RESET event arrives. The cell getters read the new
    // statistics right away, because they call theData on each use.
    if (this.theData != null)
      this.theData.addResultDataListener(this);
  }

  /**
   * build result table
   */
  private void buildResultTable(boolean structureIsChanged) {
    if (true) {
      // Each call clears the root and creates new nodes, so TreePath objects built from the old
      // nodes no longer match, and the X-ray children are read again from theData.
      jresult.removeAllChildren();
      //Electron
      tnElectron = new TreeNodeResultElectron("Electrons");
      jresult.add(tnElectron);
    }
    else {
      //remove leafs that should be added back
      jresult.remove(tnEvent);
      jresult.remove(tnIntensity);
    }
    //Intensity
    tnIntensity = new TreeNodeResultIntensity("Xrays (ionizations)");
    //event
    tnEvent = new TreeNodeResultEvent("Events");
    //add leafs
    jresult.add(tnIntensity);
    jresult.add(tnEvent);
    resultModel.updateNode(tnEvent);
  }

  /**
   * expand result table
   */
  private void expandResultTable(boolean collapseOutOfLimits,
                                 boolean collapsePathIonization) {
    JTree tree = jTreeTableResult.getTree();
    // getRowCount is read again on each pass, and expanding a row adds rows below it, so nested
    // rows are reached and expanded too: expanding Electrons at row 0 puts Out of Limits at row 2,
    // which the loop then opens.
    for (int i = 0; i < tree.getRowCount(); i++)
      tree.expandRow(i);
    // Collapsing happens after the full expansion; each path is built from the current node
    // through resultModel.getPathToRoot.
    if (collapseOutOfLimits)
      tree.collapsePath(new TreePath(tnElectron.getPathOutOfLimits()));
    if (collapsePathIonization)
      tree.collapsePath(new TreePath(tnEvent.getPathIonization()));
  }

  /**
   * Implement abstract method from ResultDataListener
   */
  @Override
  public void resultDataChanged(ResultDataChangeEvent rdce) {
    // UPDATED only refreshes cell values on the existing nodes. INPUTDATA_RESET rebuilds the tree.
    // Other event types are ignored.
    if (rdce.eventType() == ResultDataChangeEvent.UPDATED) {
      // The structure is unchanged here: the adapter tells the table that all cell values changed,
      // and the getters then read the current statistics.
      resultAdapter.fireTableDataChanged();
    }
    else if (rdce.eventType() == ResultDataChangeEvent.INPUTDATA_RESET) {
      //remember Out of Limits  and Ionization paths
      boolean isOutOfLimitsCollapsed=true;
      boolean isIonizationCollapsed=true;
      // If no nodes exist yet, both subtrees keep the default of collapsed.
      if (tnElectron==null)
        buildResultTable(true);
      else {
        JTree tree=jTreeTableResult.getTree();
        // The collapse state is read before the rebuild, because buildResultTable replaces the
        // nodes and the old paths would no longer be in the tree.
        isOutOfLimitsCollapsed=tree.isCollapsed(new TreePath(tnElectron.getPathOutOfLimits()));
        isIonizationCollapsed=tree.isCollapsed(new TreePath(tnEvent.getPathIonization()));
        buildResultTable(false);
      }
      // Expands everything, then collapses again only those of the two subtrees that were
      // collapsed before; every other row ends up expanded.
      expandResultTable(isOutOfLimitsCollapsed,isIonizationCollapsed);
    }
  }

  /**
   * build ToolBar-Menu
   * specific to each owner
   */
  @Override
  public ToolBarMenuBuilder buildToolBarMenu(String menuName) {
    return null;
  }

  /**
   * perform action on menu
   */
  @Override
  public void tbmActionPerformed(int actionCmd, ActionEvent ae) {
    switch (actionCmd) {
      default:
        return;
    }
  }

  /** auxiliary function to get the index of an element in results */
  private int getRrElementIndex(RawResults rr, int z) {
    // Linear search for the first entry equal to z: with elementZ {6, 14, 26} and z 14 it returns
    // 1, while a null or empty array or no match gives -1.
    if (rr.elementZ != null && rr.elementZ.length > 0) {
      for (int i = 0; i < rr.elementZ.length; i++)
        if (rr.elementZ[i] == z) {
          return i;
        }
    }
    return -1;
  }

  /**
   * Tree node for Intensity
   */
  public class TreeNodeResultIntensity
      extends DefaultMutableTreeNode {
    public TreeNodeResultIntensity(String title) {
      super(title);
      // Without data, the node stays childless.
      if (theData == null)
        return;
      int n = theData.numberOfXRays();
      for (int i = 0; i < n; i++) {
        // Adds one child per X-ray, in the order of theData's indices; the list stays fixed until
        // the node is rebuilt.
        add(new TreeNodeElement(theData.getXRayByIndex(i)));
      }
    }

    /*
     * leaf to represent each element xray
     */
    public class TreeNodeElement extends DefaultMutableTreeNode {
      private String elementName;
      private int elementZ;
      /**
       * Index of this element in the statistics arrays; it is found lazily and kept once found,
       * and the nested emerging node reads and sets the same field.
       */
      private int rrIndex = -1;
      private TreeNodeElementEmerging tnEmerging;

      public TreeNodeElement(XRay xRay) {
        // The label is the atom symbol followed by the entry of XRay.getAllSymbols() chosen by
        // getXrayLevels().
        super(xRay.getAtom().symbol + " (" +
              XRay.getAllSymbols()[xRay.getXrayLevels()] + ")");
        Atom atom = xRay.getAtom();
        elementName = atom.symbol;
        elementZ = atom.z;
        rrIndex = -1;
        // Each element row has exactly one child, the emerging-intensity row.
        tnEmerging = new TreeNodeElementEmerging("Emerging Intensity");
        add(tnEmerging);
      }

      public String getPerElement() {
        return elementName;
      }

      public String getTotal() {
        RawResults rr = theData.getStatistics();
        // A miss leaves rrIndex at -1, so the search runs again on the next call; a hit is never
        // looked up again.
        if (rrIndex == -1)
          rrIndex = getRrElementIndex(rr, elementZ);
        if (rrIndex != -1) {
          int ioniz = rr.ionizationPerElementRay[rrIndex];
          // The raw ionization count for this element and X-ray, printed as a whole number.
          return numFormat.format(ioniz);
        }
        else
          return "N/A";
      }

      public String getPer1000Electron() {
        RawResults rr = theData.getStatistics();
        if (rrIndex == -1)
          rrIndex = getRrElementIndex(rr, elementZ);
        if (rrIndex != -1) {
          // Scales ionizations to 1000 incident electrons and divides by the element's ionization
          // factor: 5000 ionizations, 10000 electrons and a factor of 2.0 give 1000/(10000*2.0) =
          // 0.05, and 5000*0.05 = 250.0. With zero electrons or a zero factor, the double division
          // yields Infinity or NaN.
          double factor = 1000.0 /
              ( (double) rr.numberOfIncidentElectrons *
               rr.ionizationFactorPerElementRay[rrIndex]);
          double ioniz = rr.ionizationPerElementRay[rrIndex] * factor;
          // Rounds to four significant digits through precisionFormat before printing: 12345.6
          // becomes 12350.0 and prints as 12350.000.
          double d = Double.parseDouble(precisionFormat.format(ioniz));
          return intensityFormat.format(d);
        }
        else
          return "N/A";
      }

      /** auxiliary function to get the index of an element in results */
      private int getRrIndex(RawResults rr) {
        if (rr.elementZ != null && rr.elementZ.length > 0) {
          for (int i = 0; i < rr.elementZ.length; i++)
            if (rr.elementZ[i] == elementZ) {
              return i;
            }
        }
        return -1;
      }

      /* leaf 1 to represent Emergent Intensity */
      public class TreeNodeElementEmerging
          extends DefaultMutableTreeNode {
        public TreeNodeElementEmerging(String title) {
          super(title);
        }

        public String getPer1000Electron() {
          RawResults rr = theData.getStatistics();
          if (rrIndex == -1)
            rrIndex = getRrElementIndex(rr, elementZ);
          if (rrIndex != -1) {
            // Unlike the ionization row, this value is not divided by the number of incident
            // electrons: an intensity of 4.5 with a factor of 2.0 gives 4.5*1000/2.0 = 2250.0.
            double emerg = rr.intensityPerElementRay[rrIndex] *
                1000.0 / rr.ionizationFactorPerElementRay[rrIndex];
            double d = Double.parseDouble(precisionFormat.format(emerg));
            return intensityFormat.format(d);
          }
          else
            return "N/A";
        }

      }
    }
  }

  /**
   * Tree node for Event
   */
  public class TreeNodeResultEvent
      extends DefaultMutableTreeNode {
    //leafs to represent different scattering of different types
    private TreeNodeElasticScattering tnElasticScattering =
        new TreeNodeElasticScattering("Elastic Scattering");
    private TreeNodeVolumePlasmon tnVolumePlasmon =
        new TreeNodeVolumePlasmon("Volume Plasmon");
    private TreeNodeElectronHole tnElectronHole =
        new TreeNodeElectronHole("Electron-hole Pair");
    private TreeNodeSecondary tnSecondary =
        new TreeNodeSecondary("Generated SE");
    private TreeNodeIonization tnIonization =
        new TreeNodeIonization("Ionization");

    public TreeNodeResultEvent(String title) {
      super(title);
      // Field initialisers run before this body, so the leaves already exist here; Generated SE is
      // added last although it is declared fourth, which gives the display order elastic, plasmon,
      // electron-hole, ionization, secondary.
      add(tnElasticScattering);
      add(tnVolumePlasmon);
      add(tnElectronHole);
      add(tnIonization);
      add(tnSecondary);
    }

    /**
     * provide access to the path of the Ionization node
     */
    public TreeNode[] getPathIonization() {
      // Path from the hidden root through Events to Ionization; expandResultTable and
      // resultDataChanged use it to collapse that row or test whether it is collapsed.
      return resultModel.getPathToRoot(tnIonization);
    }

    /**
     * return total number of events
     */
    public String getTotal() {
      RawResults rr = theData.getStatistics();
      long events = rr.numberOfEvents;
      return numFormat.format(events);
    }

    /**
     * return per Electron number of events
     */
    public String getPerElectron() {
      RawResults rr = theData.getStatistics();
      double elec = rr.numberOfIncidentElectrons;
      // A long divided by a double, so the result keeps its fraction: 12345 events over 1000
      // electrons prints as 12.345.
      double d = rr.numberOfEvents / elec;
      return decimalFormat.format(d);
    }

    /*  leaf to represent Elastic Scattering */
    public class TreeNodeElasticScattering
        extends DefaultMutableTreeNode {
      public TreeNodeElasticScattering(String title) {
        super(title);
      }

      public String getTotal() {
        RawResults rr = theData.getStatistics();
        long events = rr.numberOfElasticEvents;
        return numFormat.format(events);
      }

      public String getPercent() {
        RawResults rr = theData.getStatistics();
        double events = rr.numberOfEvents;
        // Share of all events: 250 elastic events out of 1000 give 25.00; with zero events the
        // division gives NaN or Infinity.
        double elastic = rr.numberOfElasticEvents / events * 100.;
        return percentFormat.format(elastic);
      }

      public String getPerElectron() {
        RawResults rr = theData.getStatistics();
        double elec = rr.numberOfIncidentElectrons;
        // Divides by incident electrons, unlike getPercent, which divides by the event count.
        double d = rr.numberOfElasticEvents / elec;
        return decimalFormat.format(d);
      }
    }

    /* leaf to represent Volume Plasmon */
    public class TreeNodeVolumePlasmon
        extends DefaultMutableTreeNode {
      public TreeNodeVolumePlasmon(String title) {
        super(title);
      }

      public String getTotal() {
        RawResults rr = theData.getStatistics();
        long events = rr.numberOfPlasmonEvents;
        return numFormat.format(events);
      }

      public String getPercent() {
        RawResults rr = theData.getStatistics();
        double events = rr.numberOfEvents;
        double plasmon = rr.numberOfPlasmonEvents / events * 100.;
        return percentFormat.format(plasmon);
      }

      public String getPerElectron() {
        RawResults rr = theData.getStatistics();
        double elec = rr.numberOfIncidentElectrons;
        double d = rr.numberOfPlasmonEvents / elec;
        return decimalFormat.format(d);
      }
    }

    /* leaf to represent ElectronHole */
    public class TreeNodeElectronHole
        extends DefaultMutableTreeNode {
      public TreeNodeElectronHole(String title) {
        super(title);
      }

      public String getTotal() {
        RawResults rr = theData.getStatistics();
        long events = rr.numberOfElectronHoleEvents;
        return numFormat.format(events);
      }

      public String getPercent() {
        RawResults rr = theData.getStatistics();
        double events = rr.numberOfEvents;
        double electronHole = rr.numberOfElectronHoleEvents / events * 100.;
        return percentFormat.format(electronHole);
      }

      public String getPerElectron() {
        RawResults rr = theData.getStatistics();
        double elec = rr.numberOfIncidentElectrons;
        double d = rr.numberOfElectronHoleEvents / elec;
        return decimalFormat.format(d);
      }
    }

    /* leaf to represent Secondary Electrons */
    public class TreeNodeSecondary
        extends DefaultMutableTreeNode {
      public TreeNodeSecondary(String title) {
        super(title);
      }

      public String getTotal() {
        RawResults rr = theData.getStatistics();
        long events = rr.numberOfSecondaryElectrons;
        return numFormat.format(events);
      }

      public String getPercent() {
        RawResults rr = theData.getStatistics();
        double events = rr.numberOfEvents;
        double secondary = rr.numberOfSecondaryElectrons / events * 100.;
        return percentFormat.format(secondary);
      }

      public String getPerElectron() {
        RawResults rr = theData.getStatistics();
        double elec = rr.numberOfIncidentElectrons;
        double d = rr.numberOfSecondaryElectrons / elec;
        return decimalFormat.format(d);
      }
    }

    /* leaf to represent Ionization */
    public class TreeNodeIonization
        extends DefaultMutableTreeNode {
      public TreeNodeIonization(String title) {
        super(title);
      }

      public String getTotal() {
        RawResults rr = theData.getStatistics();
        // numberOfIonizations is the overall count and does not come from the per-element arrays
        // used by the X-ray rows.
        long events = rr.numberOfIonizations;
        return numFormat.format(events);
      }

      public String getPercent() {
        RawResults rr = theData.getStatistics();
        double events = rr.numberOfEvents;
        double ionization = rr.numberOfIonizations / events * 100.;
        return percentFormat.format(ionization);
      }

      public String getPerElectron() {
        RawResults rr = theData.getStatistics();
        double elec = rr.numberOfIncidentElectrons;
        double d = rr.numberOfIonizations / elec;
        return decimalFormat.format(d);
      }
    }
  }

  /**
   * Tree node for electron
   */
  public class TreeNodeResultElectron
      extends DefaultMutableTreeNode {
    //leafs to represent different electron transmission types
    private TreeNodeBackScattered tnBackScattered =
        new TreeNodeBackScattered("Re-emitted (BSE+SE)");
    private TreeNodeOutOfLimits tnOutOfLimits =
        new TreeNodeOutOfLimits("Out of Limits");

    /**
     * Holds two leaves: re-emitted electrons and the Out of Limits subtree, which
     * expandResultTable may collapse.
     */
    public TreeNodeResultElectron(String title) {
      super(title);
      //add leaf nodes
      add(tnBackScattered);
      add(tnOutOfLimits);
    }

    /**
     * provide access to the path of the Out of Limits node
     */
    public TreeNode[] getPathOutOfLimits() {
      // Path to the Out of Limits row, computed again from the current node on every call.
      return resultModel.getPathToRoot(tnOutOfLimits);
    }

    /**
     * return total number of incident electrons
     */
    public String getTotal() {
      RawResults rr = theData.getStatistics();
      // This incident-electron count is the denominator for every percentage under this node.
      long allElec = rr.numberOfIncidentElectrons;
      return numFormat.format(allElec);
    }

    /*  leaf to represent backscattered */
    public class TreeNodeBackScattered
        extends DefaultMutableTreeNode {
      public TreeNodeBackScattered(String title) {
        super(title);
      }

      public String getTotal() {
        RawResults rr = theData.getStatistics();
        long data = rr.numberOfBackScatteredElectrons;
        return numFormat.format(data);
      }

      public String getPercent() {
        RawResults rr = theData.getStatistics();
        double incident = rr.numberOfIncidentElectrons;
        // Percent of incident electrons: 300 back-scattered electrons out of 1000 print as 30.00.
        double data = rr.numberOfBackScatteredElectrons / incident * 100.;
        return percentFormat.format(data);
      }
    }

    /* leaf to represent out of limits */
    public class TreeNodeOutOfLimits
        extends DefaultMutableTreeNode {
      //leafs to represent surfaces out of limits
      private TreeNodeNegX tnNegX =
          new TreeNodeNegX("negative X");
      private TreeNodePosX tnPosX =
          new TreeNodePosX("positive X");
      private TreeNodeNegY tnNegY =
          new TreeNodeNegY("negative Y");
      private TreeNodePosY tnPosY =
          new TreeNodePosY("positive Y");
      private TreeNodePosZ tnPosZ =
          new TreeNodePosZ("positive Z");
      public TreeNodeOutOfLimits(String title) {
        super(title);
        // There are five surfaces, in the order negative X, positive X, negative Y, positive Y,
        // positive Z; there is no negative Z counter.
        add(tnNegX);
        add(tnPosX);
        add(tnNegY);
        add(tnPosY);
        add(tnPosZ);
      }

      public String getTotal() {
        RawResults rr = theData.getStatistics();
        // Sums the five surface counters in long arithmetic, so the total equals the children's
        // totals added together.
        long data = rr.numberOfOutOfLimitElectronsNegX +
            rr.numberOfOutOfLimitElectronsPosX +
            rr.numberOfOutOfLimitElectronsNegY +
            rr.numberOfOutOfLimitElectronsPosY +
            rr.numberOfOutOfLimitElectronsPosZ;
        return numFormat.format(data);
      }

      public String getPercent() {
        RawResults rr = theData.getStatistics();
        double incident = rr.numberOfIncidentElectrons;
        // The sum is taken before dividing, so this row equals the children's percentages added
        // up, apart from rounding.
        double data =
            (rr.numberOfOutOfLimitElectronsNegX +
             rr.numberOfOutOfLimitElectronsPosX +
             rr.numberOfOutOfLimitElectronsNegY +
             rr.numberOfOutOfLimitElectronsPosY +
             rr.numberOfOutOfLimitElectronsPosZ) / incident * 100.;
        return percentFormat.format(data);
      }

      /* leaf to represent out of limits surfaces */
      //positive Z
      public class TreeNodePosZ
          extends DefaultMutableTreeNode {
        public TreeNodePosZ(String title) {
          super(title);
        }

        public String getTotal() {
          RawResults rr = theData.getStatistics();
          long data = rr.numberOfOutOfLimitElectronsPosZ;
          return numFormat.format(data);
        }

        public String getPercent() {
          RawResults rr = theData.getStatistics();
          double incident = rr.numberOfIncidentElectrons;
          double data = rr.numberOfOutOfLimitElectronsPosZ / incident * 100.;
          return percentFormat.format(data);
        }
      }

      //negative y
      public class TreeNodeNegY
          extends DefaultMutableTreeNode {
        public TreeNodeNegY(String title) {
          super(title);
        }

        public String getTotal() {
          RawResults rr = theData.getStatistics();
          long data = rr.numberOfOutOfLimitElectronsNegY;
          return numFormat.format(data);
        }

        public String getPercent() {
          RawResults rr = theData.getStatistics();
          double incident = rr.numberOfIncidentElectrons;
          double data = rr.numberOfOutOfLimitElectronsNegY / incident * 100.;
          return percentFormat.format(data);
        }
      }

      //positive Y
      public class TreeNodePosY
          extends DefaultMutableTreeNode {
        public TreeNodePosY(String title) {
          super(title);
        }

        public String getTotal() {
          RawResults rr = theData.getStatistics();
          long data = rr.numberOfOutOfLimitElectronsPosY;
          return numFormat.format(data);
        }

        public String getPercent() {
          RawResults rr = theData.getStatistics();
          double incident = rr.numberOfIncidentElectrons;
          double data = rr.numberOfOutOfLimitElectronsPosY / incident * 100.;
          return percentFormat.format(data);
        }
      }

      //Positive X
      public class TreeNodePosX
          extends DefaultMutableTreeNode {
        public TreeNodePosX(String title) {
          super(title);
        }

        public String getTotal() {
          RawResults rr = theData.getStatistics();
          long data = rr.numberOfOutOfLimitElectronsPosX;
          return numFormat.format(data);
        }

        public String getPercent() {
          RawResults rr = theData.getStatistics();
          double incident = rr.numberOfIncidentElectrons;
          double data = rr.numberOfOutOfLimitElectronsPosX / incident * 100.;
          return percentFormat.format(data);
        }
      }

      //Negative X
      public class TreeNodeNegX
          extends DefaultMutableTreeNode {
        public TreeNodeNegX(String title) {
          super(title);
        }

        public String getTotal() {
          // Like the other surface rows: the total is the raw counter, and the percent is that
          // counter over incident electrons times 100.
          RawResults rr = theData.getStatistics();
          long data = rr.numberOfOutOfLimitElectronsNegX;
          return numFormat.format(data);
        }

        public String getPercent() {
          RawResults rr = theData.getStatistics();
          double incident = rr.numberOfIncidentElectrons;
          double data = rr.numberOfOutOfLimitElectronsNegX / incident * 100.;
          return percentFormat.format(data);
        }
      }
    }

  }
}
