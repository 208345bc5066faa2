// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.server;

import com.solvozo.base.application.tabletree.ITableTreeModel;

/**
 * Serves the nodes of a table tree model to the client: the values of the columns of the nodes it requests,
 * their structure, the changes and the edited values.
 */
public class ULCTableTreeModelAdapter extends ULCTreeModelAdapter
{
  private static final long serialVersionUID = 1L;

  public ULCTableTreeModelAdapter(ITableTreeModel model)
  {
    super(model);
  }

  public ITableTreeModel getTableTreeModel()
  {
    return (ITableTreeModel) getTreeModel();
  }

  /** the client needs the values of the columns of the nodes, node by node */
  protected void requestData(int[][] nodeDescriptions, int[] columnIndices)
  {
    Object[] values = new Object[nodeDescriptions.length * columnIndices.length];
    for (int pos = 0; pos < nodeDescriptions.length; pos++)
    {
      Object node = getNode(nodeDescriptions[pos]);
      for (int column = 0; column < columnIndices.length; column++)
      {
        values[pos * columnIndices.length + column] = getTableTreeModel().getValueAt(node, columnIndices[column]);
      }
    }
    invokeUI("setData", new Object[] {nodeDescriptions, columnIndices, values});
  }

  /** the user edited the cells; values holds one value per node and column, node by node */
  protected void updateCellValues(int[][] nodeDescriptions, int[] columnIndices, Object[] values)
  {
    for (int pos = 0; pos < nodeDescriptions.length; pos++)
    {
      Object node = getNode(nodeDescriptions[pos]);
      for (int column = 0; column < columnIndices.length; column++)
      {
        getTableTreeModel().setValueAt(values[pos * columnIndices.length + column], node, columnIndices[column]);
      }
    }
  }
}
