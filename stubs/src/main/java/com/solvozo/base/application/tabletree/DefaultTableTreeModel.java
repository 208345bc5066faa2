// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.tabletree;

/** A table tree model over {@link DefaultMutableTableTreeNode}s with named columns. */
public class DefaultTableTreeModel extends AbstractTableTreeModel
{
  private static final long serialVersionUID = 1L;

  private final DefaultMutableTableTreeNode root;
  private final String[] columnNames;

  public DefaultTableTreeModel(DefaultMutableTableTreeNode root, String[] columnNames)
  {
    this.root = root;
    this.columnNames = columnNames.clone();
  }

  @Override
  public Object getRoot()
  {
    return root;
  }

  @Override
  public Object getChild(Object parent, int index)
  {
    return ((DefaultMutableTableTreeNode) parent).getChildAt(index);
  }

  @Override
  public int getChildCount(Object parent)
  {
    return ((DefaultMutableTableTreeNode) parent).getChildCount();
  }

  @Override
  public int getIndexOfChild(Object parent, Object child)
  {
    return ((DefaultMutableTableTreeNode) parent).getIndex((DefaultMutableTableTreeNode) child);
  }

  @Override
  public boolean isLeaf(Object node)
  {
    return ((DefaultMutableTableTreeNode) node).isLeaf();
  }

  @Override
  public int getColumnCount()
  {
    return columnNames.length;
  }

  @Override
  public String getColumnName(int column)
  {
    return columnNames[column];
  }

  @Override
  public Object getValueAt(Object node, int column)
  {
    return ((DefaultMutableTableTreeNode) node).getValueAt(column);
  }

  @Override
  public boolean isCellEditable(Object node, int column)
  {
    return true;
  }

  /**
   * Only the node's value changes, because this stub fires no change event, unlike the toolkit's
   * model, which reports the changed node to its listeners.
   */
  @Override
  public void setValueAt(Object value, Object node, int column)
  {
    ((DefaultMutableTableTreeNode) node).setValueAt(value, column);
  }
}
