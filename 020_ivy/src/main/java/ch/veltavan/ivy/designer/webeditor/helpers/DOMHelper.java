package ch.veltavan.ivy.designer.webeditor.helpers;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.wst.html.core.internal.format.HTMLFormatProcessorImpl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Provide util methods that help to deal with nodes of DOM tree in the WebEditor.
 */
public final class DOMHelper
{
  /**
   * Gets true if the <code>node</code> is the {@link Node#TEXT_NODE} and its value which is
   * white spaces, carriage-returns, tabs, etc.
   * @param node node
   * @return true if the node represents a text stream of blank string.
   * @see StringUtils#isBlank(CharSequence)
   */
  public static boolean isBlankText(Node node)
  {
    // Empty text content also counts as blank, because isBlank treats it so.
    if (node.getNodeType() == Node.TEXT_NODE && StringUtils.isBlank(node.getTextContent()))
    {
      return true;
    }
    return false;
  }
  
  /**
   * Formats the <code>node</code> with the default {@link HTMLFormatProcessorImpl}.
   * @param node node
   */
  @SuppressWarnings("restriction")
  public static void formatNode(Node node)
  {
    new HTMLFormatProcessorImpl().formatNode(node);
  }
  
  /**
   * Switches the order of two sibling elements.
   * @param firstElement first sibling element need to switch.
   * @param secondElement second sibling element need to switch.
   * @throws IllegalArgumentException when <code>firstElement</code> and
   *         <code>secondElement</code> are not siblings.
   * @see #isSiblingElements(Element, Element)
   */
  public static void switchSiblingElements(Element firstElement, Element secondElement)
  {
    // Only the second element moves. It always ends up directly before the first, whatever their
    // prior order.
    if (isSiblingElements(firstElement, secondElement))
    {
      Node parentNode = firstElement.getParentNode();
      // Must be read before the second element is removed, since a detached node has no siblings.
      Node preSiblingOfSecondElement = secondElement.getPreviousSibling();
      boolean blankTextBeforeSecondElement = (preSiblingOfSecondElement instanceof Text)
              && StringUtils.isBlank(preSiblingOfSecondElement.getNodeValue());
      // Moves the second element in front of the first element.
      parentNode.removeChild(secondElement);
      // Drops the whitespace that indented the second element, so no stray blank text stays at its
      // old place.
      if (blankTextBeforeSecondElement)
      {
        parentNode.removeChild(preSiblingOfSecondElement);
      }
      parentNode.insertBefore(secondElement, firstElement);
      // Need to add a newline before element after switching.
      Text newLineText = parentNode.getOwnerDocument().createTextNode("\r\n");
      parentNode.insertBefore(newLineText, firstElement);
      // Formatting the new line indents the moved elements to the level of the parent.
      formatNode(newLineText);
      return;
    }
    throw new IllegalArgumentException("Param elements have are not siblings.");
  }

  /**
   * Checks if the two nodes are direct sibling elements.
   * @param firstElement first element need to check.
   * @param secondElement second element need to check.
   * @return true if <code>firstElement</code> and <code>secondElement</code> have the
   *         same parent and neither of them is null.
   */
  public static boolean isSiblingElements(Element firstElement, Element secondElement)
  {
    // Two detached elements both have a null parent, so they also pass this check.
    if (firstElement != null && secondElement != null
            && (firstElement.getParentNode() == secondElement.getParentNode()))
    {
      return true;
    }
    return false;
  }
}
