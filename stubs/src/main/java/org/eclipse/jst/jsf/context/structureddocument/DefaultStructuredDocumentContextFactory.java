// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.context.structureddocument;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.w3c.dom.Node;

/** The document contexts: a document and an offset; null without a document. */
final class DefaultStructuredDocumentContextFactory implements IStructuredDocumentContextFactory
{
  @Override
  public IStructuredDocumentContext getContext(IDocument document, int offset)
  {
    return document == null ? null : new Context(document, offset);
  }

  @Override
  public IStructuredDocumentContext getContext(IDocument document, Node node)
  {
    int offset = node instanceof IndexedRegion region ? region.getStartOffset() : -1;
    return getContext(document, offset);
  }

  @Override
  public IStructuredDocumentContext getContext(ITextViewer viewer, int offset)
  {
    return viewer == null ? null : getContext(viewer.getDocument(), offset);
  }

  private record Context(IDocument document, int offset) implements IStructuredDocumentContext
  {
    @Override
    public IDocument getStructuredDocument()
    {
      return document;
    }

    @Override
    public int getDocumentPosition()
    {
      return offset;
    }

    @Override
    public <T> T getAdapter(Class<T> adapter)
    {
      return adapter.isInstance(this) ? adapter.cast(this) : null;
    }
  }
}
