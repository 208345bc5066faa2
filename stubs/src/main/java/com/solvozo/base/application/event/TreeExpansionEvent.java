// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.event;

import java.util.EventObject;

/** A node of a tree or table tree was expanded or collapsed. */
public class TreeExpansionEvent extends EventObject
{
  private static final long serialVersionUID = 1L;

  private final com.solvozo.base.application.tree.TreePath path;

  public TreeExpansionEvent(Object source, com.solvozo.base.application.tree.TreePath path)
  {
    super(source);
    this.path = path;
  }

  public com.solvozo.base.application.tree.TreePath getPath()
  {
    return path;
  }
}
