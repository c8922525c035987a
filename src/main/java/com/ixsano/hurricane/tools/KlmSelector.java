/*
 * Shows a periodic table as a grid of toggle buttons whose selected state mirrors the elements of
 * an attached Compound. jbInit lays the rows of zArray into a GridLayout as wide as the widest
 * row. It records in buttonIndex the panel position of each atomic number's cell. Clicking a
 * button adds or removes the matching Element on the compound. compoundChanged and setCompound
 * clear every button, then reselect those of the compound's current elements, finding each one
 * through buttonIndex. Clicks change nothing until setCompound has supplied a compound, since
 * myCompound starts null.
 */
package com.ixsano.hurricane.tools;

import com.ixsano.hurricane.compound.Atom;
import com.ixsano.hurricane.compound.Compound;
import com.ixsano.hurricane.compound.Element;
import com.ixsano.hurricane.event.CompoundChangeEvent;
import com.ixsano.hurricane.event.CompoundListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.ToolTipManager;

/**
 * A periodic table frame allowing to compose a compound by selecting
 * or unselecting its atoms.
 *
 */
public class KlmSelector extends JFrame implements CompoundListener {

    /**
     * One table row: the left series starts at column 0, the right series is pushed against the
     * last column, and blank cells fill the gap between them; either side may be null.
     */
    private class AlignedZSeries {
        public final ZSeries left;
        public final ZSeries right;

        AlignedZSeries(ZSeries left, ZSeries right) {
            this.left = left;
            this.right = right;
        }
    }

    /**
     * A run of number consecutive atomic numbers starting at first; a negative number is read
     * differently by jbInit and computeWidth, as noted there.
     */
    private class ZSeries {
        public final int first;
        public final int number;

        ZSeries(int first, int number) {
            this.first = first;
            this.number = number;
        }
    }

    class JAtomButton extends JToggleButton {
        JAtomButton(String s) {
            super(s);
        }

        /**
         * Shrinks the button margins to one pixel so the symbol fits in the narrow cells of the
         * wide grid.
         */
        @Override
        public Insets getInsets() {
            return new Insets(1, 1, 1, 1);
        }
    }

    // =====================================================================
    // ==== Members ========================================================
    // =====================================================================

    JPanel jPanelMendeleiev = new JPanel();
    GridLayout gridLayoutMendeleiev = null;

    private Compound myCompound = null;

    /**
     * Example row for Z 55: the left count -3 draws 55 and 56 and keeps a third column blank, then
     * the right series draws 72 to 86, filling 2+1+15 = 18 columns. The last two rows start with
     * three blanks so that 57 and 89 line up under the column where 72 sits.
     */
    private AlignedZSeries[] zArray = {
        // Useful Hydrogen position tuning.
        new AlignedZSeries(new ZSeries(1, 1), new ZSeries(2, 1)),
        // Series
        new AlignedZSeries(new ZSeries(3, 2), new ZSeries(5, 6)),
        new AlignedZSeries(new ZSeries(11, 2), new ZSeries(13, 6)),
        new AlignedZSeries(new ZSeries(19, 18), null),
        new AlignedZSeries(new ZSeries(37, 18), null),
        new AlignedZSeries(new ZSeries(55, -3), new ZSeries(72, 15)),
        new AlignedZSeries(new ZSeries(87, -3), null),
        // Lanthanids
        new AlignedZSeries(null, new ZSeries(57, 15)),
        // Actinids
        new AlignedZSeries(null, new ZSeries(89, 15))
    };

    private StringArrayList selectedAtoms = new StringArrayList(0);
    /**
     * Maps atomic number to component index in jPanelMendeleiev; being static, it is shared by
     * every KlmSelector instance.
     */
    private final static TreeMap buttonIndex = new TreeMap();

    // =====================================================================
    // ==== Class constructors =============================================
    // =====================================================================

    /**
     * Normal KL Selector constructor
     */
    public KlmSelector() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initializes the dialog.
     *
     * @throws Exception if an exception occurs
     */
    private void jbInit() throws Exception {
        // Determines the column / line numbers for the mendeleiev view
        int nbRows = zArray.length;
        // With the rows above this is 18, because the rows starting at Z 19, 37 and 55 each span
        // 18 columns.
        int nbColumns = computeWidth(nbRows);

        gridLayoutMendeleiev = new GridLayout(nbRows, nbColumns, 1, 1);
        jPanelMendeleiev.setLayout(gridLayoutMendeleiev);

        // Draw the mendeleiev board.
        int i, j;
        for (i=0; i<nbRows; i++) {
            j = 0;
            if (zArray[i].left != null) {
                int nbElts = zArray[i].left.number;
                // A negative count leaves the last column of the series free.
                if (nbElts < 0) {
                    // -3 becomes 2 buttons; the third column of the series is then covered by the
                    // blank loop below, since j stays at 2.
                    nbElts = -(nbElts+1);
                }
                for (j=0; j<nbElts; j++) {
                    addMendeleievEntry(zArray[i].left.first+j, true);
                }
            }
            // nbFree is the column where the right series begins; j carries over from the left
            // series, so only the gap gets blank labels, e.g. row one gets 16 blanks between H and
            // He.
            int nbFree = nbColumns;
            if (zArray[i].right != null) {
                nbFree = nbColumns-zArray[i].right.number;
            }
            for (; j<nbFree; j++) {
                addMendeleievEntry(-1, false);
            }
            if (zArray[i].right != null) {
                for (j=0; j<zArray[i].right.number; j++) {
                    addMendeleievEntry(zArray[i].right.first+j, true);
                }
            }
        }

        // Set the icon, size and title.
        ImageIcon img = new ImageIcon(
            KlmSelector.class.getResource("images/atom2.gif"));
        this.setIconImage(img.getImage());
        this.setSize(new Dimension(400, 220));
        this.setTitle("Element Selection");

        getContentPane().add(jPanelMendeleiev);
    }

    @Override
    public void compoundChanged(CompoundChangeEvent cce) {
        int eventType = cce.eventType();

        // Only element additions and removals affect the buttons; clearing before reselecting
        // drops selections for elements no longer in the compound.
        if (eventType == CompoundChangeEvent.ADD_ELEMENT || eventType == CompoundChangeEvent.REMOVE_ELEMENT) {
            unselectAtomButtons();
            updateAtomButtons();
        }
    }

    private void addMendeleievEntry(int z, boolean addButton) {
        if (addButton) {
            // The component count before adding is the index the new component will get, which
            // updateAtomButtons later passes to getComponent; blank cells (z -1) are not indexed.
            int compId = jPanelMendeleiev.getComponentCount();
            jPanelMendeleiev.add(getNewAtomButton(z));
            buttonIndex.put(z, compId);
        } else {
            jPanelMendeleiev.add(new JLabel(" "));
        }
    }

    private int computeWidth(int nbRows) {
        int mw = 0;

        for (int i=0; i<nbRows; i++) {
            int nbCols = 0;
            if (zArray[i].left != null) {
                nbCols = zArray[i].left.number;
            }
            // Unlike jbInit, the absolute value is taken, so a -3 series counts its blank column
            // as width.
            if (nbCols < 0) {
                nbCols = -nbCols;
            }
            if (zArray[i].right != null) {
                nbCols += zArray[i].right.number;
            }
            if (mw < nbCols) mw = nbCols;
        }

        return mw;
    }

    private JComponent getNewAtomButton(int z) {
        // If an element appears several time with the same symbol, this method
        // will return a JLabel
        String symbol = Atom.getSymbol(z);
        String toolTip = symbol+" ("+z+")";

        // When getSymbol returns the identical symbol reference for z-1, a blank label takes the
        // slot instead of a duplicate button; buttonIndex still records that slot, and the
        // instanceof check in updateAtomButtons skips it.
        if (symbol == Atom.getSymbol(z-1)) {
            return new JLabel(" ");
        }

        JAtomButton newButton = new JAtomButton(symbol);

        newButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                Object source = evt.getSource();

                if (source instanceof JAtomButton) {
                    JAtomButton jBut = (JAtomButton)source;
                    String atomSymbol = jBut.getText();

                    // Evt.actionCommand is completed by Java and may not be of
                    // any help (it is equal to "" in our case !)
                    boolean selected = jBut.isSelected();
                    // The compound is changed only when the element is absent on select or present
                    // on unselect, so repeated clicks add no duplicates; any exception, including
                    // one from a null myCompound, is silently dropped.
                    if (selected) {
                        try {
                            Atom a = new Atom(atomSymbol);
                            Element e = myCompound.getElement(a);

                            if (e == null) {
                                e = new Element(a);
                                myCompound.addElement(e);
                            }
                        } catch(Exception xception) {
                        }
                    } else {
                        try {
                            Atom a = new Atom(atomSymbol);
                            Element e = myCompound.getElement(a);

                            if (e != null) {
                                myCompound.removeElement(e);
                            }
                        } catch(Exception xception) {
                        }
                    }
                }
            }
        });

        ToolTipManager.sharedInstance().registerComponent(newButton);
        newButton.setToolTipText(toolTip);

        return newButton;
    }

    /**
     * Moves the listener from the old compound to the new one and resyncs the buttons; passing
     * null leaves every button unselected.
     */
    public void setCompound(Compound c) {
        if (myCompound != null) {
            myCompound.removeListener(this);
        }
        myCompound = c;
        unselectAtomButtons();
        updateAtomButtons();
        if (myCompound != null) {
            myCompound.addListener(this);
        }
    }

    private void updateAtomButtons() {
        if (myCompound == null) return;

        Element[] elements = myCompound.getElementList();

        if (elements == null) return;

        for (int i=0; i<elements.length; i++) {
            int z = elements[i].getAtom().z;

            try {
                // An element whose z was never indexed makes get return null; the resulting
                // exception is printed and the loop continues with the next element.
                int index = ((Integer)buttonIndex.get(z)).intValue();
                Component c = jPanelMendeleiev.getComponent(index);

                if (c instanceof JAtomButton) {
                    JAtomButton jbut = (JAtomButton)c;

                    if (!jbut.isSelected()) {
                        // setSelected fires no ActionEvent, so resyncing does not re-enter the
                        // click handler and modify the compound.
                        jbut.setSelected(true);
                    }
                }
            } catch (Exception xception) {
                xception.printStackTrace();
            }
        }
    }

    private void unselectAtomButtons() {
        int n = jPanelMendeleiev.getComponents().length;
        // Walks every panel component, skipping the blank labels.
        while (--n >= 0) {
            Component c = jPanelMendeleiev.getComponent(n);

            // Unselect all the components.
            if (c instanceof JAtomButton) {
                JAtomButton jabut = (JAtomButton)c;
                if (jabut.isSelected()) {
                    jabut.setSelected(false);
                }
            }
        }
    }

}
