/*
 * Makes borderless or overlapping JSF container elements visible in the graphical editor while the
 * pointer rests on an edge they share. One supporter is kept per GEView in a static map, and its
 * mouse-move, mouse-exit and drop listeners feed it the last pointer position. A mouse move first
 * removes the marking if the pointer has left every marked zone, then restarts a 500 ms timer.
 * That timer's task, on the JavaFX thread, finds the supported container under the pointer and the
 * hovered border, and adds marker CSS classes to the containers that share it. Drag-over runs the
 * same check at once, without the timer.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.support.visualization;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEView;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.BoundingRectangleUtil;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.GEModelQuery;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectElementQuery;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.contants.HTMLConstants;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

import javafx.application.Platform;

import netscape.javascript.JSObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Visualize container elements with hidden borders during hovering.
 *
 */
public final class ContainerVisualizationSupporter
{

  /**
   * Compared with an element's jsf-local-name attribute, not with its HTML tag name.
   */
  private static final List<String> SUPPORTED_CONTAINERS = Arrays.asList("panelGrid", "panel", "fieldset", "outputPanel",
          "panelGroup", "facet", "div", "form");

  /**
   * Keyed by view so that repeated initialization reuses the existing supporter; the view's
   * dispose listener removes the entry.
   */
  private static final Map<GEView, ContainerVisualizationSupporter> INSTANCE_MAP = new HashMap<>();

  private static final String BLOCK_CONTAINER_CLASS = "__jsf_container_block";

  private static final String ANIMATED_CONTAINER_CLASS = "__jsf_container_animated";

  /**
   * Marker class used by findActivatedElements to find every currently expanded container in the
   * document.
   */
  private static final String VISUALIZED_CONTAINER_CLASS = "__jsf_container_visualized";

  private static final String VISUALIZED_BORDER_CONTAINER_CLASS = "__jsf_container_border_visualized";

  /**
   * Delay between the last mouse move and the expansion check; each new move restarts it.
   */
  private static final int WAITING_TIME = 500; // ms

  
  private GEView fGEView;
  /**
   * Volatile because it is written by the expansion, which can run through Platform.runLater on
   * another thread, and read in mouseMoved.
   */
  private volatile boolean fActivated = false;
  private Timer fTimer = new Timer();
  /**
   * Null during a drag, so an expansion started by dragging fires no synthetic mouse-move event.
   */
  private Event fLastEvent;
  private Point fLastPoint;
  


  /**
   * Add listeners to where borders will be applied. <br>
   * Prevent duplicated registration
   */
  public static void initializeFor(GEView geView)
  {
    // Only the first call for a view creates a supporter and registers listeners; later calls do
    // nothing.
    ContainerVisualizationSupporter supporter = INSTANCE_MAP.get(geView);
    if (supporter == null)
    {
      supporter = new ContainerVisualizationSupporter(geView);
      INSTANCE_MAP.put(geView, supporter);

      // On disposal the timer is cancelled as well, so no pending expansion task runs against a
      // disposed view.
      geView.addListener(SWT.Dispose, e -> {
        ContainerVisualizationSupporter removed = INSTANCE_MAP.remove(e.widget);
        if (removed != null)
        {
          removed.fTimer.cancel();
        }
      });
    }
  }
  
  
  void mouseMoved(Event event)
  {
    fLastPoint = new Point(event.x, event.y);
    fLastEvent = event;
    // Marked containers are cleared before the new timer is set when the pointer has left all
    // their zones; while unactivated, this check is skipped.
    if (fActivated && isMovedOutOfSupportedZone())
    {
      deactivate();
    }
    // Debounce: moves at 0, 200 and 400 ms cancel each other's tasks, so the check runs only once,
    // at 900 ms.
    clearTimer();
    fTimer.schedule(new TimerTask() {
      @Override
      public void run()
      {
        // The Timer thread hands the DOM work to the JavaFX application thread.
        Platform.runLater(() -> expandOverlappedContainersIfNeeded());
      }
    }, WAITING_TIME);    
  }

  /**
   * Drag moves start no timer; VisualizationDropTargetListener calls
   * expandOverlappedContainersIfNeeded right after this.
   */
  void dragMoved(Point mousePoint)
  {
    fLastPoint = mousePoint;
    fLastEvent = null;
    if (fActivated && isMovedOutOfSupportedZone())
    {
      deactivate();
    }
  }

  void expandOverlappedContainersIfNeeded()
  {
    Element containerUnderMouse = findContainerUnderMouse();
    if (containerUnderMouse != null)
    {
      // Expansion happens only when the pointer lies on a border of the found container, not
      // anywhere inside it.
      BoundingRectangleUtil.Border hoveringBorder = BoundingRectangleUtil.findHoveringBorder(containerUnderMouse, fLastPoint);
      if (hoveringBorder != null)
      {
        expandOverlappedContainers(containerUnderMouse, hoveringBorder);
      }
    }
  }

  void deactivate()
  {
    // Cancelling first stops a pending task from marking containers again after the pointer has
    // left.
    clearTimer();
    List<Element> activatedElements = findActivatedElements();
    for (Element element : activatedElements)
    {
      removeVisualizedStyleClasses(element);
    }
    fActivated = false;
  }
  
  private void removeVisualizedStyleClasses(Element element)
  {
    DOMHelper.removeElementClass(element, BLOCK_CONTAINER_CLASS);
    DOMHelper.removeElementClass(element, VISUALIZED_CONTAINER_CLASS);
    DOMHelper.removeElementClass(element, VISUALIZED_BORDER_CONTAINER_CLASS);
  }
  
  private ContainerVisualizationSupporter(GEView geView)
  {
    fGEView = geView;
    setupListeners();
  }

  private void setupListeners()
  {
    // for drag and mouse moves
    DropTarget dropTarget = fGEView.findDropTarget();
    dropTarget.addDropListener(new VisualizationDropTargetListener(this));
    fGEView.addListener(SWT.MouseMove, new VisualizationMouseMoveListener(this));
    fGEView.addListener(SWT.MouseExit, new VisualizationMouseExitListener(this));
  }
    
  private void clearTimer()
  {
    fTimer.cancel();
    // A cancelled java.util.Timer accepts no more tasks, so a fresh one replaces it.
    fTimer = new Timer();
  }


  private List<Element> findActivatedElements()
  {
    List<Element> activatedElements = new ArrayList<>();
    Document document = fGEView.getWebEngine().getDocument();
    if (document == null)
    {
      // No loaded document means nothing can be marked, so an empty list is returned.
      return activatedElements;
    }
    JSObject containers = JSObjectOperator.querySelectorAll((JSObject) document, "."+VISUALIZED_CONTAINER_CLASS);
    int length = (Integer) containers.getMember("length");
    for (int i = 0; i < length; i++)
    {
      Element container = (Element) containers.call("item", i);
      activatedElements.add(container);
    }
    return activatedElements;
  }
  
  /**
   * Returns true when no element is marked, since the loop then finds no zone holding the point.
   */
  private boolean isMovedOutOfSupportedZone()
  {
    List<Element> activatedElements = findActivatedElements();
    for (Element element : activatedElements)
    {
      // Zones without a boundary are skipped rather than treated as containing the point.
      Rectangle zoneRect = BoundingRectangleUtil.getSelectedZoneBoundary((JSObject) element);
      if (zoneRect != null && zoneRect.contains(fLastPoint))
      {
        return false;
      }
    }
    return true;
  }
  
  private Element findContainerUnderMouse()
  {
    Element element = JSObjectOperator.elementFromPoint(fGEView.getWebEngine(), fLastPoint);
    // Walks up from the element at the point to the nearest supported container and stops at the
    // first parent that is not an Element.
    while (element != null)
    {
      if (isSupportedContainer(element))
      {
        return element;
      }
      Node parentNode = element.getParentNode();
      element = parentNode instanceof Element ? (Element) parentNode : null;
    }
    return null;
  }
  
  private void expandOverlappedContainers(Element containerUnderMouse, BoundingRectangleUtil.Border overlapBorder)
  {
    List<Element> overlappedContainers = findOverlappedContainers(containerUnderMouse, overlapBorder);
    boolean doExpand = false;
    // ambiguous case
    if (overlappedContainers.size() > 1)
    {
      for (Element element : overlappedContainers)
      {
        addVisualizedStyleClasses(element);
      }
      doExpand = true;
    }
    else if (overlappedContainers.size() == 1)
    {
      Element container = overlappedContainers.get(0);
      // A single container is shown only when the element under the pointer also touches that
      // border.
      if (isOverlappedWithHoveringElement(container, overlapBorder))
      {
        addVisualizedStyleClasses(container);
        doExpand = true;
      }
    }
    if (doExpand)
    {
      fActivated = true;
      if (fLastEvent != null && !fGEView.isDisposed())
      {
        // Re-dispatching the stored move event lets other mouse-move listeners react to the new
        // layout. It also reaches this supporter's own mouseMoved, which restarts the timer.
        fGEView.notifyListeners(SWT.MouseMove, fLastEvent);
      }
    }
  }

  private List<Element> findOverlappedContainers(Element containerUnderMouse, BoundingRectangleUtil.Border overlapBorder)
  {
    // The candidates are the supported ancestors plus the container under the pointer itself.
    List<Element> containerStack = findContainerStack(containerUnderMouse);
    return containerStack.stream()
            .filter(container -> BoundingRectangleUtil.isBorderOverlapped(container, containerUnderMouse, overlapBorder)).collect(Collectors.toList());
  }
  
  private boolean isOverlappedWithHoveringElement(Element container, BoundingRectangleUtil.Border overlapBorder)
  {
    Element elementFromPoint = JSObjectOperator.elementFromPoint(fGEView.getWebEngine(), fLastPoint);
    // Taken from the nearest mapped ancestor of the hit element; the container itself does not
    // count as the hovering element.
    Element hoveringElement = DOMHelper.getMappedAncestorElement(elementFromPoint);
    if (hoveringElement != null 
        && hoveringElement != container 
        && BoundingRectangleUtil.isBorderOverlapped(hoveringElement, container, overlapBorder))
    {
      return true;
    }
    return false;
  }
  
  private void addVisualizedStyleClasses(Element element)
  {
    // The border class is added only to containers whose border is not visible, and the animated
    // and visualized classes to every one.
    if (JSObjectElementQuery.hasNonVisibleBorder((JSObject) element))
    {
      DOMHelper.addElementClass(element, VISUALIZED_BORDER_CONTAINER_CLASS);
    }
    if (isInlineAndContainsBlockLevelElement(element))
    {
      DOMHelper.addElementClass(element, BLOCK_CONTAINER_CLASS);
    }
    DOMHelper.addElementClass(element, ANIMATED_CONTAINER_CLASS);
    DOMHelper.addElementClass(element, VISUALIZED_CONTAINER_CLASS);
  }
  
  private boolean isInlineAndContainsBlockLevelElement(Element ancestor)
  {
    String ancestorDisplay = JSObjectOperator.getCSSDisplayValue(ancestor);
    // Only an exact inline display value is checked; for it, any mapped descendant with a
    // block-level display gives the block class.
    if ("inline".equals(ancestorDisplay))
    {
      List<Node> descendants = DOMHelper.getMappedDescendants(ancestor);
      for (Node node : descendants)
      {
        String displayValue = JSObjectOperator.getCSSDisplayValue(node);
        if (HTMLConstants.BLOCK_LEVEL_DISPLAY_STYLES.contains(displayValue))
        {
          return true;
        }
      }
    }
    return false;
  }

  private List<Element> findContainerStack(Element anchorContainer)
  {
    List<Node> candidates = DOMHelper.getAncestors(anchorContainer);
    List<Element> containerStack = candidates.stream()
            .filter(node -> node instanceof Element && isSupportedContainer((Element) node))
            .map(node -> (Element) node)
            .collect(Collectors.toList());
    // The anchor is added after the filtered ancestors, so it is always the last entry.
    containerStack.add(anchorContainer);
    return containerStack;
  }

  private boolean isSupportedContainer(Element element)
  {
    String jsfTagName = element.getAttribute("jsf-local-name");
    // Prohibited elements are rejected even when their tag name is supported.
    if (!GEModelQuery.isProhibited(element) && SUPPORTED_CONTAINERS.contains(jsfTagName))
    {
      return true;
    }
    return false;
  }
}
