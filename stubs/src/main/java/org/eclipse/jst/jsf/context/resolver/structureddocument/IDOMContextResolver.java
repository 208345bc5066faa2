// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.context.resolver.structureddocument;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** Answers which DOM node a document context is in. */
public interface IDOMContextResolver
{
  /** the node at the context's offset, or null */
  Node getNode();

  /** the DOM document of the context's document, or null */
  Document getDOMDocument();
}
