// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client.tabletree;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;

/**
 * A table whose first column shows a tree: the tree gives the rows (its visible nodes), the table the columns.
 */
public class JTableTree extends JPanel
{
  private static final long serialVersionUID = 1L;

  private final JTree tree;
  private final JTable table;

  public JTableTree()
  {
    this(new JTree(), new JTable());
  }

  public JTableTree(JTree tree, JTable table)
  {
    super(new BorderLayout());
    this.tree = tree;
    this.table = table;
    add(new JScrollPane(table), BorderLayout.CENTER);
  }

  public JTree getBasicTree()
  {
    return tree;
  }

  public JTable getBasicTable()
  {
    return table;
  }

  @Override
  public Color getBackground()
  {
    return table == null ? super.getBackground() : table.getBackground();
  }

  public int convertColumnIndexToView(int modelColumnIndex)
  {
    return table.convertColumnIndexToView(modelColumnIndex);
  }

  public int convertColumnIndexToModel(int viewColumnIndex)
  {
    return table.convertColumnIndexToModel(viewColumnIndex);
  }
}
