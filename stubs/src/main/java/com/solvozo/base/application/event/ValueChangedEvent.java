// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.event;

import java.util.EventObject;

/** The value of an input component was changed by the user. */
public class ValueChangedEvent extends EventObject
{
  private static final long serialVersionUID = 1L;

  public ValueChangedEvent(Object source)
  {
    super(source);
  }
}
