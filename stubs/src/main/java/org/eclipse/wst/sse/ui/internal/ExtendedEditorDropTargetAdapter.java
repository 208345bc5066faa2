// Stand-in for the Eclipse web tools structured source editing (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.sse.ui.internal;

import org.eclipse.swt.dnd.DropTargetAdapter;

/** Base of the drop listeners of the source editor. */
public class ExtendedEditorDropTargetAdapter extends DropTargetAdapter
{
  private final boolean useProxy;

  public ExtendedEditorDropTargetAdapter(boolean useProxy)
  {
    this.useProxy = useProxy;
  }
}
