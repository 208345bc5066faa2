// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.context.structureddocument;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.w3c.dom.Node;

/** Makes document contexts. */
public interface IStructuredDocumentContextFactory
{
  IStructuredDocumentContextFactory INSTANCE = new DefaultStructuredDocumentContextFactory();

  /** the context at the offset of the document */
  IStructuredDocumentContext getContext(IDocument document, int offset);

  /** the context at the start of the node in the document */
  IStructuredDocumentContext getContext(IDocument document, Node node);

  /** the context at the offset of the viewer's document */
  IStructuredDocumentContext getContext(ITextViewer viewer, int offset);
}
