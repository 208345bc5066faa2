// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.event;

import java.util.EventObject;

/** The user wants to close a window. */
public class WindowEvent extends EventObject
{
  private static final long serialVersionUID = 1L;

  public WindowEvent(Object source)
  {
    super(source);
  }
}
