// Stand-in for org.eclipse.lemminx.dom.DOMElement of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.dom;

import java.util.ArrayList;
import java.util.List;

/** An element with its tag name, attributes and the offset of its '<'. */
public class DOMElement extends DOMNode
{
  private final String tagName;
  final List<DOMAttr> attributes = new ArrayList<>();

  DOMElement(int start, String tagName)
  {
    super(start, start);
    this.tagName = tagName;
  }

  public int getStartTagOpenOffset()
  {
    return start;
  }

  @Override
  public String getNodeName()
  {
    return tagName;
  }

  @Override
  public String getLocalName()
  {
    int colon = tagName.indexOf(':');
    return colon < 0 ? tagName : tagName.substring(colon + 1);
  }

  public String getPrefix()
  {
    int colon = tagName.indexOf(':');
    return colon < 0 ? null : tagName.substring(0, colon);
  }

  @Override
  public String getNamespaceURI()
  {
    var prefix = getPrefix();
    return lookupNamespace(prefix == null ? "xmlns" : "xmlns:" + prefix);
  }

  /** The prefix that this element or an ancestor declares for the namespace, or null. */
  public String getPrefix(String namespaceURI)
  {
    for (DOMNode node = this; node instanceof DOMElement element; node = node.parent)
    {
      for (DOMAttr attr : element.attributes)
      {
        if (attr.getName().startsWith("xmlns:") && attr.getValue() != null && attr.getValue().equals(namespaceURI))
        {
          return attr.getName().substring("xmlns:".length());
        }
      }
    }
    return null;
  }

  private String lookupNamespace(String declaration)
  {
    for (DOMNode node = this; node instanceof DOMElement element; node = node.parent)
    {
      var value = element.getAttribute(declaration);
      if (value != null)
      {
        return value;
      }
    }
    return null;
  }

  public String getAttribute(String name)
  {
    for (DOMAttr attr : attributes)
    {
      if (attr.getName().equals(name))
      {
        return attr.getValue();
      }
    }
    return null;
  }

  @Override
  public boolean hasAttributes()
  {
    return !attributes.isEmpty();
  }

  @Override
  public List<DOMAttr> getAttributeNodes()
  {
    return attributes;
  }
}
