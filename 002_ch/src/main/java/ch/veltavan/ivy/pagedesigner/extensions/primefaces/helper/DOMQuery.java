/*
 * Searches an element subtree breadth-first for elements whose class attribute holds a given
 * token. Both public searches start with the given element itself, take elements from a FIFO queue
 * and enqueue only element children, so shallower matches come first and siblings keep document
 * order. Class lists are split on single spaces only, so double spaces yield empty tokens, and
 * tabs or newlines are not separators.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("restriction")
public final class DOMQuery
{
  private static final String WHITESPACE = " ";

  private DOMQuery() {}
  

  /**
   * Returns the first match in breadth-first order, or null. An element's children are queued only
   * after it fails to match, so the search stops without visiting deeper levels.
   */
  public static Element getFirstElementHasClass(Element dest, String userCSSClass)
  {
    Element footer = null;
    Queue<Element> tracingQueue = new LinkedList<Element>();
    tracingQueue.add(dest);
    while (!tracingQueue.isEmpty())
    {
      Element target = tracingQueue.poll();
      String[] componentCSSClasses = target.getAttribute("class").trim().split(WHITESPACE);
      for (String cssClass: componentCSSClasses)
      {
        if (cssClass.trim().equals(userCSSClass))
        {
          footer = target;
          break;
        }
      }     
      if (footer != null)
      {
        break;
      }
      pushChildrenIntoTracingQueue(tracingQueue, target);
    }
    return footer;
  }
  
  /**
   * Collects every match in the subtree, the root included, in breadth-first order.
   */
  public static List<Element> getElementsHasClass(Element element, String findingClass, String ignoringClass)
  {
    List<Element> convertedCell = new ArrayList<Element>(); 
    Queue<Element> tracingQueue = new LinkedList<Element>();
    tracingQueue.add(element);
    while (!tracingQueue.isEmpty())
    {
      Element target = tracingQueue.poll();
      pushChildrenIntoTracingQueue(tracingQueue, target);
      addIfClassesMatch(findingClass, ignoringClass, convertedCell, target);
    } 
    
    return convertedCell;
  }

  /**
   * Adds target only when some token equals findingClass and no token equals ignoringClass. If
   * both names are the same, the first branch catches each match, so the element is still added.
   */
  private static void addIfClassesMatch(String findingClass, String ignoringClass, List<Element> convertedCell,
          Element target)
  {
    boolean isFindingClass = false;
    boolean isIgnoringClass = false;
    String[] componentCSSClasses = target.getAttribute("class").trim().split(WHITESPACE);
    for (String componentClass: componentCSSClasses)
    {
      if (componentClass.trim().equals(findingClass))
      {
        isFindingClass = true;
      }     
      else if (componentClass.trim().equals(ignoringClass))
      {       
        isIgnoringClass = true;
        break;
      }
    }
    if (isFindingClass && !isIgnoringClass)
    {
      convertedCell.add(target);
    }
  }

  private static void pushChildrenIntoTracingQueue(Queue<Element> tracingElement, Element target)
  {
    NodeList children = target.getChildNodes();
    for (int i = 0; i < children.getLength(); i++)
    {
      if (children.item(i).getNodeType() == Node.ELEMENT_NODE)
      {
        tracingElement.add((Element)children.item(i));
      }
    }
  }
}
