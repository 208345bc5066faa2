/*
 * A diagram edge joining a source shape to a target artefact and caching its waypoints and label
 * position in an EdgeVisualData record. Each change first goes to the edge operator, which is
 * fetched from the diagram on every call, and then the cached record is replaced by a copy holding
 * the new value. Getters read only that cache and never call the operator.
 */
package ch.veltavan.ivy.process.model.diagram.edge;

import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.diagram.DiagramArtefact;
import ch.veltavan.ivy.process.model.diagram.DiagramArtefactData;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DiagramEdge extends DiagramArtefact
{
  private final DiagramShape source;
  private final DiagramArtefact target;
  /**
   * The only mutable field, replaced as a whole after each operator call.
   */
  private EdgeVisualData visual;

  public DiagramEdge(DiagramArtefactData data, DiagramShape source, DiagramArtefact target, EdgeVisualData visual)
  {
    super(data);
    this.source = source;
    this.target = target;
    this.visual = visual;
  }

  public DiagramShape getSource()
  {
    return source;
  }

  public DiagramArtefact getTarget()
  {
    return target;
  }

  public Waypoints getWaypoints()
  {
    return visual.points();
  }

  public void setWaypoints(Waypoints points)
  {
    this.operator().route(points);
    visual = visual.points(points);
  }

  public EdgeLabelPosition getLabelPosition()
  {
    return visual.labelPos();
  }
  
  public void move(EdgeLabelPosition newPos)
  {
    this.operator().moveLabelTo(newPos);
    visual = visual.labelPos(newPos);
  }

  /**
   * The operator shifts the route and returns the new waypoints, which are cached; the label
   * position is kept.
   */
  public void move(PositionDelta delta)
  {
    var moved = this.operator().move(delta);
    visual = visual.points(moved);
  }
  
  /**
   * Asks the operator for bent waypoints, then passes them through setWaypoints, so the operator
   * both computes and routes them.
   */
  public void autoBend()
  {
    var points = operator().autoBend();
    setWaypoints(points);
  }

  private DiagramEdgeOperator operator()
  {
    return getDiagram().operate().on(this);
  }

  /**
   * Looks up the connector with this edge's pid; the cast is unchecked, so a wrong expected
   * subtype fails only where the result is used.
   */
  @SuppressWarnings("unchecked")
  public <T extends Connector> T getConnector()
  {
    return (T) getDiagram().getProcess().search().pid(getPid()).type(Connector.class).findOne();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (obj.getClass() != getClass())
    {
      return false;
    }
    var other = (DiagramEdge) obj;
    return new EqualsBuilder()
            .appendSuper(super.equals(obj))
            .append(getSource(), other.getSource())
            .append(getTarget(), other.getTarget())
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder().append(super.hashCode()).append(getSource().getPid())
            .append(getTarget().getPid())
            .toHashCode();
  }
}
