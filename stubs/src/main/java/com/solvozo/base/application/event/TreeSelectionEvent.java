// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.event;

import java.util.EventObject;

/** The selection of a tree changed: the paths that were added (areNew true) or removed. */
public class TreeSelectionEvent extends EventObject
{
  private static final long serialVersionUID = 1L;

  private final com.solvozo.base.application.tree.TreePath[] paths;
  private final boolean[] areNew;

  public TreeSelectionEvent(Object source, com.solvozo.base.application.tree.TreePath[] paths, boolean[] areNew)
  {
    super(source);
    this.paths = paths == null ? null : paths.clone();
    this.areNew = areNew == null ? null : areNew.clone();
  }

  public com.solvozo.base.application.tree.TreePath[] getPaths()
  {
    return paths == null ? null : paths.clone();
  }

  /** whether the path was added to the selection (false: removed); false if it is not one of the paths */
  public boolean isAddedPath(com.solvozo.base.application.tree.TreePath path)
  {
    for (int pos = 0; paths != null && pos < paths.length; pos++)
    {
      if (paths[pos].equals(path))
      {
        return areNew[pos];
      }
    }
    return false;
  }

  public com.solvozo.base.application.tree.TreePath getPath()
  {
    return paths == null || paths.length == 0 ? null : paths[0];
  }
}
