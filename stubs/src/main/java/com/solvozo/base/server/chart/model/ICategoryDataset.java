// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.server.chart.model;

import java.util.List;

/** A table of values: rows (series) and columns (categories), each with a key. */
public interface ICategoryDataset extends IDataset
{
  int getRowCount();

  int getColumnCount();

  Comparable<?> getRowKey(int row);

  Comparable<?> getColumnKey(int column);

  List<Comparable<?>> getRowKeys();

  List<Comparable<?>> getColumnKeys();

  /** the value, or null */
  Number getValue(int row, int column);
}
