/*
 * Builds the non-resizable About dialog: a logo above four text labels, and a button row below
 * with Ok, Dev Team, a hidden animated label and a spacer. Dev Team hides itself, then shows and
 * starts the animated label. Ok and the window's close control both go through cancel, which stops
 * the animation before disposing the dialog. A Ctrl+Alt+Shift double left-click on the logo sets a
 * flag that callers read through getShowDebugMenu.
 */
package com.ixsano.hurricane.app.gridbuilder;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The about box: shows information related to the current version of Hurricane.
 *
 */
public class GridBuilderFrame_AboutBox extends JDialog implements ActionListener
{
  JPanel panel1       = new JPanel();
  JPanel panel2       = new JPanel();
  JPanel panel3       = new JPanel();
  JPanel insetsPanel1 = new JPanel();
  JPanel insetsPanel2 = new JPanel();
  JPanel insetsPanel3 = new JPanel();
  JButton buttonOk     = new JButton();
  JButton buttonDevTeam     = new JButton();
  JLabel imageLabel1  = new JLabel();
  JLabel label1       = new JLabel();
  JLabel label2       = new JLabel();
  JLabel label3       = new JLabel();
  JLabel label4       = new JLabel();
  JLabel dummyLabel   = new JLabel();            //fill the button row to 350pixels...
  BorderLayout borderLayout1 = new BorderLayout();
  BorderLayout borderLayout2 = new BorderLayout();
  FlowLayout flowLayout1     = new FlowLayout();
  GridLayout gridLayout1     = new GridLayout();
  /**
   * These four strings are copied into label1 to label4 by jbInit, with version shown as "Version
   * " followed by its value.
   */
  String product  = "Hurricane";
  String version  = "1.6.1";
  String copyright= "Copyright Example Labs(c) 2003-2015";
  String comments = "A Monte-Carlo X-ray micro-analysis simulation package.";
  /**
   * jbInit calls initAnimation on it, which loads the icons and sound clips that startAnimation
   * and stopAnimation later use.
   */
  GridBuilderFrame_AboutBox_animatedLabel animatedLabelDevs= new GridBuilderFrame_AboutBox_animatedLabel(); //equipe de developpement

  //set by a ctrl+alt+shift double click on the logo
  private boolean showDebugMenu = false;

  public GridBuilderFrame_AboutBox(Frame parent)
  {
      super(parent);
      // Enabling window events lets processWindowEvent see WINDOW_CLOSING even though no
      // WindowListener is registered.
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);
      // Any exception from jbInit is only printed, so construction still finishes and the dialog
      // may hold only part of its content.
      try
      {
        jbInit();
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
      // pack must follow jbInit because it sizes the dialog from the components and preferred
      // sizes set there.
      pack();
  }

  private void jbInit() throws Exception
  {
    ImageIcon image1 = new ImageIcon(GridBuilderFrame_AboutBox.class.getResource("images/ebeam3.gif"));
    ImageIcon image2 = new ImageIcon(GridBuilderFrame_AboutBox.class.getResource("images/dev_magic.gif"));
    imageLabel1.setIcon(new ImageIcon(GridBuilderFrame_AboutBox.class.getResource("images/samx.gif")));
    // Clicks on the logo reach imageLabel_mouseClicked through the adapter, which keeps a
    // reference to this dialog.
    imageLabel1.addMouseListener(new GridBuilderFrame_AboutBox_imageLabel_mouseAdapter(this));
    this.setTitle("About");
    this.setResizable(false);
    panel1.setLayout(borderLayout1);
    panel2.setLayout(borderLayout2);
    insetsPanel1.setLayout(flowLayout1);
    // Both insets panels share the same FlowLayout instance.
    insetsPanel2.setLayout(flowLayout1);
    insetsPanel2.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    // Four rows and one column give each of the four text labels its own row.
    gridLayout1.setRows(4);
    gridLayout1.setColumns(1);
    label1.setText(product);
    label2.setText("Version "+version);
    label3.setText(comments);
    label4.setText(copyright);
    insetsPanel3.setLayout(gridLayout1);
    insetsPanel3.setBorder(BorderFactory.createEmptyBorder(1, 15, 5, 5));
    buttonOk.setIcon(image1);
    buttonOk.setText("Ok");
    buttonOk.addActionListener(this);
    buttonDevTeam.setIcon(image2);
    buttonDevTeam.setText("Dev Team...");
    buttonDevTeam.addActionListener(this);
    panel1.setMinimumSize(new Dimension(350, 100));
    panel1.setOpaque(true);
    insetsPanel3.add(label1, null);
    insetsPanel3.add(label2, null);
    insetsPanel3.add(label3, null);
    insetsPanel3.add(label4, null);
    panel2.add(insetsPanel2, BorderLayout.NORTH);
    insetsPanel2.add(imageLabel1, null);
    panel2.add(insetsPanel3, BorderLayout.CENTER);
    panel1.add(insetsPanel1, BorderLayout.SOUTH);
    insetsPanel1.add(buttonOk, null);
    insetsPanel1.add(buttonDevTeam, null);
    insetsPanel1.add(animatedLabelDevs, null);
    insetsPanel1.add(dummyLabel, null);
    panel1.add(panel2, BorderLayout.NORTH);
    this.getContentPane().add(panel1, BorderLayout.CENTER);
    // The spacer is 80 pixels high, the same height as the animated label, so the button row keeps
    // that height while the animation is hidden.
    dummyLabel.setPreferredSize(new Dimension(2,80));
    animatedLabelDevs.setVisible(false);
    animatedLabelDevs.setPreferredSize(new Dimension(250,80));
    animatedLabelDevs.initAnimation();
  }

  /**
   * On WINDOW_CLOSING, cancel runs before the default handling so the animation thread and looping
   * music stop when the window is closed.
   */
  protected void processWindowEvent(WindowEvent e)
  {
    if (e.getID() == WindowEvent.WINDOW_CLOSING)
    {
      cancel();
    }
    super.processWindowEvent(e);
  }

  void cancel()
  {
    this.animatedLabelDevs.stopAnimation();
    dispose();
  }

  /**
   * Both buttons share this listener and are told apart by the event source.
   */
  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == buttonOk)
    {
      cancel();
    }
    else if (e.getSource() == buttonDevTeam)
    {
      // Hiding the button means it cannot be pressed again to start a second animation while one
      // is running.
      buttonDevTeam.setVisible(false);
      this.animatedLabelDevs.setVisible(true);
      this.animatedLabelDevs.startAnimation();
    }
  }

  void imageLabel_mouseClicked(MouseEvent e)
  {
    // All three modifier bits must be set; other bits are ignored by the mask test below.
    int modifiers = MouseEvent.SHIFT_DOWN_MASK | MouseEvent.CTRL_DOWN_MASK | MouseEvent.ALT_DOWN_MASK;
    // Example: a left double-click holding Ctrl, Alt and Shift sets the flag, while a single click
    // or one without Shift does nothing. Nothing in the dialog clears the flag once it is set.
    if((e.getButton() == MouseEvent.BUTTON1)
       && (e.getClickCount() == 2)
    && ((e.getModifiersEx()&modifiers)==modifiers))
    {
      //enable showing of the debug menu
      this.showDebugMenu = true;
      return;
    }
  }

  /**
   * accessor for the debug menu visibility flag
   * @return boolean true if the debug menu is to be shown
   */
  public boolean getShowDebugMenu()
  {
    return this.showDebugMenu;
  }
}
