// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A list model that keeps its elements in a list. */
public class DefaultListModel extends AbstractListModel
{
  private static final long serialVersionUID = 1L;

  private final List<Object> elements = new ArrayList<>();

  public DefaultListModel()
  {
  }

  public DefaultListModel(Object[] elements)
  {
    this.elements.addAll(Arrays.asList(elements));
  }

  @Override
  public int getSize()
  {
    return elements.size();
  }

  @Override
  public Object getElementAt(int index)
  {
    return elements.get(index);
  }

  public void add(Object element)
  {
    add(elements.size(), element);
  }

  public void add(int index, Object element)
  {
    elements.add(index, element);
    fireIntervalAdded(this, index, index);
  }

  public Object set(int index, Object element)
  {
    Object old = elements.set(index, element);
    fireContentsChanged(this, index, index);
    return old;
  }

  public Object remove(int index)
  {
    Object old = elements.remove(index);
    fireIntervalRemoved(this, index, index);
    return old;
  }

  public void clear()
  {
    int size = elements.size();
    elements.clear();
    if (size > 0)
    {
      fireIntervalRemoved(this, 0, size - 1);
    }
  }

  public int indexOf(Object element)
  {
    return elements.indexOf(element);
  }
}
