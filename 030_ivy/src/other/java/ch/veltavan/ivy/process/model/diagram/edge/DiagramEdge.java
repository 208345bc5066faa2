package ch.veltavan.ivy.process.model.diagram.edge;

import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.diagram.DiagramArtefact;
import ch.veltavan.ivy.process.model.diagram.DiagramArtefactData;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Front facing model of a diagram edge.
 * <p>
 * Note: a {@link DiagramEdge} has equality semantics (source and target). It is safe to use it for
 * set/map equality and use them as keys.
 * </p>
 */
public class DiagramEdge extends DiagramArtefact {

  private final DiagramShape source;
  private final DiagramArtefact target;
  private EdgeVisualData visual;

  public DiagramEdge(DiagramArtefactData base, DiagramShape source, DiagramArtefact target,
          EdgeVisualData visual) {
    super(base);
    this.source = source;
    this.target = target;
    this.visual = visual;
  }

  public DiagramShape getSource() {
    return source;
  }

  public DiagramArtefact getTarget() {
    return target;
  }

  /**
   * @return the connection-dots of this line
   */
  public Waypoints getWaypoints() {
    return visual.points;
  }

  /**
   * Routes this line over the given waypoints
   *
   * @param points to route this line along
   */
  public void setWaypoints(Waypoints points) {
    // The model is routed first and the cached points are replaced only after route returns, so if
    // routing throws, getWaypoints keeps reporting the old points.
    operator().route(points);
    visual = visual.setPoints(points);
  }

  /**
   * Lets the operator compute new waypoints for this edge and routes the line over them.
   */
  public void autoBend() {
    // The operator only computes the points; setWaypoints then applies them to the model and
    // updates the cached visual data.
    Waypoints points = operator().autoBend();
    setWaypoints(points);
  }

  /**
   * The operator is fetched from the diagram on every call and is never kept in a field.
   */
  private DiagramEdgeOperator operator() {
    return getDiagram().operatorFor(this);
  }

  /**
   * @return the actual connection / connector element from the model which this diagram edge is
   *         representing
   */
  @SuppressWarnings("unchecked")
  public <T extends Connector> T getConnector() {
    // Unchecked cast: a T that does not match the found connector fails with ClassCastException at
    // the caller's assignment.
    return (T) getDiagram().getProcess()
            .search()
            .pid(getPid())
            .type(Connector.class)
            .findOne();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Exact class comparison, so an edge never equals an instance of a subclass.
    if (obj.getClass() != getClass())
      return false;
    DiagramEdge other = (DiagramEdge) obj;
    return new EqualsBuilder()
            .appendSuper(super.equals(obj))
            .append(getSource(), other.getSource())
            .append(getTarget(), other.getTarget())
            .isEquals();
  }

  @Override
  public int hashCode() {
    // Source and target must be non-null here because their pids are read directly.
    return new HashCodeBuilder()
            .append(super.hashCode())
            .append(getSource().getPid())
            .append(getTarget().getPid())
            .toHashCode();
  }

  public void move(PositionDelta delta) {
    operator().move(delta);
  }
}
