/*
 * An edge's waypoints and label position; each copy method returns a new record changing only one
 * of them.
 */
package ch.veltavan.ivy.process.model.diagram.edge;

import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

public record EdgeVisualData(Waypoints points, EdgeLabelPosition labelPos)
{
  public EdgeVisualData points(Waypoints newPoints)
  {
    return new EdgeVisualData(newPoints, this.labelPos);
  }
  
  public EdgeVisualData labelPos(EdgeLabelPosition newPos)
  {
    return new EdgeVisualData(this.points, newPos);
  }
}
