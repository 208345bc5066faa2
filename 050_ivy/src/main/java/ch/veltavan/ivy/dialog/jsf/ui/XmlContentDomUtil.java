/*
 * Helpers over the structured XML model of a source editor. They find the node at an editor
 * region's offset, the attribute whose source range contains that offset, or an attribute by name.
 * They also map a node to its workspace file and ivy project. getCurrentNode is typically followed
 * by getCurrentAttrNode with the same region.
 */
package ch.veltavan.ivy.dialog.jsf.ui;

import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jst.pagedesigner.utils.StructuredModelUtil;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.sse.ui.internal.contentassist.ContentAssistUtils;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMAttr;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public class XmlContentDomUtil
{

  public static IDOMNode getCurrentNode(ITextViewer textViewer, IRegion region)
  {
    // Only the region's start offset is used; its length is ignored.
    IndexedRegion currentNode = ContentAssistUtils.getNodeAt(textViewer, region.getOffset());
    if (currentNode instanceof IDOMNode)
    {
      return (IDOMNode) currentNode;
    }
    // Returns null when there is no node at the offset or the node is not a DOM node.
    return null;
  }

  public static IDOMAttr getCurrentAttrNode(IDOMNode node, IRegion region)

  {
    int offset = region.getOffset();
    // A null node, an offset outside the node, or a node without attributes all give null.
    if (node != null && node.contains(offset) && node.hasAttributes())
    {
      NamedNodeMap attrs = node.getAttributes();
      for (int i = 0; i < attrs.getLength(); i++)
      {
        // The cast assumes every attribute of a DOM node in this model is an IDOMAttr.
        IDOMAttr attribute = (IDOMAttr) attrs.item(i);
        // The first attribute whose source range includes the offset wins.
        if (attribute.contains(offset))
        {
          return attribute;
        }
      }
      return null;
    }
    return null;
  }

  public static String getAttrValue(IDOMNode node, String name)
  {
    IDOMAttr attrNode = getAttrNode(node, name);
    return attrNode != null ? attrNode.getValue() : null;
  }

  public static IDOMAttr getAttrNode(IDOMNode node, String name)
  {
    if (node != null && node.hasAttributes())
    {
      NamedNodeMap attrs = node.getAttributes();
      for (int i = 0; i < attrs.getLength(); i++)
      {
        IDOMAttr attribute = (IDOMAttr) attrs.item(i);
        // Matching is exact and case-sensitive; the first attribute with that name is returned.
        if (attribute.getName().equals(name))
        {
          return attribute;
        }
      }
      return null;
    }
    return null;
  }
  
  public static IFile getFile(IDOMNode node)
  {
    // The node must be non-null, since its model is read directly.
    return StructuredModelUtil.getFileFor(node.getModel());
  }
  
  public static IFile getFile(Element element)
  {
    // Element implementations outside the structured model yield null rather than a file.
    if(element instanceof IDOMNode)
    {
      return getFile((IDOMNode)element);
    }
    return null;
  }
  
  public static IIvyProject getIvyProject(IDOMNode node)
  {
    return IvyProjectNavigationUtil.getIvyProject(getFile(node));
  }
  
}
