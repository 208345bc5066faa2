// Stand-in for a community add-on of the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.valnevo.ulc.community.ulcswingx.server;

import java.util.EventObject;

/** A hyperlink was clicked. */
public class ClickedEvent extends EventObject
{
  private static final long serialVersionUID = 1L;

  public ClickedEvent(Object source)
  {
    super(source);
  }
}
