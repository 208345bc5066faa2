/*
 * Links a JSF tag id and its source JSF node to the single HTML node rendered for it, which may be
 * absent.
 */
package ch.veltavan.ivy.designer.webeditor.converter.mapping;

import org.w3c.dom.Node;

class NodeContent {

  private String fTagId;

  private Node fHTMLNode;

  private Node fJSFNode;

  /**
   * Constructor.
   *
   * @param tagId the JSF tag id of this content.
   * @param jsfNode the JSF node of this content.
   */
  public NodeContent(String tagId, Node jsfNode)
  {
    fTagId = tagId;
    fJSFNode = jsfNode;
  }

  public void setTagId(String tag)
  {
    fTagId = tag;
  }

  public void setJSFNode(Node jsfNode)
  {
    fJSFNode = jsfNode;
  }

  public String getTagId()
  {
    return fTagId;
  }

  public Node getJSFNode()
  {
    return fJSFNode;
  }

  public Node getHTMLNode()
  {
    return fHTMLNode;
  }

  /**
   * A "fragment" wrapper, matched in any letter case, is never stored and counts as no HTML node,
   * so isHTMLNodeExisted returns false for it.
   */
  public void setHTMLNode(Node htmlNode)
  {
    if (htmlNode != null && "fragment".equalsIgnoreCase(htmlNode.getNodeName()))
    {
      fHTMLNode = null;
    }
    else
    {
      fHTMLNode = htmlNode;
    }
  }

  public boolean isHTMLNodeExisted()
  {
    if (fHTMLNode != null)
    {
      return true;
    }
    return false;
  }

}
