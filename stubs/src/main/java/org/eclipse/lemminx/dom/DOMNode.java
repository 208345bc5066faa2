// Stand-in for org.eclipse.lemminx.dom.DOMNode of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.dom;

import java.util.ArrayList;
import java.util.List;

/** A node of the parsed document: start and end offsets, parent and children. */
public class DOMNode implements DOMRange
{
  int start;
  int end;
  DOMNode parent;
  final List<DOMNode> children = new ArrayList<>();

  DOMNode(int start, int end)
  {
    this.start = start;
    this.end = end;
  }

  @Override
  public int getStart()
  {
    return start;
  }

  @Override
  public int getEnd()
  {
    return end;
  }

  public DOMNode getParentNode()
  {
    return parent;
  }

  public List<DOMNode> getChildren()
  {
    return children;
  }

  public String getNodeName()
  {
    return null;
  }

  public String getLocalName()
  {
    return null;
  }

  public String getNamespaceURI()
  {
    return null;
  }

  public boolean hasAttributes()
  {
    return false;
  }

  public List<DOMAttr> getAttributeNodes()
  {
    return List.of();
  }

  /** The attribute whose name or value covers the offset, or null. */
  public DOMAttr findAttrAt(int offset)
  {
    for (DOMAttr attr : getAttributeNodes())
    {
      if (attr.getStart() <= offset && offset <= attr.getEnd())
      {
        return attr;
      }
    }
    return null;
  }
}
