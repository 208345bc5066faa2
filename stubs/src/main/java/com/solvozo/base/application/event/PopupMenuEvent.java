// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.event;

import java.util.EventObject;

/** A popup menu became visible, invisible or was canceled. */
public class PopupMenuEvent extends EventObject
{
  private static final long serialVersionUID = 1L;

  public PopupMenuEvent(Object source)
  {
    super(source);
  }
}
