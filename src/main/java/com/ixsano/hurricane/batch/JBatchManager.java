package com.ixsano.hurricane.batch;

import com.ixsano.hurricane.data.DataController;
import com.ixsano.hurricane.data.InputData;
import com.ixsano.hurricane.data.ResultData;
import com.ixsano.hurricane.data.ResultDataTransferHandler;
import com.ixsano.hurricane.init.Config;
import com.ixsano.hurricane.simulator.SimulatorEngine;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class JBatchManager extends JFrame implements BatchProvider, DataController {
  JScrollPane jScrollPane = new JScrollPane();
  JLabel statusBar = new JLabel();
  JTable jBatchTable = new JTable();
  JPanel jPanelButtons = new JPanel();
  JButton jButtonRemove = new JButton();
  JButton jButtonUp = new JButton();
  JButton jButtonDown = new JButton();
  JButton jButtonReset = new JButton();
  BorderLayout borderLayoutMain = new BorderLayout();
  FlowLayout flowLayout1 = new FlowLayout();

  private DataController theDC;
  private BatchEntryArrayList batchEntryList;
  private SimulatorEngine theSE;
  private BatchEntry batchEntryCurrent = null;
  private String batchInputPath;
  private String batchInputFileRoot;
  private String batchInputFileExt;
  private int batchInputCount;

  private NumberFormat numFormat;

  public JBatchManager() {
    this(null, null);
  }

  public JBatchManager(DataController caller, SimulatorEngine engine) {
    this.batchEntryList = new BatchEntryArrayList();
    this.theDC = caller;
    this.theSE = engine;

    //Initialize batch directory and files
    batchInputCount = 0;
    batchInputPath = Config.getBaseResultPath() + "/batch";
    batchInputFileRoot = batchInputPath + "/batch";
    batchInputFileExt = ".hif";

    //Initialize built-in java stuff
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  //Component initialization
  private void jbInit() throws Exception {

    //Panel and frame
    titledBorderMain = new TitledBorder("Batched data");
    titledBorderMain.setBorder(BorderFactory.createLoweredBevelBorder());
    URL urlIcon = JBatchManager.class.getResource("images/batch3.gif");

    this.setIconImage(Toolkit.getDefaultToolkit().createImage(urlIcon));
    // If the icon resource is absent, getResource returns null. Any exception here is only printed
    // by the constructor, so the frame may show partly built.
    this.setSize(new Dimension(450, 500));
    this.setTitle("Batched Samples");
    this.getContentPane().setLayout(borderLayoutMain);
    this.getContentPane().add(jScrollPane, BorderLayout.CENTER);
    this.getContentPane().add(jPanelButtons, BorderLayout.SOUTH);
    statusBar.setText(" ");

    //Table model and appearance
    jBatchTable.setModel(this.batchModel);
    jBatchTable.setCellSelectionEnabled(true);
    jBatchTable.setShowGrid(false);
    for (int j=0; j<jBatchTable.getColumnCount(); j++) {
      TableColumn col = jBatchTable.getColumnModel().getColumn(j);
      DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
      col.setMinWidth(batchModel.getColumnMinWidth(j));
      col.setPreferredWidth(batchModel.getColumnPreferredWidth(j));
      renderer.setHorizontalAlignment(batchModel.getColumnHorizontalAlignment(j));
      col.setCellRenderer(renderer);
    }
    jScrollPane.getViewport().add(jBatchTable, null);
    // Only a left-button double-click opens a row. rowAtPoint yields -1 when the click is below
    // the last row.
    MouseAdapter mouseListener = new MouseAdapter() {
      @Override
      public void mouseReleased(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount()==2) {
          int row = jBatchTable.rowAtPoint(e.getPoint());
          if (row >= 0) mouseDoubleClickedOnRow(row);
        }
      }
    };
     jBatchTable.addMouseListener(mouseListener);

    //Buttons
    jButtonUp.setText("Up");
    jButtonUp.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        moveSelectedEntries(-1);
      }
    });
    jButtonDown.setText("Down");
    jButtonDown.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        moveSelectedEntries(1);
      }
    });
    jButtonRemove.setText("Remove");
    jButtonRemove.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jButtonRemove_actionPerformed(e);
      }
    });
    jButtonReset.setText("Reset");
    jButtonReset.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jButtonReset_actionPerformed(e);
      }
    });

    //Button panel
    jPanelButtons.setMaximumSize(new Dimension(32767, 37));
    jPanelButtons.setLayout(flowLayout1);
    jPanelButtons.add(jButtonRemove, null);
    jPanelButtons.add(jButtonUp, null);
    jPanelButtons.add(jButtonDown, null);
    jPanelButtons.add(jButtonReset, null);

    //Set drag & drop properties for table and scroll pane
    jBatchTable.setTransferHandler(new ResultDataTransferHandler(this));
    jScrollPane.setTransferHandler(new ResultDataTransferHandler(this));

    //Initialize number format converter
    this.numFormat = NumberFormat.getInstance();
    if (numFormat instanceof DecimalFormat) {
      ((DecimalFormat)numFormat).applyPattern("###0");
    }
  }

  /**
   * Returns false when the file cannot be read. The counter still advances, so each call gets a
   * fresh temporary name (BatchInputData0, BatchInputData1, ...).
   */
  public boolean addInputDataFile(String fileName) {
    //Generate a temporary InputData name
    String firstName = "BatchInputData" + Integer.toString(this.batchInputCount++);

    //Read InputData from file (0 means no error)
    InputData theInputData = new InputData(firstName);
    if(theInputData.readFromFile(fileName) != 0)
    {
      return false;
    }

    //Create a new BatchEntry and add it to the container
    BatchEntry newEntry = new BatchEntry(theInputData);
    // The table reads the list directly, so every change to the list must be followed by a fire
    // call.
    boolean success = batchEntryList.add(newEntry);
    if(success)
      batchModel.fireTableRowsInserted(batchEntryList.size()-1,batchEntryList.size()-1);
    return success;
  }

  /**
   * The file is named after the entry count plus one. With two entries queued, it becomes
   * <base>/batch/batch3.hif.
   */
  public boolean addInputData(InputData theInputData)
  {
    //Generate fileName and save inputData in batch dir.
    String fileName = batchInputFileRoot + Integer.toString(this.batchEntryList.size()+1) + batchInputFileExt;
    if(!checkAndCreateDirectory(batchInputPath))return false;
    if(theInputData.saveToFile(fileName)!= 0)return false;

    //Call the addInputDataFile method
    return addInputDataFile(fileName);
  }

  public void removeInputData(InputData theInputData) {

  }

  /**
   * Returns null when interrupted or when nothing is waiting, so null means there is nothing more
   * to run.
   */
  @Override
  public InputData getNextInputData()
  {
    //Get size of entry list
    int size=batchEntryList.size();

    //Cancel method call if a batch interruption is currently active
    if(batchEntryCurrent != null && batchEntryCurrent.getState() == BatchEntry.INTERRUPTED)return null;

    //Parse entry stack to find the next waiting entry
    for (int i=0; i<size; i++)
    {
      // Entries are taken in list order, so the first waiting row always runs next.
      BatchEntry nextEntry = batchEntryList.getVal(i);
      if(nextEntry.getState() == BatchEntry.NOTCOMPUTED)
      {
        markCurrentEntryDone();
        batchEntryCurrent = nextEntry;
        //Mark entry as current
        nextEntry.setState(BatchEntry.CURRENT);
        batchModel.fireTableRowsUpdated(i,i);
        return nextEntry.getInputData();
      }
    }
    markCurrentEntryDone();
    return null;
  }

  /** Marks the previous current entry as done and refreshes its row. */
  private void markCurrentEntryDone()
  {
    if(batchEntryCurrent == null)return;
    batchEntryCurrent.setState(BatchEntry.COMPUTED);
    int row = batchEntryList.indexOf(batchEntryCurrent);
    if(row >= 0)
      batchModel.fireTableRowsUpdated(row,row);
  }

  @Override
  public void setCurrentResultData(ResultData theData)
  {
    if(batchEntryCurrent != null)
      batchEntryCurrent.setResultData(theData);
  }

  @Override
  public void computationStarted()
  {
    //Does nothing
  }

  /**
   * The result goes to <outputRoot>.hrf in the batch directory. mouseDoubleClickedOnRow builds the
   * same name to reopen it, so the two must stay in step.
   */
  @Override
  public void computationEnded()
  {
    //Store result file in batch dir
    if(batchEntryCurrent == null)return;
    ResultData rData = batchEntryCurrent.getResultData();
    if(rData == null)return;

    String fileName = batchInputPath + "/" + batchEntryCurrent.getInputData().getOutputRootFileName() + ".hrf";
    if(!checkAndCreateDirectory(batchInputPath))return;
    rData.saveToFile(fileName);
  }

  /**
   * Interrupted entries go back to waiting, so getNextInputData will hand them out again.
   */
  public void cancelInterruption() {
    //Get size of entry list
    int size=batchEntryList.size();

    //Parse entry stack to find interrupted entries and set them back to waiting
    for (int i=0; i<size; i++) {
      BatchEntry nextEntry = batchEntryList.getVal(i);
      if(nextEntry.getState() == BatchEntry.INTERRUPTED)
      {
        nextEntry.setState(BatchEntry.NOTCOMPUTED);
        batchModel.fireTableRowsUpdated(i,i);
      }
    }
  }

  /**
   * Only the first CURRENT entry is marked. Making it current is what lets getNextInputData see
   * the interruption.
   */
  public void setInterruption() {
    //Get size of entry list
    int size=batchEntryList.size();

    //Parse entry stack to find the current entry and mark it as "Interrupted"
    for (int i=0; i<size; i++) {
      BatchEntry nextEntry = batchEntryList.getVal(i);
      if(nextEntry.getState() == BatchEntry.CURRENT)
      {
        batchEntryCurrent = nextEntry;
        nextEntry.setState(BatchEntry.INTERRUPTED);
        batchModel.fireTableRowsUpdated(i,i);
        return;
      }
    }
  }

  @Override
  public boolean loadResultDataFile(File theFile)
  {
    InputData theInputData = null;
    ResultData theResultData = null;
    // Both statuses start at 1 so that an exception thrown before a read leaves them non-zero, and
    // the finally block then adds nothing.
    int statusInputData = 1;
    int statusResultData = 1;
    System.out.print("Loading file in Batch: " + theFile + "\n");

    try
    {
      theInputData = new InputData("Batch.Drop");
      statusInputData = theInputData.readFromFile(theFile.getCanonicalPath());
      theResultData = new ResultData(theInputData);
      statusResultData = theResultData.readFromFile(theFile.getCanonicalPath());
    }
    catch(Exception x){
      x.printStackTrace();
    }
    finally
    {
      if(statusInputData == 0)
      {
        //Correct file: add it to batch (this.addInputData creates a new file)
        if(!this.addInputData(theInputData)) statusInputData = statusResultData = 1;
      }
      if(statusResultData == 0)
      {
        BatchEntry oldCurrent = batchEntryCurrent;

        // addInputData appends, so the entry just added is the last one. The result is attached to
        // it and marked done without disturbing the running entry, which is restored afterwards.
        this.batchEntryCurrent = batchEntryList.getVal(batchEntryList.size()-1);
        this.setCurrentResultData(theResultData);
        this.batchEntryCurrent.setState(BatchEntry.COMPUTED);

        this.batchEntryCurrent = oldCurrent;
      }
    }
    return statusInputData == 0;
  }

  void jButtonRemove_actionPerformed(ActionEvent e) {
    // Selected rows arrive in ascending order.
    int[] selectedRows = jBatchTable.getSelectedRows ();

    //Unselect table
    jBatchTable.clearSelection();

    //Mark current entry as done and clear it, unless it is still computing
    if(batchEntryCurrent != null && batchEntryCurrent.getState() != BatchEntry.CURRENT)
    {
      batchEntryCurrent.setState(BatchEntry.COMPUTED);
      batchEntryCurrent = null;
    }

    //Remove BatchEntries from stack
    for(int i=selectedRows.length-1;i >= 0 ;i--)
    {
      batchEntryList.remove(selectedRows[i]);
      batchModel.fireTableRowsDeleted(selectedRows[i],selectedRows[i]);
    }
  }

  /** Moves the selected entries one row up (step -1) or down (step 1), keeping them selected. */
  void moveSelectedEntries(int step) {
    int[] rows = jBatchTable.getSelectedRows();
    if(rows.length == 0 || rows[0] + step < 0 || rows[rows.length-1] + step >= batchEntryList.size())
      return;
    // Only the rows are cleared: the selected columns stay, so the moved cells show selected.
    jBatchTable.getSelectionModel().clearSelection();
    for(int k=0;k<rows.length;k++)
    {
      int i = rows[step < 0 ? k : rows.length-1-k];
      batchEntryList.add(i + step, batchEntryList.remove(i));
    }
    batchModel.fireTableRowsUpdated(0,batchEntryList.size()-1);
    for(int i=0;i<rows.length;i++)
      jBatchTable.addRowSelectionInterval(rows[i] + step, rows[i] + step);
  }

  void jButtonReset_actionPerformed(ActionEvent e) {
    int[] selectedRows = jBatchTable.getSelectedRows ();
    BatchEntry workEntry;

    //Clear current entry, unless it is still computing (resetting its own row clears it below)
    if(batchEntryCurrent != null && batchEntryCurrent.getState() != BatchEntry.CURRENT)
    {
      batchEntryCurrent = null;
    }

    //Reset BatchEntries States to waiting
    for(int i=0;i<selectedRows.length ;i++)
    {
      workEntry = batchEntryList.getVal(selectedRows[i]);
      workEntry.setState(BatchEntry.NOTCOMPUTED);
      if(batchEntryCurrent == workEntry)
      {
        batchEntryCurrent = null;
      }
      // Column 2 is the progress column, the only cell that depends on state.
      batchModel.fireTableCellUpdated(selectedRows[i],2);
    }
  }

  void mouseDoubleClickedOnRow(int row)
  {
    BatchEntry workEntry;
    String theFileName;

    workEntry = batchEntryList.getVal(row);
    theFileName = batchInputPath + "/" + workEntry.getInputData().getOutputRootFileName() + ".hrf";
    //Check for directory existence and create if necessary
    if(!checkAndCreateDirectory(batchInputPath))return;
    // The directory is made to exist first, so the caller is handed a path inside a valid batch
    // directory.
    theDC.loadResultDataFile(new File(theFileName));
  }

  /**
   * Checks for directory existence and creates the directory if necessary.
   * If an existing file (not directory) has that name, adds a suffix to it and
   * creates the directory (returns false if file couldn't be renamed).
   *
   *
   * @param directoryPath the path of the directory used for batch storage.
   */
  private boolean checkAndCreateDirectory(String directoryPath)
  {
    //Check for directory existence and create if necessary
    File testDirFile = new File(directoryPath);
    // A plain file with the directory's name is moved aside to <path>.renamed_by_hurricane and the
    // directory is created in its place. If the rename fails, false is returned and nothing is
    // created.
    if(testDirFile.exists())
    {
      if(testDirFile.isDirectory())
      {
        //Batch directory exists
        return true;
      }
      else
      {
        boolean renamed = testDirFile.renameTo(new File(directoryPath + ".renamed_by_hurricane"));
        if(!renamed)
        {
          //Can't make way for batch directory
          return false;
        }
      }
    }
    // The path is known not to exist at this point, so a false result from mkdirs means creation
    // actually failed.
    if(!testDirFile.mkdirs())
    {
      //Couldn't create directory
      return false;
    }
    return true;
  }

  /**********Table Model (inner class) ***********/
  BatchTableModel batchModel = new BatchTableModel();

  /**
   * The five column arrays are indexed by column number and must all keep the same length as
   * columnNames.
   */
  class BatchTableModel extends AbstractTableModel {

    final String[] columnNames = new String[] {"Input","Trajectories","Progress","Time Left","Time elapsed"};
    final Class[] columnClasses = new Class[] {String.class,String.class,String.class,String.class,String.class};
    private int[] columnMinWidth = new int[]             { 10,10, 7, 5, 5};
    private int[] columnPreferredWidth = new int[]       {380,160,160,130,130};
    private int[] columnHorizontalAlignment = new int[]  {SwingConstants.LEFT, SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER};

    private int nbRows;
    private int nbCols;

    public BatchTableModel()
    {
      nbRows = 0;
      nbCols = columnNames.length;
    }

    @Override
    public String getColumnName(int columnIndex)
    {
      return columnNames[columnIndex];
    }

    @Override
    public int getColumnCount()
    {
      return columnNames.length;
    }

    @Override
    public int getRowCount()
    {
      // The row count comes straight from batchEntryList, so no separate row counter is kept in
      // step.
      return batchEntryList.size();
    }

    @Override
    public Class getColumnClass(int columnIndex) {
      return columnClasses[columnIndex];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
      BatchEntry workEntry=batchEntryList.getVal(rowIndex);
      switch(columnIndex) {
        case 0 :
          return workEntry.getInputData().getOutputRootFileName();
        case 1 :
          return numFormat.format(workEntry.getInputData().getComputation().getNumberOfTrajectories());
        // Done and canceled take priority over current. A row counts as current only by identity
        // with batchEntryCurrent.
        case 2 :
          if(workEntry.getState() == BatchEntry.COMPUTED)
            return "done";
          if(workEntry.getState() == BatchEntry.INTERRUPTED)
            return "canceled";
          if(workEntry == batchEntryCurrent)
            return "current";
          return "waiting";
      }
      // The time columns (3 and 4) always show this placeholder.
      return "--:--";
    }

    @Override
    public boolean isCellEditable(int rowIndex, int mColIndex) {
      return false;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
      System.out.println("Setting column " + column + " value to: " + value);
      if(column==0)
      {
        try {
          fireTableCellUpdated(row, nbCols);
        }
        catch (Exception e) {
          System.out.println("Unknown value : " + value);
        }
      }
      else
      {
        double valDouble;
        try {
          valDouble = Double.parseDouble((String)value);
        }
        catch (Exception e) {
          valDouble = 0;
        }
      }
    }

    public int getColumnMinWidth(int column)
    {
      return columnMinWidth[column];
    }

    public int getColumnPreferredWidth(int column)
    {
      return columnPreferredWidth[column];
    }

    public int getColumnHorizontalAlignment(int column)
    {
      return columnHorizontalAlignment[column];
    }

  }

  /**********end table model ***********/

  TitledBorder titledBorderMain;
}
