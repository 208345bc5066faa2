// Stand-in for the Eclipse web tools structured source editing (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.sse.ui.internal;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.dnd.DropTargetAdapter;

/** Base of the drop listeners of the source editor. */
public class ExtendedEditorDropTargetAdapter extends DropTargetAdapter
{
  private final boolean useProxy;

  private ITextViewer textViewer;

  public ExtendedEditorDropTargetAdapter(boolean useProxy)
  {
    this.useProxy = useProxy;
  }

  /** the viewer that the drops land in */
  public void setTextViewer(ITextViewer textViewer)
  {
    this.textViewer = textViewer;
  }
}
