// Stand-in for the Eclipse XML tooling core (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.xml.core.internal.provisional.document;

import org.eclipse.wst.xml.core.internal.document.InvalidCharacterException;

import org.w3c.dom.Text;

/** A text node of the DOM of a structured document. */
public interface IDOMText extends IDOMNode, Text
{
  /** replaces the text with the given source text */
  void setSource(String source) throws InvalidCharacterException;
}
