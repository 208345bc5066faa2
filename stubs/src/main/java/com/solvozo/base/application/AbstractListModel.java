// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Base of list models: keeps the listeners and tells them the changes. */
public abstract class AbstractListModel implements IListModel, Serializable
{
  private static final long serialVersionUID = 1L;

  private final List<IListDataListener> listeners = new CopyOnWriteArrayList<>();

  @Override
  public void addListDataListener(IListDataListener listener)
  {
    listeners.add(listener);
  }

  @Override
  public void removeListDataListener(IListDataListener listener)
  {
    listeners.remove(listener);
  }

  protected void fireContentsChanged(Object source, int index0, int index1)
  {
    for (IListDataListener listener : listeners)
    {
      listener.contentsChanged(source, Math.min(index0, index1), Math.max(index0, index1));
    }
  }

  protected void fireIntervalAdded(Object source, int index0, int index1)
  {
    for (IListDataListener listener : listeners)
    {
      listener.intervalAdded(source, Math.min(index0, index1), Math.max(index0, index1));
    }
  }

  protected void fireIntervalRemoved(Object source, int index0, int index1)
  {
    for (IListDataListener listener : listeners)
    {
      listener.intervalRemoved(source, Math.min(index0, index1), Math.max(index0, index1));
    }
  }
}
