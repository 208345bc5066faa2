// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.event;

import java.util.EventObject;

/** A component gained or lost the focus. */
public class FocusEvent extends EventObject
{
  private static final long serialVersionUID = 1L;

  private final boolean gained;

  public FocusEvent(Object source, boolean gained)
  {
    super(source);
    this.gained = gained;
  }
}
