/*
 * Hands out the operators that change a diagram: root() for the whole diagram, and an on(...)
 * overload for each kind of part, whose return type fits that part.
 */
package ch.veltavan.ivy.process.model.diagram;

import ch.veltavan.ivy.process.model.diagram.color.DiagramArtefactOperator;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdge;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdgeOperator;
import ch.veltavan.ivy.process.model.diagram.lane.DiagramLane;
import ch.veltavan.ivy.process.model.diagram.lane.LaneOperator;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShapeOperator;
import ch.veltavan.ivy.process.model.diagram.shape.EmbeddedDiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.EmbeddedDiagramShapeOperator;

/**
 * Gives the operators that change a diagram and its parts.
 */
public interface DiagramModifier {

  /**
   * @return the operator for the diagram as a whole
   */
  public DiagramOperator root();

  /**
   * Java picks among these overloads by the argument's static type at compile time, not by its
   * runtime class. A part held as a DiagramArtefact variable therefore gets this general operator.
   */
  public DiagramArtefactOperator on(DiagramArtefact any);

  public DiagramShapeOperator on(DiagramShape shape);

  public DiagramEdgeOperator on(DiagramEdge edge);

  public EmbeddedDiagramShapeOperator on(EmbeddedDiagramShape shape);

  public LaneOperator on(DiagramLane lane);

}
