package ch.veltavan.ivy.designer.webeditor.editors.processors.helper;

import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.EditingHelper;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.SelectionHelper;
import ch.veltavan.ivy.designer.webeditor.editors.ge.selection.util.SelectionDetectorUtil;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Abstract text node's neighbor node tracing, include :
 * a. text node's next or previous sibling node.
 * b. text node's parent next or previous sibling node.
 * c. text node's child first or last first-ancestor sibling node.
 * d. text node's child first or last first-ancestor DescendantChild
 * sibling node.
 * e. text node's parent related node
 */
public abstract class TextTracing
{
  /**
   * Cursor of the walk. Each getSiblingText call starts from the result of the previous call, and
   * a null result ends all further calls.
   */
  private Node fTracingNode;

  public TextTracing(Node tracingNode)
  {
    this.fTracingNode = tracingNode;
  }

  /**
   * The current text node's visible sibling text, next or previous sibling
   *
   * @return sibling text
   */
  public Node getSiblingText()
  {
    fTracingNode = findSiblingText(fTracingNode);
    return fTracingNode;
  }

  /**
   * Support roll-back tracing
   *
   * @param currentNode
   * @return neighbor text node
   */
  private Node findSiblingText(Node currentNode)
  {
    if (currentNode == null)
    {
      return null;
    }

    // Find out related text node
    Node sibling = getSibling(currentNode);
    Node relatedNode = sibling;
    if (relatedNode != null)
    {
      // Selectable element stops the tracing
      if (SelectionHelper.isSelectableElement(relatedNode.getNodeName()))
      {
        return null;
      }
      relatedNode = getText(relatedNode);
    }

    // Reverse travel prohibited from document body
    if (relatedNode == null && DOMHelper.isBodyNode(currentNode.getParentNode()))
    {
      return null;
    }

    // A sibling without mapped text is passed over: the tracing goes on from it, and rolls back
    // to the parent from the last sibling.
    if (relatedNode == null && sibling != null)
    {
      return findSiblingText(sibling);
    }

    // Support roll back to parent sibling
    Node parentNode = currentNode.getParentNode();
    // Climbing to the parent's sibling only happens while editing is enabled on the parent, so the
    // search stays inside editable content.
    if (relatedNode == null && parentNode != null && EditingHelper.isEditingEnabled((Element) parentNode))
    {
      relatedNode = findSiblingText(parentNode);
    }

    return relatedNode;
  }

  /**
   * Only return Text node
   *
   * @param current
   * @return related text node
   */
  private Node getText(Node current)
  {
    // Mapped text node
    if (SelectionDetectorUtil.isTextNode(current)
            && DOMHelper.isNodeMapped(current))
    {
      return current;
    }

    // Mapped text node inside other node
    Node childNode = getChild(current);
    if (childNode == null)
    {
      return null;
    }

    // Selectable element stops the tracing
    if (SelectionHelper.isSelectableElement(childNode.getNodeName()))
    {
      return null;
    }

    Node text = getText(childNode);
    if (SelectionDetectorUtil.isTextNode(text)
            && DOMHelper.isNodeMapped(text))
    {
      return text;
    }

    // Ignore empty child text node which didn't map into visual GE DOM document
    Node sibling = getSibling(childNode);
    if (sibling == null)
    {
      return null;
    } else
    {
      return getText(sibling);
    }
  }
  
  protected abstract Node getSibling(Node childNode);
  
  protected abstract Node getChild(Node current);
}
