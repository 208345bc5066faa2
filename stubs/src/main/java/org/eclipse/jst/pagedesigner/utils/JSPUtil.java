// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.utils;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** Helpers for the tag-library prefixes of a page. */
public final class JSPUtil
{
  private JSPUtil()
  {
  }

  /** the prefix that the page declares for the namespace URI (xmlns:prefix="uri"), or null */
  public static String getPrefix(IDOMModel model, String uri)
  {
    if (model == null || model.getDocument() == null || uri == null)
    {
      return null;
    }
    return findPrefix(model.getDocument().getDocumentElement(), uri);
  }

  private static String findPrefix(Element element, String uri)
  {
    if (element == null)
    {
      return null;
    }
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++)
    {
      Node attribute = attributes.item(i);
      String name = attribute.getNodeName();
      if (name.startsWith("xmlns:") && uri.equals(attribute.getNodeValue()))
      {
        return name.substring("xmlns:".length());
      }
    }
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (child instanceof Element childElement)
      {
        String prefix = findPrefix(childElement, uri);
        if (prefix != null)
        {
          return prefix;
        }
      }
    }
    return null;
  }
}
