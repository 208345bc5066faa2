// Stand-in for org.eclipse.lemminx.services.extensions.hover.IHoverRequest of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.services.extensions.hover;

import org.eclipse.lemminx.dom.DOMAttr;
import org.eclipse.lemminx.dom.DOMDocument;
import org.eclipse.lsp4j.Range;

/** Where a hover was asked: the document, the offset, the attribute and the range of the hovered value. */
public interface IHoverRequest
{
  DOMDocument getXMLDocument();

  int getOffset();

  DOMAttr getCurrentAttribute();

  Range getHoverRange();
}
