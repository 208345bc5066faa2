// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.context.structureddocument;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jst.jsf.context.IModelContext;

/** A place (offset) in a structured document. */
public interface IStructuredDocumentContext extends IModelContext
{
  IDocument getStructuredDocument();

  int getDocumentPosition();
}
