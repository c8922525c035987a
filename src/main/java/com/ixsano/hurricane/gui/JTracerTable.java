/*
 * A Swing panel lists the X-rays held by an InputData, one row each, showing the atom's symbol and
 * a fixed "Auto" text. It registers itself as a beam and compound listener. Each such event runs
 * resetXraysCellEditors, which builds or refills a per-row combo box from the X-ray's energy
 * symbols at the beam's getAccVol value and then refreshes the whole table. The JTable subclass
 * hands those per-row editors out for column 1. ElementTableModel reads theData on every call and
 * keeps no copy of its own.
 */
package com.ixsano.hurricane.gui;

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

public class JTracerTable extends JPanel implements BeamListener, InputDataCompoundListener
{
    GridLayout gridLayout1 = new GridLayout();
    JScrollPane jScrollPane1 = new JScrollPane();
    JTable jTable1 = new JTable();
    /**
     * Event cached by fireXraysColumnUpdated and reused while its row range still matches the row
     * count.
     */
    TableModelEvent xraysTableModelEvent;
    DefaultTableCellRenderer elementCellRenderer = new DefaultTableCellRenderer();
    DefaultTableCellRenderer xraysCellRenderer = new DefaultTableCellRenderer();
    TableColumn elementColumn, xraysColumn;
    /**
     * Per-row editors indexed by table row; a null slot, or a row past the array's end, gets the
     * table's default editor.
     */
    DefaultCellEditor[] xraysCellEditor;
    BasicComboBoxRenderer xraysRowComboBoxRenderer;
    NumberFormat numFormat;
	InputData theData;
	private int index;
    ElementTableModel elementModel = new ElementTableModel();

    /**
     * this() builds the components while theData is still null, so the model reports zero rows
     * until the assignment below. No editors exist until the first beam or compound event arrives.
     */
    public JTracerTable(InputData data)
    {
		this();
		theData = data;
		theData.addBeamListener(this);
		theData.addCompoundListener(this);
    }

    public JTracerTable()
    {
	try 
	{
	    // Any exception from jbInit is printed and swallowed, so the panel may be left only partly
	    // built.
	    jbInit();
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	}
    }

    private void jbInit() throws Exception
    {

		this.setForeground(Color.red);
		this.setLayout(gridLayout1);
		// Replaces the table created at field initialisation, before any model is attached to it.
		jTable1 = new JTable()
		{
			// use the row's own combo box editor in the X-ray column when one exists
		    public TableCellEditor getCellEditor(int row, int column)
			{
		  		// The length check covers rows added since the last reset, which the array does
		  		// not reach yet.
		  		if((column == 1) && (xraysCellEditor != null) && (xraysCellEditor.length > row) &&
						(xraysCellEditor[row] != null))
					return xraysCellEditor[row];
				return super.getCellEditor(row, column);
			}
		};
		jTable1.setModel(elementModel);
		jTable1.setCellSelectionEnabled(true);
		jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		// Columns are looked up by header text, so this relies on the two header names being
		// distinct.
		elementColumn = jTable1.getColumn(jTable1.getColumnName(0));
		xraysColumn = jTable1.getColumn(jTable1.getColumnName(1));

		// US locale with exactly four fraction digits and a forced separator, so 1.5 formats as
		// "1.5000".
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

		// One renderer instance is shared by every row's combo box.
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

		// With no rows, the rebuild is skipped, but the data-changed event below is still fired.
		if((nRows = elementModel.getRowCount()) > 0)
		{
			// A fresh array is allocated only when the table grows, which discards every editor
			// built before. When the table shrinks, the old array and its trailing entries are
			// kept.
			if((xraysCellEditor == null) || (nRows > xraysCellEditor.length))
				xraysCellEditor = new DefaultCellEditor[nRows];

			for(i=0; i<nRows; i++)
			{
				// Only X-rays with more than one energy symbol get a combo box. Rows with zero or
				// one symbol are left untouched.
				if((xrays = theData.getXRayByIndex(i).
					getEnergySymbols(theData.getBeam().getAccVol())).length > 1)		
				{
					if(xraysCellEditor[i] == null)
					{
						xraysCellEditor[i] = new DefaultCellEditor(comboBox = new JComboBox(xrays));
					}
					else
					{
						// Refills the existing combo box instead of replacing it, so the editor
						// object the table holds for this row stays the same.
						comboBox = (JComboBox)xraysCellEditor[i].getComponent();
						comboBox.removeAllItems();
						for(j=0; j<xrays.length; j++)
							comboBox.addItem(xrays[j]);
					}
					comboBox.setRenderer(xraysRowComboBoxRenderer);
				}
			}
		}

		// Makes the table re-query every row count and cell value after the beam or compound has
		// changed.
		elementModel.fireTableDataChanged();
		return;
	}

    class ElementTableModel extends AbstractTableModel
    {

		final String [] columnNames = {"Element", "FileName"};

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
			// The class comes from row 0's value, and both columns shown here yield String.
			return getValueAt(0, column).getClass();
		}

		public Object getValueAt(int row, int column)
		{

		    switch(column)
		    {
		        case 0:	return theData.getXRayByIndex(row).getAtom().symbol;
				case 1:	return "Auto";
				default:	return "none";
			}
		}

		public boolean isCellEditable(int row, int column)
		{
				return false;
		}

		public void setValueAt(Object value, int row, int col)
		{

			// A value in column 1 is handed to setXrayLevels as a String; other columns are
			// ignored apart from the log line.
			System.out.println("Setting column "+col+" value to: " + value);
			if(col == 1)
			{
				theData.getXRayByIndex(row).setXrayLevels((String)value);
				fireXraysColumnUpdated();
			}
		}

		public void fireXraysColumnUpdated()
		{

			// The event is rebuilt when none exists or its last row differs from getRowCount()-1.
			// The new event spans rows 0 through getRowCount() in column 1.
			if(xraysTableModelEvent == null ||
					xraysTableModelEvent.getLastRow() != getRowCount()-1)
  				xraysTableModelEvent = new TableModelEvent(this,
						0, getRowCount(), 1);
  			fireTableChanged(xraysTableModelEvent);
  			return;
		}
    }
}
