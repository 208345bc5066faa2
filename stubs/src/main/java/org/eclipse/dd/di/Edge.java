// Stand-in for the Eclipse BPMN2 diagram model (org.eclipse.dd.dc/di of the BPMN2 bundles, not served by Maven Central): only what the callers use.
package org.eclipse.dd.di;

import java.util.List;
import org.eclipse.dd.dc.Point;
import org.eclipse.bpmn2.impl.Bpmn2Model;

public interface Edge extends DiagramElement
{
  default List<Point> getWaypoint() { return Bpmn2Model.list(this, "waypoint"); }
}
