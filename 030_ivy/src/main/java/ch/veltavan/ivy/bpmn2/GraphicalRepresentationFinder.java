/*
 * Looks up the diagram shape or edge that draws a given BPMN element. Every public lookup
 * delegates to one of two linear scans over the diagram plane. Each scan compares the element
 * referenced by a shape or edge with the target by id and returns the first hit or null.
 */
package ch.veltavan.ivy.bpmn2;

import org.eclipse.bpmn2.Association;
import org.eclipse.bpmn2.BaseElement;
import org.eclipse.bpmn2.DataAssociation;
import org.eclipse.bpmn2.Lane;
import org.eclipse.bpmn2.MessageFlow;
import org.eclipse.bpmn2.Participant;
import org.eclipse.bpmn2.SequenceFlow;
import org.eclipse.bpmn2.di.BPMNDiagram;
import org.eclipse.bpmn2.di.BPMNEdge;
import org.eclipse.bpmn2.di.BPMNShape;
import org.eclipse.dd.di.DiagramElement;
import org.eclipse.emf.ecore.util.EcoreUtil;

@SuppressWarnings("restriction")
public class GraphicalRepresentationFinder
{
  private BPMNDiagram diagram;

  public GraphicalRepresentationFinder(BPMNDiagram diagram)
  {
    this.diagram = diagram;
  }

  /**
   * The typed overloads only narrow what callers may pass; all of them resolve through the same
   * shape scan.
   */
  public BPMNShape shapeFor(BaseElement bpmnElement)
  {
    return findShapeInternal(bpmnElement);
  }

  public BPMNShape shapeFor(Lane swimLane)
  {
    return findShapeInternal(swimLane);
  }

  public BPMNShape shapeFor(Participant participant)
  {
    return findShapeInternal(participant);
  }

  /**
   * Edges are skipped here, so an element drawn only as an edge yields null.
   */
  private BPMNShape findShapeInternal(BaseElement bpmnElement)
  {
    for (DiagramElement diagramElement : diagram.getPlane().getPlaneElement())
    {
      if (diagramElement instanceof BPMNShape)
      {
        BPMNShape shape = (BPMNShape) diagramElement;
        if (isSameElement(shape.getBpmnElement(), bpmnElement))
        {
          return shape;
        }
      }
    }
    return null;
  }

  public BPMNEdge edgeFor(SequenceFlow bpmnElement)
  {
    return findEdgeInternal(bpmnElement);
  }

  public BPMNEdge edgeFor(DataAssociation bpmnElement)
  {
    return findEdgeInternal(bpmnElement);
  }

  public BPMNEdge edgeFor(MessageFlow bpmnElement)
  {
    return findEdgeInternal(bpmnElement);
  }

  public BPMNEdge edgeFor(Association bpmnElement)
  {
    return findEdgeInternal(bpmnElement);
  }

  /**
   * Shapes are skipped here, so a node element yields null even when it is drawn.
   */
  private BPMNEdge findEdgeInternal(BaseElement bpmnElement)
  {
    for (DiagramElement diagramElement : diagram.getPlane().getPlaneElement())
    {
      if (diagramElement instanceof BPMNEdge)
      {
        BPMNEdge edge = (BPMNEdge) diagramElement;
        if (isSameElement(edge.getBpmnElement(), bpmnElement))
        {
          return edge;
        }
      }
    }
    return null;
  }

  /**
   * The referenced element may be an unresolved proxy, so its URI fragment is compared instead of
   * object identity. For example, a shape referencing "#Task_1" matches the task with id "Task_1".
   * A shape or edge without an element never matches.
   */
  private static boolean isSameElement(BaseElement object, BaseElement bpmnElement)
  {
    if (object == null)
    {
      return false;
    }
    String idOfReferencedObject = EcoreUtil.getURI(object).fragment();
    return idOfReferencedObject.equals(bpmnElement.getId());
  }
}
