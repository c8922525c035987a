/*
 * Swing panel for a single element entry: an editable combo box of atom symbols taken from
 * Atom.getSymbols(), two text fields and a SET button, all placed side by side in one row.
 */
package com.ixsano.hurricane.gui;

import com.ixsano.hurricane.compound.Atom;
import com.ixsano.hurricane.compound.Element;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JElement extends JPanel {

  /**
   * Package-private and never assigned in this class, so it starts out null.
   */
  Element theElement;
  /**
   * The symbol list is read from Atom.getSymbols() once, when the panel is created.
   */
  JComboBox jComboBoxAtom = new JComboBox(Atom.getSymbols());
  JTextField jTextFieldWeight = new JTextField();
  JTextField jTextFieldAtomic = new JTextField();
  JButton jButtonOK = new JButton();
  GridLayout gridLayout1 = new GridLayout();

  /**
   * Any setup exception is caught and printed, so construction still returns a panel, though it
   * may be only partly configured.
   */
  public JElement() {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    this.setBackground(Color.pink);
    this.setForeground(Color.red);
    this.setBorder(BorderFactory.createEtchedBorder());
    // A GridLayout made with no arguments puts every component in one row of equal-width columns,
    // so the add order below sets the left-to-right order: symbol, atomic field, weight field,
    // button.
    this.setLayout(gridLayout1);
    jComboBoxAtom.setForeground(Color.red);
    jComboBoxAtom.setBorder(BorderFactory.createLineBorder(Color.black));
    jComboBoxAtom.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jComboBoxAtom_actionPerformed(e);
      }
    }
);
    // Because the box is editable, a symbol can be typed as well as picked; the popup shows at
    // most 10 entries before it scrolls.
    jComboBoxAtom.setEditable(true);
    jComboBoxAtom.setMaximumRowCount(10);
    jTextFieldWeight.setForeground(Color.blue);
    jTextFieldAtomic.setForeground(Color.blue);
    jButtonOK.setForeground(Color.yellow);
    jButtonOK.setToolTipText("Push to set weight or atomic fraction");
    jButtonOK.setText("SET");
    this.add(jComboBoxAtom,null);
    this.add(jTextFieldAtomic,null);
    this.add(jTextFieldWeight,null);
    this.add(jButtonOK,null);
  }

  void jComboBoxAtom_actionPerformed(ActionEvent e) {

  }
}
