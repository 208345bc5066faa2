// Stand-in for the Eclipse XML tooling core (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.xml.core.internal.provisional.document;

import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.w3c.dom.Node;

/** A node of the DOM of a structured document, with its place in the text. */
public interface IDOMNode extends Node, IndexedRegion, INodeNotifier
{
  /** the model this node belongs to */
  IDOMModel getModel();

  IStructuredDocument getStructuredDocument();

  /** the first structured region of the node's text (e.g. its start tag) */
  IStructuredDocumentRegion getFirstStructuredDocumentRegion();

  /** the last structured region of the node's text (e.g. its end tag) */
  IStructuredDocumentRegion getLastStructuredDocumentRegion();

  /** the region of the start tag */
  IStructuredDocumentRegion getStartStructuredDocumentRegion();

  /** the node's text as it stands in the source */
  String getSource();

  /** the node's value as it stands in the source (with entity references, without quotes) */
  String getValueSource();

  /** sets the node's value as source text */
  void setValueSource(String source);
}
