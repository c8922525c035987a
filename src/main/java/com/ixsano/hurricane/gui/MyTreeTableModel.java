/*
 * A tree-table model for processing statistics that passes the superclass five columns, each
 * paired by index with a getter name, a setter name and a class. Per-column width and alignment
 * lookups are served from fixed arrays. updateNode tells listeners that one node changed, by
 * firing a structure change on its parent.
 */
package com.ixsano.hurricane.gui;

import javax.swing.SwingConstants;
import javax.swing.tree.TreeNode;

import treetable.DynamicTreeTableModel;
import com.sun.treetable.TreeTableModel;

class MyTreeTableModel extends DynamicTreeTableModel
{
	    
    private static final String[] columnNames =
		{"Description", "Processed", "%", "Per 1000 electrons", "Per electron"};
    private static final String[] methodNames =
		{"getDescription", "getTotal", "getPercent", "getPer1000Electron",
			"getPerElectron"};
    private static final String[] setterMethodNames =
		{"setDescription", "setTotal", "setPercent", "setIntensity",
			"setPerTrajectory"};
    private static final Class[] classes =
		{TreeTableModel.class, String.class, String.class, String.class, String.class};
    /**
     * Indexed by column number, like the width and alignment arrays that follow.
     */
    private int[] columnMinWidth =
    	{50, 15, 8, 12, 10, 10};
    private int[] columnPreferredWidth =
    	{150, 100, 50, 90, 70, 70};
    private int[] columnHorizontalAlignment =
    	{SwingConstants.RIGHT, SwingConstants.RIGHT, SwingConstants.RIGHT,
    	 SwingConstants.RIGHT, SwingConstants.RIGHT, SwingConstants.RIGHT};

	public MyTreeTableModel(TreeNode root)
	{
		super(root, columnNames, methodNames, setterMethodNames, classes);
	}

    /**
     * Column 0, the tree column, is always reported as editable. Every other column defers to the
     * superclass.
     */
    public boolean isCellEditable(Object node, int column)
    {
    	if(column > 0)
    		return super.isCellEditable(node, column);
		return true;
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
	
	/**
	 * The event carries the parent's path, the node's index within that parent and the node
	 * itself, so listeners redo just that one child.
	 */
	public void updateNode(TreeNode node)
	{
	TreeNode parentNode = node.getParent();

  		fireTreeStructureChanged(this, getPathToRoot(parentNode),
  			new int[]{getIndexOfChild(parentNode, node)}, new Object[]{node});
  		return;
	}
}
