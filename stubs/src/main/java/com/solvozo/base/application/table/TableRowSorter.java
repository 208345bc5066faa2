// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import com.solvozo.base.shared.SortOrder;

/**
 * Sorts the rows of a table model by one column: values that are Comparable of the same class are compared
 * naturally, others by their text; null values come first. The view to model mapping is built when the sort
 * column is set.
 */
public class TableRowSorter implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final ITableModel model;
  private int sortColumn = -1;
  private SortOrder sortOrder = SortOrder.UNSORTED;
  private int[] viewToModel;

  public TableRowSorter(ITableModel model)
  {
    this.model = model;
  }

  public ITableModel getModel()
  {
    return model;
  }

  public int getSortColumn()
  {
    return sortColumn;
  }

  public SortOrder getSortOrder()
  {
    return sortOrder;
  }

  public void setSortColumn(int column, SortOrder order)
  {
    sortColumn = column;
    sortOrder = order == null ? SortOrder.UNSORTED : order;
    sort();
  }

  /** sorts again, e.g. after the model changed */
  public void sort()
  {
    if (sortColumn < 0 || sortOrder == SortOrder.UNSORTED)
    {
      viewToModel = null;
      return;
    }
    List<Integer> rows = new ArrayList<>();
    for (int row = 0; row < model.getRowCount(); row++)
    {
      rows.add(row);
    }
    Comparator<Integer> comparator = (a, b) -> compare(model.getValueAt(a, sortColumn), model.getValueAt(b, sortColumn));
    rows.sort(sortOrder == SortOrder.DESCENDING ? comparator.reversed() : comparator);
    viewToModel = rows.stream().mapToInt(Integer::intValue).toArray();
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static int compare(Object a, Object b)
  {
    if (a == null || b == null)
    {
      return a == null ? (b == null ? 0 : -1) : 1;
    }
    if (a instanceof Comparable comparable && a.getClass() == b.getClass())
    {
      return comparable.compareTo(b);
    }
    return a.toString().compareTo(b.toString());
  }

  public int convertRowIndexToModel(int viewIndex)
  {
    if (viewToModel == null || viewIndex < 0 || viewIndex >= viewToModel.length)
    {
      return viewIndex;
    }
    return viewToModel[viewIndex];
  }

  public int convertRowIndexToView(int modelIndex)
  {
    if (viewToModel == null)
    {
      return modelIndex;
    }
    for (int view = 0; view < viewToModel.length; view++)
    {
      if (viewToModel[view] == modelIndex)
      {
        return view;
      }
    }
    return -1;
  }

  @Override
  public String toString()
  {
    return "TableRowSorter[column=" + sortColumn + ", order=" + sortOrder + ", viewToModel="
            + Arrays.toString(viewToModel) + "]";
  }
}
