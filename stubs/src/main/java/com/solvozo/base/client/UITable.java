// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import javax.swing.JTable;

import com.solvozo.base.shared.SortOrder;

/** Client half of a table; fSortColumn and fSortOrder hold the sorting the server set. */
public class UITable extends UIComponent
{
  protected int fSortColumn = -1;
  protected SortOrder fSortOrder = SortOrder.UNSORTED;

  /** the swing table of a client table */
  public static class BasicTable extends JTable implements IComponentTemplate
  {
    private static final long serialVersionUID = 1L;

    private final UITable owner;

    public BasicTable(UITable owner)
    {
      this.owner = owner;
    }

    /** icon of a column sorted ascending, as the look and feel gives it */
    public javax.swing.Icon getAscendingIcon()
    {
      return javax.swing.UIManager.getIcon("Table.ascendingSortIcon");
    }

    /** icon of a column sorted descending, as the look and feel gives it */
    public javax.swing.Icon getDescendingIcon()
    {
      return javax.swing.UIManager.getIcon("Table.descendingSortIcon");
    }

    @Override
    public UITable getUIComponent()
    {
      return owner;
    }
  }

  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    return new BasicTable(this);
  }

  public JTable getBasicTable()
  {
    return (JTable) getBasicObject();
  }

  /**
   * request of the server: the sort keys, pairs of model column index (Integer) and sort order (SortOrder or its
   * name); the first pair is the primary sort column
   */
  public void setRowSorterValue(Object[] sortKeys)
  {
    java.util.List<javax.swing.RowSorter.SortKey> keys = new java.util.ArrayList<>();
    for (int pos = 0; sortKeys != null && pos + 1 < sortKeys.length; pos += 2)
    {
      int column = ((Number) sortKeys[pos]).intValue();
      SortOrder order = sortKeys[pos + 1] instanceof SortOrder value ? value
              : SortOrder.valueOf(String.valueOf(sortKeys[pos + 1]));
      if (pos == 0)
      {
        setSortColumn(column, order);
      }
      keys.add(new javax.swing.RowSorter.SortKey(column, switch (order)
      {
        case ASCENDING -> javax.swing.SortOrder.ASCENDING;
        case DESCENDING -> javax.swing.SortOrder.DESCENDING;
        default -> javax.swing.SortOrder.UNSORTED;
      }));
    }
    if (keys.isEmpty())
    {
      setSortColumn(-1, SortOrder.UNSORTED);
    }
    if (getBasicTable().getRowSorter() != null)
    {
      getBasicTable().getRowSorter().setSortKeys(keys);
    }
  }

  public void setSortColumn(int column, SortOrder order)
  {
    fSortColumn = column;
    fSortOrder = order == null ? SortOrder.UNSORTED : order;
  }
}
