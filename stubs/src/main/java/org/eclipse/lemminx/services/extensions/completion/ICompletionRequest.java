// Stand-in for org.eclipse.lemminx.services.extensions.completion.ICompletionRequest of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.services.extensions.completion;

import org.eclipse.lemminx.dom.DOMDocument;
import org.eclipse.lemminx.dom.DOMElement;
import org.eclipse.lemminx.dom.DOMNode;
import org.eclipse.lemminx.extensions.contentmodel.utils.XMLGenerator;

/** Where completion was asked: the document, the offset and the node there. */
public interface ICompletionRequest
{
  DOMDocument getXMLDocument();

  int getOffset();

  DOMNode getNode();

  DOMElement getParentElement();

  XMLGenerator getXMLGenerator();

  <T> T getComponent(Class<T> clazz);
}
