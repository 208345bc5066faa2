// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client.chart.adapter;

import java.util.List;

import org.jfree.data.general.Dataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;

/** A pie dataset with the keys and values the server sent. */
public class UIPieDatasetAdapter extends UIDatasetAdapter implements PieDataset
{
  private final DefaultPieDataset data = new DefaultPieDataset();

  /** request of the server */
  public void setData(Object[] keys, Object[] values)
  {
    data.clear();
    for (int index = 0; index < keys.length; index++)
    {
      data.setValue((Comparable<?>) keys[index], (Number) values[index]);
    }
  }

  @Override
  protected Dataset getDelegate() { return data; }

  @Override
  public Comparable getKey(int index) { return data.getKey(index); }

  @Override
  public int getIndex(Comparable key) { return data.getIndex(key); }

  @Override
  public List getKeys() { return data.getKeys(); }

  @Override
  public Number getValue(Comparable key) { return data.getValue(key); }

  @Override
  public int getItemCount() { return data.getItemCount(); }

  @Override
  public Number getValue(int item) { return data.getValue(item); }
}
