// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.event;

import java.util.EventObject;

/** The selection of a list or table changed between the first and the last index. */
public class ListSelectionEvent extends EventObject
{
  private static final long serialVersionUID = 1L;

  private final int firstIndex;
  private final int lastIndex;
  private final boolean valueIsAdjusting;

  public ListSelectionEvent(Object source, int firstIndex, int lastIndex, boolean valueIsAdjusting)
  {
    super(source);
    this.firstIndex = firstIndex;
    this.lastIndex = lastIndex;
    this.valueIsAdjusting = valueIsAdjusting;
  }

  public ListSelectionEvent(Object source, int firstIndex, int lastIndex)
  {
    this(source, firstIndex, lastIndex, false);
  }

  public int getFirstIndex()
  {
    return firstIndex;
  }

  public int getLastIndex()
  {
    return lastIndex;
  }
}
