/*
 * Panel holding a single button labelled with a compound's symbol in a small HTML font, or an
 * italic placeholder when the compound is null. The button's background is set to the given color.
 */
package com.ixsano.hurricane.graphics;

import com.ixsano.hurricane.compound.Compound;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JPanel;

class JCompoundColor extends JPanel {
  private Compound compound;
  
  private Color color;
  
  private JButton jButtonCompoundColor;
  
  
  public JCompoundColor(Compound compound, Color color) {
   this.compound = compound;
   this.color = color;
   
   
    String text = "<html><font size=1>";
    text += compound != null ? compound.getSymbol() : "<i>empty</i>";
    text += "</font></html>";    
   
    jButtonCompoundColor = new JButton(text);
    jButtonCompoundColor.setBackground(color);
    
    add(jButtonCompoundColor);
  }
}
