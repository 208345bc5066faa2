// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.utils;

import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.w3c.dom.Node;

/** Turns selections of the source or the tree into the DOM node they stand for. */
public final class SelectionHelper
{
  private SelectionHelper()
  {
  }

  /** the node at the start of the text selection, or null */
  public static Node toNode(IStructuredModel model, ITextSelection selection)
  {
    if (model == null || selection == null)
    {
      return null;
    }
    IndexedRegion region = model.getIndexedRegion(selection.getOffset());
    return region instanceof Node node ? node : null;
  }

  /** the first selected element that is a node, or null */
  public static Node toNode(IStructuredSelection selection)
  {
    if (selection == null)
    {
      return null;
    }
    Object first = selection.getFirstElement();
    return first instanceof Node node ? node : null;
  }
}
