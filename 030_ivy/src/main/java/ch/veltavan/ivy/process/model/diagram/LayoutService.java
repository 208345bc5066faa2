package ch.veltavan.ivy.process.model.diagram;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.service.layout.DefaultLayoutUpdateService;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Size;

import java.util.Collection;

/**
 * Diagram layout configures the main appearance and default space for other elements. 
 */
public interface LayoutService {

  /**
   * Layout orientation which typically does a 90 degree swap
   */
  public enum Orientation {

    /** x-axis is time */
    HORIZONTAL,

    /** y-axis is time */
    VERTICAL
  }

  /**
   * @return current orientation
   */
  public Orientation getOrientation();

  /**
   * @param orientation - time axis orientation
   */
  public void setOrientation(Orientation orientation);

  /**
   * @return minimal {@link Bounds} in which all current  {@link DiagramShape}s fit
   */
  public Bounds getShapesOutline();
  
  /**
   * All shapes fit into the {@link Size}.
   * @return overall diagram {@link Size}
   */
  public Size getSize();
  
  /**
   * Updates the expected total {@link Size} of the diagram canvas.
   */
  public void setSize(Size newSize);

  /**
   * @param newNode the element that was inserted
   * @param previousElement the element the new one was inserted after, may be null
   * @return the service that places the inserted element
   */
  public default LayoutUpdateService update(NodeElement newNode, NodeElement previousElement) {
    return new DefaultLayoutUpdateService(newNode, previousElement);
  }
  
  /**
   * Creates the bounds for a union of all shapes.
   * 
   * @return the circumradius-bounds for the transferred shapes.
   */
  public static Bounds computeBounds(Collection<DiagramShape> shapes) {
    // Null and empty input both give Bounds.EMPTY, never null.
    if (shapes == null || shapes.isEmpty()) {
      return Bounds.EMPTY;
    }
    
    // bounds starts as null, so the first union call in the loop receives null as its argument.
    Bounds bounds = null;
    for (DiagramShape diagramShape : shapes) {
      bounds = diagramShape.getBounds().union(bounds);
    }
    return bounds;
  }

}
