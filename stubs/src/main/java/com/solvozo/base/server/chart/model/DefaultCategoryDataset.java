// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.server.chart.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A category dataset whose rows and columns are added as values are set. */
public class DefaultCategoryDataset extends AbstractDataset implements ICategoryDataset
{
  private static final long serialVersionUID = 1L;

  private final List<Comparable<?>> rowKeys = new ArrayList<>();
  private final List<Comparable<?>> columnKeys = new ArrayList<>();
  private final Map<List<Comparable<?>>, Number> values = new HashMap<>();

  @Override
  public int getRowCount() { return rowKeys.size(); }

  @Override
  public int getColumnCount() { return columnKeys.size(); }

  @Override
  public Comparable<?> getRowKey(int row) { return rowKeys.get(row); }

  @Override
  public Comparable<?> getColumnKey(int column) { return columnKeys.get(column); }

  @Override
  public List<Comparable<?>> getRowKeys() { return new ArrayList<>(rowKeys); }

  @Override
  public List<Comparable<?>> getColumnKeys() { return new ArrayList<>(columnKeys); }

  @Override
  public Number getValue(int row, int column)
  {
    return values.get(List.of(rowKeys.get(row), columnKeys.get(column)));
  }

  public Number getValue(Comparable<?> rowKey, Comparable<?> columnKey)
  {
    return values.get(List.of(rowKey, columnKey));
  }

  /** sets the value; new row or column keys are added at the end */
  public void setValue(Comparable<?> rowKey, Comparable<?> columnKey, Number value)
  {
    if (!rowKeys.contains(rowKey))
    {
      rowKeys.add(rowKey);
    }
    if (!columnKeys.contains(columnKey))
    {
      columnKeys.add(columnKey);
    }
    if (value == null)
    {
      values.remove(List.of(rowKey, columnKey));
    }
    else
    {
      values.put(List.of(rowKey, columnKey), value);
    }
    fireDatasetChanged();
  }

  public void addValue(Number value, Comparable<?> rowKey, Comparable<?> columnKey)
  {
    setValue(rowKey, columnKey, value);
  }

  public void clear()
  {
    rowKeys.clear();
    columnKeys.clear();
    values.clear();
    fireDatasetChanged();
  }
}
