// Stand-in for the Eclipse XML tooling core (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.xml.core.internal.provisional.document;

import org.w3c.dom.Attr;

/** An attribute of the DOM of a structured document. */
public interface IDOMAttr extends IDOMNode, Attr
{
  /** the document offset where the attribute's value starts */
  int getValueRegionStartOffset();
}
