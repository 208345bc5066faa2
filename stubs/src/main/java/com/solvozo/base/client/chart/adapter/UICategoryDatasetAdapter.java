// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client.chart.adapter;

import java.util.List;

import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.Dataset;

/** A category dataset with the keys and values the server sent. */
public class UICategoryDatasetAdapter extends UIDatasetAdapter implements CategoryDataset
{
  private final DefaultCategoryDataset data = new DefaultCategoryDataset();

  /** request of the server */
  public void setData(Object[] rowKeys, Object[] columnKeys, Object[][] values)
  {
    data.clear();
    for (int row = 0; row < rowKeys.length; row++)
    {
      for (int column = 0; column < columnKeys.length; column++)
      {
        data.setValue((Number) values[row][column], (Comparable<?>) rowKeys[row], (Comparable<?>) columnKeys[column]);
      }
    }
  }

  @Override
  protected Dataset getDelegate() { return data; }

  @Override
  public Comparable getRowKey(int row) { return data.getRowKey(row); }

  @Override
  public int getRowIndex(Comparable key) { return data.getRowIndex(key); }

  @Override
  public List getRowKeys() { return data.getRowKeys(); }

  @Override
  public Comparable getColumnKey(int column) { return data.getColumnKey(column); }

  @Override
  public int getColumnIndex(Comparable key) { return data.getColumnIndex(key); }

  @Override
  public List getColumnKeys() { return data.getColumnKeys(); }

  @Override
  public Number getValue(Comparable rowKey, Comparable columnKey) { return data.getValue(rowKey, columnKey); }

  @Override
  public int getRowCount() { return data.getRowCount(); }

  @Override
  public int getColumnCount() { return data.getColumnCount(); }

  @Override
  public Number getValue(int row, int column) { return data.getValue(row, column); }
}
