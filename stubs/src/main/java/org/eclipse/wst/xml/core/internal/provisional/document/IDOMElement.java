// Stand-in for the Eclipse XML tooling core (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.xml.core.internal.provisional.document;

import org.w3c.dom.Element;

/** An element of the DOM of a structured document. */
public interface IDOMElement extends IDOMNode, Element
{
  /** whether the element is written as one tag that closes itself */
  void setEmptyTag(boolean isEmptyTag);
}
