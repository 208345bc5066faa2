// Stand-in for a community add-on of the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.valnevo.ulc.community.ulcswingx.server;

import java.util.EventObject;

/** A task pane was expanded or collapsed. */
public class ExpansionEvent extends EventObject
{
  private static final long serialVersionUID = 1L;

  private final boolean expanded;

  public ExpansionEvent(Object source, boolean expanded)
  {
    super(source);
    this.expanded = expanded;
  }

  public boolean isExpanded()
  {
    return expanded;
  }
}
