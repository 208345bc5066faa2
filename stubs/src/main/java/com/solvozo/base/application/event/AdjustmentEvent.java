// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.event;

import java.util.EventObject;

/** The value of a scroll bar or slider was changed by the user. */
public class AdjustmentEvent extends EventObject
{
  private static final long serialVersionUID = 1L;

  private final int value;

  public AdjustmentEvent(Object source, int value)
  {
    super(source);
    this.value = value;
  }

  public int getValue()
  {
    return value;
  }
}
