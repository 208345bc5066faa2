// Stand-in for the Eclipse HTML tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.html.core.internal.format;

import org.w3c.dom.Node;

/** Formats nodes of an HTML page with the element formatter. */
public class HTMLFormatProcessorImpl
{
  public void formatNode(Node node)
  {
    new HTMLElementFormatter().format(node);
  }
}
