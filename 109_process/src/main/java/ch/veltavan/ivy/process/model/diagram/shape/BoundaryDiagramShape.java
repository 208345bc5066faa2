package ch.veltavan.ivy.process.model.diagram.shape;

import ch.veltavan.ivy.process.model.diagram.DiagramArtefactData;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;
import ch.veltavan.ivy.process.model.value.PID;

/**
 * A diagram shape which represents a boundary element
 *
 */
public class BoundaryDiagramShape extends DiagramShape
{
  public BoundaryDiagramShape(DiagramArtefactData data, VisualData visualData)
  {
    super(data, visualData);
  }
  
  @Override
  public BoundaryEvent getElement()
  {
    // The cast only holds while this shape is built for a BoundaryEvent element; any other element
    // fails here with a ClassCastException.
    return (BoundaryEvent) super.getElement();
  }
  
  /**
   * @return the shape which throws this boundary event
   */
  public DiagramShape getThrower()
  {
    // The thrower is found through the activity PID stored on the event and resolved in this
    // shape's own diagram.
    PID thrower = getElement().getActivity();
    return getDiagram().getShape(thrower);
  }

  /**
   * Change the thrower of this boundary event to use another activity
   * @param shape the new thrower, or null to remove it
   */
  public void setThrower(DiagramShape shape)
  {
    // Passing null clears the event's activity reference instead of failing.
    var throwerPid = shape != null ? shape.getPid() : null;
    getElement().setActivity(throwerPid);
  }
  
}
