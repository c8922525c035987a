package treetable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import javax.swing.tree.TreeNode;

import com.sun.treetable.AbstractTreeTableModel;
import com.sun.treetable.TreeTableModel;

/**
 * Stand-in for the tree-table example's DynamicTreeTableModel, which no package serves: a tree
 * table over TreeNodes whose cells are read and written through named methods of each node, found
 * by reflection. Column i shows node.getterNames[i]() and is edited through
 * node.setterNames[i](value) where the node has that setter.
 */
public class DynamicTreeTableModel extends AbstractTreeTableModel
{
	private final String[] columnNames;
	private final String[] getterNames;
	private final String[] setterNames;
	private final Class[] columnClasses;

	public DynamicTreeTableModel(TreeNode root, String[] columnNames, String[] getterNames,
		String[] setterNames, Class[] columnClasses)
	{
		super(root);
		this.columnNames = columnNames;
		this.getterNames = getterNames;
		this.setterNames = setterNames;
		this.columnClasses = columnClasses;
	}

	public int getChildCount(Object node)
	{
		return ((TreeNode) node).getChildCount();
	}

	public Object getChild(Object node, int i)
	{
		return ((TreeNode) node).getChildAt(i);
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public String getColumnName(int column)
	{
		return columnNames[column];
	}

	@Override
	public Class getColumnClass(int column)
	{
		return columnClasses[column];
	}

	public Object getValueAt(Object node, int column)
	{
		try {
			return node.getClass().getMethod(getterNames[column]).invoke(node);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public boolean isCellEditable(Object node, int column)
	{
		return setter(node, column) != null || super.isCellEditable(node, column);
	}

	@Override
	public void setValueAt(Object value, Object node, int column)
	{
		Method m = setter(node, column);
		if (m == null) return;
		try {
			m.invoke(node, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The node's one-argument setter of that column that takes the value, or null. */
	private Method setter(Object node, int column)
	{
		if (setterNames == null || column >= setterNames.length || setterNames[column] == null) return null;
		for (Method m : node.getClass().getMethods())
			if (m.getName().equals(setterNames[column]) && m.getParameterTypes().length == 1
				&& m.getParameterTypes()[0].isAssignableFrom(columnClasses[column] == TreeTableModel.class
					? Object.class : columnClasses[column]))
				return m;
		return null;
	}

	/** The nodes from the root down to this node. */
	public TreeNode[] getPathToRoot(TreeNode node)
	{
		List<TreeNode> path = new ArrayList<TreeNode>();
		for (TreeNode n = node; n != null; n = n.getParent())
			path.add(0, n);
		return path.toArray(new TreeNode[path.size()]);
	}
}
