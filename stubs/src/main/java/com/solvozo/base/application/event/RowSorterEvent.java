// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.event;

import java.util.EventObject;

/** The sort order of a row sorter changed, or the rows were sorted again. */
public class RowSorterEvent extends EventObject
{
  private static final long serialVersionUID = 1L;

  public enum SortEventType
  {
    SORT_ORDER_CHANGED,
    SORTED
  }

  private final SortEventType type;
  private final int[] previousRowIndexToModel;

  public RowSorterEvent(Object source, SortEventType type, int[] previousRowIndexToModel)
  {
    super(source);
    this.type = type;
    this.previousRowIndexToModel = previousRowIndexToModel == null ? null : previousRowIndexToModel.clone();
  }

  public RowSorterEvent(Object source)
  {
    this(source, SortEventType.SORT_ORDER_CHANGED, null);
  }

  public SortEventType getType()
  {
    return type;
  }
}
