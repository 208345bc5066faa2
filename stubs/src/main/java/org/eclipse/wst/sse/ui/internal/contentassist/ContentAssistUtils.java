// Stand-in for the Eclipse web tools structured source editing (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.sse.ui.internal.contentassist;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;

/** Finds the model node and document region at an offset of a viewer's structured document. */
public final class ContentAssistUtils
{
  private ContentAssistUtils()
  {
  }

  /** the node at the offset, or null */
  public static IndexedRegion getNodeAt(ITextViewer viewer, int offset)
  {
    if (viewer == null || viewer.getDocument() == null)
    {
      return null;
    }
    IStructuredModel model = StructuredModelManager.getModelManager().getExistingModelForRead(viewer.getDocument());
    if (model == null)
    {
      return null;
    }
    IndexedRegion region = model.getIndexedRegion(offset);
    if (region == null && offset > 0)
    {
      region = model.getIndexedRegion(offset - 1);
    }
    return region;
  }

  /** the structured region at the offset (the one before it at the end of the text), or null */
  public static IStructuredDocumentRegion getStructuredDocumentRegion(ITextViewer viewer, int offset)
  {
    if (viewer == null || !(viewer.getDocument() instanceof IStructuredDocument document))
    {
      return null;
    }
    IStructuredDocumentRegion region = document.getRegionAtCharacterOffset(offset);
    if (region == null && offset > 0)
    {
      region = document.getRegionAtCharacterOffset(offset - 1);
    }
    return region;
  }
}
