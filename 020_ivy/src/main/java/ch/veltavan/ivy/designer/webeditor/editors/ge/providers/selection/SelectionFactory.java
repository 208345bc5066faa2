/*
 * Turns the browser's selection objects into the editor's selection types, mapping each HTML node
 * to its model node through the model manager. createSelection picks the path from the first
 * element: an object with an anchorNode member is treated as a range, and an object that is itself
 * a DOM node as a node selection. Ranges become a SingleTextSelection within one text node, a
 * MultiTextSelection across two text nodes, or a caret built from an element anchor; node lists
 * become an ElementSelection.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.providers.selection;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLModelManager;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;

import java.util.ArrayList;
import java.util.List;

import netscape.javascript.JSObject;

import org.eclipse.jface.viewers.ISelection;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

@SuppressWarnings({"nls", "restriction"})
public final class SelectionFactory
{

  private SelectionFactory()
  {
    
  }
  
  // Only the first element decides the kind, and a text range is checked before a node. Returns
  // null for a null or empty list, an unsupported element, a range whose nodes have no model
  // node, or elements none of which has a model node.
  public static ISelection createSelection(List<JSObject> fSelectedElements,
          XHTMLModelManager modelManager)
  {
    if (fSelectedElements == null || fSelectedElements.isEmpty())
    {
      return null;
    }
    if (isTextSelection(fSelectedElements))
    {
      return createTextRangeSelection(fSelectedElements, modelManager);
    }
    else if (isNodeSelection(fSelectedElements))
    {
      return createNodeSelection(fSelectedElements, modelManager);
    }
    else 
    {
      return null;
    }
  }

  private static ISelection createNodeSelection(List<JSObject> fSelectedElements,
          XHTMLModelManager modelManager)
  {
    List<Node> selectedNodes = new ArrayList<Node>();
    for (JSObject selection : fSelectedElements)
    {
      // Elements without a mapped model node are skipped.
      Node selectedNode = modelManager.getJSFNodeByHtmlNode((Node) selection);
      if (selectedNode != null)
      {
        selectedNodes.add(selectedNode);
      }
    }
    if (selectedNodes.isEmpty())
    {
      return null;
    }
    return new ElementSelection(selectedNodes);
  }

  private static ISelection createTextRangeSelection(List<JSObject> fSelectedElements,
          XHTMLModelManager modelManager)
  {
    // Only the first object is read for a range; any further ones are ignored.
    return createByRangeObject(fSelectedElements.get(0), modelManager);
  }

  private static ISelection createByRangeObject(JSObject rawObject,
          XHTMLModelManager modelManager)
  {
    Node startContainer = JSObjectOperator.getAnchorNode(rawObject);
    Node endContainer = JSObjectOperator.getFocusNode(rawObject);
    
    Node baseNode = modelManager.getJSFNodeByHtmlNode(startContainer);
    Node extentNode = modelManager.getJSFNodeByHtmlNode(endContainer);
    // Both ends must map to model nodes before any offset is read.
    if (baseNode == null || extentNode == null)
    {
      return null;
    }
    int baseOffset = JSObjectOperator.getAnchorOffset(rawObject);
    int extentOffset = JSObjectOperator.getFocusOffset(rawObject);
    // The equal-node test comes first, so two ends in the same text node never become a
    // MultiTextSelection.
    if (baseNode instanceof Text && baseNode.equals(extentNode))
    {
      return new SingleTextSelection(baseNode, baseOffset, extentOffset);
    }
    else if (baseNode instanceof Text && extentNode instanceof Text)
    {
      return new MultiTextSelection(baseNode, extentNode, baseOffset, extentOffset);
    }
    else if (baseNode instanceof Element)
    {
      return createByRangeElement(baseNode, baseOffset);
    }
    else 
    {
      return null; // not supported node
    }
  }
  
  // Picks the child at the given offset and puts a caret at its start; an offset past the last
  // child falls back to the last child. With three children, offset 1 gives child 1 and offset 5
  // gives child 2. An element without children gives an EmptyElementSelection.
  private static ISelection createByRangeElement(Node baseNode,
          int baseOffset)
  {
    //for parent node with no child
    NodeList childNodes = baseNode.getChildNodes();
    if (childNodes.getLength() == 0)
    {
      return new EmptyElementSelection(baseNode);
    }
    else
    {
      for (int i = 0; i < childNodes.getLength(); i++)
      {
        if (i == baseOffset)
        {
          return new SingleTextSelection(childNodes.item(i), 0, 0);
        }
      }
      return new SingleTextSelection(childNodes.item(childNodes.getLength() -1), 0, 0);
    }
  }   

  private static boolean isNodeSelection(List<JSObject> fSelectedElements)
  {
    if (fSelectedElements.isEmpty())
    {
      return false;
    }
    return fSelectedElements.get(0) instanceof Node;
  }

  private static boolean isTextSelection(List<JSObject> fSelectedElements)
  {
    // A null first element is not a range, and isNodeSelection then also fails, so createSelection
    // returns null.
    if (fSelectedElements.isEmpty() || fSelectedElements.get(0) == null)
    {
      return false;
    }
    
    JSObject firstSelection = fSelectedElements.get(0);
    
    return firstSelection.getMember("anchorNode") instanceof Node;
  }

}
