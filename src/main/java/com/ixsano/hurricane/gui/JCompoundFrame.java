/*
 * Shows the compounds of an InputData as a tree on the left and a card panel on the right, with
 * one JCompound card per compound. Each compound node holds its JCompound and a single leaf child
 * with the density text, and selecting either node shows that compound's card. The panel listens
 * to InputData compound events to rebuild the tree on reset, refresh density leaves and re-show a
 * card after a removal, while the toolbar "Add" entry and the Delete key create or delete
 * compounds. manageJCompound and removeCompoundByNode keep jcompounds, the root's children and the
 * cards in step, and the code expects position i in each to be the same compound. While no
 * compound exists, a "none" placeholder node sits under the root.
 */
package com.ixsano.hurricane.gui;

import com.ixsano.hurricane.data.InputData;
import com.ixsano.hurricane.event.CompoundChangeEvent;
import com.ixsano.hurricane.event.InputDataCompoundListener;
import com.ixsano.hurricane.tools.ToolBarMenuBuilder;
import com.ixsano.hurricane.tools.ToolBarMenuOwner;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class JCompoundFrame extends JPanel implements InputDataCompoundListener,
                                            ToolBarMenuOwner {
  JSplitPane jSplitPaneCompound  = new JSplitPane();
  BorderLayout borderLayoutMain  = new BorderLayout();
  JPanel jPanelCompoundElement   = new JPanel();
  JPanel jPanelCompoundElementNone = new JPanel();
  JScrollPane jScrollPaneCompounds   = new JScrollPane();
  /**
   * JCompound panels in insertion order; an index into this list is also used as an index into the
   * root's children.
   */
  ArrayList jcompounds           = new ArrayList();
  DefaultMutableTreeNode jroot           = new DefaultMutableTreeNode("_all_compounds_");
  /**
   * Placeholder leaf; manageJCompound detaches it when the first compound is added, and a REMOVED
   * event re-inserts it once the root has no children.
   */
  DefaultMutableTreeNode jnocompound     = new DefaultMutableTreeNode("none");
  JTree jTreeCompounds           = new JTree();
  CardLayout compoundLayout      = new CardLayout();
  InputData theData;
  /**
   * HTML fragment appended to every density text; it renders as a superscript because the cell
   * renderer wraps leaf text in html tags.
   */
  private String densityUnit     = " g/cm<sup>3</sup>";
  private String emptyLayoutName = "__No_Compound__";
  /**
   * Commits tree edits: only a non-leaf node takes the edited string, as its compound's new name,
   * so edits that end on a density leaf or on the placeholder leave the node unchanged.
   */
  DefaultTreeModel compoundTreeModel  = new DefaultTreeModel(jroot){
    public void valueForPathChanged(TreePath pathChanged,
                                    Object newUserObject){
      DefaultMutableTreeNode node;
      node = (DefaultMutableTreeNode)pathChanged.getLastPathComponent();
      Object oldUserObject = node.getUserObject();
      if (!node.isLeaf() && (newUserObject instanceof String)) {
        String newCompoundName = (String)newUserObject;
        ((JCompound)oldUserObject).setCompoundName(newCompoundName);
        nodeChanged(node);
      }
    }
  };
  /**
   * Bound to the first tree instance; jbInit builds a new editor for the tree that is actually
   * shown.
   */
  MyTreeCellEditor compoundTreeEditor = new MyTreeCellEditor(jTreeCompounds);
  DefaultTreeCellRenderer densityCellRenderer = new DefaultTreeCellRenderer(){
    public void setValue(Object value){
      if (value instanceof String) {
        setText("<html><i>"+value+"</i></html>");
      }
    }
  };

  /**
   * Registers for compound events only after the no-arg constructor has built the UI; without this
   * constructor theData stays null, and adding a compound would then fail.
   */
  public JCompoundFrame(InputData inputData) {
    this();
    theData = inputData;
    theData.addCompoundListener(this);
  }

  public JCompoundFrame(){
    // A failure during initialization is only printed, leaving the panel partly built.
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  //Component initialization
  private void jbInit() throws Exception  {
    Object[] nodes = new Object[2];
    borderLayoutMain.setHgap(10);
    borderLayoutMain.setVgap(5);
    this.setLayout(borderLayoutMain);
    this.add(jSplitPaneCompound, BorderLayout.CENTER);
    jroot.add(jnocompound);
    // Replaces the field's initial tree, so the model, editor and listeners set below go to this
    // instance.
    jTreeCompounds = new JTree(jroot);
    jTreeCompounds.setModel(compoundTreeModel);
    jTreeCompounds.setCellRenderer(new MyTreeCellRenderer());
    ToolTipManager.sharedInstance().registerComponent(jTreeCompounds);
    compoundTreeEditor = new MyTreeCellEditor(jTreeCompounds);
    jTreeCompounds.setCellEditor(compoundTreeEditor);
    // When editing is interrupted, for example by a selection change, the edit is committed rather
    // than cancelled, so the new name reaches valueForPathChanged.
    jTreeCompounds.setInvokesStopCellEditing(true);
    jTreeCompounds.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        jTreeCompounds_keyReleased(e);
      }
    });
    jTreeCompounds.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        jTreeCompounds_mouseClicked(e);
      }
    });
    jTreeCompounds.addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        jTreeCompounds_valueChanged(e);
      }
    });
    jTreeCompounds.getSelectionModel().setSelectionMode
            (TreeSelectionModel.SINGLE_TREE_SELECTION);
    // Path root then placeholder, used to make the placeholder visible at start.
    nodes[0]=jroot;
    nodes[1]=jnocompound;
    jTreeCompounds.setRootVisible(false);
    jTreeCompounds.scrollPathToVisible(new TreePath(nodes));
    jPanelCompoundElement.setLayout(compoundLayout);
    // Empty card shown before any compound card is added.
    jPanelCompoundElement.add(jPanelCompoundElementNone, emptyLayoutName);
    jSplitPaneCompound.add(jPanelCompoundElement, "right");
    jSplitPaneCompound.add(jScrollPaneCompounds, "left");
    jSplitPaneCompound.setDividerLocation(120);
    jScrollPaneCompounds.getViewport().add(jTreeCompounds, null);
  }


  /** InputDataCompoundListener interface **/

  public void inputDataCompoundChanged(int index,CompoundChangeEvent e){
    // SET_DENSITY and EVALUATE_DENSITY only refresh the density leaf at index; RESET and REMOVED
    // resynchronise the tree with theData.
    int eventType=e.eventType();
    switch(eventType){
      case CompoundChangeEvent.SET_DENSITY:
      case CompoundChangeEvent.EVALUATE_DENSITY:
        updateDensityViewByIndex(index,e.newDensity(),true);
        break;
      case CompoundChangeEvent.RESET:
        // RESET first drops surplus tree nodes from the end, e.g. 5 children and 3 compounds
        // removes children 4 and 3, then displays compounds 0 to 2, reusing existing panels and
        // creating panels past the end of jcompounds.
        int i = jroot.getChildCount()-1;
        for(;i>=theData.numberOfCompounds();i--){
          removeCompoundByNode((DefaultMutableTreeNode)(jroot.getChildAt(i)),false, false, "", "", 0,0);
        }
        for(int j=0;j<theData.numberOfCompounds();j++){
          displayCompound(theData.getCompoundByIndex(j).getSymbol(),j);
        }
        break;
      case CompoundChangeEvent.REMOVED:
        // size is the child count after the removed node is gone: zero restores the placeholder,
        // index equal to size means the last compound went so the previous card is shown,
        // otherwise the compound that moved into index is shown.
        int size = jroot.getChildCount();
        if (size==0){
          compoundTreeModel.insertNodeInto(jnocompound,jroot,0);
          jTreeCompounds.scrollPathToVisible(new TreePath(jnocompound.getPath()));
        } else if (index==size){
          compoundLayout.previous(jPanelCompoundElement);
        } else {
          JCompound compound = (JCompound)jcompounds.get(index);
          manageJCompound(compound,false);
        }
        break;
      default:
        break;
    }
  }

  /** ToolBarMenuOwner interface **/

  public ToolBarMenuBuilder buildToolBarMenu(String tabName){
    // tbmActionPerformed treats id 0 as this Add entry.
    ToolBarMenuBuilder tbm = new ToolBarMenuBuilder(this,tabName);
    tbm.add("Add","Add a compound","Add a compound");
    return tbm;
  }

  public void tbmActionPerformed(int id,ActionEvent e){
    switch(id){
      case 0:
        // Add compound
        newCompound();
        break;
    }
  }

  /** public methods **/

  private String newCompoundName(){
    // Starts at the list size plus one and counts up until theData has no compound of that name,
    // e.g. 2 compounds with "compound3" taken gives "compound4".
    int index = jcompounds.size()+1;
    String autoName = "compound"+index;
    while (theData.getCompoundByName(autoName)!=null){
      index++;
      autoName = "compound"+index;
    }
    return autoName;
  }

  public void newCompound(){
    manageJCompound(new JCompound(theData,newCompoundName()),true);
  }

  public void displayCompound(String compoundName,int index){
    // An index at or past the end of jcompounds means no panel exists yet, so a new one is built;
    // otherwise the existing panel is renamed and re-shown.
    boolean newCompound = (index>=jcompounds.size());
    JCompound compound = (newCompound)?
          new JCompound(theData,index):(JCompound)jcompounds.get(index);
    compound.setCompoundName(compoundName);
    manageJCompound(compound,newCompound);
  }

  /** Compound manager
   *
   *  Add a new JPanel to the CardPanel
   *  Add the compound name and its density to the tree
   *  Update the density value if already available
   */

  private void manageJCompound(JCompound compound, boolean newCompound){
    // True while the placeholder is still attached, meaning this is the first compound; the tree
    // only becomes editable then.
    boolean now_first = (jnocompound.getParent()==jroot);
    if (now_first) {
      jTreeCompounds.setEditable(true);
    }
    if (newCompound){
      jcompounds.add(compound);
      jPanelCompoundElement.add(compound, compound.getLayoutName());
      DefaultMutableTreeNode compoundNode = new
                          DefaultMutableTreeNode(compound);
      // The single leaf child carries the density text that updateDensityViewByIndex later
      // rewrites.
      compoundNode.add(new DefaultMutableTreeNode(""+compound.getCompound().getDensity()+
                                                  densityUnit));
      compoundTreeModel.insertNodeInto(compoundNode,jroot,jroot.getChildCount());
    }
    compoundLayout.show(jPanelCompoundElement,
                        compound.getLayoutName());
    compound.fireCompoundDisplayed();
    compound.fireCompoundChanged();
    // The placeholder is removed only after the new node is inserted, and before the density
    // update, because that update uses the compound's index as a root child position and the
    // placeholder would shift it by one.
    if (now_first){
      compoundTreeModel.removeNodeFromParent(jnocompound);
    }
    updateDensityViewByIndex(compound.getIndex(),
                             compound.getCompound().getDensity(),
                             true);
  }

  private void removeCompoundByNode(DefaultMutableTreeNode node, boolean remove_from_data,
                                    boolean ask_the_user, String message, String title, int option_pane, int ok_value){
    // Density leaves and the placeholder are leaves, so deleting them is ignored.
    if (node==null || node.isLeaf()) return;
    Object userObject = node.getUserObject();
    if (userObject instanceof JCompound){
      JCompound compound = (JCompound)userObject;
      // Without a dialog, confirm is set to ok_value so the removal always proceeds.
      int confirm=(ask_the_user)?
        JOptionPane.showConfirmDialog(null,message,title,option_pane):ok_value;
      if (confirm==ok_value){
        jTreeCompounds.removeSelectionRow(compound.getIndex());
        compoundTreeModel.removeNodeFromParent(node);
        jPanelCompoundElement.remove(compound);
        compoundLayout.removeLayoutComponent(compound);
        jcompounds.remove(compound);
        // The compound is removed from theData only after the tree, card and list no longer hold
        // it.
        if (remove_from_data){
          theData.removeCompound(theData.getCompoundByIndex(compound.getIndex()));
        }
      }
    }
  }

  /** tree view and density value management **/

  private void updateDensityViewByIndex(int index, double density, boolean display){
    // index is a root child position; the first child of that compound node is its density leaf,
    // and a node without children is left alone.
    DefaultMutableTreeNode compoundNode   =
                (DefaultMutableTreeNode)(jroot.getChildAt(index));
    if (compoundNode.getChildCount()>0){
      updateDensityViewByNode((DefaultMutableTreeNode)(compoundNode.getChildAt(0)),density,display);
    }
  }

  private void updateDensityViewByNode(DefaultMutableTreeNode node,double density,boolean display){
    // For density 2.7 the leaf text becomes "2.7 g/cm<sup>3</sup>".
    node.setUserObject(""+density+densityUnit);
    compoundTreeModel.nodeChanged(node);
    if (display){
      jTreeCompounds.scrollPathToVisible(new TreePath(node.getPath()));
    }
  }

  /** UI management **/

  void jTreeCompounds_valueChanged(TreeSelectionEvent e) {
    DefaultMutableTreeNode compoundNode   =
                          (DefaultMutableTreeNode)(jTreeCompounds.getLastSelectedPathComponent());
    if (compoundNode == null) return;
    // A selected density leaf stands for its parent compound; the placeholder's parent is the
    // root, whose String user object shows no card.
    if (compoundNode.isLeaf()){
      compoundNode   =
        (DefaultMutableTreeNode)(compoundNode.getParent());
    }
    Object userObject = compoundNode.getUserObject();
    if (userObject != null && userObject instanceof JCompound){
      JCompound compound = (JCompound) userObject;
      compoundLayout.show(jPanelCompoundElement,
                          compound.getLayoutName());
      compound.fireCompoundDisplayed();
    }
  }

  void jTreeCompounds_keyReleased(KeyEvent e) {
    // Delete removes the selected compound from the tree and from theData; holding Shift skips the
    // confirmation dialog.
    if (e.getKeyCode()==KeyEvent.VK_DELETE){
      DefaultMutableTreeNode compoundNode   =
                            (DefaultMutableTreeNode)(jTreeCompounds.getLastSelectedPathComponent());
      Object userObject = null;
      String compoundName = "";
      if (compoundNode!=null && !compoundNode.isLeaf()){
        userObject = compoundNode.getUserObject();
        if (userObject instanceof JCompound){
          compoundName = ((JCompound)userObject).getCompoundName();
        }
      }
      removeCompoundByNode(compoundNode,true,!e.isShiftDown(),"Do you want to delete \""+compoundName+"\" ?","Confirm deletion",
          JOptionPane.YES_NO_OPTION,
          JOptionPane.YES_OPTION);
    }
  }

  void jTreeCompounds_mouseClicked(MouseEvent e) {
    // A double-click on a density leaf asks for a new value; cancelling returns null and changes
    // nothing.
    if (e.getButton()==MouseEvent.BUTTON1 && e.getClickCount()==2){
      DefaultMutableTreeNode leaf = (DefaultMutableTreeNode)(jTreeCompounds.getLastSelectedPathComponent());
      DefaultMutableTreeNode node = (leaf!=null)?(DefaultMutableTreeNode)(leaf.getParent()):null;
      JCompound compound = null;
      // node is null only when leaf is null, and the leaf check runs first.
      if (leaf!=null && leaf.isLeaf() && node.getUserObject() instanceof JCompound){
        compound = (JCompound)(node.getUserObject());
      }
        if (compound != null){
          String d_str = JOptionPane.showInputDialog(this,"Density",""+compound.getCompound().getDensity());
          if (d_str!=null){
            try {
              // Input that is not a number, such as "abc", throws here and is dropped without a
              // message, so the density stays as it was.
              double d = Double.parseDouble(d_str);
              compound.getCompound().setDensity(d);
              // The leaf is updated in place without scrolling, since it is already visible under
              // the pointer.
              updateDensityViewByNode(leaf,d,false);
            }catch(Exception ex){}
          }
        }
    }
  }

  /**
   * Wraps leaf text in html; an evaluated density is shown in italics with a tooltip asking for a
   * double-click to validate it.
   */
  class MyTreeCellRenderer extends DefaultTreeCellRenderer {
    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean sel,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus) {
      super.getTreeCellRendererComponent(tree,value,sel,
                                         expanded,leaf,row,
                                         hasFocus);
      if (leaf) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
        // Leaf user objects are the density strings or the placeholder's "none", so this cast
        // holds for the nodes this panel creates.
        String userObject = (String)node.getUserObject();
        if (isDensityEvaluated(node)) {
          setText("<html><i>"+userObject+"</i></html>");
          setToolTipText("<html><i>Double-click to validate density</i></html>");
        }
        else {
          setText("<html>"+userObject+"</html>");
          setToolTipText(null);
        }
      }
      return this;
    }

    /**
     * The placeholder's parent is the root, whose user object is not a JCompound, so it counts as
     * not evaluated.
     */
    protected boolean isDensityEvaluated(DefaultMutableTreeNode node) {
      DefaultMutableTreeNode node_parent = (DefaultMutableTreeNode)(node.getParent());
      JCompound compound = (node_parent!=null && node_parent.getUserObject() instanceof JCompound)?
            (JCompound)(node_parent.getUserObject()):null;
      if (compound != null) {
        return compound.getCompound().isDensityEvaluated();
      }
      return false;
    }

  }

  class MyTreeCellEditor extends DefaultTreeCellEditor {

      MyTreeCellEditor(JTree tree) {
	  super(tree,new DefaultTreeCellRenderer());
      }

      /**
       * Editing starts at once only without a triggering event, as when started from code; clicks
       * go through the editing timer.
       */
      public boolean canEditImmediately(EventObject e_event) {
	  return (e_event==null);
      }

      /**
       * The timer starts only for compound nodes, so clicking a density leaf never opens the name
       * editor.
       */
      public void startEditingTimer () {
          DefaultMutableTreeNode node = (DefaultMutableTreeNode)(lastPath.getLastPathComponent());
          if (node.getUserObject() instanceof JCompound) {
              super.startEditingTimer();
          }
      }

      public boolean stopCellEditing() {
	  return super.stopCellEditing();
      }
  }

}
