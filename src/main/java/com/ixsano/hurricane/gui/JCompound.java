/*
 * A Swing panel that edits one compound's element list as a table with three columns: element
 * symbol, weight fraction and atom fraction. The compound is either taken from the shared
 * InputData or created and appended to it. The panel listens both to the InputData and to its own
 * compound. InputData events keep its index in step with removals and can rebind or detach it;
 * compound events recompute the density and refresh the table. A checkbox picks which fraction
 * column is editable, and editing one fraction makes the compound recompute the other and then the
 * density. The buttons add, remove and normalize elements, and Selection or a double-click shows a
 * KlmSelector that all panels share.
 */
package com.ixsano.hurricane.gui;

import com.ixsano.hurricane.compound.Atom;
import com.ixsano.hurricane.compound.Compound;
import com.ixsano.hurricane.compound.Element;
import com.ixsano.hurricane.data.InputData;
import com.ixsano.hurricane.event.CompoundChangeEvent;
import com.ixsano.hurricane.event.CompoundListener;
import com.ixsano.hurricane.event.InputDataCompoundListener;
import com.ixsano.hurricane.tools.KlmSelector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.EventObject;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class JCompound extends JPanel implements InputDataCompoundListener, CompoundListener {

	/**
	 * Built in jbInit with the US locale and exactly four fraction digits, so 0.5 is shown as
	 * "0.5000" in both fraction columns.
	 */
	private NumberFormat numFormat;
	/**
	 * Position of myCompound in theData's compound list, or -1 once inputDataCompoundChanged has
	 * detached this panel.
	 */
	private int index;
	private Compound myCompound;
	/**
	 * Serial number taken from indexLayoutCount when an index constructor runs; getLayoutName
	 * exposes it as text.
	 */
	private int indexLayout;
	private static int indexLayoutCount = 0;
	TitledBorder titledBorderMain;
	JScrollPane jScrollPane1 = new JScrollPane();
	JTable jTable1 = new JTable();
	JPanel jPanelButtons = new JPanel();
	JButton jButtonAdd = new JButton();
	JButton jButtonRemove = new JButton();
	JButton jButtonNormalize = new JButton();
	JCheckBox jCheckBoxAtomic = new JCheckBox();
	JButton jButtonSelection = new JButton();
	FlowLayout flowLayout1 = new FlowLayout();
	BorderLayout borderLayout1 = new BorderLayout();
	DefaultTableCellRenderer elementCellRenderer = new DefaultTableCellRenderer();
	TableColumn elementColumn;
	TableColumn weightColumn;
	TableColumn atomicColumn;
	ElementCellEditor elementCellEditor;
	DefaultCellEditor weightCellEditor;
	DefaultCellEditor atomicCellEditor;
	InputData theData;
	/** The element selector shared by all JCompound instances */
	private static KlmSelector jElementManager;
	ElementTableModel elementModel = new ElementTableModel();
	/**
	 * Paints weight fractions red while they are the editable column (checkbox off) and black
	 * otherwise, so the red column always marks the one being entered.
	 */
	DefaultTableCellRenderer weightCellRenderer = new DefaultTableCellRenderer() {
		public void setValue(Object val) {
			setForeground(jCheckBoxAtomic.isSelected() ? Color.black : Color.red);
			setText((val == null) ? "" : val.toString());
		}
	};

	/**
	 * The mirror of the weight renderer: atom fractions turn red only while the checkbox is
	 * selected.
	 */
	DefaultTableCellRenderer atomicCellRenderer = new DefaultTableCellRenderer() {
		public void setValue(Object val) {
			setForeground(jCheckBoxAtomic.isSelected() ? Color.red : Color.black);
			setText((val == null) ? "" : val.toString());
		}
	};

	/**
	 * Passing -1 forces the index constructor down its else-branch, so this always appends a new
	 * Compound to theData before naming it.
	 */
	public JCompound(InputData theData, String theCompound) {
		this(theData, -1);
		setCompoundName(theCompound);
	}

	/**
	 * An in-range index reuses that compound. Any other value appends a new one, whose position is
	 * the old count: with 3 compounds, index 5 or -1 yields a new compound at index 3.
	 */
	public JCompound(InputData theData, int theCompoundIndex) {
		// Builds the widgets first, so titledBorderMain exists before setCompoundName retitles it.
		this();
		indexLayout = indexLayoutCount++;
		this.theData = theData;
		this.index = this.theData.numberOfCompounds();
		if ((theCompoundIndex >= 0) && (theCompoundIndex < this.index)) {
			this.index = theCompoundIndex;
			myCompound = this.theData.getCompoundByIndex(theCompoundIndex);
		} else {
			myCompound = new Compound();
			this.theData.addCompound(myCompound);
		}
		this.theData.addCompoundListener(this);
		myCompound.addListener(this);
	}

	/**
	 * Builds only the widgets; with myCompound null, getRowCount returns 0 and the table stays
	 * empty.
	 */
	public JCompound() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//Component initialization
	private void jbInit() throws Exception {
		titledBorderMain = new TitledBorder("Compound elements");
		titledBorderMain.setBorder(BorderFactory.createLoweredBevelBorder());
		setForeground(Color.red);
		setBorder(titledBorderMain);
		setLayout(borderLayout1);
		jTable1.setModel(elementModel);
		jTable1.setCellSelectionEnabled(true);
		jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		// getColumn looks columns up by header, which works because the model's three names
		// differ.
		elementColumn = jTable1.getColumn(jTable1.getColumnName(0));
		weightColumn = jTable1.getColumn(jTable1.getColumnName(1));
		atomicColumn = jTable1.getColumn(jTable1.getColumnName(2));
		elementColumn.setMinWidth(7);
		elementColumn.setPreferredWidth(10);
		atomicColumn.setPreferredWidth(22);
		atomicColumn.setMinWidth(10);
		weightColumn.setPreferredWidth(22);
		weightColumn.setMinWidth(10);
		jButtonAdd.setText("Add");
		jButtonAdd.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					jButtonAdd_actionPerformed(e);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		jButtonRemove.setText("Remove");
		jButtonRemove.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonRemove_actionPerformed(e);
			}
		});
		jButtonNormalize.setText("Normalize");
		jButtonNormalize.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonNormalize_actionPerformed(e);
			}
		});
		jCheckBoxAtomic.setText("Enter in atoms");
		jCheckBoxAtomic.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jCheckBoxAtomic_actionPerformed(e);
			}
		});
		jButtonSelection.setText("Selection...");
		jButtonSelection.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonSelection_actionPerformed(e);
			}
		});
		jPanelButtons.setMaximumSize(new Dimension(32767, 37));
		jPanelButtons.setLayout(flowLayout1);
		jPanelButtons.add(jButtonAdd, null);
		jPanelButtons.add(jButtonRemove, null);
		jPanelButtons.add(jButtonNormalize, null);
		jPanelButtons.add(jCheckBoxAtomic, null);
		jPanelButtons.add(jButtonSelection, null);
		numFormat = NumberFormat.getInstance(Locale.US);
		if (numFormat instanceof DecimalFormat) {
			((DecimalFormat) numFormat).setDecimalSeparatorAlwaysShown(true);
			((DecimalFormat) numFormat).setMinimumFractionDigits(4);
			((DecimalFormat) numFormat).setMaximumFractionDigits(4);
		}
		//Set up the element column.
		JComboBox elementCombo = new JComboBox(Atom.getSymbols());
		BasicComboBoxRenderer renderer = (BasicComboBoxRenderer) elementCombo.getRenderer();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		renderer.setForeground(Color.blue);
		elementCellEditor = new ElementCellEditor(elementCombo);
		elementColumn.setCellEditor(elementCellEditor);
		elementCellRenderer.setForeground(Color.blue);
		elementCellRenderer.setToolTipText("Select an element");
		elementCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		elementColumn.setCellRenderer(elementCellRenderer);
		//Set up the weight column.
		weightCellEditor = new DefaultCellEditor(new JTextField());
		weightColumn.setCellEditor(weightCellEditor);
		weightCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		weightColumn.setCellRenderer(weightCellRenderer);
		//Set up the atomic column.
		atomicCellEditor = new DefaultCellEditor(new JTextField());
		atomicColumn.setCellEditor(atomicCellEditor);
		atomicCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		atomicColumn.setCellRenderer(atomicCellRenderer);
		jScrollPane1.setViewportBorder(BorderFactory.createLoweredBevelBorder());
		jScrollPane1.setMinimumSize(new Dimension(28, 100));
		jScrollPane1.setPreferredSize(new Dimension(386, 100));
		jScrollPane1.setBorder(new BevelBorder(BevelBorder.LOWERED));
		jScrollPane1.getViewport().add(jTable1, null);
		// Reacts on release of a left-button double click and opens the same selector as the
		// Selection button.
		MouseAdapter m = new MouseAdapter() {
			public void mouseReleased(MouseEvent source) {
				if (source.getButton() == MouseEvent.BUTTON1 && source.getClickCount() == 2) {
					jScrollPane1_mouseDoubleClicked();
				}
			}
		};
		jScrollPane1.addMouseListener(m);
		this.add(jScrollPane1, BorderLayout.CENTER);
		this.add(jPanelButtons, BorderLayout.SOUTH);
	}

	public void inputDataCompoundChanged(int theCompoundIndex,
			CompoundChangeEvent theEvent) {
		boolean resetCompound = false;
		// RESET rebinds to the compound now at this panel's index. REMOVED at a lower index shifts
		// the index down, for example from 3 to 2. At this panel's own index, REMOVED detaches the
		// panel.
		switch (theEvent.eventType()) {
		case CompoundChangeEvent.RESET:
			// An index of -1, or one past a list that has shrunk, has no compound to rebind to, so
			// the panel is detached instead.
			if ((index < 0) || (index >= theData.numberOfCompounds())) {
				resetCompound = true;
			} else {
				// Unregistering from the old compound first stops it from sending further events
				// to this panel after the switch.
				if (myCompound != null) myCompound.removeListener(this);
				myCompound = theData.getCompoundByIndex(index);
				myCompound.addListener(this);
			}
			break;
		case CompoundChangeEvent.REMOVED:
			if (index > theCompoundIndex) {
				index -= 1;
			} else {
				if (index == theCompoundIndex) {
					resetCompound = true;
				}
			}
			break;
		}
		// A detached panel keeps no compound, and toString then reports it as INVALID with its
		// index and layout number.
		if (resetCompound) {
			index = -1;
			if (myCompound != null) myCompound.removeListener(this);
			myCompound = null;
		}
	}

	public void compoundChanged(CompoundChangeEvent theEvent) {
		switch (theEvent.eventType()) {
		// Only an added or removed element changes the displayed values; it recomputes the density
		// and refreshes every row.
		case CompoundChangeEvent.ADD_ELEMENT:
		case CompoundChangeEvent.REMOVE_ELEMENT:
			// Density is recomputed before the refresh, so the redrawn rows follow the updated
			// compound.
			computeDensity();
			fireCompoundChanged();
			break;
		default:
			break;
		}
	}

	public Compound getCompound() {
		return myCompound;
	}

	public String getCompoundName() {
		return myCompound.getSymbol();
	}

	/**
	 * Besides renaming the compound, the panel's border title changes to show the new name.
	 */
	public void setCompoundName(String theName) {
		myCompound.setSymbol(theName);
		titledBorderMain.setTitle("Compound elements for " + theName);
	}

	public int getIndex() {
		return index;
	}

	/**
	 * For example, "0" for the first panel built through an index constructor.
	 */
	public String getLayoutName() {
		return indexLayout + "";
	}

	public String toString() {
		if (myCompound == null) {
			return "INVALID(" + index + "," + indexLayout + ")";
		}
		return myCompound.getSymbol();
	}

	/**
	 * fireTableDataChanged makes the table re-read both the row count and every cell.
	 */
	public void fireCompoundChanged() {
		elementModel.fireTableDataChanged();
	}

	/**
	 * Does nothing until the shared selector exists; after that, each call rebinds it to this
	 * panel's compound.
	 */
	public void fireCompoundDisplayed() {
		if (jElementManager != null) {
			jElementManager.setCompound(myCompound);
		}
	}

	/**
	 * Creates the selector lazily on first use, shows it and then points it at this panel's
	 * compound.
	 */
	void jScrollPane1_mouseDoubleClicked() {
		if (jElementManager == null) {
			createElementManager();
		}
		jElementManager.show();
		fireCompoundDisplayed();
	}

	/**
	 *  Creates the shared KlmSelector, placed beyond the bottom-right corner of the
	 *  enclosing container and sized to three quarters of it.
	 */
	private void createElementManager() {
		// Requires the panel to sit at least four containers deep. Example: if that ancestor is at
		// (100,50) with size 800x600, the selector opens at (900,650) with size 600x450.
		Container parent = getParent().getParent().getParent().getParent();
		Point pos = parent.getLocation();
		Dimension dim = parent.getSize();
		pos.move((int) (pos.getX() + dim.getWidth()), (int) (pos.getY() + dim.getHeight()));
		dim.setSize(dim.getWidth() * 3.0 / 4.0, dim.getHeight() * 3.0 / 4.0);
		jElementManager = new KlmSelector();
		jElementManager.setSize(dim);
		jElementManager.setLocation(pos);
	}

	/**
	 *  Not a very efficient method: works in time N and creates a new element for
	 *  each atom tried until one not yet in the compound is found.
	 */
	void jButtonAdd_actionPerformed(ActionEvent e) throws Exception {
		// The count taken before adding is used as the index of the inserted row.
		int numberOfElements = myCompound.numberOfElements();
		Atom anAtom;
		Element anElement;
		// The search starts at Cu and moves up one atomic number per try. If Cu and the next atom
		// are already present, the third atom tried is added.
		int atomicNumber = Atom.getZ("Cu");
		do {
			anAtom = new Atom(atomicNumber++);
			anElement = new Element(anAtom);
			// After the last symbol index the counter wraps to 1, so index 0 is never tried.
			if (atomicNumber >= Atom.getSymbols().length) {
				atomicNumber = 1;
			}

		} while (myCompound.getElement(anAtom) != null);
		myCompound.addElement(anElement);
		elementModel.fireTableRowsInserted(numberOfElements, numberOfElements);
		computeDensity();
	}

	/**
	 * The checkbox decides which fraction set is computed first and which call gets true; the
	 * meaning of the flags lies in Compound.
	 */
	void jButtonNormalize_actionPerformed(ActionEvent e) {
		if (jCheckBoxAtomic.isSelected()) {
			myCompound.computeWeightFractions(true);
			myCompound.computeAtomicFractions(false);
		} else {
			myCompound.computeAtomicFractions(true);
			myCompound.computeWeightFractions(false);
		}
		fireCompoundChanged();
	}

	/**
	 * Repaints both fraction columns so the renderers swap colors. Editability needs no refresh
	 * because isCellEditable reads the checkbox on every call.
	 */
	void jCheckBoxAtomic_actionPerformed(ActionEvent e) {
		elementModel.myFireTableColumnUpdated(1);
		elementModel.myFireTableColumnUpdated(2);
	}

	/**
	 *  Removes the selected rows, from bottom to top.
	 *
	 * @param  e  not used
	 */
	void jButtonRemove_actionPerformed(ActionEvent e) {
		// An open editor would write its value into the row that takes the removed one's place.
		if (jTable1.isEditing()) {
			jTable1.getCellEditor().stopCellEditing();
		}
		// Both the rows and the element array are captured before anything is removed, so
		// elt[select[i]] still names the element that row showed.
		int select[] = jTable1.getSelectedRows();
		Element[] elt = myCompound.getElementList();
		jTable1.clearSelection();
		// Going bottom-up keeps each deleted row index valid for the table: with {1,3} selected,
		// row 3 goes first, then row 1.
		for (int i = select.length - 1; i >= 0; i--) {
			myCompound.removeElement(elt[select[i]]);
			elementModel.fireTableRowsDeleted(select[i], select[i]);
		}
		// Density is recomputed only if at least one row was removed.
		if (select.length != 0) {
			computeDensity();
		}
	}

	void jButtonSelection_actionPerformed(ActionEvent e) {
		jScrollPane1_mouseDoubleClicked();
	}

	private void computeDensity() {
		// A single element simply takes its atom's density; any other count, including zero, is
		// left to evaluateDensity.
		if (myCompound.numberOfElements() == 1) {
			myCompound.setDensity(myCompound.getElementList()[0].getAtom().density);
		} else {
			myCompound.evaluateDensity();
		}
	}

	/**
	 * Combo box editor for the element column; delegates isCellEditable(EventObject)
	 * to DefaultCellEditor.
	 */
	class ElementCellEditor extends DefaultCellEditor {
		ElementCellEditor(JComboBox aComboBox) {
			super(aComboBox);
		}

		public boolean isCellEditable(EventObject anEvent) {
			return super.isCellEditable(anEvent);
		}

	}

	/**
	 *  Table model for the elements of the compound.
	 */
	class ElementTableModel extends AbstractTableModel {
		final String[] columnNames = {
				"Element",
				"Weight Fraction",
				"Atom Fraction"
		};

		public String getColumnName(int col) {
			return columnNames[col];
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			// Reports no rows while the panel has no compound or its index lies beyond theData's
			// compound count.
			if ((myCompound == null) || (index >= theData.numberOfCompounds())) {
				return 0;
			}
			return myCompound.numberOfElements();
		}

		/**
		 * @param  columnIndex
		 * @return             The class of the object in columnIndex-th column.
		 */
		public Class getColumnClass(int columnIndex) {
			// Derives the class from row 0. Columns 1 and 2 are always Strings, because getValueAt
			// formats them.
			return getValueAt(0, columnIndex).getClass();
		}

		/**
		 * @param  row
		 * @param  col
		 * @return    A nice string value for the cell.
		 */
		public Object getValueAt(int row, int col) {
			// The element list is fetched again on each call, so rows always reflect the
			// compound's current order.
			switch (col) {
			case 0:
				return myCompound.getElementList()[row].getAtom().symbol;

			case 1:
				return numFormat.format(myCompound.getElementList()[row].getWeightFraction());

			case 2:
				return numFormat.format(myCompound.getElementList()[row].getAtomicFraction());

			default:
				return "none";
			}
		}

		/**
		 * @param  row
		 * @param  col
		 * @return True if the cell can be edited.
		 */
		public boolean isCellEditable(int row, int col) {
			// The element column is always editable, while exactly one fraction column is, chosen
			// by the checkbox.
			switch (col) {
			case 0:
				return true;

			case 1:
				return !jCheckBoxAtomic.isSelected();

			case 2:
				return jCheckBoxAtomic.isSelected();

			default:
				return true;
			}
		}

		/**
		 * Column 0 swaps the row's atom but keeps the fraction of the kind being entered. Columns
		 * 1 and 2 set a fraction and have the compound recompute the other kind.
		 */
		public void setValueAt(Object value, int row, int col) {
			System.out.println("Set element (col=" + col + ",row=" + row + ") to: " + value);
			Element elt, newElt;
			double fraction;
			elt = myCompound.getElementList()[row];
			if (col == 0) {
				try {
					// An unknown symbol or a value that is not a String lands in the catch below.
					// There it is only printed, and the density is still recomputed afterwards.
					Atom atom = new Atom((String) value);
					if (!atom.equals(elt.getAtom())) {
						// If the chosen atom is already in the compound, no substitution happens
						// and that existing element receives this row's fraction instead.
						newElt = myCompound.getElement(atom);
						boolean onWeight = !(jCheckBoxAtomic.isSelected());
						if (onWeight) {
							fraction = elt.getWeightFraction();
						} else {
							fraction = elt.getAtomicFraction();
						}
						if (newElt == null) {
							newElt = new Element(atom);
							myCompound.substituteElement(elt, newElt);
						}
						if (onWeight) {
							newElt.setWeightFraction(fraction);
							myCompound.computeAtomicFractions(true);
							myFireTableColumnUpdated(2);
						} else {
							newElt.setAtomicFraction(fraction);
							myCompound.computeWeightFractions(true);
							myFireTableColumnUpdated(1);
						}
						elementModel.fireTableCellUpdated(row, onWeight ? 2 : 1);
					}
				} catch (Exception e) {
					System.out.println("Unknow Atom : " + value);
				}
			} else {
				double newValue;
				try {
					// Text that does not parse counts as 0, so typing "abc" sets the fraction to
					// 0.
					newValue = Double.parseDouble((String) value);
				} catch (Exception e) {
					newValue = 0;
				}

				if (col == 1) {
					elt.setWeightFraction(newValue);
					// A new weight fraction makes the compound recompute atom fractions, and
					// column 2 is repainted to show them.
					myCompound.computeAtomicFractions(true);
					myFireTableColumnUpdated(2);
				} else if (col == 2) {
					elt.setAtomicFraction(newValue);
					myCompound.computeWeightFractions(true);
					myFireTableColumnUpdated(1);
				}
			}
			// Runs after every edit, including one whose atom symbol was rejected.
			computeDensity();
		}

		public void myFireTableColumnUpdated(int colIndex) {
			// Sends one change event for a single column spanning from row 0 to getRowCount().
			fireTableChanged(new TableModelEvent(this, 0, this.getRowCount(), colIndex));
		}
	}
}
