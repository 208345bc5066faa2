// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.properties;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Finds the element that a selection or a selected object stands for. */
public final class DesignerPropertyTool
{
  private DesignerPropertyTool()
  {
  }

  /** the element of the object: the element itself, an attribute's owner, a node's parent element */
  public static Element getElementNode(Object object)
  {
    if (object instanceof Element element)
    {
      return element;
    }
    if (object instanceof Attr attr)
    {
      return attr.getOwnerElement();
    }
    if (object instanceof Node node)
    {
      Node parent = node.getParentNode();
      return parent instanceof Element element ? element : null;
    }
    if (object instanceof IAdaptable adaptable)
    {
      Node node = adaptable.getAdapter(Node.class);
      return node == null ? null : getElementNode(node);
    }
    return null;
  }

  /** the element of the first selected object (the part is not needed), or null */
  public static Element getElement(Object part, ISelection selection)
  {
    if (selection instanceof IStructuredSelection structured && !structured.isEmpty())
    {
      return getElementNode(structured.getFirstElement());
    }
    return null;
  }
}
