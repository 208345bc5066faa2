// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.server.chart.model;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Base of datasets: keeps the change listeners. */
public abstract class AbstractDataset implements IDataset, Serializable
{
  private static final long serialVersionUID = 1L;

  private final transient List<Runnable> listeners = new CopyOnWriteArrayList<>();

  @Override
  public void addDatasetChangeListener(Runnable listener)
  {
    listeners.add(listener);
  }

  protected void fireDatasetChanged()
  {
    for (Runnable listener : listeners)
    {
      listener.run();
    }
  }
}
