// Stand-in for the Eclipse structured source editing core (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.sse.core.internal.provisional.text;

import org.eclipse.jface.text.IDocument;

/** A text document divided into structured regions (e.g. tags). */
public interface IStructuredDocument extends IDocument
{
  /** the structured region at the offset, or null */
  IStructuredDocumentRegion getRegionAtCharacterOffset(int offset);

  /** all structured regions of the document, in order */
  IStructuredDocumentRegion[] getStructuredDocumentRegions();

  /** the line (from 0) of the offset, -1 for an offset outside the text; throws no BadLocationException */
  @Override
  int getLineOfOffset(int offset);
}
