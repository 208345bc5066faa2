// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client.chart.adapter;

import org.jfree.data.general.Dataset;
import org.jfree.data.general.DatasetChangeListener;
import org.jfree.data.general.DatasetGroup;

import com.solvozo.base.client.UIProxy;

/** Client half of a dataset adapter: a chart dataset that holds the data the server sent. */
public abstract class UIDatasetAdapter extends UIProxy implements Dataset
{
  private DatasetGroup group = new DatasetGroup();

  /** the dataset that holds the data */
  protected abstract Dataset getDelegate();

  @Override
  public void addChangeListener(DatasetChangeListener listener)
  {
    getDelegate().addChangeListener(listener);
  }

  @Override
  public void removeChangeListener(DatasetChangeListener listener)
  {
    getDelegate().removeChangeListener(listener);
  }

  @Override
  public DatasetGroup getGroup()
  {
    return group;
  }

  @Override
  public void setGroup(DatasetGroup group)
  {
    this.group = group;
  }
}
