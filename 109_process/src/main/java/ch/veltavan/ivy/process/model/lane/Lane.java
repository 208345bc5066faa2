package ch.veltavan.ivy.process.model.lane;

import ch.veltavan.ivy.process.model.HierarchicElement;
import ch.veltavan.ivy.process.model.diagram.lane.DiagramLane;

/**
 * Represents the logic lane of a {@linkplain DiagramLane}.
 */
public interface Lane extends HierarchicElement {

  /**
   * @return the underlying {@linkplain DiagramLane} of this {@linkplain Lane}
   */
  DiagramLane getDiagramLane();
  
}
