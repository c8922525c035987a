/*
 * A Swing panel shows one row per X-ray of an InputData: the atom's symbol, the selected line
 * symbol and the first variance reduction factor. Beam and compound events, plus the data
 * constructor itself, run resetXraysCellEditors. That method gives each X-ray with several energy
 * symbols a combo box editor, which the JTable subclass returns for column 1. Edits flow back
 * through ElementTableModel.setValueAt into the X-ray's levels or factors. Afterwards,
 * fireXraysUpdated announces the changed column using one of two cached events.
 */
package com.ixsano.hurricane.gui;

import com.ixsano.hurricane.compound.XRay;
import com.ixsano.hurricane.data.InputData;
import com.ixsano.hurricane.event.BeamChangeEvent;
import com.ixsano.hurricane.event.BeamListener;
import com.ixsano.hurricane.event.CompoundChangeEvent;
import com.ixsano.hurricane.event.InputDataCompoundListener;

import java.awt.Color;
import java.awt.GridLayout;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

public class JXRayTable extends JPanel implements BeamListener, InputDataCompoundListener
{
    GridLayout gridLayout1 = new GridLayout();
    JScrollPane jScrollPane1 = new JScrollPane();
    JTable jTable1 = new JTable();
    /**
     * One cached event per editable column: slot 0 for column 1, slot 1 for column 2.
     */
    TableModelEvent[] xraysTableModelEvent = new TableModelEvent[2];
    DefaultTableCellRenderer elementCellRenderer = new DefaultTableCellRenderer();
    DefaultTableCellRenderer xraysCellRenderer = new DefaultTableCellRenderer();
    TableColumn elementColumn, xraysColumn;
    /**
     * Indexed by row; a null or out-of-range slot means the table's default editor is used.
     */
    DefaultCellEditor[] xraysCellEditor;
    BasicComboBoxRenderer xraysRowComboBoxRenderer;
    MyBasicCheckBoxRenderer xraysRowCheckBoxRenderer;
    NumberFormat numFormat;
	InputData theData;
	private int index;
    ElementTableModel elementModel = new ElementTableModel();

    public JXRayTable(InputData data)
    {
		this();
		theData = data;
		theData.addBeamListener(this);
		theData.addCompoundListener(this);
		// Builds the editors at once, so rows that can be edited have combo boxes before any event
		// arrives.
		resetXraysCellEditors();
    }

    public JXRayTable()
    {
	try 
	{
	    jbInit();
	}
	catch (Exception e)
	{
	    // The exception is printed and construction carries on with whatever jbInit finished.
	    e.printStackTrace();
	}
    }

    private void jbInit() throws Exception
    {

		this.setForeground(Color.red);
		this.setLayout(gridLayout1);
		jTable1 = new JTable()
		{
			// use the row's own combo box editor in the X-ray column when one exists
		    public TableCellEditor getCellEditor(int row, int column)
			{
		  		// Rows added after the last reset lie beyond the array, so they fall through to
		  		// the default editor.
		  		if((column == 1) && (xraysCellEditor != null) && (xraysCellEditor.length > row) &&
						(xraysCellEditor[row] != null))
					return xraysCellEditor[row];
				return super.getCellEditor(row, column);
			}
		};
		jTable1.setModel(elementModel);
		jTable1.setCellSelectionEnabled(true);
		jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		// Lookup is by header text, so every header name must be unique.
		elementColumn = jTable1.getColumn(jTable1.getColumnName(0));
		xraysColumn = jTable1.getColumn(jTable1.getColumnName(1));

		// Four fixed fraction digits in the US locale: 2 becomes "2.0000".
		numFormat = NumberFormat.getInstance(Locale.US);
		if(numFormat instanceof DecimalFormat)
		{
		    ((DecimalFormat)numFormat).setDecimalSeparatorAlwaysShown(true);
		    ((DecimalFormat)numFormat).setMinimumFractionDigits(4);
		    ((DecimalFormat)numFormat).setMaximumFractionDigits(4);
		}

		elementCellRenderer.setForeground(Color.blue);
		elementCellRenderer.setToolTipText("Element symbol");
		elementCellRenderer.setHorizontalAlignment(JLabel.CENTER);
		elementColumn.setCellRenderer(elementCellRenderer);

		xraysRowComboBoxRenderer = new BasicComboBoxRenderer();
		xraysRowComboBoxRenderer.setHorizontalAlignment(JLabel.CENTER);
		xraysRowComboBoxRenderer.setForeground(Color.red);

		xraysCellRenderer.setForeground(Color.red);
		xraysCellRenderer.setToolTipText("Select X-ray lines");
		xraysCellRenderer.setHorizontalAlignment(JLabel.CENTER);
		xraysColumn.setCellRenderer(xraysCellRenderer);

		jScrollPane1.getViewport().add(jTable1);
		this.add(jScrollPane1);
    }

	public void inputDataCompoundChanged(int index, CompoundChangeEvent evt) 
	{

		resetXraysCellEditors();
		return;
	}

	public void beamChanged(BeamChangeEvent evt)
	{

		resetXraysCellEditors();
		return;
	}

	private void resetXraysCellEditors()
	{
JComboBox comboBox;
String xrays[];
int i, j, nRows;

		// The table refresh below happens even when there are no rows.
		if((nRows = elementModel.getRowCount()) > 0)
		{
			// Growth replaces the array and drops all earlier editors; shrinking keeps the larger
			// array.
			if((xraysCellEditor == null) || (nRows > xraysCellEditor.length))
				xraysCellEditor = new DefaultCellEditor[nRows];

			for(i=0; i<nRows; i++)
			{
				// The test of more than one symbol matches isCellEditable's rule for column 1, so
				// an editable line cell normally has its own combo box.
				if((xrays = theData.getXRayByIndex(i).
					getEnergySymbols(theData.getBeam().getAccVol())).length > 1)		
				{
					if(xraysCellEditor[i] == null)
					{
						xraysCellEditor[i] = new DefaultCellEditor(comboBox = new JComboBox(xrays));
					}
					else
					{
						// Reusing the combo box keeps the editor instance stable for the table;
						// only its items are replaced.
						comboBox = (JComboBox)xraysCellEditor[i].getComponent();
						comboBox.removeAllItems();
						for(j=0; j<xrays.length; j++)
							comboBox.addItem(xrays[j]);
					}
					comboBox.setRenderer(xraysRowComboBoxRenderer);
				}
			}
		}

		// Forces the table to re-read row count and every cell after the reset.
		elementModel.fireTableDataChanged();
		return;
	}

    class ElementTableModel extends AbstractTableModel
    {

		final String [] columnNames = {"Element", "X-Ray Lines", "Variance Reduction Factor"};

		public String getColumnName(int column)
		{
			return columnNames[column];
		}

		public int getColumnCount()
		{
			return columnNames.length;
		}

		public int getRowCount()
		{
			return (theData == null)?0:theData.numberOfXRays();
		}

		public Class getColumnClass(int column)
		{
			return getValueAt(0, column).getClass();
		}

		public Object getValueAt(int row, int column)
		{
		    switch(column)
		    {
		        case 0:	return theData.getXRayByIndex(row).getAtom().symbol;
		        // The level value from getXrayLevels indexes the shared symbol table directly: a
		        // level of 3 shows getAllSymbols()[3].
		        case 1:	return XRay.getAllSymbols()[theData.getXRayByIndex(row).getXrayLevels()];
		        case 2:	return theData.getXRayByIndex(row).getXrayFactors()[0];
				default:	return "none";
			}
		}

		public boolean isCellEditable(int row, int column)
		{

			// Column 0 is never editable, and column 2 always is. Column 1 is editable only while
			// the X-ray has more than one energy symbol at the current getAccVol.
			if(column != 1)
				return column != 0;
			else
				return theData.getXRayByIndex(row).getEnergySymbols(theData.getBeam().getAccVol()).length > 1;
		}

		public void setValueAt(Object value, int row, int col)
		{

			System.out.println("Setting column "+col+" value to: " + value);
			if(col == 1) {
				theData.getXRayByIndex(row).setXrayLevels((String)value);
				// a line that was not selected before starts at factor 1
				fireXraysUpdated(2);
			}
			else if(col == 2) {
				// getXrayLevels is the mask of the row's selected lines: each of them gets the
				// factor.
				int levels = theData.getXRayByIndex(row).getXrayLevels();
				// The value must arrive as an Integer, or the cast throws before any factor is
				// stored.
				theData.getXRayByIndex(row).setXrayFactors(levels, ((Integer)value).intValue());
			}
			// After a column 1 edit, this is the second event, following the column 2 refresh
			// above.
			fireXraysUpdated(col);
		}

		public void fireXraysUpdated(int col)
		{

			// The pre-decrement maps table column 1 to slot 0 and column 2 to slot 1, so only
			// these two columns are valid. For col = 2, slot 1 is used and the event names column
			// 2 over rows 0 to getRowCount().
			if(xraysTableModelEvent[--col] == null || xraysTableModelEvent[col].getLastRow() != getRowCount()-1)
  				xraysTableModelEvent[col] = new TableModelEvent(this, 0, getRowCount(), col + 1);
  			fireTableChanged(xraysTableModelEvent[col]);
  			return;
		}
    }
}
