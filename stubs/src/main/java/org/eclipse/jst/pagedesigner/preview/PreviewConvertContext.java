// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.preview;

import org.eclipse.jst.pagedesigner.converter.ConvertPosition;
import org.eclipse.jst.pagedesigner.converter.ITagConverter;
import org.eclipse.jst.pagedesigner.dtmanager.DTManager;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Converts a source DOM into its preview in a destination document: each element through the
 * converter that {@link DTManager} finds, its left-over children recursively into their positions.
 */
public class PreviewConvertContext
{
  private final IDOMDocument destDocument;

  public PreviewConvertContext(IDOMDocument destDocument)
  {
    this.destDocument = destDocument;
  }

  public IDOMDocument getDestDocument()
  {
    return destDocument;
  }

  /** the preview of a node: converted elements, copied text; null for other kinds */
  public Node previewConvert(Node hostNode)
  {
    if (hostNode instanceof Element element)
    {
      return previewConvertElement(element);
    }
    if (hostNode instanceof Text text)
    {
      return destDocument.createTextNode(text.getData());
    }
    return null;
  }

  protected Element previewConvertElement(Element element)
  {
    ITagConverter converter = DTManager.getInstance().getTagConverter(element, 1, destDocument);
    converter.convertRefresh(null);
    Element result = converter.getResultElement();
    if (result == null)
    {
      return null;
    }
    for (Node child : converter.getChildModeList())
    {
      ConvertPosition position = converter.getChildVisualPosition(child);
      Node converted = previewConvert(child);
      if (converted == null || position == null)
      {
        continue;
      }
      Node parent = position.getParentNode();
      NodeList siblings = parent.getChildNodes();
      if (position.getIndex() < siblings.getLength())
      {
        parent.insertBefore(converted, siblings.item(position.getIndex()));
      }
      else
      {
        parent.appendChild(converted);
      }
    }
    return result;
  }
}
