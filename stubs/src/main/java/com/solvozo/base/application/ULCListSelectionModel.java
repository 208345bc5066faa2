// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import java.io.Serializable;
import java.util.BitSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.solvozo.base.application.event.IListSelectionListener;
import com.solvozo.base.application.event.ListSelectionEvent;

/** The selected indices of a list or the selected rows of a table; listeners are told of changes. */
public class ULCListSelectionModel implements Serializable
{
  private static final long serialVersionUID = 1L;

  public static final int SINGLE_SELECTION = 0;
  public static final int SINGLE_INTERVAL_SELECTION = 1;
  public static final int MULTIPLE_INTERVAL_SELECTION = 2;

  private final BitSet selected = new BitSet();
  private final List<IListSelectionListener> listeners = new CopyOnWriteArrayList<>();
  private final Object source;
  private int selectionMode = MULTIPLE_INTERVAL_SELECTION;

  public ULCListSelectionModel(Object source)
  {
    this.source = source;
  }

  public void setSelectionMode(int mode) { selectionMode = mode; }

  public boolean isSelectionEmpty()
  {
    return selected.isEmpty();
  }

  public boolean isSelectedIndex(int index)
  {
    return index >= 0 && selected.get(index);
  }

  public int getMinSelectionIndex()
  {
    return selected.isEmpty() ? -1 : selected.nextSetBit(0);
  }

  public int getMaxSelectionIndex()
  {
    return selected.isEmpty() ? -1 : selected.length() - 1;
  }

  public int[] getSelectedIndices()
  {
    return selected.stream().toArray();
  }

  public void clearSelection()
  {
    if (!selected.isEmpty())
    {
      int min = getMinSelectionIndex();
      int max = getMaxSelectionIndex();
      selected.clear();
      fireValueChanged(min, max);
    }
  }

  public void setSelectionInterval(int index0, int index1)
  {
    int from = Math.min(index0, index1);
    int to = selectionMode == SINGLE_SELECTION ? from : Math.max(index0, index1);
    int oldMin = getMinSelectionIndex();
    int oldMax = getMaxSelectionIndex();
    selected.clear();
    if (from >= 0)
    {
      selected.set(from, to + 1);
    }
    fireValueChanged(oldMin < 0 ? from : Math.min(oldMin, from), Math.max(oldMax, to));
  }

  public void removeSelectionInterval(int index0, int index1)
  {
    int from = Math.min(index0, index1);
    int to = Math.max(index0, index1);
    selected.clear(from, to + 1);
    fireValueChanged(from, to);
  }

  public void setSelectedIndices(int[] indices)
  {
    int oldMin = getMinSelectionIndex();
    int oldMax = getMaxSelectionIndex();
    selected.clear();
    for (int index : indices)
    {
      if (index >= 0)
      {
        selected.set(index);
      }
    }
    int min = getMinSelectionIndex();
    int max = getMaxSelectionIndex();
    if (oldMin >= 0 || min >= 0)
    {
      fireValueChanged(oldMin < 0 ? min : min < 0 ? oldMin : Math.min(oldMin, min), Math.max(oldMax, max));
    }
  }

  public void addListSelectionListener(IListSelectionListener listener)
  {
    listeners.add(listener);
  }

  public void removeListSelectionListener(IListSelectionListener listener)
  {
    listeners.remove(listener);
  }

  protected void fireValueChanged(int firstIndex, int lastIndex)
  {
    ListSelectionEvent event = new ListSelectionEvent(source, firstIndex, lastIndex);
    for (IListSelectionListener listener : listeners)
    {
      listener.valueChanged(event);
    }
  }
}
