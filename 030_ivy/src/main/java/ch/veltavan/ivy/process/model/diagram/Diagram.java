package ch.veltavan.ivy.process.model.diagram;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.diagram.color.ColorService;
import ch.veltavan.ivy.process.model.diagram.color.DiagramArtefactOperator;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdge;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdgeOperator;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdgeService;
import ch.veltavan.ivy.process.model.diagram.lane.DiagramLane;
import ch.veltavan.ivy.process.model.diagram.lane.LaneOperator;
import ch.veltavan.ivy.process.model.diagram.shape.service.position.DiagramPositionService;
import ch.veltavan.ivy.process.model.diagram.shape.BoundaryDiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShapeOperator;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShapeUpdateService;
import ch.veltavan.ivy.process.model.diagram.shape.EmbeddedDiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.EmbeddedDiagramShapeOperator;
import ch.veltavan.ivy.process.model.diagram.shape.ShapeBoundaryEventService;
import ch.veltavan.ivy.process.model.diagram.shape.service.ShapeCreatorService;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.List;

/**
 * Provides services to control graphical elements of a process.
 * Main artefacts are {@link DiagramShape shapes}, {@link DiagramEdge edges} and {@link DiagramLane lanes}.  
 */
public interface Diagram {

  /**
   * service to change layout of this diagram
   * @return layout service
   */
  public LayoutService layout();

  /**
   * service to control lanes of this diagram
   * @return lanes service
   */
  public LaneService lanes();

  /**
   * service to locate on or more of the diagram artefacts
   * @return diagram position service
   */
  public DiagramPositionService locate();
  
  /**
   * service to add new shapes to this diagram
   * @return shape creator service
   */
  public ShapeCreatorService add();
  
  
  /**
   * service to control colors
   * @return color service
   */
  public ColorService colors();
  
  /**
   * Operators for working with {@link DiagramArtefact}.
   * Services depend on the actual type of the {@link DiagramArtefact}
   * @return operator 
   */
  public DiagramModifier operate();

  public default DiagramOperator operator() {
    return operate().root();
  }

  /**
   * Operator for working with {@link DiagramArtefact}.
   * @return operator 
   */
  public default DiagramArtefactOperator operatorFor(DiagramArtefact artefact) {
    return operate().on(artefact);
  }
  
  
  /**
   * The operatorFor overloads are picked by the static type of the argument at compile time, not
   * by its runtime class. A shape held in a DiagramArtefact variable therefore gets the general
   * DiagramArtefactOperator. Cast to the narrower type first when its specific operations are
   * needed.
   */
  public default DiagramShapeOperator operatorFor(DiagramShape shape) {
    return operate().on(shape);
  }

  public default DiagramEdgeOperator operatorFor(DiagramEdge edge) {
    return operate().on(edge);
  }

  /**
   * This needs a variable typed EmbeddedDiagramShape. The same object passed as DiagramShape
   * resolves to the DiagramShapeOperator overload instead.
   */
  public default EmbeddedDiagramShapeOperator operatorFor(EmbeddedDiagramShape shape) {
    return operate().on(shape);
  }

  public default LaneOperator operatorFor(DiagramLane lane) {
    return operate().on(lane);
  }

  /**
   * Boundary event operations scoped to the given shape. Use getShape(BoundaryEvent) to go from an
   * event back to its shape.
   */
  public ShapeBoundaryEventService boundaryFor(DiagramShape shape);

  /**
   * Update operations scoped to the given shape. These are separate from the operator returned by
   * operatorFor for the same shape.
   */
  public DiagramShapeUpdateService updateFor(DiagramShape shape);

  /**
   * Find a diagram shape for by its ivy element PID
   * @param pid of the shape you are looking for 
   * @return a diagram shape
   */
  public DiagramShape getShape(PID pid);

  /**
   * Find a diagram shape for a ivy node element
   * @param element to get the shape for
   * @return a diagram shape
   */
  public DiagramShape getShape(NodeElement element);

  /**
   * Find a diagram shape for a boundary element
   * @param boundaryEvent the boundary event for the shape we are looking for
   * @return a diagram shape
   */
  public BoundaryDiagramShape getShape(BoundaryEvent boundaryEvent);

  /**
   * Find a diagram edge for a ivy element PID
   * @param pid of the shape you are looking for 
   * @return a diagram edge
   */
  public DiagramEdge getEdge(PID pid);

  /**
   * Find a diagram edge for a ivy node element
   * @param connector to get the channel edges for
   * @return a diagram edge
   */
  public DiagramEdge getEdge(Connector connector);

  /**
   * Edge operations for the given shape. getEdge looks up a single edge by PID or connector
   * instead.
   */
  public DiagramEdgeService edgesFor(DiagramShape shape);

  /**
   * Find a diagram artefact of a specific element 
   * @param element to get the artefact for.
   * @return the diagram artefact for the given element
   */
  public DiagramArtefact getArtefact(BaseElement element);
  
  /**
   * All shapes of this diagram.
   * 
   * @return list of all shapes
   */
  public List<DiagramShape> getShapes();

  /**
   * All connection between all shapes.
   * 
   * @return list of all edges
   */
  public List<DiagramEdge> getEdges();

  /**
   * Find the {@link NodeElement} a shape references.
   * 
   * @param shape the {@link DiagramShape} referencing the element you are looking for
   * @return the {@link NodeElement} this shape is referencing
   */
  public NodeElement getElementFor(DiagramShape shape);

  /**
   * @return parent process of this diagram
   */
  public ch.veltavan.ivy.process.model.BaseProcess getProcess();

}
